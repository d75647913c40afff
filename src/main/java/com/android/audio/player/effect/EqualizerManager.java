package com.android.audio.player.effect;

import android.media.audiofx.Equalizer;

import com.android.audio.player.effect.model.EqualizerBand;
import com.android.audio.player.effect.model.EqualizerSettings;

/**
 * All methods check equalizer, inherited from AudioEffectController, so they do nothing until init
 * has created it.
 */
public class EqualizerManager extends AudioEffectController{
    private static volatile EqualizerManager instance = null;
    private EqualizerSettings currentPreset = null;

    private EqualizerManager(){}

    public static EqualizerManager getInstance(){
        if(instance == null){
            synchronized (EqualizerManager.class){
                if(instance == null){
                    instance = new EqualizerManager();
                }
            }
        }
        return instance;
    }

    public void init(EqualizerSettings preset, int audioServiceSession){
        currentPreset = preset;
        // A second init lets the engine of the earlier session go first.
        release();
        // Priority 0, attached to the given audio session. currentPreset must also be set before
        // applyEnabled reads it.
        equalizer = new Equalizer(0, audioServiceSession);
    }

    public void applyEnabled(boolean selected){
        try {
            if (equalizer != null) {
                equalizer.setEnabled(selected);
                // restore the saved level of each of the five bands, on or off, so that turning
                // the equalizer on later finds them in place
                for (int band = 0; band < 5; band++) {
                    EqualizerBand eqBand = currentPreset.getBand(band);
                    // Stored progress is an offset from the lowest level: lower level -1500
                    // and progress 1500 give band level 0.
                    equalizer.setBandLevel((short) band, (short) (eqBand.getProgress() + eqBand.getLowerLevel()));
                }
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public Equalizer getEqualizer(){
        return equalizer;
    }

    public void setEnabled(boolean enabled){
        if(equalizer != null){
            equalizer.setEnabled(enabled);
        }
    }

    public void usePreset(short index){
        if(equalizer != null){
            equalizer.usePreset(index);
        }
    }

    public void setBandLevel(short band, short level){
        if(equalizer != null){
            equalizer.setBandLevel(band, level);
        }
    }

    public void release(){
        if(equalizer != null){
            equalizer.release();
            equalizer = null;
        }
    }
}
