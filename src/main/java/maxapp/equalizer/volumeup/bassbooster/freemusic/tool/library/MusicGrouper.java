/*
 * Groups the shared music library into a map from a grouping value to the tracks that have it. The
 * grouping is picked by a key string: artist, album or parent folder name. apply reads the current
 * list from the MusicManager singleton on each call, so the result reflects the library at that
 * moment. It returns null for a missing or empty library and for an unknown key. As an RxJava
 * Function, it can run inside a stream's map step.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.tool.library;

import io.reactivex.functions.Function;

import com.android.audio.player.bean.Music;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.MusicManager;

public class MusicGrouper implements Function<String, Map<String, ArrayList<Music>>> {

    @Override
    public Map<String, ArrayList<Music>> apply(String key) {
        ArrayList<Music> allMusicList = MusicManager.getInstance().getMusicList();
        // Null and empty libraries both give null rather than an empty map, so callers must check
        // for null.
        if (allMusicList == null) return null;
        if (allMusicList.size() == 0) return null;
        if (key.equals("_artist_")) return groupByArtist(allMusicList);
        else if (key.equals("_album_")) return groupByAlbum(allMusicList);
        else if (key.equals("_folder_")) return groupByFolder(allMusicList);

        // Any key other than the three exact strings also falls through to null.
        return null;
    }

    /**
     * Each track is appended to the list under its singer value, so every group keeps the
     * library's order; HashMap accepts a null key, so tracks with a null singer would share one
     * group.
     */
    private Map<String, ArrayList<Music>> groupByArtist(ArrayList<Music> allMusicList) {
        Map<String, ArrayList<Music>> map = new HashMap<>();
        for (Music music : allMusicList) {
            if(map.containsKey(music.getSinger())){
                map.get(music.getSinger()).add(music);
            } else {
                ArrayList<Music> group = new ArrayList<>();
                group.add(music);
                map.put(music.getSinger(), group);
            }
        }

        return map;
    }

    private Map<String, ArrayList<Music>> groupByAlbum(ArrayList<Music> allMusicList) {
        Map<String, ArrayList<Music>> map = new HashMap<>();
        for (Music music : allMusicList) {
            if(map.containsKey(music.getAlbum())){
                map.get(music.getAlbum()).add(music);
            } else {
                ArrayList<Music> group = new ArrayList<>();
                group.add(music);
                map.put(music.getAlbum(), group);
            }
        }
        return map;
    }

    private Map<String, ArrayList<Music>> groupByFolder(ArrayList<Music> allMusicList) {
        Map<String, ArrayList<Music>> map = new HashMap<>();
        for (Music music : allMusicList) {
            // Uses only the name of the parent directory, e.g. "/sdcard/Music/Rock/a.mp3" gives
            // "Rock", so same-named folders in different places merge into one group.
            String folderName = new File(music.getUrl()).getParentFile().getName();

            if(map.containsKey(folderName)){
                map.get(folderName).add(music);
            } else {
                ArrayList<Music> group = new ArrayList<>();
                group.add(music);
                map.put(folderName, group);
            }
        }
        return map;
    }
}
