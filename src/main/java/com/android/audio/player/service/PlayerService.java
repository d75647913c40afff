package com.android.audio.player.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.android.audio.player.PlaybackCallbacks;
import com.android.audio.player.PlayerServiceInterface;
import com.android.audio.player.bean.Music;
import com.android.audio.player.effect.BassBoostController;
import com.android.audio.player.effect.EqualizerManager;
import com.android.audio.player.effect.VirtualizerController;
import com.android.audio.player.effect.model.EqualizerException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.prefs.SettingsStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Plays the playlist with one MediaPlayer and reports to every registered
 * {@link PlaybackCallbacks.PlaybackListener}. Clients reach it through the
 * {@link PlayerServiceInterface.PlayerStub} that onBind returns; it runs in the app's process, so
 * every call arrives on the caller's thread.
 */
public class PlayerService extends Service {

    public static final int PLAY_MODE_LOOP          = 0;
    public static final int PLAY_MODE_REPEAT_ONE    = 1;
    public static final int PLAY_MODE_SHUFFLE       = 2;

    private static final String STATE_PLAYING = "_player_playing_";
    private static final String STATE_PAUSED  = "_player_paused_";
    private static final String STATE_STOPPED = "_player_stopped_";

    /**
     * Set in onCreate. EqualizerActivity reads audioManager for the volume bar, the visualizer
     * reads audioSessionId, the session of the player's MediaPlayer.
     */
    public static AudioManager audioManager;
    public static int audioSessionId;

    private MediaPlayer                 mediaPlayer     = null;
    /**
     * The service's own copy; clients only ever see copies of it.
     */
    private final List<Music>           playlist        = new ArrayList<>();
    private String                      playlistName    = null;
    /**
     * Index of currentMusic in playlist, or -1 once a new playlist no longer holds it.
     */
    private int                         currentIndex    = -1;
    /**
     * The track last started; it keeps playing when the playlist is replaced.
     */
    private Music                       currentMusic    = null;
    private int                         playMode        = PLAY_MODE_LOOP;
    private String                      state           = STATE_STOPPED;
    private final Random                random          = new Random();
    private final Handler               handler         = new Handler(Looper.getMainLooper());
    private final List<PlaybackCallbacks.PlaybackListener> listeners = new ArrayList<>();

