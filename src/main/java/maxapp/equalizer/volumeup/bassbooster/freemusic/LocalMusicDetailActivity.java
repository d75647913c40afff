/*
 * Lists the songs of one group under its title and two covers: a rounded one and a blurred
 * backdrop, both loaded from the same "cover" extra. initContent reads the list from MusicManager
 * only once, so the selection must be stored there before this screen starts. A tap hands the
 * whole group to PlayerClient as the playlist and starts playback at the tapped row.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.android.audio.player.PlayerClient;
import com.android.audio.player.bean.Music;
import com.yep.offline.music.player.R;

import java.util.ArrayList;

import maxapp.equalizer.volumeup.bassbooster.freemusic.adapter.ItemClickListener;
import maxapp.equalizer.volumeup.bassbooster.freemusic.adapter.MusicAdapter;
import maxapp.equalizer.volumeup.bassbooster.freemusic.base.BaseActivity;
import maxapp.equalizer.volumeup.bassbooster.freemusic.image.CoverLoader;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.MusicManager;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.MarqueeText;

/**
 * The songs of the group that was tapped: MusicManager's selected list, with the extras "title"
 * and "cover". The layout's back button calls onBackButton.
 */
public class LocalMusicDetailActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_music_detail);
        // Runs after setContentView because every findViewById in initContent needs the inflated
        // layout.
        initContent();
    }

    @Override
    protected void initContent() {
        // Kept in a final local so the click listener below plays from this same list, even if
        // MusicManager's selection changes later.
        final ArrayList<Music> musicList = MusicManager.getInstance().getSelectedMusicList();
        String cover = getIntent().getStringExtra("cover");

        MarqueeText titleView = findViewById(R.id.detailTitle);
        titleView.setText(getIntent().getStringExtra("title"));

        CoverLoader.loadRoundedCover(this, (ImageView) findViewById(R.id.cover), cover);
        CoverLoader.loadBlurredCover(this, (ImageView) findViewById(R.id.blurredCover), cover);

        // This is the same type key that MainActivity gives its songs tab.
        MusicAdapter adapter = new MusicAdapter("_music_", musicList);
        adapter.setOnItemClickListener(new ItemClickListener<Music>() {
            @Override
            public void onItemClick(int position, Music music, String cover, String desc) {
                // The group becomes the playlist, so playback goes on through its other songs.
                PlayerClient.getInstance().setPlaylist(musicList);
                // The adapter position is used as an index into musicList, which holds only while
                // the adapter lists musicList in its own order.
                PlayerClient.getInstance().playAt(position);
            }
        });

        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    /**
     * Detaching the adapter takes it off PlayerEventDispatcher's listeners, as the fragments do.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((RecyclerView) findViewById(R.id.recyclerView)).setAdapter(null);
    }
}
