// Robolectric host part: stands in for the platform equalizer engine, which a device provides and
// Robolectric does not. It replaces Robolectric's own ShadowEqualizer (level range [0,0], centre
// frequencies 0, no presets, a throw on a band level never set) and is registered for all tests
// and the start with shadows=host.ShadowEqualizerEngine in robolectric.properties.
package host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * A five-band engine with a level range of -1500..1500 mB and the platform's usual centre
 * frequencies. Band levels start at 0; usePreset sets all five from the preset's levels, and
 * setBandLevel makes the current preset -1 (custom) again. Enabling and release stay with
 * Robolectric's ShadowAudioEffect.
 */
@Implements(Equalizer.class)
public class ShadowEqualizerEngine extends ShadowEqualizer {

    private static final short[] LEVEL_RANGE = {-1500, 1500};

    /** Centre frequencies in milliHertz: 60 Hz, 230 Hz, 910 Hz, 3.6 kHz, 14 kHz. */
    private static final int[] CENTER_FREQUENCIES = {60000, 230000, 910000, 3600000, 14000000};

    private static final String[] PRESET_NAMES = {"Normal", "Classical", "Dance", "Flat", "Rock"};

    /** Band levels in millibels, one row per preset. */
    private static final short[][] PRESET_LEVELS = {
            {300, 0, 0, 0, 300},
            {500, 300, -200, 400, 400},
            {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0},
            {500, 300, -100, 300, 500},
    };

    private final short[] bandLevels = new short[CENTER_FREQUENCIES.length];
    private short currentPreset = -1;

    @Implementation
    protected short getNumberOfBands() {
        return (short) CENTER_FREQUENCIES.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return LEVEL_RANGE.clone();
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER_FREQUENCIES[band];
    }

    @Implementation
    protected short getBandLevel(short band) {
        return bandLevels[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        bandLevels[band] = level;
        currentPreset = -1;
    }

    @Implementation
    protected short getNumberOfPresets() {
        return (short) PRESET_NAMES.length;
    }

    @Implementation
    protected String getPresetName(short preset) {
        return PRESET_NAMES[preset];
    }

    @Implementation
    protected void usePreset(short preset) {
        System.arraycopy(PRESET_LEVELS[preset], 0, bandLevels, 0, bandLevels.length);
        currentPreset = preset;
    }

    @Implementation
    protected short getCurrentPreset() {
        return currentPreset;
    }
}
