/*
 * Draws a circular knob whose value is picked by dragging around a 300-degree arc that starts at
 * 120 degrees and leaves a gap at the bottom. onMeasure loads the bitmaps and works out the
 * center, the radii, and the number and spacing of tick dots. draw then paints the knob, the dot
 * ring, the dots up to the current offset, and the positive or negative icon at that angle. Touch
 * moves turn the finger position into an angle, snap it to a dot step and convert it to progress
 * for the listener, while setProgress maps progress back to an offset.
 */
package com.android.audio.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.audio.player.AppResources;

public class CrollerView extends View {

    /**
     * Chooses which knob bitmap is drawn, whether filled dots appear, and whether the positive or
     * the negative icon marks the angle; it starts true.
     */
    private boolean isSelected = true;
    private Bitmap knobUnselectedBitmap;
    private Bitmap knobSelectedBitmap;
    private Bitmap negativeBitmap;
    private Bitmap positiveBitmap;
    private Bitmap circleSelectedBitmap;
    private Bitmap circleUnselectedBitmap;
    private int viewWidth;
    private int viewHeight;
    private int max = 100;
    private int progress = 50;
    /**
     * Degrees past startAngle for the current value; touch moves keep it a multiple of stepAngle,
     * while setProgress sets it without snapping.
     */
    private int offset = 0;
    /**
     * Degrees the arc spans; with startAngle 120 it ends at 420, which is 60, so the bottom span
     * 60..120 is a dead zone.
     */
    private int sweepRange = 300;
    private Rect knobRect;
    private Rect boundsRect;
    private ProgressListener listener = null;
    private float trackRadius;
    private int centerX;
    private int centerY;
    private float iconRadius;
    private int halfWidth;
    private int tickCount;
    /**
     * Degrees between neighbouring dots, sweepRange / tickCount by integer division, set in
     * onMeasure.
     */
    int stepAngle;
    /**
     * Angles are in degrees clockwise from the positive x axis, because screen y grows downward,
     * so 120 lies below and to the left of center.
     */
    private int startAngle = 120;

    public CrollerView(Context context) {
        super(context);
        // Clickable, so that the down event is taken and the moves of a drag follow.
        setClickable(true);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public CrollerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        // The bitmaps must exist before the tick count below, which divides by the dot bitmap's
        // width.
        loadBitmaps();
        boundsRect = new Rect(0, 0, viewWidth, viewHeight);
        // Half the width is an int division before scaling: width 600 gives inset 15, and
        // iconRadius 150 - 15 = 135.
        float inset = boundsRect.width() / 2 * 0.05F;
        trackRadius = viewWidth / 2 - inset;
        halfWidth = viewWidth / 2;
        centerX = viewWidth / 2;
        centerY = viewHeight / 2;
        iconRadius = boundsRect.width() / 2 * 0.5F - inset;
        // A 300-degree arc (5/6 of a circle) on a diameter of width minus one dot is (w - d) * PI
        // * 5/6 long, and dividing by 1.5 dot widths counts how many dots fit. Width 600 and dot
        // 30 give 570 * 2.618 / 30 / 1.5 = 33.2, so 33 ticks and stepAngle 300 / 33 = 9.
        tickCount = (int) ((viewWidth - circleSelectedBitmap.getWidth()) * Math.PI * 5 / 6 / circleSelectedBitmap.getWidth() / 1.5);
        stepAngle = sweepRange / tickCount;
        setMeasuredDimension(viewWidth, viewHeight);
    }

