package com.android.audio.player.effect.model;

/**
 * One equalizer band as its seek bar shows it. Levels are in millibels; progress is the offset of
 * the band level from lowerLevel, and max is upperLevel minus lowerLevel. The label is the centre
 * frequency as shown under the bar, and identifies the band in EqualizerSettings.
 */
public class EqualizerBand {
    private String label;
    private int max;
    private int progress;
    private int lowerLevel;
    private int upperLevel;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getLowerLevel() {
        return lowerLevel;
    }

    public void setLowerLevel(int lowerLevel) {
        this.lowerLevel = lowerLevel;
    }

    public int getUpperLevel() {
        return upperLevel;
    }

    public void setUpperLevel(int upperLevel) {
        this.upperLevel = upperLevel;
    }
}
