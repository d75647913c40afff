package com.android.audio.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.android.audio.player.bean.Music;

import java.util.List;

/**
 * The calls {@link PlayerClient} makes on {@link com.android.audio.player.service.PlayerService},
 * in the shape of an AIDL interface. The service runs in the app's own process, so the binder is
 * always local: {@link PlayerStub#asInterface} hands back the service's own stub and no call is
 * marshalled.
 */
public interface PlayerServiceInterface extends IInterface {

    abstract class PlayerStub extends Binder implements PlayerServiceInterface {
        private static final String DESCRIPTOR = "com.android.audio.player.PlayerServiceInterface";

        public PlayerStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, and also for a binder from another process, which has no local
         * interface.
         */
        public static PlayerServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            return (PlayerServiceInterface) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    void registerPlaybackListener(PlaybackCallbacks.PlaybackListener listener) throws RemoteException;

    void unregisterPlaybackListener(PlaybackCallbacks.PlaybackListener listener) throws RemoteException;

    void play() throws RemoteException;

    void pause() throws RemoteException;

    void playAt(int position) throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    Music getCurrentMusic() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    String getPlayerState() throws RemoteException;

    void setPlaylist(List<Music> playlist) throws RemoteException;

    List<Music> getPlaylist() throws RemoteException;

    void setPlayMode(int mode) throws RemoteException;

    void seekTo(long position) throws RemoteException;

    void setPlaylistName(String playlistName) throws RemoteException;
}
