package maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer;

/**
 * An FFT capture. Renderers take it in their second draw method, but VisualizerView captures only
 * the waveform, so none is made.
 */
public class FftData {
}
