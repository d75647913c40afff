/*
 * Draws a circular scan progress indicator sized to a background bitmap. Two translucent white
 * rings form the track: a thick dashed inner one and a thin outer one. While scanning, a yellow
 * arc grows 30° per frame up to 324°, with a dot at its tip and a percent number. The animation
 * loop works as follows: each draw posts a delayed message, and the handler answers it with
 * invalidate, which calls draw again. startScan resets and starts the loop, and finishScan stops
 * it and draws one full ring with "100%". release stops the loop and recycles the bitmap.
 */
package maxapp.equalizer.volumeup.bassbooster.freemusic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.yep.offline.music.player.R;

import maxapp.equalizer.volumeup.bassbooster.freemusic.tool.DisplayUtils;

public class RescanView extends View {

    private int percent = 0;
    private boolean finished = false;

    public RescanView(Context context) {
        super(context);
    }

    public RescanView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RescanView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // progressRect sits 12 dp inside ringRect, giving two concentric rings for the track and
        // the progress.
        canvas.drawArc(progressRect, startAngle, 360, false, trackPaint);
        canvas.drawArc(ringRect, startAngle, 360, false, trackPaintLight);
        // finished is a one-shot flag cleared here, so any later redraw shows only the empty track
        // again.
        if (finished) {
            canvas.drawArc(progressRect, startAngle, 360, false, progressPaint);
            canvas.drawArc(ringRect, startAngle, 360, false, finishedPaint);
            // The number is centered by measuring "100", and "%" starts at its right edge; the
            // baseline is half the canvas width plus 38 px.
            canvas.drawText("100", canvas.getWidth() / 2 - percentPaint.measureText("100") / 2, canvas.getWidth() / 2 + 38, percentPaint);
            canvas.drawText("%", canvas.getWidth() / 2 + percentPaint.measureText("100") / 2, canvas.getWidth() / 2 + 38, percentSignPaint);
            finished = false;
        }

