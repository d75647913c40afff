package com.android.audio.player.view;

/**
 * CrollerView's listener. Each call gets the knob's progress, 0 to its max (100 unless set).
 */
public interface ProgressListener {

    void onStartTrackingTouch(int progress);

    void onStopTrackingTouch(int progress);

    void onProgressChanged(int progress);
}
