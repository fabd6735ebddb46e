/*
 * Holds a state and a progress fraction that callers push in. Setting the state shows or hides
 * this view and the optional background view together, and drawing picks a shape from the state.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A tile's download state (DownloadManager's states): absent shows a download mark over a shadow,
 * queued and downloading a ring of the progress; present shows nothing and lets taps through.
 */
public class DownloadProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private View backgroundView;
    /**
     * Starts at 0, the absent value, so a new view draws the download mark.
     */
    private int state;
    /**
     * A fraction from 0 to 1; the arc sweeps 360 times this in degrees.
     */
    private float progress;

    public DownloadProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, so the stroke has the same physical thickness on any
        // screen.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setBackgroundView(View backgroundView) {
        this.backgroundView = backgroundView;
        update();
    }

    public void setState(int state) {
        this.state = state;
        update();
    }

    public int getState() {
        return state;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void update() {
        boolean present = state == DownloadManager.STATE_PRESENT;
        setVisibility(present ? GONE : VISIBLE);
        if (backgroundView != null) {
            backgroundView.setVisibility(present ? GONE : VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The mark and the ring scale to a third of the shorter side. The ring's radius equals
        // this value, so its box is twice that wide.
        float size = Math.min(getWidth(), getHeight()) / 3f;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        if (state == DownloadManager.STATE_ABSENT) {
            canvas.drawLine(cx, cy - size / 2, cx, cy + size / 2, paint);
            // Two diagonals meet the bottom end of the stem, forming a downward arrow.
            canvas.drawLine(cx - size / 2, cy, cx, cy + size / 2, paint);
            canvas.drawLine(cx + size / 2, cy, cx, cy + size / 2, paint);
        } else {
            // The arc starts at -90°, which is twelve o'clock, and runs clockwise: progress 0.25
            // sweeps 90° to three o'clock. The queued state draws this too, showing whatever
            // progress was last set.
            canvas.drawArc(new RectF(cx - size, cy - size, cx + size, cy + size), -90, 360 * progress, false, paint);
        }
    }
}
