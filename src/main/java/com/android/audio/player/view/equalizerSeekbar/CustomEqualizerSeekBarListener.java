package com.android.audio.player.view.equalizerSeekbar;

/**
 * CustomEqualizerSeekBar's listener. Dragging reaches onProgressChanged; setProgress reaches
 * onProgressConfirmed.
 */
public interface CustomEqualizerSeekBarListener {

    void onStartTrackingTouch();

    void onStopTrackingTouch(int progress);

    void onProgressChanged(int progress);

    void onProgressConfirmed(int progress);
}
