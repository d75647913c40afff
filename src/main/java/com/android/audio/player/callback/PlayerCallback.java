package com.android.audio.player.callback;

/**
 * Listener registered with {@link com.android.audio.player.event.PlayerEventDispatcher}. T is the
 * track type, Music in this app.
 */
public interface PlayerCallback<T> {

    void onMessage(String message);

    /**
     * state is "_player_playing_", "_player_paused_" or "_player_stopped_".
     */
    void onStateChanged(String state);

    /**
     * Both values are in milliseconds.
     */
    void onProgressChanged(long current, long duration);

    void onMusicChanged(T music);

    /**
     * repeatMode is one of PlayerService's PLAY_MODE_ constants.
     */
    void onRepeatModeChanged(int repeatMode);
}
