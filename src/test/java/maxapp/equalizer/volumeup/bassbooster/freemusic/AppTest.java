/*
 * Runs the whole app under Robolectric with native graphics. setUp seeds the media library with
 * four tracks, starts the player service and launches MainActivity, then waits until the song list
 * shows three rows. Cases click views, run the main looper by hand, and read results from
 * PlayerClient, the settings store, the notification manager, drawn bitmaps and private fields
 * read by reflection. Singletons that outlive a case are reset first: MusicManager,
 * NotificationController, the throttle timestamp and the recorded ClientSdk calls. Results that
 * come through worker threads, such as covers and grouping, are awaited with waitFor, which polls
 * while advancing the looper.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.audiofx.Visualizer;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.audio.player.PlayerClient;
import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.bean.Music;
import com.android.audio.player.event.PlayerEventDispatcher;
import com.android.audio.player.prefs.SettingsStore;
import com.android.client.ClientSdk;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.request.target.SquaringDrawable;
import com.yep.offline.music.player.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import host.MediaLibraryHost;
import host.PlayerHost;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import maxapp.equalizer.volumeup.bassbooster.freemusic.fragment.LocalMusicFragment;
import maxapp.equalizer.volumeup.bassbooster.freemusic.notification.NotificationController;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.MusicManager;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.library.MusicGrouper;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.library.MusicLoader;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.throttle.ThrottleGate;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.RescanView;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.renderer.ColorLineRenderer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app from its start: four tracks (one of a minute, which the scan leaves out), the player
 * service, then MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppTest {
    /**
     * Text colour of the row whose track is playing; other rows are white.
     */
    private static final int YELLOW = Color.parseColor("#ffcc00");

    private Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Dropping the instances forces a fresh scan and a fresh notification controller for this
        // case's Application.
        ReflectionHelpers.setStaticField(MusicManager.class, "instance", null);
        ReflectionHelpers.setStaticField(NotificationController.class, "instance", null);
        // Zero lets the first ad call of the case pass the ten-second gate.
        ReflectionHelpers.setStaticField(ThrottleGate.class, "lastCallTime", 0L);
        ClientSdk.calls.clear();
        MediaLibraryHost.addTrack(app, "Alpha", "Ann", "First", "rock", 180000);
        MediaLibraryHost.addTrack(app, "Bravo", "Bob", "First", "rock", 200000);
        MediaLibraryHost.addTrack(app, "Charlie", "Ann", "Second", "jazz", 240000);
        // The one-minute track, which the filtered scan leaves out: the song list has three rows,
        // and Bob, Second and jazz each count one song.
        MediaLibraryHost.addTrack(app, "Jingle", "Bob", "Second", "jazz", 60000);
        PlayerHost.startPlayerService(app);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Blocks until the scan has finished and the list shows Alpha, Bravo and Charlie.
        waitFor(() -> list() != null && list().getChildCount() == 3);
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void startScansLibraryAndListsSongs() {
        // The ring's next draw shows the full circle and 100%.
        RescanView ring = activity.findViewById(R.id.rescanView);
        // Right after setup the scan is over: not scanning, and finished.
        assertFalse(ReflectionHelpers.<Boolean>getField(ring, "scanning"));
        assertTrue(ReflectionHelpers.<Boolean>getField(ring, "finished"));
        assertEquals(Arrays.asList("Alpha/Ann", "Bravo/Bob", "Charlie/Ann"), rows(list()));

        // Each scan starts from an empty ring at 0%.
        ring.startScan();
        // One draw while scanning, then a finish and a restart; the restart must put angle and
        // percent back to 0 rather than keep the finished values.
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        ring.finishScan();
        ring.startScan();
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(ring, "sweepAngle"));
        assertEquals(0, (int) ReflectionHelpers.<Integer>getField(ring, "percent"));

        // The equalizer button starts EqualizerActivity, seen as the next intent the shadow
        // recorded.
        activity.findViewById(R.id.buttonEqualizer).performClick();
        assertEquals(EqualizerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tabsShowOneRowPerGroupWithItsCount() {
        // Expected rows per tab, as name and song count; order isn't checked, since the wait uses
        // containsAll.
        String[][] expected = {{"Ann/2 songs", "Bob/1 songs"}, {"First/2 songs", "Second/1 songs"}, {"jazz/1 songs", "rock/2 songs"}};
        int[] tabs = {R.id.tabArtist, R.id.tabAlbum, R.id.tabFolder};
        for (int i = 0; i < 3; i++) {
            activity.findViewById(tabs[i]).performClick();
            List<String> rows = Arrays.asList(expected[i]);
            // Waits until the tab's list has been replaced by two rows holding exactly these
            // groups.
            waitFor(() -> list() != null && list().getChildCount() == 2 && rows.containsAll(rows(list())));
        }
    }

    @Test
    public void tapPlaysSongAndPlayAllPlaysLibraryFromFirst() {
        // Row 1 is Bravo, and a tap plays it from the shown list.
        list().getChildAt(1).performClick();
        idle();
        assertEquals("Bravo", playing().getTitle());
        // The highlight arrives through the looper, so it is polled for; row 0 stays white.
        waitFor(() -> titleColor(list().getChildAt(1)) == YELLOW);
        assertEquals(Color.WHITE, titleColor(list().getChildAt(0)));

        // The bar's play-all action starts again from the first song, with the whole three-song
        // library as the playlist.
        activity.findViewById(R.id.barPlayerAction).performClick();
        idle();
        assertEquals("Alpha", playing().getTitle());
        assertEquals(3, PlayerClient.getInstance().getPlaylist().size());
    }

    @Test
    public void groupOpensDetailScreenWithBlurredCoverThatPlaysItsSongsAndGoesBack() {
        activity.findViewById(R.id.tabArtist).performClick();
        waitFor(() -> list() != null && list().getChildCount() == 2);
        // The row is found by its text, so the order of the artist tab doesn't matter.
        View ann = list().getChildAt(rows(list()).indexOf("Ann/2 songs"));
        ann.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The detail screen is built from the intent the tap started, as the system would build
        // it.
        ActivityController<LocalMusicDetailActivity> detailController = Robolectric.buildActivity(LocalMusicDetailActivity.class, intent).setup();
        LocalMusicDetailActivity detail = detailController.get();
        RecyclerView songs = detail.findViewById(R.id.recyclerView);
        waitFor(() -> songs.getChildCount() == 2);
        assertEquals("Ann", ((TextView) detail.findViewById(R.id.detailTitle)).getText().toString());
        assertEquals(Arrays.asList("Alpha/Ann", "Charlie/Ann"), rows(songs));
        ImageView blurred = detail.findViewById(R.id.blurredCover);
        // The blurred cover comes through another thread, so it is polled until set.
        waitFor(() -> blurred.getDrawable() != null);

        // Row 1 is Charlie, and playing it makes the playlist Ann's two songs only.
        songs.getChildAt(1).performClick();
        idle();
        assertEquals("Charlie", playing().getTitle());
        assertEquals(2, PlayerClient.getInstance().getPlaylist().size());

        detail.findViewById(R.id.backButton).performClick();
        assertTrue(detail.isFinishing());
        RecyclerView.Adapter adapter = songs.getAdapter();
        detailController.pause().stop().destroy();
        // After destroy, the detail adapter is no longer among the dispatcher's listeners, read by
        // reflection.
        assertFalse(ReflectionHelpers.<List<?>>getField(PlayerEventDispatcher.getInstance(), "listeners").contains(adapter));
    }

    @Test
    public void listsHandedToATabBeforeItHasAViewShowOnceItHasAndATapPlaysTheListShownLast() {
        // The trampoline runs loading on the calling thread, so showMusic completes before the
        // fragment has a view.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        try {
            for (String type : new String[]{"_music_", "_artist_"}) {
                LocalMusicFragment fragment = LocalMusicFragment.newInstance(type);
                // The list is handed over before the fragment is attached; it must keep it and
                // show it once its view exists.
                fragment.showMusic(type, MusicManager.getInstance().getMusicList());
                idle();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitNow();
                waitFor(() -> list() != null && list().getChildCount() == (type.equals("_music_") ? 3 : 2));
            }
        } finally {
            // Restores the default schedulers even when an assertion fails.
            RxJavaPlugins.reset();
        }

        activity.findViewById(R.id.tabMusic).performClick();
        waitFor(() -> list() != null && list().getChildCount() == 3);
        // Deletes Alpha's file, then reloads with filtering, which drops the missing file.
        assertTrue(new File(MusicManager.getInstance().getMusicList().get(0).getUrl()).delete());
        LocalMusicFragment songs = (LocalMusicFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        songs.showMusic("_music_", MusicLoader.loadMusic(app, true));
        waitFor(() -> list().getChildCount() == 2);
        // Row 0 is now Bravo and it plays, so a tap uses the list shown last, not the one first
        // handed over.
        list().getChildAt(0).performClick();
        idle();
        assertEquals("Bravo", playing().getTitle());
    }

    @Test
    public void playAllBeforeTheScanHasEndedPlaysNothing() {
        // With no MusicManager instance there is no library, so play-all finds nothing to play.
        ReflectionHelpers.setStaticField(MusicManager.class, "instance", null);
        playAll();
        assertNull(playing());
    }

    @Test
    public void playListDialogHighlightsPlaysDeletesAndClosesWhenEmpty() {
        activity.findViewById(R.id.buttonPlayList).performClick();
        idle();
        // With nothing queued, the playlist button leaves the dialog hidden.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        playAll();
        activity.findViewById(R.id.buttonPlayList).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rows = dialog.findViewById(R.id.recyclerView);
        waitFor(() -> rows.getChildCount() == 3);
        // The current track, Alpha, is row 0 and yellow.
        assertEquals(YELLOW, titleColor(rows.getChildAt(0)));
        assertEquals(Color.WHITE, titleColor(rows.getChildAt(1)));

        // Rows after a deleted one move up without being bound again.
        rows.getChildAt(0).findViewById(R.id.button_delete).performClick();
        assertEquals(2, PlayerClient.getInstance().getPlaylist().size());
        // One second lets the removal settle before positions are read.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        View charlie = rows.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Charlie", ((TextView) charlie.findViewById(R.id.title)).getText().toString());
        // Tapping the row plays Charlie and closes the dialog.
        charlie.performClick();
        idle();
        assertEquals("Charlie", playing().getTitle());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sleepTimerPausesAtTheEndAndStoresChoices() {
        playAll();
        Dialog dialog = openTimer();
        dialog.findViewById(R.id.tagExtraAction).performClick();
        // The extra-action tag toggles off and is stored at once, before anything is confirmed.
        assertFalse(SettingsStore.getInstance().getBoolean(app, "_tag_timer_extra_action_", true));
        dialog.findViewById(R.id.layoutMinutes_10).performClick();
        dialog.findViewById(R.id.positive).performClick();
        // Confirming stores the chosen minutes as a string.
        assertEquals("10", storedTimer());

        // At 9 minutes playback is still running; at 10 the timer pauses it and the stored value
        // goes back to "0".
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(9));
        assertEquals("_player_playing_", PlayerClient.getInstance().getPlayerState());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals("_player_paused_", PlayerClient.getInstance().getPlayerState());
        assertEquals("0", storedTimer());

        dialog = openTimer();
        dialog.findViewById(R.id.layoutMinutes_30).performClick();
        // Cancelling keeps the stored "0" even though 30 was picked.
        dialog.findViewById(R.id.negative).performClick();
        assertEquals("0", storedTimer());
    }

    @Test
    public void sleepTimerOffEndsAPendingTimerWithoutPausingAndTheDialogKeepsTheStoredChoice() {
        playAll();
        setTimer(R.id.layoutMinutes_10);
        // Choosing not open cancels the pending 10-minute timer, and 11 minutes later playback
        // still runs.
        setTimer(R.id.layoutNotOpen);
        assertEquals("_player_playing_", PlayerClient.getInstance().getPlayerState());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(11));
        assertEquals("_player_playing_", PlayerClient.getInstance().getPlayerState());

        setTimer(R.id.layoutMinutes_30);
        // Reopening shows the stored 30 as chosen, so confirming unchanged keeps "30" and its tag
        // stays visible.
        openTimer().findViewById(R.id.positive).performClick();
        assertEquals("30", storedTimer());
        assertEquals(View.VISIBLE, openTimer().findViewById(R.id.tagMinutes_30).getVisibility());
    }

    @Test
    public void timerClampsTypedMinutesAndIgnoresNonNumbers() {
        playAll();
        Dialog dialog = openTimer();
        EditText minutes = dialog.findViewById(R.id.editText);
        // The field clamps as it is typed: 900 becomes 720, and -3 becomes 0.
        minutes.setText("900");
        assertEquals("720", minutes.getText().toString());
        minutes.setText("-3");
        assertEquals("0", minutes.getText().toString());
        minutes.setText("2");
        // Text that isn't a number is ignored, which leaves the 2 minutes typed just before.
        minutes.setText("abc");
        dialog.findViewById(R.id.positive).performClick();

        // 2 minutes is 120 s: still playing at 119 s, paused at 120 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(119));
        assertEquals("_player_playing_", PlayerClient.getInstance().getPlayerState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("_player_paused_", PlayerClient.getInstance().getPlayerState());
    }

    @Test
    public void notificationShowsSongStateAndCoverAndItsButtonsWork() {
        playAll();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Notification 101, read back as a view by applying its remote views.
        View view = notificationView(manager);
        assertEquals("Alpha/Ann", row(view));
        assertEquals(R.mipmap.icon_notification_playing, iconOf(view));
        // The cover comes through another thread; it is polled until a 100-pixel-wide bitmap is
        // set.
        waitFor(() -> coverWidth(notificationView(manager)) == 100);

        // A view applied earlier doesn't follow later updates, so the notification is applied
        // again after each click.
        view.findViewById(R.id.play_state).performClick();
        idle();
        assertEquals("_player_paused_", PlayerClient.getInstance().getPlayerState());
        assertEquals(R.mipmap.icon_notification_paused, iconOf(notificationView(manager)));
        notificationView(manager).findViewById(R.id.play_next).performClick();
        idle();
        assertEquals("Bravo", playing().getTitle());
        // A click on the body opens MainActivity through the application.
        notificationView(manager).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Cancel pauses playback and removes notification 101.
        notificationView(manager).findViewById(R.id.cancel).performClick();
        idle();
        assertEquals("_player_paused_", PlayerClient.getInstance().getPlayerState());
        assertNull(shadowOf(manager).getNotification(101));
    }

    @Test
    public void notificationWorksWithoutASongAndKeepsOneSetOfViewsAcrossSongs() {
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Shown without a song, the notification still opens MainActivity when clicked.
        NotificationController.getInstance().show(app, null);
        notificationView(manager).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        playAll();
        int[] actions = new int[3];
        String[] titles = {"Bravo", "Charlie", "Alpha"};
        // Three nexts from Alpha give Bravo, then Charlie, then wrap to Alpha.
        for (int i = 0; i < titles.length; i++) {
            notificationView(manager).findViewById(R.id.play_next).performClick();
            idle();
            assertTrue(row(notificationView(manager)).startsWith(titles[i] + "/"));
            waitFor(() -> coverWidth(notificationView(manager)) == 100);
            // Number of actions held by the remote views after each song.
            actions[i] = actionCount(manager);
        }
        // Songs pile neither click actions nor covers into one set of views.
        assertEquals(actions[0], actions[2]);

        // Shown again without a song, its play/pause button still pauses.
        NotificationController.getInstance().show(app, null);
        notificationView(manager).findViewById(R.id.play_state).performClick();
        idle();
        assertEquals("_player_paused_", PlayerClient.getInstance().getPlayerState());
    }

    @Test
    public void headsetClicksToggleSkipAndGoBack() throws Exception {
        playAll();
        // Alpha is playing: one click pauses, one resumes, two skip to Bravo and three go back to
        // Alpha.
        headset(1);
        assertEquals("_player_paused_", PlayerClient.getInstance().getPlayerState());
        headset(1);
        assertEquals("_player_playing_", PlayerClient.getInstance().getPlayerState());
        headset(2);
        assertEquals("Bravo", playing().getTitle());
        headset(3);
        assertEquals("Alpha", playing().getTitle());
        // Four or more count as three.
        headset(4);
        // From Alpha, going back wraps to Charlie; then media next wraps to Alpha and media
        // previous back to Charlie.
        assertEquals("Charlie", playing().getTitle());
        mediaKey(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("Alpha", playing().getTitle());
        mediaKey(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("Charlie", playing().getTitle());
    }

    @Test
    public void rowsShowRoundedCovers() {
        ImageView cover = list().getChildAt(0).findViewById(R.id.cover);
        // Polls until Glide has set the cover's drawable.
        waitFor(() -> cover.getDrawable() instanceof SquaringDrawable);
        Bitmap bitmap = Bitmap.createBitmap(cover.getWidth(), cover.getHeight(), Bitmap.Config.ARGB_8888);
        cover.draw(new Canvas(bitmap));
        // The corner pixel is transparent while the centre at (24, 24) is fully opaque, which
        // shows the rounding.
        assertEquals(0, bitmap.getPixel(0, 0));
        assertEquals(255, Color.alpha(bitmap.getPixel(24, 24)));
    }

    @Test
    public void visualizerDrawsEachCaptureAsColouredBars() {
        playAll();
        View view = activity.findViewById(R.id.visualizerView);
        // The view's private Visualizer, wrapped by its shadow so that captures can be fed by
        // hand.
        ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.<Visualizer>getField(view, "visualizer"));
        // A one-element array, so the source below reads the value as it is changed later.
        byte[] sample = {40};
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getWaveForm(byte[] waveform) {
                Arrays.fill(waveform, sample[0]);
                return Visualizer.SUCCESS;
            }
        });
        visualizer.triggerDataCapture();

        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int bottom = bitmap.getHeight() - 1;
        // The first bar, 10 dp in, has the gradient's first colour; the gaps stay empty.
        assertEquals(Color.parseColor("#ceff51"), bitmap.getPixel(10, bottom));
        assertEquals(0, bitmap.getPixel(14, bottom));
        assertTrue(bitmap.getPixel(18, bottom) != 0);

        // A capture of zeros draws no bar.
        sample[0] = 0;
        visualizer.triggerDataCapture();
        // Clears the earlier bars before drawing the capture of zeros.
        bitmap.eraseColor(0);
        view.draw(new Canvas(bitmap));
        for (int y = 0; y < bitmap.getHeight(); y++) {
            assertEquals(0, bitmap.getPixel(10, y));
        }
    }

    @Test
    public void everyScreenForwardsItsLifecycleAndShowsAdsAtMostEveryTenSeconds() {
        // Setup alone records MainActivity's create and resume, the start, and one custom ad show.
        assertTrue(ClientSdk.calls.containsAll(Arrays.asList("onCreate MainActivity", "onStart", "onResume MainActivity", "show custom")));
        // A second screen opened within ten seconds forwards its lifecycle, but the throttle
        // blocks a second ad.
        Robolectric.buildActivity(LocalMusicDetailActivity.class).setup().pause();
        assertTrue(ClientSdk.calls.containsAll(Arrays.asList("onCreate LocalMusicDetailActivity", "onPause")));
        assertEquals(1, ClientSdk.calls.stream().filter("show custom"::equals).count());
    }

    @Test
    public void throttleLetsOneCallThroughPerTenSeconds() {
        ReflectionHelpers.setStaticField(ThrottleGate.class, "lastCallTime", 0L);
        // From 0 the first call passes and takes the current time, so an immediate second call is
        // refused.
        assertTrue(ThrottleGate.allow());
        assertFalse(ThrottleGate.allow());
        // 9 s ago is inside the ten-second window and is refused; 11 s ago passes.
        ReflectionHelpers.setStaticField(ThrottleGate.class, "lastCallTime", System.currentTimeMillis() - 9000);
        assertFalse(ThrottleGate.allow());
        ReflectionHelpers.setStaticField(ThrottleGate.class, "lastCallTime", System.currentTimeMillis() - 11000);
        assertTrue(ThrottleGate.allow());
    }

    @Test
    public void lowMemoryTrimsGlide() {
        BitmapPool pool = Glide.get(app).getBitmapPool();
        pool.put(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // A complete trim clears Glide's bitmap pool, so the pooled 10×10 bitmap no longer comes
        // back.
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
        assertNull(pool.get(10, 10, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void loaderLeavesOutGoneFilesAndShortTracksAndNamesUnknownArtists() {
        // A 90 s track whose artist tag is "<unknown>".
        MediaLibraryHost.addTrack(app, "Delta", "<unknown>", "Third", "pop", 90000);
        // The unfiltered load keeps all five; filtering leaves out the 60 s Jingle and names the
        // artist "Unknown".
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta", "Jingle"), titles(MusicLoader.loadMusic(app, false)));
        ArrayList<Music> filtered = MusicLoader.loadMusic(app, true);
        assertEquals(Arrays.asList("Alpha", "Bravo", "Charlie", "Delta"), titles(filtered));
        assertEquals("Unknown", filtered.get(3).getSinger());
        // Deleting Alpha's file drops it from the next filtered load.
        assertTrue(new File(filtered.get(0).getUrl()).delete());
        assertEquals(Arrays.asList("Bravo", "Charlie", "Delta"), titles(MusicLoader.loadMusic(app, true)));
    }

    @Test
    public void grouperGroupsByArtistAlbumAndFolder() {
        MusicGrouper grouper = new MusicGrouper();
        // Keys are the artist, the album and the fourth addTrack field; Jingle is left out of
        // jazz, and the plain song type gives null.
        assertEquals(Arrays.asList("Alpha", "Charlie"), titles(grouper.apply("_artist_").get("Ann")));
        assertEquals(Arrays.asList("Alpha", "Bravo"), titles(grouper.apply("_album_").get("First")));
        assertEquals(Arrays.asList("Charlie"), titles(grouper.apply("_folder_").get("jazz")));
        assertNull(grouper.apply("_music_"));
    }

    @Test
    public void colourInterpolationRunsBetweenTheStops() {
        // Fraction 0 gives the first colour and 1 the second; 0.5 between 0 and 255 gives 127, hex
        // 7f; toHexPair pads to two lowercase digits, so 10 gives "0a".
        assertEquals("#ceff51", ColorLineRenderer.interpolateColor("#ceff51", "#48fffd", 0f));
        assertEquals("#48fffd", ColorLineRenderer.interpolateColor("#ceff51", "#48fffd", 1f));
        assertEquals("#7f7f7f", ColorLineRenderer.interpolateColor("#000000", "#ffffff", 0.5f));
        assertEquals("0a", ColorLineRenderer.toHexPair(10));
    }

    /**
     * The same as tapping the bar's play-all action, with the looper run afterwards.
     */
    private void playAll() {
        activity.findViewById(R.id.barPlayerAction).performClick();
        idle();
    }

    /**
     * Returns the dialog that the timer button just opened.
     */
    private Dialog openTimer() {
        activity.findViewById(R.id.buttonTimer).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the timer, picks a row and confirms it.
     */
    private void setTimer(int row) {
        Dialog dialog = openTimer();
        dialog.findViewById(row).performClick();
        dialog.findViewById(R.id.positive).performClick();
    }

    /**
     * Gives null when nothing is stored.
     */
    private String storedTimer() {
        return SettingsStore.getInstance().getString(app, "_tag_timer_", null);
    }

    /**
     * Sends the clicks, then sleeps 1.1 s of real time before running the looper, so whatever the
     * group of clicks triggers has run when the caller checks.
     */
    private void headset(int clicks) throws InterruptedException {
        for (int i = 0; i < clicks; i++) {
            mediaKey(KeyEvent.KEYCODE_HEADSETHOOK);
        }
        Thread.sleep(1100);
        idle();
    }

    /** One press, as Android sends it: key down, then key up. */
    private void mediaKey(int code) {
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code)));
        }
        idle();
    }

    /**
     * Applies the stored remote views to a fresh view on each call.
     */
    private View notificationView(NotificationManager manager) {
        Notification notification = shadowOf(manager).getNotification(101);
        return notification.contentView.apply(app, null);
    }

    private static int actionCount(NotificationManager manager) {
        // mActions is the private action list of the remote views, and its size shows whether
        // actions pile up.
        return ReflectionHelpers.<List<?>>getField(shadowOf(manager).getNotification(101).contentView, "mActions").size();
    }

    private static int iconOf(View view) {
        // Resource id that the play/pause icon was created from.
        return shadowOf(((ImageView) view.findViewById(R.id.play_state)).getDrawable()).getCreatedFromResId();
    }

    private static int coverWidth(View view) {
        return ((BitmapDrawable) ((ImageView) view.findViewById(R.id.cover)).getDrawable()).getBitmap().getWidth();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerView);
    }

    private Music playing() {
        return PlayerClient.getInstance().getCurrentMusic();
    }

    private static int titleColor(View row) {
        return ((TextView) row.findViewById(R.id.title)).getCurrentTextColor();
    }

    /**
     * "title/subtitle" of each row, in order.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(row(list.getChildAt(i)));
        }
        return rows;
    }

    private static String row(View row) {
        return ((TextView) row.findViewById(R.id.title)).getText() + "/" + ((TextView) row.findViewById(R.id.subtitle)).getText();
    }

    private static List<String> titles(List<Music> musicList) {
        List<String> titles = new ArrayList<>();
        for (Music music : musicList) {
            titles.add(music.getTitle());
        }
        return titles;
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Covers and the grouping arrive from worker threads through the main looper.
     */
    private static void waitFor(BooleanSupplier done) {
        // Up to 300 rounds of 10 ms sleep plus 20 ms of looper time, about 3 s real and 6 s of
        // looper clock, before the final assertion fails.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(done.getAsBoolean());
    }
}
