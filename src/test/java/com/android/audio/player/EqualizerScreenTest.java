/*
 * Robolectric tests that drive the real EqualizerActivity through its switch, band bars, knobs,
 * preset list and volume bar. They then check the live BassBoost, Virtualizer and Equalizer the
 * player service holds, along with what EqualizerSettings and SettingsStore keep. Each test starts
 * the service first and then opens the screen. reopen destroys the screen and builds a fresh one,
 * so anything seen afterwards must come from storage. Touches go through the activity with window
 * coordinates, and posted work is flushed with idle before views are read.
 */
package com.android.audio.player;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.effect.BassBoostController;
import com.android.audio.player.effect.EqualizerManager;
import com.android.audio.player.effect.VirtualizerController;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.prefs.SettingsStore;
import com.android.audio.player.service.PlayerService;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import host.PlayerHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The equalizer screen's jobs, opened by the app with the service's effects in place. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<EqualizerActivity> controller;
    private EqualizerActivity activity;

    @Before
    public void setUp() {
        // The service starts first so the effect controllers already hold their effects when the
        // screen opens.
        PlayerHost.startPlayerService(app);
        open();
    }

    private void open() {
        // setup runs create, start, postCreate, resume and visible, in that order.
        controller = Robolectric.buildActivity(EqualizerActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including those the screen posted while
        // opening.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reopen() {
        // Tears the old screen down completely before a new one is built from what was stored.
        controller.pause().stop().destroy();
        open();
    }

    private BassBoost bassBoost() {
        // The controller keeps its BassBoost in a private field, so it is read by reflection.
        return ReflectionHelpers.getField(BassBoostController.getInstance(), "bassBoost");
    }

    private Virtualizer virtualizer() {
        return ReflectionHelpers.getField(VirtualizerController.getInstance(), "virtualizer");
    }

    private Equalizer equalizer() {
        return EqualizerManager.getInstance().getEqualizer();
    }

    private <T> T view(int id) {
        // The target type chooses T. A wrong type fails only at the caller's assignment, with a
        // ClassCastException.
        return (T) activity.findViewById(id);
    }

    private void clickPreset(int position) {
        RecyclerView presets = view(R.id.recyclerView);
        idle();     // lays the list out again after the switch's notifyDataSetChanged
        presets.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private int presetTextColor(int position) {
        RecyclerView presets = view(R.id.recyclerView);
        idle();
        return ((TextView) presets.findViewHolderForAdapterPosition(position).itemView).getCurrentTextColor();
    }

    /** A finger's drag through the window: down at the view's centre, two moves, up at (x, y) in it. */
    private void drag(View view, float x, float y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float downX = at[0] + view.getWidth() / 2f;
        float downY = at[1] + view.getHeight() / 2f;
        // Example: for a 120 by 600 view at window (0, 100) with a target of (60, 0), the finger
        // goes down at (60, 400), moves to (60, 250) and then (60, 100), and lifts at (60, 100).
        float[][] points = {{downX, downY}, {(downX + at[0] + x) / 2, (downY + at[1] + y) / 2}, {at[0] + x, at[1] + y}, {at[0] + x, at[1] + y}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], points[i][0], points[i][1], 0));
        }
    }

    /** The bar's track length comes from its first draw. */
    private void dragBarToTop(int id) {
        CustomEqualizerSeekBar bar = view(id);
        bar.draw(new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888)));
        // The target is the top centre of the bar, where progress is highest.
        drag(bar, bar.getWidth() / 2, 0);
    }

    private int dragKnob(int id) {
        CrollerView knob = view(id);
        // Aimed straight above the knob's centre. The tests need only a non-zero result here, not
        // an exact one.
        drag(knob, knob.getWidth() / 2, 0);
        return knob.getProgress();
    }

    @Test
    public void switchTurnsEffectsAndControlsOnAndOffAndIsStored() {
        ImageView equalizerSwitch = view(R.id.equalizer_switch);
        // The first click must turn everything on, so the screen is expected to open switched off.
        for (boolean on : new boolean[]{true, false}) {
            equalizerSwitch.performClick();

            assertEquals(on, equalizer().getEnabled());
            assertEquals(on, bassBoost().getEnabled());
            assertEquals(on, virtualizer().getEnabled());
            assertEquals(on, ReflectionHelpers.getField(view(R.id.croller_virtualizer), "isSelected"));
            assertEquals(on, ReflectionHelpers.getField(view(R.id.equalizer_fifth_brand_seek_bar), "isChecked"));
            assertEquals(on, ((SeekBar) view(R.id.seekBar)).isEnabled());
            assertEquals(on, ((ImageView) view(R.id.sound_left)).isSelected());
            assertEquals(on, ((ImageView) view(R.id.sound_right)).isSelected());
            // The default is the opposite of the expected value, so a missing key fails the check.
            assertEquals(on, SettingsStore.getInstance().getBoolean(app, "_equalizer_", !on));
        }
    }

    @Test
    public void draggingABandBarSetsItsLevelLiveAndStoresIt() {
        dragBarToTop(R.id.equalizer_second_brand_seek_bar);

        // The top of the bar sets band 1 to 1500 mB at once, before any reopen.
        assertEquals(1500, equalizer().getBandLevel((short) 1));
        reopen();
        // Progress is millibels plus 1500: 1500 mB shows as 3000, just as 500 mB shows 2000 and
        // 600 mB shows 2100 below.
        assertEquals(3000, ((CustomEqualizerSeekBar) view(R.id.equalizer_second_brand_seek_bar)).getProgress());
    }

    @Test
    public void pickingAPresetUsesItShowsItsLevelsHighlightsItAndStoresIt() {
        ((ImageView) view(R.id.equalizer_switch)).performClick();
        clickPreset(1);

        assertEquals(1, equalizer().getCurrentPreset());
        // Classical lifts the first band to 500 mB, 2000 above the lowest level.
        assertEquals(2000, ((CustomEqualizerSeekBar) view(R.id.equalizer_first_brand_seek_bar)).getProgress());
        // Preset 1 stays picked while the switch flips, so the two colours differ only by switch
        // state.
        assertEquals(Color.parseColor("#101010"), presetTextColor(1));
        ((ImageView) view(R.id.equalizer_switch)).performClick();
        assertEquals(Color.parseColor("#96ffffff"), presetTextColor(1));
        reopen();
        assertEquals("Classical", loadSettings().getPreset());
    }

    @Test
    public void turningTheKnobsSetsStrengthShowsPercentAndStoresIt() {
        int bass = dragKnob(R.id.croller_bass_boost);
        int virtualizer = dragKnob(R.id.croller_virtualizer);

        assertTrue(bass > 0 && virtualizer > 0);
        // Strength is ten times the knob's percent; for example, a knob at 50 gives a strength of
        // 500.
        assertEquals(bass * 10, bassBoost().getRoundedStrength());
        assertEquals(virtualizer * 10, virtualizer().getRoundedStrength());
        assertEquals(bass + "%", ((TextView) view(R.id.percent_bass_boost)).getText().toString());
        assertEquals(virtualizer + "%", ((TextView) view(R.id.percent_virtualizer)).getText().toString());
        reopen();
        assertEquals(bass, loadSettings().getBassBoost());
        assertEquals(virtualizer, loadSettings().getVirtualizer());
    }

    @Test
    public void volumeBarSetsTheMusicStreamVolume() {
        SeekBar volume = view(R.id.seekBar);
        volume.setProgress(volume.getMax() - 1);

        // The bar's progress becomes the music stream volume, one for one.
        assertEquals(volume.getMax() - 1, PlayerService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

        // Opened before the service has its audio manager, the switched-on bar moves and sets nothing.
        PlayerService.audioManager = null;
        reopen();
        ((ImageView) view(R.id.equalizer_switch)).performClick();
        ((SeekBar) view(R.id.seekBar)).setProgress(1);
        // Only the bar's own progress is checked here; no volume is read.
        assertEquals(1, ((SeekBar) view(R.id.seekBar)).getProgress());
    }

    @Test
    public void settingsSurviveReopeningAndTheServiceAppliesThemOnStart() {
        ((ImageView) view(R.id.equalizer_switch)).performClick();
        // Position 2 in the preset list is Dance.
        clickPreset(2);
        int bass = dragKnob(R.id.croller_bass_boost);
        reopen();

        assertTrue(((ImageView) view(R.id.equalizer_switch)).isSelected());
        assertEquals(bass + "%", ((TextView) view(R.id.percent_bass_boost)).getText().toString());
        // Dance lifts the first band to 600 mB.
        assertEquals(2100, ((CustomEqualizerSeekBar) view(R.id.equalizer_first_brand_seek_bar)).getProgress());

        controller.pause().stop().destroy();
        // Starting the service again with the screen gone shows that it loads the stored switch,
        // preset and strength by itself.
        PlayerHost.startPlayerService(app);
        assertTrue(equalizer().getEnabled());
        // Dance's first band is 600 mB, the same level the bar showed as 2100.
        assertEquals(600, equalizer().getBandLevel((short) 0));
        assertTrue(bassBoost().getEnabled());
        assertEquals(bass * 10, bassBoost().getRoundedStrength());
    }

    @Test
    public void theServiceStartPutsStoredLevelsOnTheEngineWithTheSwitchOff() {
        // Dragged while the switch is still off, so only the stored level can carry over.
        dragBarToTop(R.id.equalizer_fourth_brand_seek_bar);
        controller.pause().stop().destroy();

        PlayerHost.startPlayerService(app);
        // The engine stays disabled but already holds the stored 1500 mB on band 3.
        assertFalse(equalizer().getEnabled());
        assertEquals(1500, equalizer().getBandLevel((short) 3));
        open();
        ((ImageView) view(R.id.equalizer_switch)).performClick();
        assertTrue(equalizer().getEnabled());
        // Turning the switch on keeps that level rather than resetting it.
        assertEquals(1500, equalizer().getBandLevel((short) 3));
    }

    private EqualizerSettings loadSettings() {
        EqualizerSettings settings = new EqualizerSettings();
        try {
            settings.load(app);
        } catch (Exception e) {
            // Wrapped so callers need no throws clause; a failed load fails the test with the
            // cause attached.
            throw new AssertionError(e);
        }
        return settings;
    }
}
