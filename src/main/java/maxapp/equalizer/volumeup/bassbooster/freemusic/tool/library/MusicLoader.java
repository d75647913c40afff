/*
 * Reads the device's external audio from MediaStore, sorted by title, and builds a Music for each
 * row whose file still exists on disk. An empty or "<unknown>" title or artist is replaced by a
 * localized "unknown" string. Short tracks can optionally be dropped. Each row triggers a second
 * query on the albums table for its cover path. Any exception ends the scan early: the tracks
 * gathered so far are returned, and the cursor is closed in finally either way.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.tool.library;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.audio.player.bean.Music;
import com.yep.offline.music.player.R;

import java.io.File;
import java.util.ArrayList;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.Logger;

public class MusicLoader {
    /**
     * With filterSmallOne true, only tracks longer than 60,000 ms are kept, so a track of exactly
     * 60 s is dropped.
     */
    public static ArrayList<Music> loadMusic(Context context, boolean filterSmallOne) {
        ArrayList<Music> localMusics = new ArrayList<>();
        String title;
        String artist;
        int duration;

        Cursor result = null;
        try {
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A null projection returns every column; sorting by TITLE makes the returned list
            // title-ordered.
            result = contentResolver.query(uri, null, null, null, MediaStore.Audio.Media.TITLE);
            if (result.moveToFirst()) {
                while (!(result.isAfterLast())) {
                    String id = result
                            .getString(result
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                    String urlString = result
                            .getString(result
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                    title = result
                            .getString(result
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE));
                    String album = result
                            .getString(result
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
                    artist = result
                            .getString(result
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));

                    // DURATION is read in milliseconds, which the 60 * 1000 limit below relies on.
                    duration = result
                            .getInt(result
                                    .getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
                    int album_id = result.getInt(result.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID));//获取专辑id
                    // One extra albums query per row, so a large library costs twice as many
                    // queries.
                    String albumArt = getAlbumArt(contentResolver, album_id);//根据专辑id获取专辑封面
                    File file = new File(urlString);
                    // Skips rows whose file is gone from disk, so stale MediaStore entries never
                    // reach the list.
                    if (file.exists()) {
                        if (title.equals("<unknown>") || title.equals("")) {
                            title = context.getString(R.string.unknown);
                        }
                        // The constant is compared first here, so a null artist passes through
                        // unchanged instead of being replaced.
                        if ("<unknown>".equals(artist) || "".equals(artist)) {
                            artist = context.getString(R.string.unknown);
                        }

                        Music info = new Music(id, title, artist, urlString, album, albumArt);
                        if (filterSmallOne) {
                            if (duration > 60 * 1000) {
                                localMusics.add(info);
                            }
                        } else {
                            localMusics.add(info);
                        }
                    }
                    // Advances on every row, kept or skipped, so the loop always reaches
                    // isAfterLast.
                    result.moveToNext();
                }
            }
        } catch (Exception e) {
            // Whatever was added before the failure is still returned below.
            Logger.log("read SD Card volumeup failed e=" + e.getMessage());
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return localMusics;
    }

    /**
     * Builds the album URI by appending the id, e.g. id 5 gives ".../albums/5", and returns the
     * first row's album_art value. If there is no row or the query fails, the result stays "".
     */
    private static String getAlbumArt(ContentResolver contentResolver, int album_id) {
        String albumsUri = MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI.toString();
        String[] projection = new String[]{"album_art"};
        String result = "";
        Cursor cur = null;
        try {
            cur = contentResolver.query(
                    Uri.parse(albumsUri + File.separator + album_id),
                    projection, null, null, null);
            if (cur.moveToNext()) {
                result = cur.getString(0);
            }
        } catch (Exception e) {
            Logger.log(album_id + " has no cover e=" + e.getMessage());
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return result;
    }
}
