package maxapp.equalizer.volumeup.bassbooster.freemusic;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.android.audio.player.PlayerClient;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.callback.PlayerCallback;
import com.android.audio.player.event.PlayerEventDispatcher;
import com.android.audio.player.service.PlayerService;
import com.yep.offline.music.player.R;

import java.util.ArrayList;

import maxapp.equalizer.volumeup.bassbooster.freemusic.base.BaseActivity;
import maxapp.equalizer.volumeup.bassbooster.freemusic.dialog.PlayListDialog;
import maxapp.equalizer.volumeup.bassbooster.freemusic.dialog.TimerDialog;
import maxapp.equalizer.volumeup.bassbooster.freemusic.effect.HeadSet;
import maxapp.equalizer.volumeup.bassbooster.freemusic.fragment.LocalMusicFragment;
import maxapp.equalizer.volumeup.bassbooster.freemusic.notification.NotificationController;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.MusicManager;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.library.MusicLoader;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.RescanView;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.VisualizerView;

/**
 * The library in four tabs (songs, artists, albums, folders) under the scan ring, with buttons for
 * the equalizer, the playlist and the sleep timer. It binds the player and joins it to the
 * notification, the headset and the visualizer.
 */
public class MainActivity extends BaseActivity {

    /**
     * Tab i shows fragments[i], made for types[i].
     */
    private String[] types = new String[]{"_music_", "_artist_", "_album_", "_folder_"};
    private int[] tabIds = new int[]{R.id.tabMusic, R.id.tabArtist, R.id.tabAlbum, R.id.tabFolder};
    private LocalMusicFragment[] fragments = new LocalMusicFragment[4];

    private RescanView rescanView;
    private VisualizerView visualizerView;

    /**
     * Shows the playing song and its state in the notification. The visualizer is linked on the
     * first play, when the service and its audio session surely exist.
     */
    private PlayerCallback<Music> playerCallback = new PlayerCallback<Music>() {
        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onStateChanged(String state) {
            NotificationController.getInstance().updatePlayState(state);

            if (state.equals("_player_playing_")) {
                visualizerView.link(PlayerService.audioSessionId);
            }
        }

        @Override
        public void onProgressChanged(long current, long duration) {
        }

        @Override
        public void onMusicChanged(Music music) {
            // The application context, because the notification outlives this screen.
            NotificationController.getInstance().show(getApplicationContext(), music);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initContent();
    }

    @Override
    protected void initContent() {
        rescanView = findViewById(R.id.rescanView);
        visualizerView = findViewById(R.id.visualizerView);

        PlayerClient.getInstance().bindService(this);
        PlayerEventDispatcher.getInstance().addListener(playerCallback);

        HeadSet.getInstance().registerMediaButton(this);
        HeadSet.getInstance().setListener(new HeadSet.ClickListener() {
            @Override
            public void onSingleClick() {
                if (PlayerClient.getInstance().getPlayerState().equals("_player_playing_")) {
                    PlayerClient.getInstance().pause();
                } else {
                    PlayerClient.getInstance().play();
                }
            }

            @Override
            public void onDoubleClick() {
                PlayerClient.getInstance().next();
            }

            @Override
            public void onTripleClick() {
                PlayerClient.getInstance().previous();
            }
        });

        initTabs();
        scanMusic();
    }

    private void initTabs() {
        // A fragment's view is made anew each time its tab is shown, and the new view starts
        // empty, so the list is handed over every time.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle savedInstanceState) {
                showMusic((LocalMusicFragment) f);
            }
        }, false);

        for (int i = 0; i < fragments.length; i++) {
            fragments[i] = LocalMusicFragment.newInstance(types[i]);

            final int index = i;
            findViewById(tabIds[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTab(index);
                }
            });
        }

        showTab(0);
    }

    private void showTab(int index) {
        for (int i = 0; i < tabIds.length; i++) {
            findViewById(tabIds[i]).setSelected(i == index);
        }

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragments[index])
                .commit();
    }

    /**
     * Does nothing before the scan has ended or while the fragment has no view; the scan's end and
     * the view's creation each call it again.
     */
    private void showMusic(LocalMusicFragment fragment) {
        ArrayList<Music> musicList = MusicManager.getInstance().getMusicList();
        if (musicList.isEmpty() || fragment.getView() == null) {
            return;
        }

        fragment.showMusic(fragment.getArguments().getString("type"), musicList);
    }

    /**
     * Reads MediaStore on a worker thread. The list is stored and shown on the main thread, where
     * the fragments and MusicGrouper's callers read it.
     */
    private void scanMusic() {
        rescanView.startScan();

        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<Music> musicList = MusicLoader.loadMusic(getApplicationContext(), true);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MusicManager.getInstance().setMusicList(musicList);
                        rescanView.finishScan();

                        for (LocalMusicFragment fragment : fragments) {
                            showMusic(fragment);
                        }
                    }
                });
            }
        }).start();
    }

    public void onEqualizerClick(View view) {
        startActivity(new Intent(this, EqualizerActivity.class));
        overridePendingTransition(R.anim.activity_open_enter, R.anim.activity_open_exit);
    }

    public void onPlayListClick(View view) {
        new PlayListDialog(this).show();
    }

    public void onTimerClick(View view) {
        new TimerDialog(this).show();
    }

    @Override
    protected void onDestroy() {
        rescanView.release();
        visualizerView.release();

        HeadSet.getInstance().clearListener();
        HeadSet.getInstance().unregisterMediaButton(this);

        PlayerEventDispatcher.getInstance().removeListener(playerCallback);
        PlayerClient.getInstance().unbindService(this);

        super.onDestroy();
    }
}
