package com.android.audio.player.effect;

import android.media.audiofx.Equalizer;

/**
 * Base of the equalizer controller: holds the platform Equalizer, which stays null until the
 * subclass creates it on an audio session.
 */
public abstract class AudioEffectController {
    protected Equalizer equalizer = null;
}
