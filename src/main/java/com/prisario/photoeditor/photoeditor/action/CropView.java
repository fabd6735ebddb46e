/*
 * Holds a crop rectangle as fractions of the photo and converts it to view pixels only when
 * drawing or hit-testing, through frameOnScreen and the current photoBounds. setPhotoBounds should
 * come before init, because init reads the photo's pixel shape to turn the aspect ratio into
 * fractions. With empty bounds the ratio is not applied to the frame and touches are refused. A
 * touch-down picks a corner or the interior, and later moves either shift or resize the frame.
 * getCropBounds hands out a copy for the crop step.
 */
package com.prisario.photoeditor.photoeditor.action;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop frame over the photo. The frame is kept relative to the photo (0..1 on each side):
 * dragging inside moves it, dragging a corner resizes it, keeping the aspect ratio when one is set.
 */
public class CropView extends View {
    /**
     * Smallest side of the frame while resizing, as a fraction of the photo side.
     */
    private static final float MIN_SIZE = 0.05f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Hit distance for corners, 24 dp in pixels; the frame's stroke width is derived from it too.
     */
    private final float touchSlop;
    private RectF photoBounds = new RectF();
    private RectF crop = new RectF(0, 0, 1, 1);
    /**
     * Width over height of the frame in screen pixels; 0 means a free frame.
     */
    private float aspectRatio;
    /**
     * What the current drag holds: 0 top-left, 1 top-right, 2 bottom-left, 3 bottom-right, 4 the
     * whole frame, -1 nothing.
     */
    private int corner = -1;
    private float lastX;
    private float lastY;

    public CropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = 24 * context.getResources().getDisplayMetrics().density;
    }

    /** Where the photo shows, in this view's pixels. */
    public void setPhotoBounds(RectF photoBounds) {
        this.photoBounds = new RectF(photoBounds);
        invalidate();
    }

    /**
     * Starts with the largest frame of the shape's aspect ratio, times scale, centred on the photo;
     * an empty shape gives the whole photo and a free ratio.
     */
    public void init(RectF shape, float scale) {
        // Example: a 4:3 shape on a 1000x500 photo gives aspectRatio 1.33, below photoRatio 2, so
        // at scale 1 the width becomes 0.67 and the frame is 667x500 pixels, which is 4:3 on
        // screen.
        aspectRatio = shape.height() > 0 ? shape.width() / shape.height() : 0;
        float width = scale, height = scale;
        if (aspectRatio > 0 && !photoBounds.isEmpty()) {
            float photoRatio = photoBounds.width() / photoBounds.height();
            if (aspectRatio > photoRatio) {
                height = scale * photoRatio / aspectRatio;
            } else {
                width = scale * aspectRatio / photoRatio;
            }
        }
        // Centres the frame on the photo: a width of 0.67 gives left 0.165 and right 0.835.
        crop = new RectF((1 - width) / 2, (1 - height) / 2, (1 + width) / 2, (1 + height) / 2);
        invalidate();
    }

    /** The frame, relative to the photo. */
    public RectF getCropBounds() {
        return new RectF(crop);
    }

    /**
     * Scales the fractions by the photo's pixel size and offsets them by its top-left corner.
     */
    private RectF frameOnScreen() {
        return new RectF(photoBounds.left + crop.left * photoBounds.width(), photoBounds.top + crop.top * photoBounds.height(),
                photoBounds.left + crop.right * photoBounds.width(), photoBounds.top + crop.bottom * photoBounds.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        RectF frame = frameOnScreen();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        // The four dim rectangles cover the photo outside the frame without overlapping:
        // full-width bands above and below, then side pieces only between the frame's top and
        // bottom.
        canvas.drawRect(photoBounds.left, photoBounds.top, photoBounds.right, frame.top, paint);
        canvas.drawRect(photoBounds.left, frame.bottom, photoBounds.right, photoBounds.bottom, paint);
        canvas.drawRect(photoBounds.left, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, photoBounds.right, frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        // One eighth of 24 dp, so a 3 dp outline.
        paint.setStrokeWidth(touchSlop / 8);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photoBounds.isEmpty()) {
            return false;
        }
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF frame = frameOnScreen();
                float[][] corners = {{frame.left, frame.top}, {frame.right, frame.top}, {frame.left, frame.bottom}, {frame.right, frame.bottom}};
                // A touch inside the frame starts a move. A corner within touchSlop on both axes
                // overrides that, and when corners lie close together the last one in the loop
                // wins.
                corner = frame.contains(x, y) ? 4 : -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - corners[i][0]) < touchSlop && Math.abs(y - corners[i][1]) < touchSlop) {
                        corner = i;
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Pixel movement since the previous event, turned into fractions of the photo;
                // lastX and lastY are set on every event, so the first move measures from the
                // touch-down point.
                float dx = (x - lastX) / photoBounds.width(), dy = (y - lastY) / photoBounds.height();
                if (corner == 4) {
                    // Clamps the shift so the frame stays inside the photo: with left 0.1 and
                    // right 0.9, a shift of 0.2 becomes 0.1.
                    dx = Math.max(-crop.left, Math.min(1 - crop.right, dx));
                    dy = Math.max(-crop.top, Math.min(1 - crop.bottom, dy));
                    crop.offset(dx, dy);
                } else if (corner >= 0) {
                    resize(dx, dy);
                }
                invalidate();
                break;
            // Up, cancel and any other action end the drag.
            default:
                corner = -1;
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void resize(float dx, float dy) {
        // Corners 0 and 2 move the left edge, and corners 0 and 1 move the top edge; the opposite
        // edges stay fixed.
        boolean left = corner % 2 == 0, top = corner < 2;
        float width = crop.width() + (left ? -dx : dx);
        float height = crop.height() + (top ? -dy : dy);
        // With a ratio, height follows from width in photo fractions: on a 1000x500 photo with
        // ratio 1, a width of 0.4 gives a height of 0.8, both 400 pixels.
        if (aspectRatio > 0) {
            height = width * photoBounds.width() / photoBounds.height() / aspectRatio;
        }
        // Limits each side to the room between the fixed edge and the photo border, and to at
        // least MIN_SIZE.
        width = Math.max(MIN_SIZE, Math.min(width, left ? crop.right : 1 - crop.left));
        height = Math.max(MIN_SIZE, Math.min(height, top ? crop.bottom : 1 - crop.top));
        // If the height was cut, width shrinks to match it and height is recomputed, so the ratio
        // holds after clamping.
        if (aspectRatio > 0) {
            width = Math.min(width, height * aspectRatio * photoBounds.height() / photoBounds.width());
            height = width * photoBounds.width() / photoBounds.height() / aspectRatio;
        }
        if (left) {
            crop.left = crop.right - width;
        } else {
            crop.right = crop.left + width;
        }
        if (top) {
            crop.top = crop.bottom - height;
        } else {
            crop.bottom = crop.top + height;
        }
    }
}
