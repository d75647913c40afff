package maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer;

/**
 * One waveform capture from the Visualizer, as it delivered it.
 */
public class WaveData {

    public byte[] bytes;

    public WaveData(byte[] bytes) {
        this.bytes = bytes;
    }
}
