/*
 * Robolectric unit tests for the pieces the equalizer screen builds on. They cover how
 * EqualizerSettings merges bands and fails to load, and how the CrollerView knob and
 * CustomEqualizerSeekBar turn raw touches into progress. They also check that the preset list
 * stays empty when the manager has no Equalizer. Apart from the last test, views are driven with
 * synthetic MotionEvents through a laid-out parent rather than through an activity.
 */
package com.android.audio.player;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.audio.player.activity.EqualizerActivity;
import com.android.audio.player.effect.EqualizerManager;
import com.android.audio.player.effect.model.EqualizerBand;
import com.android.audio.player.effect.model.EqualizerException;
import com.android.audio.player.effect.model.EqualizerSettings;
import com.android.audio.player.prefs.SettingsStore;
import com.android.audio.player.view.CrollerView;
import com.android.audio.player.view.equalizerSeekbar.CustomEqualizerSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The rules the equalizer screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    static void touch(View view, int action, float x, float y) {
        // Coordinates are in the receiving view's own space. For the parent made by inParent they
        // equal the child's, because the child sits at the parent's origin.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * The view, made in code and so not marked clickable, laid out in a parent that hands it the
     * moves of a drag only if it takes the down event.
     */
    private FrameLayout inParent(View view, int width, int height) {
        FrameLayout parent = new FrameLayout(app);
        parent.addView(view, width, height);
        parent.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, width, height);
        // The down event goes in at the centre, so each test's later moves continue this same
        // gesture.
        touch(parent, MotionEvent.ACTION_DOWN, width / 2, height / 2);
        return parent;
    }

    private static EqualizerBand band(String label, int progress) {
        EqualizerBand band = new EqualizerBand();
        band.setLabel(label);
        // Only the label and progress are set, and saveBand matches bands by label.
        band.setProgress(progress);
        return band;
    }

    @Test
    public void saveBandReplacesTheBandWithTheSameLabelOrAppendsIt() {
        EqualizerSettings settings = new EqualizerSettings();
        settings.saveBand(band("60.0Hz", 100));
        settings.saveBand(band("230.0Hz", 200));
        settings.saveBand(band("60.0Hz", 300));

        // The third save replaced index 0 in place, so 230.0Hz stays second and there is no third
        // band.
        assertEquals(300, settings.getBand(0).getProgress());
        assertEquals("230.0Hz", settings.getBand(1).getLabel());
        assertNull(settings.getBand(2));
    }

    @Test
    public void loadThrowsWithNothingStoredOrUnreadableAndKeepsTheFields() {
        EqualizerSettings settings = new EqualizerSettings();
        settings.setBassBoost(40);
        assertThrows(EqualizerException.class, () -> settings.load(app));

        // Stores text that is not JSON under the settings key, to reach the unreadable case.
        SettingsStore.getInstance().put(app, "_equalizer_settings_", "not json");
        assertThrows(EqualizerException.class, () -> settings.load(app));
        // Neither failed load changed the fields: bass boost keeps 40 and the preset stays null.
        assertEquals(40, settings.getBassBoost());
        assertNull(settings.getPreset());
    }

    @Test
    public void knobSnapsTheTouchAngleToATickAndMapsTheArcToProgress() {
        // 20 px dots on a 600 px knob give 50 ticks, 6 degrees apart.
        CrollerView knob = new CrollerView(app);
        View parent = inParent(knob, 600, 600);

        // Angles run clockwise from the right, since screen y grows downwards. The asserted pairs
        // fit progress = (angle − 120) / 3 over the 300° arc from 120° to 420°: 180 gives 20, 270
        // gives 50, 246 gives 42 and 390 gives 90.
        touch(parent, MotionEvent.ACTION_MOVE, 100, 300);     // straight left: 180 degrees
        assertEquals(20, knob.getProgress());
        touch(parent, MotionEvent.ACTION_MOVE, 300, 100);     // straight up: 270
        assertEquals(50, knob.getProgress());
        touch(parent, MotionEvent.ACTION_MOVE, 215.5f, 118.7f); // 245 snaps to 246
        assertEquals(42, knob.getProgress());
        touch(parent, MotionEvent.ACTION_MOVE, 473.2f, 400);  // 30 is lifted to 390
        assertEquals(90, knob.getProgress());
        // Straight down is 90°, which lies inside the gap from 60° to 120°, so the last progress
        // stands.
        touch(parent, MotionEvent.ACTION_MOVE, 300, 500);     // the gap at the bottom is ignored
        assertEquals(90, knob.getProgress());
    }

    @Test
    public void barMapsTheTouchToProgressFromBottomToTop() {
        CustomEqualizerSeekBar bar = new CustomEqualizerSeekBar(app);
        View parent = inParent(bar, 120, 600);
        bar.draw(new Canvas(Bitmap.createBitmap(120, 600, Bitmap.Config.ARGB_8888)));

        // y 0 is the top edge and gives 100; y 600 gives 0 and the midpoint gives 50, so progress
        // is linear in the distance from the bottom.
        touch(parent, MotionEvent.ACTION_MOVE, 60, 0);
        assertEquals(100, bar.getProgress());
        touch(parent, MotionEvent.ACTION_MOVE, 60, 600);
        assertEquals(0, bar.getProgress());
        touch(parent, MotionEvent.ACTION_MOVE, 60, 300);
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void presetListIsEmptyWithoutAnEqualizer() {
        // Clears the singleton's private equalizer field before the activity is built, so the
        // screen opens with no engine to read presets from.
        ReflectionHelpers.setField(EqualizerManager.getInstance(), "equalizer", null);

        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();

        RecyclerView presets = (RecyclerView) activity.findViewById(R.id.recyclerView);
        assertEquals(0, presets.getAdapter().getItemCount());
    }
}
