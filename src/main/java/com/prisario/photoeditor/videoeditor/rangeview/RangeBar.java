/*
 * Holds three ticks, left, right and marker, with left <= marker <= right after each drag. A touch
 * down picks the nearest handle. Each move converts x to a tick, moves that handle, clamps the
 * marker into the range, and reports only if a tick changed. setTickCount, setProgress and
 * resetProgress change ticks without calling the change listener.
 */
package com.prisario.photoeditor.videoeditor.rangeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar over the video's thumbnail strip with two thumbs for the range's start and end and a play
 * marker, all on ticks 0..tickCount. The marker stays inside the range: a thumb dragged past it
 * takes it along. Every change of a tick is reported with the marker's tick as progressEnd.
 */
public class RangeBar extends View {

    public interface StateListener {
        /** A drag has begun. */
        void onStateChanged();
    }

    public interface OnRangeBarChangeListener {
        void onRangeChanged(RangeBar rangeBar, int start, int end, int progressEnd);
    }

    private static final int LEFT = 0;
    private static final int RIGHT = 1;
    private static final int MARKER = 2;

    private int tickCount = 100;
    private int left = 0;
    private int right = 100;
    private int marker = 0;
    /**
     * -1 when no drag is going on; otherwise LEFT, RIGHT or MARKER.
     */
    private int dragging = -1;
    private final float thumbWidth;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private StateListener stateListener;
    private OnRangeBarChangeListener changeListener;

    public RangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        thumbWidth = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setTickCount(int tickCount) {
        this.tickCount = tickCount;
        left = 0;
        // A new count resets the range to the whole bar and the marker to its start.
        right = tickCount;
        marker = 0;
        invalidate();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setOnRangeBarChangeListener(OnRangeBarChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Moves the play marker to the given percent of the whole video.
     */
    public void setProgress(float percent) {
        // Example: 25 percent of 200 ticks is tick 50; the result is clamped to the bar but not to
        // the range.
        marker = Math.max(0, Math.min(tickCount, Math.round(percent * tickCount / 100f)));
        invalidate();
    }

    /**
     * Puts the play marker back on the range's start.
     */
    public void resetProgress() {
        marker = left;
        invalidate();
    }

    private float tickToX(int tick) {
        // A thumb's width is kept free at each end. Example: width 1000, thumbWidth 24 (density
        // 2), 100 ticks: tick 50 maps to 24 + 952 * 50 / 100 = 500.
        return thumbWidth + (getWidth() - 2 * thumbWidth) * tick / tickCount;
    }

    private int xToTick(float x) {
        // A minimum of 1 keeps a view narrower than two thumbs from dividing by zero; the tick is
        // rounded and clamped to 0..tickCount.
        float usable = Math.max(1, getWidth() - 2 * thumbWidth);
        return Math.max(0, Math.min(tickCount, Math.round((x - thumbWidth) / usable * tickCount)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The thumbs are drawn outside the range, so distances are measured to their
                // centres: half a thumb left of start and half a thumb right of end.
                float toLeft = Math.abs(x - (tickToX(left) - thumbWidth / 2));
                float toRight = Math.abs(x - (tickToX(right) + thumbWidth / 2));
                float toMarker = Math.abs(x - tickToX(marker));
                // The marker wins only when it is strictly nearer than both thumbs; a tie between
                // the thumbs goes to the left one.
                dragging = toMarker < Math.min(toLeft, toRight) ? MARKER : toLeft <= toRight ? LEFT : RIGHT;
                if (stateListener != null) {
                    stateListener.onStateChanged();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging >= 0) {
                    moveTo(xToTick(x));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = -1;
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(int tick) {
        int oldLeft = left, oldRight = right, oldMarker = marker;
        if (dragging == LEFT) {
            // A thumb stops at the other one, so left never passes right.
            left = Math.min(tick, right);
        } else if (dragging == RIGHT) {
            right = Math.max(tick, left);
        } else {
            marker = tick;
        }
        // Clamping here lets a thumb push the marker: with the marker at 30, dragging left to 40
        // moves the marker to 40.
        marker = Math.max(left, Math.min(right, marker));
        // Moves that stay on the same tick are not reported.
        if (left == oldLeft && right == oldRight && marker == oldMarker) {
            return;
        }
        invalidate();
        if (changeListener != null) {
            changeListener.onRangeChanged(this, left, right, marker);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float start = tickToX(left), end = tickToX(right), height = getHeight();
        // The area outside the range is dimmed with translucent black. The yellow thumbs sit just
        // outside the range's edges, joined by borders a quarter thumb thick, and the white marker
        // is a third of a thumb wide.
        paint.setColor(0x99000000);
        canvas.drawRect(0, 0, start, height, paint);
        canvas.drawRect(end, 0, getWidth(), height, paint);
        paint.setColor(Color.YELLOW);
        canvas.drawRect(start - thumbWidth, 0, start, height, paint);
        canvas.drawRect(end, 0, end + thumbWidth, height, paint);
        canvas.drawRect(start, 0, end, thumbWidth / 4, paint);
        canvas.drawRect(start, height - thumbWidth / 4, end, height, paint);
        paint.setColor(Color.WHITE);
        float markerX = tickToX(marker);
        canvas.drawRect(markerX - thumbWidth / 6, 0, markerX + thumbWidth / 6, height, paint);
    }
}
