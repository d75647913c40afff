package com.android.audio.player.effect.model;

/**
 * Thrown by EqualizerSettings.load when nothing is stored yet or the stored settings can't be read.
 */
public class EqualizerException extends Exception {

    public EqualizerException(String message) {
        super(message);
    }

    public EqualizerException(String message, Throwable cause) {
        super(message, cause);
    }
}
