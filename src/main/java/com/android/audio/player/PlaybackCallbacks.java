package com.android.audio.player;

import android.os.RemoteException;

import com.android.audio.player.bean.Music;

/**
 * The callbacks from {@link com.android.audio.player.service.PlayerService} to its clients, in the
 * shape of an AIDL callback interface. The service runs in the app's own process, so it calls each
 * listener directly; nothing is marshalled.
 */
public interface PlaybackCallbacks {

    interface PlaybackListener {

        /**
         * A track has started.
         */
        void onMusicChanged(Music music) throws RemoteException;

        /**
         * The AIDL template method; the service never calls it.
         */
        void basicTypes(int index, long duration, boolean isCache, float playbackSpeed, double currPosInSecond, String playlistName) throws RemoteException;

        /**
         * Position and duration in ms, once a second while playing.
         */
        void onProgressChanged(long currPosition, long duration) throws RemoteException;

        void onStateChanged(String state) throws RemoteException;

        void onRepeatModeChanged(int repeatMode) throws RemoteException;
    }
}
