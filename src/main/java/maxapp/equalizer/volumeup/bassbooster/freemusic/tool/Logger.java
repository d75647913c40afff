package maxapp.equalizer.volumeup.bassbooster.freemusic.tool;

import android.util.Log;

/**
 * Writes the app's messages to logcat under one tag.
 */
public class Logger {

    public static void log(String message) {
        Log.d("MusicPlayer", message);
    }
}
