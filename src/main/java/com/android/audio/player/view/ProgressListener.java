package com.android.audio.player.view;

/**
 * CrollerView's listener. Each call gets the knob's progress, 0 to 100.
 */
public interface ProgressListener {

    void onStartTrackingTouch(int progress);

    void onStopTrackingTouch(int progress);

    void onProgressChanged(int progress);
}
