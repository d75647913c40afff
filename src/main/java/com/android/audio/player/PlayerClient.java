/*
 * Process-wide client for PlayerService. bindService starts an asynchronous bind. When the
 * connection delivers the binder, it is wrapped as a PlayerServiceInterface and the single
 * playerListener is registered, so playback callbacks from the service are forwarded to
 * PlayerEventDispatcher. Every control and query first checks both bound and service. Before the
 * connection arrives, or after unbind or disconnect, they do nothing or return a fallback value.
 * Any RemoteException is printed and swallowed.
 */
package com.android.audio.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.audio.player.event.PlayerEventDispatcher;
import com.android.audio.player.bean.Music;
import com.android.audio.player.service.PlayerService;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link PlayerClient} 是与 {@link com.android.audio.player.service.PlayerService} 通信用的Client，
 * Client与Service通过{@link android.content.ServiceConnection} 绑定，绑定完成后通过{@link #serviceConnection}
 * 将{@link PlayerServiceInterface} 的引用赋值给{@link #service}，之后与Service的通信就通过service这个
 * binding来完成。
 *
 * {@link PlayerClient} 采用单利模式，PlayerClient绑定Service后需要线程注册自己，监听Service的回调。
 */

public class PlayerClient {
    /**
     * volatile, so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile PlayerClient instance = null;

    private PlayerServiceInterface      service              = null;
    /**
     * Set and cleared together with service; every guard in this class checks both.
     */
    private boolean                     bound                = false;
    private ServiceConnection           serviceConnection    = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A null binder leaves the client unbound, so all calls keep doing nothing.
            if (service != null) {
                PlayerClient.this.service = PlayerServiceInterface.PlayerStub.asInterface(service);
                bound = true;
                // Runs after bound is set, because registerListener skips the call unless both
                // bound and service are set.
                registerListener();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Must run before service and bound are cleared, or its own guard would skip the call.
            // The connection is lost at this point, so the remote call may fail with a
            // RemoteException, which is caught.
            unregisterListener();
            service = null;
            bound = false;
        }
    };

    /**
     * The same instance is passed to register and unregister. Each callback hands its values
     * unchanged to the PlayerEventDispatcher singleton.
     */
    private PlaybackCallbacks.PlaybackListener playerListener = new PlaybackCallbacks.PlaybackListener() {

        @Override
        public void onMusicChanged(Music music) {
            PlayerEventDispatcher.getInstance().notifyMusicChanged(music);
        }

        @Override
        public void basicTypes(int index, long duration, boolean isCache, float playbackSpeed, double currPosInSecond, String playlistName) {
        }

        @Override
        public void onProgressChanged(long currPosition, long duration) {
            PlayerEventDispatcher.getInstance().notifyProgressChanged(currPosition, duration);
        }

        @Override
        public void onStateChanged(String state) {
            PlayerEventDispatcher.getInstance().notifyStateChanged(state);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            PlayerEventDispatcher.getInstance().notifyRepeatModeChanged(repeatMode);
        }
    };

    private PlayerClient() {

    }

    /**
     * The lock is taken only while instance is still null. The second check stops two threads that
     * both saw null from creating two clients.
     */
    public static PlayerClient getInstance() {
        if (instance == null) {
            synchronized (PlayerClient.class) {
                if (instance == null) {
                    instance = new PlayerClient();
                }
            }
        }
        return instance;
    }

    // *********************************************************************************************
    // Service Binding
    // *********************************************************************************************

    public void bindService(Context context) {
        Intent intent = new Intent(context, PlayerService.class);
        // BIND_AUTO_CREATE starts the service if needed. The call returns before
        // onServiceConnected, so controls invoked right after it are still no-ops.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void unbindService(Context context) {
        // Android calls no onServiceDisconnected for an explicit unbind, so the listener and the
        // connection are dropped here, as there.
        unregisterListener();
        service = null;
        bound = false;
        // Android throws IllegalArgumentException here if this connection is not bound through
        // this context, for example on a second unbind.
        context.unbindService(serviceConnection);
    }

    private void registerListener() {
        if (bound && service != null) {
            try {
                service.registerPlaybackListener(playerListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void unregisterListener() {
        if (bound && service != null) {
            try {
                service.unregisterPlaybackListener(playerListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // *********************************************************************************************
    // Player Controls
    // *********************************************************************************************

    public void play() {
        // Like each control below, this does nothing while unbound and only prints a
        // RemoteException, so the caller gets no sign that the command was not delivered.
        if (bound && service != null) {
            try {
                service.play();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void pause() {
        if (bound && service != null) {
            try {
                service.pause();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void playAt(int position) {
        if (bound && service != null) {
            try {
                service.playAt(position);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void next() {
        if (bound && service != null) {
            try {
                service.next();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public void previous() {
        if (bound && service != null) {
            try {
                service.previous();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    // *********************************************************************************************
    // Player State
    // *********************************************************************************************

    public Music getCurrentMusic() {
        if (bound && service != null) {
            try {
                return service.getCurrentMusic();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // null comes back both when unbound and when the remote call failed; callers cannot tell
        // these apart.
        return null;
    }

    public int getCurrentPosition() {
        if (bound && service != null) {
            try {
                return service.getCurrentPosition();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // -1 stands for no position, whether the client is unbound or the remote call failed.
        return -1;
    }

    public String getPlayerState(){
        if(bound && service != null){
            try {
                return service.getPlayerState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // A missing service or a failed call reports this fixed stopped-state string instead of a
        // real state.
        return "_player_stopped_";
    }

    // *********************************************************************************************
    // Playlist Manager
    // *********************************************************************************************

    public void setPlaylist(ArrayList<Music> playlist) {
        if (bound && service != null) {
            try {
                service.setPlaylist(playlist);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    public List<Music> getPlaylist(){
        if(bound && service != null){
            try {
                return service.getPlaylist();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // As with getCurrentMusic, null covers both the unbound and the failed case.
        return null;
    }

    public void setPlayMode(int mode) {
        if (bound && service != null){
            try{
                service.setPlayMode(mode);
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }

    public void seekTo(long position){
        if(bound && service != null){
            try{
                service.seekTo(position);
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }

    public void setPlaylistName(String playlistName){
        if(bound && service != null){
            try{
                service.setPlaylistName(playlistName);
            }catch (RemoteException e){
                e.printStackTrace();
            }
        }
    }
}
