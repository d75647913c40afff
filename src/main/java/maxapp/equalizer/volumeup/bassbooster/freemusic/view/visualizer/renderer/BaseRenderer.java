/*
 * The drawing contract for visualizer renderers, with one overload per kind of capture.
 * VisualizerView calls only the WaveData overload, with rect covering the whole view.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.FftData;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.WaveData;

/**
 * Draws one capture into rect, the bounds of the view.
 */
public abstract class BaseRenderer {

    public abstract void draw(Canvas canvas, WaveData waveData, Rect rect);

    public abstract void draw(Canvas canvas, FftData fftData, Rect rect);
}