        if (scanning) {
            // 324° is 90% of a full turn, so the ring never looks complete before finishScan;
            // starting at 0 with step 30, it reaches 330 after eleven frames and is clamped to
            // 324.
            if (sweepAngle > 324) {
                sweepAngle = 324;
            }
            canvas.drawArc(progressRect, startAngle, sweepAngle, false, progressPaint);
            canvas.drawArc(ringRect, startAngle, sweepAngle, false, finishedPaint);
            // Places the dot on a circle of the given radius around the canvas center: with sweep
            // 0, the angle is -90°, cos is 0 and sin is -1, so the dot sits at the top.
            canvas.drawCircle(canvas.getWidth() / 2 + radius * (float) Math.cos((startAngle + sweepAngle) / 180f * Math.PI),
                    canvas.getWidth() / 2 + radius * (float) Math.sin((startAngle + sweepAngle) / 180f * Math.PI),
                    DisplayUtils.dpToPx(getContext(), 3),
                    dotPaint);

            // The number counts 0 to 90, one step per frame (about 4.5 s). After that it is no
            // longer drawn. startScan sets percent and sweepAngle back to 0.
            if (percent <= 90) {
                canvas.drawText("" + percent, canvas.getWidth() / 2 - percentPaint.measureText(percent + "") / 2, canvas.getWidth() / 2 + 38, percentPaint);
                canvas.drawText("%", canvas.getWidth() / 2 + percentPaint.measureText(percent + "") / 2, canvas.getWidth() / 2 + 38, percentSignPaint);
                percent++;
            }

            // Keeps growing past the cap, but the clamp above pulls it back on the next frame.
            sweepAngle += sweepStep;

            // Each frame schedules the next one 50 ms later; the loop ends only when scanning is
            // false or the message is removed.
            handler.sendEmptyMessageDelayed(refreshWhat, 50);
        }
    }

    private Bitmap background;
    private Paint progressPaint;
    private Paint percentPaint;
    private Paint percentSignPaint;
    private Paint finishedPaint;
    private Paint trackPaint;
    private Paint trackPaintLight;
    private Paint dotPaint;
    private RectF progressRect;
    private RectF ringRect;
    /**
     * Shared by the sender in draw and by removeMessages, so both must use this same value.
     */
    private int refreshWhat = 1001;
    /**
     * -90° is twelve o'clock; positive sweeps run clockwise from there.
     */
    private int startAngle = -90;
    private int sweepStep = 30;
    private int sweepAngle = 0;
    private float radius;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored: the view is always exactly the bitmap's pixel size.
        loadBackground();

        // Radius is 85% of half the bitmap width, e.g. 400 px wide gives 170 px.
        radius = background.getWidth() * 0.85f / 2;
        progressRect = new RectF(background.getWidth() / 2 - radius + DisplayUtils.dpToPx(getContext(), 12),
                background.getHeight() / 2 - radius + DisplayUtils.dpToPx(getContext(), 12),
                background.getWidth() / 2 + radius - DisplayUtils.dpToPx(getContext(), 12),
                background.getHeight() / 2 + radius - DisplayUtils.dpToPx(getContext(), 12));

        ringRect = new RectF(background.getWidth() / 2 - radius,
                background.getHeight() / 2 - radius,
                background.getWidth() / 2 + radius,
                background.getHeight() / 2 + radius);

        setMeasuredDimension(background.getWidth(), background.getHeight());
    }

    private void loadBackground() {
        try {
            if (background == null) {
                background = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rescan_backgroud);
            }
        } catch (OutOfMemoryError o) {
            // On OutOfMemoryError, the decode is retried once after System.gc().
            System.gc();
            if (background == null) {
                background = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_rescan_backgroud);
            }
        }
        // Each paint is created only while null, so repeated measures reuse the existing ones.
        initPaints();
    }

    private void initPaints() {
        if (progressPaint == null) {
            progressPaint = new Paint();
            progressPaint.setAntiAlias(true);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setColor(Color.parseColor("#ffcc00"));
            progressPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 6));
            // Dashes 2 dp long with 2 dp gaps give the ring its segmented look.
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{DisplayUtils.dpToPx(getContext(), 2), DisplayUtils.dpToPx(getContext(), 2)}, 0);
            progressPaint.setPathEffect(dashPathEffect);
        }

        if (finishedPaint == null) {
            finishedPaint = new Paint();
            finishedPaint.setAntiAlias(true);
            finishedPaint.setStyle(Paint.Style.STROKE);
            finishedPaint.setColor(Color.parseColor("#ffcc00"));
            finishedPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));
        }

        if (trackPaint == null) {
            trackPaint = new Paint();
            trackPaint.setAntiAlias(true);
            trackPaint.setStyle(Paint.Style.STROKE);
            // Alpha 0x96 on white gives a translucent track under the yellow progress.
            trackPaint.setColor(Color.parseColor("#96ffffff"));
            trackPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 6));
            DashPathEffect dashPathEffect = new DashPathEffect(new float[]{DisplayUtils.dpToPx(getContext(), 2), DisplayUtils.dpToPx(getContext(), 2)}, 0);
            trackPaint.setPathEffect(dashPathEffect);
        }

        if (trackPaintLight == null) {
            trackPaintLight = new Paint();
            trackPaintLight.setAntiAlias(true);
            trackPaintLight.setStyle(Paint.Style.STROKE);
            trackPaintLight.setColor(Color.parseColor("#96ffffff"));
            trackPaintLight.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 2));
        }

        if (dotPaint == null) {
            dotPaint = new Paint();
            dotPaint.setAntiAlias(true);
            dotPaint.setStyle(Paint.Style.STROKE);
            dotPaint.setColor(Color.parseColor("#ffcc00"));
            dotPaint.setStrokeWidth(DisplayUtils.dpToPx(getContext(), 6));
        }

        if (percentPaint == null) {
            percentPaint = new Paint();
            percentPaint.setAntiAlias(true);
            // Text sizes are raw pixels, not dp, unlike the stroke widths.
            percentPaint.setTextSize(76);
            percentPaint.setColor(Color.parseColor("#ffcc00"));
        }

        if (percentSignPaint == null) {
            percentSignPaint = new Paint();
            percentSignPaint.setAntiAlias(true);
            percentSignPaint.setTextSize(44);
            percentSignPaint.setColor(Color.parseColor("#ffcc00"));
        }
    }

    private boolean scanning = false;

    public void startScan() {
        scanning = true;
        sweepAngle = 0;
        percent = 0;
        // invalidate triggers draw, which starts the 50 ms frame loop.
        invalidate();
    }

    public void finishScan() {
        scanning = false;
        // Drops the pending frame, and scanning is now false, so draw schedules no new one.
        handler.removeMessages(refreshWhat);
        finished = true;
        invalidate();
    }

    public void release() {
        scanning = false;
        handler.removeMessages(refreshWhat);
        if (background != null && !background.isRecycled()) {
            background.recycle();
            // Nulling lets a later onMeasure decode the bitmap again.
            background = null;
        }
    }

    /**
     * Created without a Looper, so it runs on the thread that constructed the view.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == refreshWhat) {
                invalidate();
            }
        }
    };
}