    /**
     * Reports the progress once a second, for as long as the state stays playing.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (!STATE_PLAYING.equals(state)) {
                return;
            }
            long position = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            for (PlaybackCallbacks.PlaybackListener listener : new ArrayList<>(listeners)) {
                try {
                    listener.onProgressChanged(position, duration);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            handler.postDelayed(this, 1000);
        }
    };

    private final PlayerServiceInterface.PlayerStub binder = new PlayerServiceInterface.PlayerStub() {

        @Override
        public void registerPlaybackListener(PlaybackCallbacks.PlaybackListener listener) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }

        @Override
        public void unregisterPlaybackListener(PlaybackCallbacks.PlaybackListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void play() {
            if (STATE_PAUSED.equals(state)) {
                mediaPlayer.start();
                setState(STATE_PLAYING);
            } else if (STATE_STOPPED.equals(state) && !playlist.isEmpty()) {
                playIndex(currentIndex < 0 ? 0 : currentIndex);
            }
        }

        @Override
        public void pause() {
            if (STATE_PLAYING.equals(state)) {
                mediaPlayer.pause();
                setState(STATE_PAUSED);
            }
        }

        @Override
        public void playAt(int position) {
            if (position >= 0 && position < playlist.size()) {
                playIndex(position);
            }
        }

        @Override
        public void next() {
            if (playlist.isEmpty()) {
                return;
            }
            if (playMode == PLAY_MODE_SHUFFLE) {
                playIndex(random.nextInt(playlist.size()));
            } else {
                // From -1 (the current track left the list) this starts the first track.
                playIndex((currentIndex + 1) % playlist.size());
            }
        }

        @Override
        public void previous() {
            if (playlist.isEmpty()) {
                return;
            }
            playIndex(currentIndex <= 0 ? playlist.size() - 1 : currentIndex - 1);
        }

        @Override
        public Music getCurrentMusic() {
            return currentMusic;
        }

        @Override
        public int getCurrentPosition() {
            return mediaPlayer.getCurrentPosition();
        }

        @Override
        public String getPlayerState() {
            return state;
        }

        @Override
        public void setPlaylist(List<Music> list) {
            playlist.clear();
            playlist.addAll(list);
            currentIndex = -1;
            if (currentMusic != null) {
                for (int i = 0; i < playlist.size(); i++) {
                    if (playlist.get(i).getId().equals(currentMusic.getId())) {
                        currentIndex = i;
                        break;
                    }
                }
            }
        }

        @Override
        public List<Music> getPlaylist() {
            return new ArrayList<>(playlist);
        }

        @Override
        public void setPlayMode(int mode) {
            playMode = mode;
            for (PlaybackCallbacks.PlaybackListener listener : new ArrayList<>(listeners)) {
                try {
                    listener.onRepeatModeChanged(mode);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void seekTo(long position) {
            // Only a loaded track can seek; a stopped player has none.
            if (!STATE_STOPPED.equals(state)) {
                mediaPlayer.seekTo((int) position);
            }
        }

        @Override
        public void setPlaylistName(String name) {
            playlistName = name;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playFollowing();
            }
        });
        audioSessionId = mediaPlayer.getAudioSessionId();

        // The effects sit on the player's session. Stored settings that can't be loaded leave
        // them empty, with strengths of 0.
        EqualizerSettings settings = new EqualizerSettings();
        try {
            settings.load(this);
        } catch (EqualizerException e) {
            e.printStackTrace();
        }
        EqualizerManager.getInstance().init(settings, audioSessionId);
        BassBoostController.getInstance().init(audioSessionId);
        // Stored percents 0 to 100 become strengths 0 to 1000.
        BassBoostController.getInstance().setStrength((short) (settings.getBassBoost() * 10));
        VirtualizerController.getInstance().init(audioSessionId);
        VirtualizerController.getInstance().setStrength((short) (settings.getVirtualizer() * 10));

        boolean enabled = SettingsStore.getInstance().getBoolean(this, "_equalizer_", false);
        EqualizerManager.getInstance().applyEnabled(enabled);
        BassBoostController.getInstance().setEnabled(enabled);
        VirtualizerController.getInstance().setEnabled(enabled);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(progressTask);
        mediaPlayer.release();
        EqualizerManager.getInstance().release();
        BassBoostController.getInstance().release();
        VirtualizerController.getInstance().release();
        super.onDestroy();
    }

    /**
     * Picks what follows a finished track: the same track again, a random one, or the next in the
     * list. With an empty playlist the player stops.
     */
    private void playFollowing() {
        if (playMode == PLAY_MODE_REPEAT_ONE) {
            start(currentMusic);
        } else if (playlist.isEmpty()) {
            setState(STATE_STOPPED);
        } else if (playMode == PLAY_MODE_SHUFFLE) {
            playIndex(random.nextInt(playlist.size()));
        } else {
            playIndex((currentIndex + 1) % playlist.size());
        }
    }

    private void playIndex(int index) {
        currentIndex = index;
        start(playlist.get(index));
    }

    /**
     * Plays music from its start. A file that can't be opened stops the player, with music as the
     * current track, so play() tries it again.
     */
    private void start(Music music) {
        currentMusic = music;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(music.getUrl());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
            setState(STATE_STOPPED);
            return;
        }
        for (PlaybackCallbacks.PlaybackListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onMusicChanged(music);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        setState(STATE_PLAYING);
    }

    /**
     * Restarts the progress reports in the playing state (a new track counts its second afresh)
     * and ends them otherwise; listeners hear only real changes.
     */
    private void setState(String newState) {
        handler.removeCallbacks(progressTask);
        if (STATE_PLAYING.equals(newState)) {
            handler.postDelayed(progressTask, 1000);
        }
        if (newState.equals(state)) {
            return;
        }
        state = newState;
        for (PlaybackCallbacks.PlaybackListener listener : new ArrayList<>(listeners)) {
            try {
                listener.onStateChanged(newState);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
