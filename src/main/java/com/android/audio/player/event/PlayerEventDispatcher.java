package com.android.audio.player.event;

import com.android.audio.player.bean.Music;
import com.android.audio.player.callback.PlayerCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands each player event that PlayerClient receives to every registered listener, in the order
 * they were added.
 */
public class PlayerEventDispatcher {
    private static volatile PlayerEventDispatcher instance = null;

    private final List<PlayerCallback<Music>> listeners = new ArrayList<>();

    private PlayerEventDispatcher() {

    }

    public static PlayerEventDispatcher getInstance() {
        if (instance == null) {
            synchronized (PlayerEventDispatcher.class) {
                if (instance == null) {
                    instance = new PlayerEventDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * A listener already registered is not added twice.
     */
    public void addListener(PlayerCallback<Music> listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PlayerCallback<Music> listener) {
        listeners.remove(listener);
    }

    // Each notify walks a copy, so a listener may remove itself while it is being called.

    public void notifyMusicChanged(Music music) {
        for (PlayerCallback<Music> listener : new ArrayList<>(listeners)) {
            listener.onMusicChanged(music);
        }
    }

    public void notifyStateChanged(String state) {
        for (PlayerCallback<Music> listener : new ArrayList<>(listeners)) {
            listener.onStateChanged(state);
        }
    }

    public void notifyProgressChanged(long currPosition, long duration) {
        for (PlayerCallback<Music> listener : new ArrayList<>(listeners)) {
            listener.onProgressChanged(currPosition, duration);
        }
    }

    public void notifyRepeatModeChanged(int repeatMode) {
        for (PlayerCallback<Music> listener : new ArrayList<>(listeners)) {
            listener.onRepeatModeChanged(repeatMode);
        }
    }
}
