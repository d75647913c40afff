package com.android.audio.player.effect;

import android.media.audiofx.Virtualizer;

/**
 * Virtualizer on the player's audio session. Like EqualizerManager, every method does nothing until
 * init has created the effect.
 */
public class VirtualizerController {
    private static volatile VirtualizerController instance = null;
    private Virtualizer virtualizer = null;

    private VirtualizerController(){}

    public static VirtualizerController getInstance(){
        if(instance == null){
            synchronized (VirtualizerController.class){
                if(instance == null){
                    instance = new VirtualizerController();
                }
            }
        }
        return instance;
    }

    public void init(int audioSession){
        release();
        // Priority 0, attached to the given audio session.
        virtualizer = new Virtualizer(0, audioSession);
    }

    public void setEnabled(boolean enabled){
        if(virtualizer != null){
            virtualizer.setEnabled(enabled);
        }
    }

    /**
     * Strength runs from 0 to 1000.
     */
    public void setStrength(short strength){
        if(virtualizer != null){
            virtualizer.setStrength(strength);
        }
    }

    public void release(){
        if(virtualizer != null){
            virtualizer.release();
            virtualizer = null;
        }
    }
}
