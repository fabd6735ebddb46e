/*
 * Maps a horizontal touch position to a progress between 0 and 1 and draws it as a thumb on a
 * track. Both setProgress and touches clamp the value and notify the listener, with fromUser
 * telling the two apart.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal bar whose progress, a scale from 0 to 1, follows the touch.
 */
public class ScaleSeekBar extends View {

    public interface OnScaleChangeListener {
        void onScaleChanged(float scale, boolean fromUser);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private float progress;
    private OnScaleChangeListener listener;

    public ScaleSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Thumb radius, 8 dp in pixels; the track is inset by it at both ends.
        radius = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnScaleChangeListener(OnScaleChangeListener listener) {
        this.listener = listener;
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
        if (listener != null) {
            listener.onScaleChanged(this.progress, false);
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The thumb's centre travels from radius to width minus radius: on a 216-pixel bar with
        // radius 8, a touch at 108 gives 0.5. The minimum of 1 avoids dividing by zero or a
        // negative width before layout.
        float usable = Math.max(1, getWidth() - 2 * radius);
        // Every touch action moves the thumb, down and up included.
        progress = Math.max(0, Math.min(1, (event.getX() - radius) / usable));
        if (listener != null) {
            listener.onScaleChanged(progress, true);
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f, x = radius + (getWidth() - 2 * radius) * progress;
        paint.setColor(Color.GRAY);
        // A track of thickness radius/2, centred vertically.
        canvas.drawRect(radius, y - radius / 4, getWidth() - radius, y + radius / 4, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
    }
}
