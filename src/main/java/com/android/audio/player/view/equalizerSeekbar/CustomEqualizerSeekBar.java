/*
 * Draws a vertical seek bar from five bitmaps chosen through styled attributes: a background, plus
 * a progress fill and a bar that each have a checked and an unchecked look. Progress runs 0..max
 * and sets the bar's position, with max at the top. Dragging sets progress from the finger's y,
 * and setProgress sets it from code. Draw order matters: getBackgroundRect first computes
 * barRadius and trackLength, which getProgressRect and getBarRect then use. Listener callbacks
 * report the start of a drag, each change, the end of a drag, and programmatic changes.
 */
package com.android.audio.player.view.equalizerSeekbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.audio.player.AppResources;

public class CustomEqualizerSeekBar extends View {

    private int viewWidth;
    private int viewHeight;

    private Bitmap backgroundBitmap = null;
    private Bitmap selectedBarBitmap = null;
    private Bitmap unselectedBarBitmap = null;
    private Bitmap selectedProgressBitmap = null;
    private Bitmap unselectedProgressBitmap = null;

    private Rect backgroundRect = null;
    private Rect progressRect = null;
    private Rect barRect = null;

    /**
     * Pixels the bar's top can travel, which is the view height minus the bar's height; it stays 0
     * until the first draw.
     */
    private int trackLength = 0;
    /**
     * Half the bar bitmap's height, so the bar's center sits this far below its top.
     */
    private int barRadius = 0;

    private int max = 100;
    private int progress = 50;
    private int backgroundResId;
    private int selectedBarResId;
    private int unselectedBarResId;
    private int selectedProgressResId;
    private int unselectedProgressResId;

    private boolean isChecked = false;

    private CustomEqualizerSeekBarListener listener = null;

    public CustomEqualizerSeekBar(Context context) {
        this(context, null);
    }

    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the styled attributes are read in one place, with a
     * default drawable for each one that is missing.
     */
    public CustomEqualizerSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Clickable, so that the down event is taken and the moves of a drag follow.
        setClickable(true);

