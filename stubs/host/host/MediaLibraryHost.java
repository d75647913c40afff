// Robolectric host part standing in for the device's media library: the track files, their
// MediaStore rows (audio and albums, with each album's cover file) and MediaPlayer's media info.
// Robolectric's own FakeMediaProvider has no albums table to give album_art, so this provider
// takes the "media" authority in its place.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class MediaLibraryHost extends ContentProvider {

    private SQLiteDatabase db;

    /**
     * Writes a small file named after the title in the app's external music dir under folder, adds
     * its MediaStore row (the album gets a row and a cover PNG the first time it is named) and
     * tells MediaPlayer its duration.
     */
    public static void addTrack(Context ctx, String title, String artist, String album, String folder, int durationMs) {
        try {
            MediaLibraryHost library = library();

            File dir = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_MUSIC), folder);
            dir.mkdirs();
            File file = new File(dir, title + ".mp3");
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(new byte[64]);
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.Audio.Media.DATA, file.getPath());
            values.put(MediaStore.Audio.Media.TITLE, title);
            values.put(MediaStore.Audio.Media.ARTIST, artist);
            values.put(MediaStore.Audio.Media.ALBUM, album);
            values.put(MediaStore.Audio.Media.DURATION, durationMs);
            values.put(MediaStore.Audio.Media.ALBUM_ID, library.albumId(ctx, album));
            ctx.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()),
                    new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The provider registered for this test, or a new one: Robolectric clears the registry
     * between tests.
     */
    private static MediaLibraryHost library() {
        ContentProvider provider = ShadowContentResolver.getProvider(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (provider instanceof MediaLibraryHost) {
            return (MediaLibraryHost) provider;
        }
        MediaLibraryHost library = new MediaLibraryHost();
        library.onCreate();
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, library);
        return library;
    }

    private long albumId(Context ctx, String album) throws IOException {
        try (Cursor cursor = db.query("albums", new String[]{"_id"}, "album=?", new String[]{album}, null, null, null)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }

        // A solid square whose colour follows the album name.
        BufferedImage image = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 100; x++) {
            for (int y = 0; y < 100; y++) {
                image.setRGB(x, y, album.hashCode() | 0x404040);
            }
        }
        File cover = new File(ctx.getExternalFilesDir(Environment.DIRECTORY_PICTURES), album + ".png");
        cover.getParentFile().mkdirs();
        ImageIO.write(image, "png", cover);

        ContentValues values = new ContentValues();
        values.put("album", album);
        values.put("album_art", cover.getPath());
        return db.insert("albums", null, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                + " artist TEXT, album TEXT, duration INTEGER, album_id INTEGER)");
        db.execSQL("CREATE TABLE albums (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT, album_art TEXT)");
        return true;
    }

    /**
     * content://media/external/audio/albums/ID answers that album; any other uri the audio rows.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getPathSegments().contains("albums")) {
            return db.query("albums", projection, "_id=?", new String[]{uri.getLastPathSegment()}, null, null, null);
        }
        return db.query("audio", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, db.insert("audio", null, values));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