    /**
     * Decodes each bitmap only while its field is null, so repeated measures reuse it and a
     * measure after recycleBitmaps decodes it again. knobRect takes the selected knob's size and
     * serves as the source rect for both knob bitmaps.
     */
    private void loadBitmaps() {
        if (knobSelectedBitmap == null) {
            knobSelectedBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.icon_equalizer_croller_knob_selected);
            knobRect = new Rect(0, 0, knobSelectedBitmap.getWidth(), knobSelectedBitmap.getHeight());
        }
        if (knobUnselectedBitmap == null) {
            knobUnselectedBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.icon_equalizer_croller_knob_unselected);
        }
        if (positiveBitmap == null) {
            positiveBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.icon_equalizer_croller_positive);
        }
        if (negativeBitmap == null) {
            negativeBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.icon_equalizer_croller_negative);
        }
        if (circleSelectedBitmap == null) {
            circleSelectedBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.out_circle_selected);
        }
        if (circleUnselectedBitmap == null) {
            circleUnselectedBitmap = BitmapFactory.decodeResource(getResources(), AppResources.DrawableIds.out_circle_unselected);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        try {
            if (isSelected) {
                canvas.drawBitmap(knobSelectedBitmap, knobRect, boundsRect, null); // 绘制背景
            } else {
                canvas.drawBitmap(knobUnselectedBitmap, knobRect, boundsRect, null); // 绘制背景
            }
            // Draws tickCount + 2 dots from startAngle in stepAngle steps, so 33 ticks of 9
            // degrees run from 120 to 426 degrees. The ring radius comes from the knob bitmap's
            // height, and each dot is centered using the positive icon's half size.
            for (int i = 0; i < tickCount + 2; i++) {
                canvas.drawBitmap(circleUnselectedBitmap, angleToX(knobSelectedBitmap.getHeight() / 2 - circleSelectedBitmap.getWidth(), stepAngle * i + startAngle) - positiveBitmap.getWidth() / 2,
                        angleToY(knobSelectedBitmap.getHeight() / 2 - circleSelectedBitmap.getWidth(), stepAngle * i + startAngle) - positiveBitmap.getHeight() / 2, null);
            }
            if (isSelected) {
                // Filled dots cover indexes 0 through offset / stepAngle: offset 75 with step 15
                // gives 6 dots, at 120 through 195 degrees.
                for (int i = 0; i < (offset / stepAngle) + 1; i++) {
                    canvas.drawBitmap(circleSelectedBitmap, angleToX(knobSelectedBitmap.getHeight() / 2 - circleSelectedBitmap.getWidth(), stepAngle * i + startAngle) - positiveBitmap.getWidth() / 2,
                            angleToY(knobSelectedBitmap.getHeight() / 2 - circleSelectedBitmap.getWidth(), stepAngle * i + startAngle) - positiveBitmap.getHeight() / 2, null);
                }
            }
            if (isSelected) {
                canvas.drawBitmap(positiveBitmap, angleToX(iconRadius, offset + startAngle) - positiveBitmap.getWidth() / 2, angleToY(iconRadius, offset + startAngle) - positiveBitmap.getHeight() / 2, null);
            } else {
                canvas.drawBitmap(negativeBitmap, angleToX(iconRadius, offset + startAngle) - negativeBitmap.getWidth() / 2, angleToY(iconRadius, offset + startAngle) - negativeBitmap.getHeight() / 2, null);
            }
        } catch (NullPointerException e) {
            // Reached when a field is null, for instance after recycleBitmaps has cleared the
            // bitmaps; the trace is printed and the rest of the frame is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Converts polar coordinates around the center into view coordinates: angle 0 points right and
     * 90 straight down, and the result is truncated to int.
     */
    private int angleToX(float radius, int angle) {
        return (int) (centerX + radius * Math.cos(angle * Math.PI / 180));
    }

    /**
     * Uses the same convention as angleToX; angle 270 gives centerY - radius, straight above.
     */
    private int angleToY(float radius, int angle) {
        return (int) (centerY + radius * Math.sin(angle * Math.PI / 180));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    // The start and stop callbacks pass the current progress unchanged; only moves
                    // recompute it.
                    listener.onStartTrackingTouch(progress);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                int angle = calculateAngle(centerX, centerY, x, y);
                // Angles 0..60 are the far end of the arc past a full turn, so they are lifted to
                // 360..420 to keep the arc continuous from 120 to 420.
                if (angle <= 60) {
                    angle += 360;
                }
                // Whatever is left in 61..119 is the bottom gap, so the move is dropped with no
                // redraw and no callback.
                if (angle > 60 && angle < startAngle) {
                    return false;
                }
                // Snaps to the nearest step by adding half a step before integer division: angle
                // 200 with step 15 gives (80 + 7) / 15 * 15 = 75, which with max 100 is progress
                // 25.
                offset = ((angle - startAngle + stepAngle / 2) / stepAngle * stepAngle);
                // Progress is offset scaled to 0..max of sweepRange, as setProgress maps it back.
                progress = (int) (offset * 1.0f * max / sweepRange);
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(progress);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (listener != null) {
                    listener.onStopTrackingTouch(progress);
                }
                break;
            default:
                break;
        }
        // Because the view is clickable, the superclass keeps taking the gesture, so later moves
        // arrive here.
        return super.onTouchEvent(event);
    }

    /**
     * Returns the angle of (x, y) around the center in degrees clockwise from the right, matching
     * angleToX and angleToY. The parameters shadow the center fields, and onTouchEvent passes
     * those same fields in.
     */
    private int calculateAngle(float centerX, float centerY, float x, float y) {
        double tan = 0.0;
        // The reference line is horizontal, so tan is always 0 and arc_tan reduces to
        // atan(|touch_tan|), the angle from the horizontal in 0..90.
        tan = (double) (centerY - centerY) / (2 * centerX - centerX);

        double touch_tan = (double) (y - centerY) / (x - centerX);
        double arc_tan = Math.atan(Math.abs(tan - touch_tan) / (1 + tan * touch_tan));

        double angle = arc_tan / Math.PI * 180;

        // Each branch turns the 0..90 angle from the horizontal into a full-turn angle: right and
        // above gives 360 - a (45 above right gives 315), right and below gives a, left and below
        // gives 180 - a, and left and above gives 180 + a.
        if ((x > centerX) && (y < centerY))  //第一象限
        {
            angle = 360 - angle;
        } else if ((x > centerX) && (y > centerY))    //第二象限
        {
            angle = angle;
        } else if ((x < centerX) && (y >= centerY)) {   //第三象限
            angle = 180 - angle;
        } else if ((x < centerX) && (y < centerY)) {  //第四象限
            angle = 180 + angle;
        } else if ((x == centerX) && (y < centerY)) {
            angle = 270;
        } else if ((x == centerX) && (y > centerY)) {
            angle = 90;
        } else {
            angle = 0;
        }

        return (int) angle;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getProgress() {
        return this.progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // Reverses the touch mapping without snapping: progress 50 of 100 gives offset 150, so
        // draw fills 150 / stepAngle + 1 dots.
        offset = (int) (progress * 1.0f / max * sweepRange);
        invalidate();
    }

    public void setIsSelectedStatus(boolean isSelected) {
        this.isSelected = isSelected;
        invalidate();
    }

    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Recycles and nulls every bitmap and drops the listener. A later measure decodes the bitmaps
     * again through loadBitmaps, and a draw before that ends in the caught exception.
     */
    public void recycleBitmaps() {
        if (knobSelectedBitmap != null && !knobSelectedBitmap.isRecycled()) {
            knobSelectedBitmap.recycle();
            knobSelectedBitmap = null;
        }
        if (knobUnselectedBitmap != null && !knobUnselectedBitmap.isRecycled()) {
            knobUnselectedBitmap.recycle();
            knobUnselectedBitmap = null;
        }
        if (negativeBitmap != null && !negativeBitmap.isRecycled()) {
            negativeBitmap.recycle();
            negativeBitmap = null;
        }
        if (positiveBitmap != null && !positiveBitmap.isRecycled()) {
            positiveBitmap.recycle();
            positiveBitmap = null;
        }
        if (circleSelectedBitmap != null && !circleSelectedBitmap.isRecycled()) {
            circleSelectedBitmap.recycle();
            circleSelectedBitmap = null;
        }
        if (circleUnselectedBitmap != null && !circleUnselectedBitmap.isRecycled()) {
            circleUnselectedBitmap.recycle();
            circleUnselectedBitmap = null;
        }
        setListener(null);
    }
}
