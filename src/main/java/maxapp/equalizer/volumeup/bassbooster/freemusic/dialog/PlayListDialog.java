/*
 * Shows the player's playlist in a bottom-anchored dialog half the screen tall, with the playing
 * song highlighted. Tapping a row plays that index and closes the dialog. The delete button
 * removes the song and hands the shortened list back to PlayerClient. A null or empty playlist
 * dismisses the dialog right after it appears. The list, adapter and current song are fetched in
 * setContentView and released in dismiss.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.audio.player.PlayerClient;
import com.android.audio.player.bean.Music;
import com.yep.offline.music.player.R;

import java.util.ArrayList;
import java.util.List;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.DisplayUtils;

public class PlayListDialog extends Dialog {

    private List<Music> musicList = null;
    private Music currentMusic = null;
    private PlayListAdapter adapter = null;
    private RecyclerView recyclerView;

    public PlayListDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_play_list_dialog);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // Window features must be requested before content is added, so this comes before
        // super.setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.setContentView(layoutResID);

        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        getWindow().setAttributes(attributes);
        getWindow().setWindowAnimations(R.style.bottomDialog);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Full width and half the screen height; a screen 1920 px tall gives a dialog 960 px tall.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.getScreenHeight(getContext()) / 2);
        setCancelable(true);
        setCanceledOnTouchOutside(true);

        recyclerView = findViewById(R.id.recyclerView);
        musicList = PlayerClient.getInstance().getPlaylist();

        // A null and an empty playlist both end in a posted dismiss and skip the adapter setup.
        if (musicList == null) {
            dismissAfterShow();
            return;
        }

        if (musicList.size() <= 0) {
            dismissAfterShow();
            return;
        }

        // Read once, so rows keep this highlight for as long as the dialog is open.
        currentMusic = PlayerClient.getInstance().getCurrentMusic();

        initAdapter();

    }

    @Override
    public void dismiss() {
        super.dismiss();

        // Empties musicList and detaches the adapter, so the dialog holds no rows or song
        // references after closing.
        if (musicList != null)
            musicList.clear();

        recyclerView.setAdapter(null);
        adapter = null;
        currentMusic = null;

    }

    /**
     * setContentView runs inside show(), before the dialog counts as showing, and a dismiss then
     * is ignored. Posted, it runs once show() has returned.
     */
    private void dismissAfterShow() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }

    private void initAdapter() {
        adapter = new PlayListAdapter();
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
    }

    private void removeMusic(Music music, int viewPos) {
        // Removal is by object equality, so a row still finds its song after earlier deletes shift
        // positions; viewPos only drives the remove animation.
        musicList.remove(music);
        if (adapter != null)
            adapter.notifyItemRemoved(viewPos);

        // The cast requires the playlist object to be an ArrayList at runtime; PlayerClient then
        // receives the edited list.
        PlayerClient.getInstance().setPlaylist((ArrayList<Music>) musicList);
    }


    /**
     * Adapter over the dialog's musicList and currentMusic; every row uses one holder type.
     */
    class PlayListAdapter extends RecyclerView.Adapter {

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public ItemHolder createItemHolder(ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_play_list_item, parent, false));
        }

        public void bindItem(final ItemHolder holder, final int position) {
            final Music music = musicList.get(position);
            holder.titleView.setText(music.getTitle());

            // Colors are set on both branches, so recycled rows lose an earlier highlight.
            if (currentMusic != null) {
                if (currentMusic.getId().equals(music.getId())) {
                    holder.titleView.setTextColor(Color.parseColor("#ffcc00"));
                } else {
                    holder.titleView.setTextColor(Color.parseColor("#ffffff"));
                }
            } else {
                holder.titleView.setTextColor(Color.parseColor("#ffffff"));
            }


            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Read at click time, like the delete button: rows shift after a delete.
                    PlayerClient.getInstance().playAt(holder.getLayoutPosition());
                    // Closing after the jump runs dismiss, which empties musicList and drops the
                    // adapter.
                    PlayListDialog.this.dismiss();
                }
            });

            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMusic(music, holder.getLayoutPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            return musicList == null ? 0 : musicList.size();
        }

        /**
         * The layout must provide rootView, button_delete and the support library's title id.
         */
        class ItemHolder extends RecyclerView.ViewHolder {

            public RelativeLayout rootView;
            public ImageView deleteButton;
            public TextView titleView;

            public ItemHolder(View itemView) {
                super(itemView);

                rootView = itemView.findViewById(R.id.rootView);
                deleteButton = itemView.findViewById(R.id.button_delete);
                titleView = itemView.findViewById(android.support.v4.R.id.title);

            }
        }
    }


}
