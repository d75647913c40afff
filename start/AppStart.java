import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import host.MediaLibraryHost;
import host.PlayerHost;
import maxapp.equalizer.volumeup.bassbooster.freemusic.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, Robolectric, and does only what Android itself would do: it creates
 * PlayerService and serves its binding, fills the device's media library (files, MediaStore rows
 * and MediaPlayer's media info), and uses the equalizer-engine stand-in given in
 * robolectric.properties. Robolectric creates App; this class then creates MainActivity, prints
 * what the main screen lists and writes a picture of it to target/main-screen.png.
 *
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MediaLibraryHost.addTrack(app, "Blue Morning", "Ada Lane", "First Light", "Morning", 185000);
        MediaLibraryHost.addTrack(app, "City Rain", "Ada Lane", "First Light", "Morning", 214000);
        MediaLibraryHost.addTrack(app, "Harbour Song", "The Tide", "Salt", "Evening", 241000);
        MediaLibraryHost.addTrack(app, "Late Train", "The Tide", "Salt", "Evening", 198000);
        MediaLibraryHost.addTrack(app, "Jingle", "The Tide", "Salt", "Evening", 45000);
        PlayerHost.startPlayerService(app);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = null;
        // The scan runs in the background; wait until the song list shows its rows.
        for (int i = 0; i < 100 && (list == null || list.getChildCount() == 0); i++) {
            Thread.sleep(100);
            shadowOf(getMainLooper()).idle();
            list = findList(activity.getWindow().getDecorView());
        }
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));

        System.out.println("Main screen lists:");
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println("  " + text(row, android.support.v4.R.id.title) + " - "
                    + text(row, com.yep.offline.music.player.R.id.subtitle));
        }

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView && view.isShown()) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        TextView view = row.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
