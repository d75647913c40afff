/*
 * Draws a row of vertical coloured lines from wave bytes, one line per byte pair, spaced four
 * steps apart and rising from the bottom of the rect. The wave draw first derives the step from
 * the paint's stroke width and the segment count from the rect width, and only then calls colorAt,
 * which depends on segmentCount and fills colorCache by position. Colours come from a gradient
 * through five hex stops, built with interpolateColor and toHexPair. The supplied paint has its
 * colour and path effect changed before each line. The FFT draw does nothing.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;

import java.util.ArrayList;

import maxapp.equalizer.volumeup.bassbooster.freemusic.application.App;
import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.DisplayUtils;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.FftData;
import maxapp.equalizer.volumeup.bassbooster.freemusic.view.visualizer.WaveData;

public class ColorLineRenderer extends BaseRenderer {
  private boolean dashed;
  private float[] dashIntervals;
  private Paint paint;
  private float dashPhase;
  private int stepWidth;

  int segmentCount = 0;

  public ColorLineRenderer(int stepWidth, Paint paint,
      boolean dashed, float[] dashIntervals, float dashPhase) {
    this.stepWidth = stepWidth;
    this.paint = paint;
    this.dashed = dashed;
    this.dashIntervals = dashIntervals;
    this.dashPhase = dashPhase;
  }

  @Override public void draw(Canvas canvas, WaveData waveData, Rect rect) {
    // The step grows with the stroke: a 6 px stroke gives ceil(1.5) + 1 = 3, so every third byte
    // starts a pair and lines sit 12 px apart.
    stepWidth = (int) Math.ceil(paint.getStrokeWidth() / 4f) + 1;

    // For example, a 1200 px rect with step 3 gives 1200 / 3 / 4 = 100 segments, which colorAt
    // splits into four bands of 25 positions.
    segmentCount = rect.width() / stepWidth / 4;

    for (int i = 0; i < waveData.bytes.length / stepWidth; i++) {
      // Drawing stops once the next line's x plus a 20 dp margin would reach past the right edge
      // less 5 px; x itself is offset by 10 dp.
      if (i * 4 * stepWidth + DisplayUtils.dpToPx(App.getInstance(),20) > rect.width() - 5) break;

      byte rfk = waveData.bytes[i * stepWidth];
      byte ifk = waveData.bytes[i * stepWidth + 1];
      // The two bytes are taken as a pair, and the bar height follows their squared magnitude in
      // decibels. For example, 10 and 0 give 60 * log10(100) = 120, so the bar is 350 px tall.
      // Two zeros count as 1, 0 dB, which draws no bar.
      int dbValue = (int) (60.0 * Math.log10(Math.max(1, rfk * rfk + ifk * ifk)));
      paint.setColor(colorAt(i));
      paint.setPathEffect(dashed ? getPathEffect() : null);
      canvas.drawLine(i * 4 * stepWidth + DisplayUtils.dpToPx(App.getInstance(),10), rect.height(),
              i * 4 * stepWidth + DisplayUtils.dpToPx(App.getInstance(),10), rect.height() - (dbValue * 3 - 10), paint);
    }
  }

  @Override public void draw(Canvas canvas, FftData fftData, Rect rect) {

  }

  private ArrayList<Integer> colorCache = new ArrayList<>();

  /**
   * Reuses a cached colour if one exists; otherwise picks the band as position / (segmentCount /
   * 4) and blends within it. With bands of 25, position 30 is band 1 at ratio 5 / 25 = 0.2. The
   * cache only appends, so its index matches the position because draw asks for positions in
   * rising order from 0.
   */
  private int colorAt(int position) {
    if (position < colorCache.size())
      return colorCache.get(position);

    switch (position / (segmentCount / 4)) {
      case 0: {
        String interpolated =
                interpolateColor("#ceff51", "#48fffd", 1f / (segmentCount / 4) * position);
        int color = Color.parseColor(interpolated);
        colorCache.add(color);
        return color;
      }
      case 1: {
        String interpolated = interpolateColor("#48fffd", "#39abff",
                1f / (segmentCount / 4) * (position - (segmentCount / 4)));
        int color = Color.parseColor(interpolated);
        colorCache.add(color);
        return color;
      }
      case 2: {
        String interpolated = interpolateColor("#39abff", "#f96eff",
                1f / (segmentCount / 4) * (position - (segmentCount / 4 * 2)));
        int color = Color.parseColor(interpolated);
        colorCache.add(color);
        return color;
      }
      case 3: {
        String interpolated = interpolateColor("#f96eff", "#ff3678",
                1f / (segmentCount / 4) * (position - (segmentCount / 4 * 3)));
        int color = Color.parseColor(interpolated);
        colorCache.add(color);
        return color;
      }
      case 4: {
        String interpolated = interpolateColor("#ff3678", "#ff3678", 0f);
        int color = Color.parseColor(interpolated);
        colorCache.add(color);
        return color;
      }
    }
    return 0;
  }

  /**
   * Reads each channel of a "#rrggbb" string from fixed offsets, then blends linearly and
   * truncates; 0x20 to 0x40 at ratio 0.5 gives 0x30.
   */
  public static String interpolateColor(String colorA, String colorB, float ratio) {
    int rA = Integer.parseInt(colorA.substring(1, 3), 16);
    int gA = Integer.parseInt(colorA.substring(3, 5), 16);
    int bA = Integer.parseInt(colorA.substring(5, 7), 16);

    int rB = Integer.parseInt(colorB.substring(1, 3), 16);
    int gB = Integer.parseInt(colorB.substring(3, 5), 16);
    int bB = Integer.parseInt(colorB.substring(5, 7), 16);

    int r = (int) (rA + (rB - rA) * ratio);
    int g = (int) (gA + (gB - gA) * ratio);
    int b = (int) (bA + (bB - bA) * ratio);

    // Konvertiere zurück zu Hex-String
    return "#" + toHexPair(r) + toHexPair(g) + toHexPair(b);
  }

  /**
   * Pads values 0 to 15 to two digits so the result stays seven characters long for
   * Color.parseColor.
   */
  public static String toHexPair(int value) {
    String hex = Integer.toHexString(value);
    return hex.length() == 1 ? "0" + hex : hex;
  }

  private PathEffect pathEffect;
  /**
   * Builds the dash effect on first use and then reuses it for every dashed line.
   */
  private PathEffect getPathEffect() {
    if (pathEffect == null) {
      pathEffect = new DashPathEffect(dashIntervals, dashPhase);
    }
    return pathEffect;
  }
}
