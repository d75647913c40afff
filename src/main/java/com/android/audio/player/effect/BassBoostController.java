package com.android.audio.player.effect;

import android.media.audiofx.BassBoost;

/**
 * Bass boost on the player's audio session. Like EqualizerManager, every method does nothing until
 * init has created the effect.
 */
public class BassBoostController {
    private static volatile BassBoostController instance = null;
    private BassBoost bassBoost = null;

    private BassBoostController(){}

    public static BassBoostController getInstance(){
        if(instance == null){
            synchronized (BassBoostController.class){
                if(instance == null){
                    instance = new BassBoostController();
                }
            }
        }
        return instance;
    }

    public void init(int audioSession){
        release();
        // Priority 0, attached to the given audio session.
        bassBoost = new BassBoost(0, audioSession);
    }

    public void setEnabled(boolean enabled){
        if(bassBoost != null){
            bassBoost.setEnabled(enabled);
        }
    }

    /**
     * Strength runs from 0 to 1000.
     */
    public void setStrength(short strength){
        if(bassBoost != null){
            bassBoost.setStrength(strength);
        }
    }

    public void release(){
        if(bassBoost != null){
            bassBoost.release();
            bassBoost = null;
        }
    }
}