        TypedArray a = context.obtainStyledAttributes(attrs, AppResources.StyleableIds.CustomEqualizerSeekBar, defStyleAttr, 0);
        this.backgroundResId = a.getResourceId(AppResources.StyleableIds.CustomEqualizerSeekBar_equalizer_background, AppResources.DrawableIds.default_equalizer_seekbar_background);
        this.selectedBarResId = a.getResourceId(AppResources.StyleableIds.CustomEqualizerSeekBar_equalizer_selected_bar, AppResources.DrawableIds.default_equalizer_seekbar_selected_bar);
        this.unselectedBarResId = a.getResourceId(AppResources.StyleableIds.CustomEqualizerSeekBar_equalizer_unselected_bar, AppResources.DrawableIds.default_equalizer_seekbar_unselected_bar);
        this.selectedProgressResId = a.getResourceId(AppResources.StyleableIds.CustomEqualizerSeekBar_equalizer_selected_progress, AppResources.DrawableIds.default_equalizer_seekbar_selected_progress);
        this.unselectedProgressResId = a.getResourceId(AppResources.StyleableIds.CustomEqualizerSeekBar_equalizer_unselected_progress, AppResources.DrawableIds.default_equalizer_seekbar_unselected_progress);
        a.recycle();
        // Decoding here means the first draw and the rect sizes can rely on the bitmaps.
        loadBitmaps();
    }

    /**
     * Decodes each bitmap only while its field is null.
     */
    private void loadBitmaps() {
        if (backgroundBitmap == null) {
            backgroundBitmap = BitmapFactory.decodeResource(getResources(), backgroundResId);
        }
        if (selectedBarBitmap == null) {
            selectedBarBitmap = BitmapFactory.decodeResource(getResources(), selectedBarResId);
        }
        if (unselectedBarBitmap == null) {
            unselectedBarBitmap = BitmapFactory.decodeResource(getResources(), unselectedBarResId);
        }
        if (selectedProgressBitmap == null) {
            selectedProgressBitmap = BitmapFactory.decodeResource(getResources(), selectedProgressResId);
        }
        if (unselectedProgressBitmap == null) {
            unselectedProgressBitmap = BitmapFactory.decodeResource(getResources(), unselectedProgressResId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawBitmap(backgroundBitmap, null, getBackgroundRect(), null);
        // The selected progress bitmap's size is the source rect in both states.
        canvas.drawBitmap(isChecked ? selectedProgressBitmap : unselectedProgressBitmap, new Rect(0, 0, selectedProgressBitmap.getWidth(), selectedProgressBitmap.getHeight()), getProgressRect(), null);
        canvas.drawBitmap(isChecked ? selectedBarBitmap : unselectedBarBitmap, null, getBarRect(), null);
    }

    /**
     * Built once, on the first draw. barRadius and trackLength are set only here, so this must run
     * before the other two rects. With height 500 and a 40-pixel bar, barRadius is 20 and
     * trackLength is 460; the background is centered horizontally and stretched to the full
     * height.
     */
    private Rect getBackgroundRect() {
        if (backgroundRect == null) {
            barRadius = selectedBarBitmap.getHeight() / 2;
            trackLength = viewHeight - 2 * barRadius;
            backgroundRect = new Rect((viewWidth - backgroundBitmap.getWidth()) / 2, 0, (viewWidth + backgroundBitmap.getWidth()) / 2, viewHeight);
        }
        return backgroundRect;
    }

    /**
     * The fill runs from the bar's center down to barRadius above the bottom. With trackLength
     * 460, barRadius 20 and progress 50 of 100, its top is 460 * 0.5 + 20 = 250. After creation
     * only top changes, so left, right and bottom keep their values from the first draw.
     */
    private Rect getProgressRect() {
        if (progressRect == null) {
            progressRect = new Rect((viewWidth - selectedProgressBitmap.getWidth()) / 2, (int) (trackLength * (1.0f - progress * 1.0f / max) + barRadius),
                    (viewWidth + selectedProgressBitmap.getWidth()) / 2, viewHeight - barRadius);
        } else {
            progressRect.top = trackLength - (trackLength * progress / max) + barRadius;
        }
        return progressRect;
    }

    /**
     * The bar's top is trackLength scaled by the unfilled fraction, and its bottom is two radii
     * lower. With the numbers above, progress 50 of 100 places it at 230..270, centered at 250 to
     * meet the fill's top. Only top and bottom are updated later.
     */
    private Rect getBarRect() {
        if (barRect == null) {
            barRect = new Rect((viewWidth - selectedBarBitmap.getWidth()) / 2, (int) (trackLength * (1.0f - progress * 1.0f / max)),
                    (viewWidth + selectedBarBitmap.getWidth()) / 2, (int) (trackLength * (1.0f - progress * 1.0f / max) + barRadius * 2));
        } else {
            barRect.top = (int) (trackLength * (1.0f - progress * 1.0f / max));
            barRect.bottom = (int) (trackLength * (1.0f - progress * 1.0f / max) + barRadius * 2);
        }
        return barRect;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ViewGroup clears this flag when a gesture ends, so it is set again on each press.
        if (getParent() != null && event.getAction() == MotionEvent.ACTION_DOWN) {
            // 当手指按动滚动条时，则不允许父类及上级父类的View拦截该事件
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (listener != null) {
                    listener.onStartTrackingTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The finger's y is shifted up by barRadius so it stands for the bar's top, then
                // clamped to the track. With barRadius 20 and trackLength 460, y 250 gives 230 and
                // progress (460 - 230) / 460 * 100 = 50. The top of the track gives max and the
                // bottom gives 0.
                int currentY = (int) event.getY() - barRadius;
                if (currentY < 0) {
                    currentY = 0;
                } else if (currentY > trackLength) {
                    currentY = trackLength;
                }
                progress = (int) ((trackLength - currentY) * 1.0f / trackLength * max);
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
        return super.onTouchEvent(event);
    }

    public void setOnCustomEqualizerSeekBarListener(CustomEqualizerSeekBarListener listener) {
        this.listener = listener;
    }

    public void setCheckedState(boolean isChecked) {
        this.isChecked = isChecked;
        invalidate();
    }

    public int getMax() {
        return this.max;
    }

    /**
     * Progress is not rescaled, so the bar moves to reflect progress over the new max.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public int getProgress() {
        return this.progress;
    }

    /**
     * Programmatic changes reach onProgressConfirmed, while dragging reaches onProgressChanged.
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
        if (listener != null) {
            listener.onProgressConfirmed(progress);
        }
    }

    /**
     * Recycles and nulls each decoded bitmap; the listener stays set.
     */
    public void recycleBitmaps() {
        if (backgroundBitmap != null && !backgroundBitmap.isRecycled()) {
            backgroundBitmap.recycle();
            backgroundBitmap = null;
        }
        if (selectedBarBitmap != null && !selectedBarBitmap.isRecycled()) {
            selectedBarBitmap.recycle();
            selectedBarBitmap = null;
        }
        if (unselectedBarBitmap != null && !unselectedBarBitmap.isRecycled()) {
            unselectedBarBitmap.recycle();
            unselectedBarBitmap = null;
        }
        if (selectedProgressBitmap != null && !selectedProgressBitmap.isRecycled()) {
            selectedProgressBitmap.recycle();
            selectedProgressBitmap = null;
        }
        if (unselectedProgressBitmap != null && !unselectedProgressBitmap.isRecycled()) {
            unselectedProgressBitmap.recycle();
            unselectedProgressBitmap = null;
        }
    }
}
