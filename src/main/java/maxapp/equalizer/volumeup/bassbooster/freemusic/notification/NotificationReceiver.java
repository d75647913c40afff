/*
 * Acts on the notification's three button broadcasts: it toggles play and pause by the current
 * player state, skips to the next track, or pauses and removes the notification.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.audio.player.PlayerClient;

/**
 * 通知栏按钮广播接收器
 *
 */

public class NotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (action.equals("com.equalizer.volumeup.player.update.state")) {
            // Any state other than "_player_playing_" counts as not playing, so a tap starts
            // playback.
            if(PlayerClient.getInstance().getPlayerState().equals("_player_playing_")){
                PlayerClient.getInstance().pause();
            }else{
                PlayerClient.getInstance().play();
            }
        } else if (action.equals("com.equalizer.volumeup.player.next")) {
            PlayerClient.getInstance().next();
        } else if (action.equals("com.equalizer.volumeup.player.cancel")) {
            // Pausing first means that hiding the notification leaves no track playing.
            PlayerClient.getInstance().pause();
            NotificationController.getInstance().hide();
        }
    }
}
