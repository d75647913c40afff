package maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.DisplayUtils;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.renderer.BaseRenderer;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.renderer.ColorLineRenderer;

/**
 * Captures the waveform of an audio session with a Visualizer and has a ColorLineRenderer draw
 * each capture. Nothing is drawn before the first capture.
 */
public class VisualizerView extends View {

    private Visualizer visualizer = null;
    private WaveData waveData = null;
    private BaseRenderer renderer;
    private Rect rect = new Rect();

    public VisualizerView(Context context) {
        this(context, null);
    }

    public VisualizerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(DisplayUtils.dpToPx(context, 3));
        // The renderer replaces the step width from the stroke width on every draw, so 1 is only
        // a starting value. Dashes are 2 dp on and 1 dp off.
        renderer = new ColorLineRenderer(1, paint, true,
                new float[]{DisplayUtils.dpToPx(context, 2), DisplayUtils.dpToPx(context, 1)}, 0);
    }

    /**
     * Starts capturing the session. Only the first call takes effect; later sessions are ignored
     * until release.
     */
    public void link(int audioSessionId) {
        if (visualizer != null) {
            return;
        }

        visualizer = new Visualizer(audioSessionId);
        // 1024 bytes is the largest capture size devices offer. The size can only be set while
        // the visualizer is disabled.
        visualizer.setCaptureSize(1024);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                waveData = new WaveData(waveform);
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        visualizer.setEnabled(true);
    }

    public void release() {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (waveData == null) {
            return;
        }

        rect.set(0, 0, getWidth(), getHeight());
        renderer.draw(canvas, waveData, rect);
    }
}
