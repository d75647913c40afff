/*
 * Builds and posts one notification, id 101, from a custom layout, and keeps it current. The first
 * show creates the manager and builder; each later show gives the builder new content views and
 * reposts it. bindMusic fills the title, singer and play icon and starts an asynchronous cover
 * load; bindActions wires the layout to open MainActivity or to send the three broadcasts that
 * NotificationReceiver handles. updatePlayState edits the builder's current views in place, so it
 * and cancel rely on show having run first.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.android.audio.player.PlayerClient;
import com.android.audio.player.bean.Music;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.yep.offline.music.player.R;

import maxapp.equalizer.volumeup.bassbooster.freemusic.MainActivity;
import maxapp.equalizer.volumeup.bassbooster.freemusic.image.CoverLoader;

public class NotificationPresenter {
    /**
     * Both fields are set only by create, on the first show.
     */
    private NotificationManager notificationManager = null;
    private NotificationCompat.Builder builder = null;

    public void cancel() {
        if (notificationManager != null) {
            // Uses the same id as every notify call, so this removes the one notification.
            notificationManager.cancel(101);
        }
    }

    private void create(Context context, Music music) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);

        // The builder made here is kept and reused by every later show.
        this.builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        // Tapping does not dismiss the notification, and since it is not ongoing, the user can
        // swipe it away.
        builder.setAutoCancel(false);
        builder.setOngoing(false);
        builder.setWhen(System.currentTimeMillis());
        builder.setCustomContentView(views);

        // Click actions are attached with or without a track.
        if (music != null) {
            bindMusic(context, views, music);
        }
        bindActions(context, views);

        notificationManager.notify(101, builder.build());
    }

    public void show(Context context, Music music) {
        // The builder is created once. Later calls give it fresh content views, so that actions
        // and covers don't pile up in one, and repost it.
        if (builder == null) {
            create(context, music);
        } else {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.layout_notification);
            builder.setCustomContentView(views);
            if (music != null) {
                bindMusic(context, views, music);
            }
            bindActions(context, views);

            notificationManager.notify(101, builder.build());
        }
    }

    /**
     * 绑定播放数据
     */
    private void bindMusic(Context context, final RemoteViews views, Music music) {
        views.setTextViewText(android.support.v4.R.id.title, music.getTitle());
        views.setTextViewText(R.id.subtitle, music.getSinger());

        // Any state other than "_player_playing_" shows the paused icon.
        if (PlayerClient.getInstance().getPlayerState().equals("_player_playing_")) {
            views.setImageViewResource(R.id.play_state, R.mipmap.icon_notification_playing);
        } else {
            views.setImageViewResource(R.id.play_state, R.mipmap.icon_notification_paused);
        }

        // The cover loads asynchronously. The callback writes the bitmap into these RemoteViews
        // and reposts, because changes reach the shade only when notified again. A late cover of
        // an earlier track lands in views that the builder no longer holds.
        CoverLoader.loadBitmap(context, music.getCover(), new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> transition) {
                if (resource != null) {
                    try {
                        views.setImageViewBitmap(R.id.cover, resource);

                        notificationManager.notify(101, builder.build());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 绑定播放控制动作
     */
    private void bindActions(Context context, RemoteViews views) {
        // Tapping anywhere on the layout opens MainActivity.
        views.setOnClickPendingIntent(R.id.rootView, PendingIntent.getActivity(context, 1,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        // Each button sends its own action string under its own request code. FLAG_UPDATE_CURRENT
        // keeps an existing matching PendingIntent and updates its extras, so rebuilding the views
        // does not create new ones.
        views.setOnClickPendingIntent(R.id.play_state, PendingIntent.getBroadcast(context, 2,
                new Intent("com.equalizer.volumeup.player.update.state"), PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.play_next, PendingIntent.getBroadcast(context, 3,
                new Intent("com.equalizer.volumeup.player.next"), PendingIntent.FLAG_UPDATE_CURRENT));

        views.setOnClickPendingIntent(R.id.cancel, PendingIntent.getBroadcast(context, 4,
                new Intent("com.equalizer.volumeup.player.cancel"), PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * 检查播放状态，并更新播放状态UI
     */
    public void updatePlayState(String playerState) {
        // A null state returns before the views are touched, leaving the icon as it was.
        if(playerState==null){
            return;
        }

        try {
            // getContentView returns the views last passed to setCustomContentView, so the icon
            // change lands in the layout the notification shows. Before the first show the builder
            // is null; the exception thrown here is caught and printed.
            RemoteViews views = builder.getContentView();

            if (playerState.equals("_player_playing_")) {
                views.setImageViewResource(R.id.play_state, R.mipmap.icon_notification_playing);
            } else {
                views.setImageViewResource(R.id.play_state, R.mipmap.icon_notification_paused);
            }

            notificationManager.notify(101, builder.build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
