/*
 * A single, lazily built holder for the whole scanned song list and for the group picked for the
 * detail screen. Both are plain references that the setters swap.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.tool;

import com.android.audio.player.bean.Music;

import java.util.ArrayList;

/**
 * Keeps the scanned library and the group last tapped, which LocalMusicDetailActivity shows.
 */
public class MusicManager {
    /**
     * Volatile so that a thread which sees the field set also sees the fully built instance.
     */
    private static volatile MusicManager instance;

    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                // Checked again under the lock, since another thread may have built the instance
                // in the meantime.
                if (instance == null) {
                    instance = new MusicManager();
                }
            }
        }

        return instance;
    }

    /**
     * Empty until the first scan has ended.
     */
    private ArrayList<Music> musicList = new ArrayList<>();
    /**
     * Null until a group is set.
     */
    private ArrayList<Music> selectedMusicList = null;

    private MusicManager() {
    }

    public ArrayList<Music> getMusicList() {
        return musicList;
    }

    public void setMusicList(ArrayList<Music> musicList) {
        this.musicList = musicList;
    }

    public ArrayList<Music> getSelectedMusicList() {
        return selectedMusicList;
    }

    public void setSelectedMusicList(ArrayList<Music> selectedMusicList) {
        this.selectedMusicList = selectedMusicList;
    }
}
