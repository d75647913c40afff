/*
 * Gathers resource ids into two nested holders, one for drawables and one for styleable
 * attributes; each field takes its value straight from the R field of the same name.
 */
package com.android.audio.player;

/**
 * The resource ids that CrollerView and CustomEqualizerSeekBar use, named after the R values they
 * stand for.
 */
public final class AppResources {

    /**
     * The private constructor keeps the holder from being instantiated, so only its static fields
     * are read.
     */
    private AppResources(){}

    /**
     * Drawable ids for the knob, the positive and negative sign images and the outer circle, with
     * selected and unselected forms where they come in pairs.
     */
    public static final class DrawableIds {
        public static final int icon_equalizer_croller_knob_selected            = R.drawable.icon_equalizer_croller_knob_selected;
        public static final int icon_equalizer_croller_knob_unselected          = R.drawable.icon_equalizer_croller_knob_unselected;
        public static final int icon_equalizer_croller_positive                 = R.drawable.icon_equalizer_croller_positive;
        public static final int icon_equalizer_croller_negative                 = R.drawable.icon_equalizer_croller_negative;
        public static final int out_circle_selected                             = R.drawable.out_circle_selected;
        public static final int out_circle_unselected                           = R.drawable.out_circle_unselected;

        /**
         * The equalizer seek bar's background, with selected and unselected forms of its bar and
         * of its progress.
         */
        public static final int default_equalizer_seekbar_background            = R.drawable.default_equalizer_seekbar_background;
        public static final int default_equalizer_seekbar_selected_bar          = R.drawable.default_equalizer_seekbar_selected_bar;
        public static final int default_equalizer_seekbar_unselected_bar        = R.drawable.default_equalizer_seekbar_unselected_bar;
        public static final int default_equalizer_seekbar_selected_progress     = R.drawable.default_equalizer_seekbar_selected_progress;
        public static final int default_equalizer_seekbar_unselected_progress   = R.drawable.default_equalizer_seekbar_unselected_progress;
    }

    public static final class StyleableIds {
        /**
         * Following the Android R.styleable convention, this int array lists the attribute ids,
         * and the int fields below are indices into it rather than resource ids.
         */
        public static final int[] CustomEqualizerSeekBar                                = R.styleable.CustomEqualizerSeekBar;
        public static final int CustomEqualizerSeekBar_equalizer_background             = R.styleable.CustomEqualizerSeekBar_equalizer_background;
        public static final int CustomEqualizerSeekBar_equalizer_selected_bar           = R.styleable.CustomEqualizerSeekBar_equalizer_selected_bar;
        public static final int CustomEqualizerSeekBar_equalizer_unselected_bar         = R.styleable.CustomEqualizerSeekBar_equalizer_unselected_bar;
        public static final int CustomEqualizerSeekBar_equalizer_selected_progress      = R.styleable.CustomEqualizerSeekBar_equalizer_selected_progress;
        public static final int CustomEqualizerSeekBar_equalizer_unselected_progress    = R.styleable.CustomEqualizerSeekBar_equalizer_unselected_progress;
    }
}
