/*
 * Draws a skin drawable stretched over the view and then each item's bitmap through its matrix, in
 * the order added, so later items lie on top. Items and their layouts sit in two parallel lists
 * that share an index. An item is laid out from its layout only while it has no restored matrix,
 * and only once the view has a width; onSizeChanged lays out those still waiting. A touch picks
 * the topmost item under the finger and changes its matrix in place, and a release without
 * movement asks that item's listener for its menu.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.prisario.photoeditor.puzzle.editor.free.FreeLayoutParams;

import java.util.ArrayList;
import java.util.List;

/**
 * A canvas of photos over a background ("skin"). Each photo is placed by its FreeLayoutParams
 * (centre and width relative to the view, height as ratio of the width, rotation in degrees); a
 * drag moves the touched photo, two fingers scale and turn it, and a tap asks for its menu.
 */
public class StickerView extends View {
    /**
     * Shares its index with params; addSticker appends to both together.
     */
    private final List<StickerItem> items = new ArrayList<>();
    private final List<FreeLayoutParams> params = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final int touchSlop;
    private Drawable skin;
    /**
     * The item under the first finger of the current gesture, or null when the finger landed on
     * none.
     */
    private StickerItem touched;
    private float lastX;
    private float lastY;
    /**
     * Distance and angle in degrees between the first two pointers at the last event; each move
     * applies only the change since then.
     */
    private float lastSpan;
    private float lastAngle;
    /**
     * Set once a drag passes the touch slop or two fingers transform; a release with it still
     * false counts as a tap.
     */
    private boolean moved;

    public StickerView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public static StickerView create(Context context) {
        return new StickerView(context);
    }

    public void addSticker(StickerItem item, FreeLayoutParams layout) {
        item.view = this;
        items.add(item);
        params.add(layout);
        // Layout needs a bitmap, and an item with a restored matrix keeps it; place itself still
        // waits for a width.
        if (item.bitmap != null && !item.placed) {
            place(item);
        }
        invalidate();
    }

    /** Puts the item where its layout says, once the view has a size. */
    void place(StickerItem item) {
        int index = items.indexOf(item);
        if (index < 0 || item.bitmap == null || getWidth() == 0) {
            return;
        }
        FreeLayoutParams layout = params.get(index);
        // Width is a fraction of the view's width and height is that width times the ratio: width
        // 0.5 and ratio 0.75 on an 800-wide view give a 400 by 300 box.
        float boxWidth = layout.width * getWidth(), boxHeight = boxWidth * layout.ratio;
        // Fits the bitmap in the box at its own aspect: 1000 by 500 in 400 by 300 gives min(0.4,
        // 0.6) = 0.4, so 400 by 200; a ratio of 0 or less leaves only the width to decide.
        float scale = Math.min(boxWidth / item.bitmap.getWidth(), boxHeight > 0 ? boxHeight / item.bitmap.getHeight() : Float.MAX_VALUE);
        item.matrix.setScale(scale, scale);
        // Puts the scaled bitmap's centre on the layout's centre, so the rotation after it turns
        // the photo about that same point.
        item.matrix.postTranslate(layout.centerX * getWidth() - item.bitmap.getWidth() * scale / 2,
                layout.centerY * getHeight() - item.bitmap.getHeight() * scale / 2);
        item.matrix.postRotate(layout.rotate, layout.centerX * getWidth(), layout.centerY * getHeight());
    }

    public void setSkinDrawable(Drawable skin) {
        this.skin = skin;
        if (skin != null) {
            // If the view has no size yet these bounds are empty; onSizeChanged sets them again
            // once it has one.
            skin.setBounds(0, 0, getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (skin != null) {
            skin.setBounds(0, 0, w, h);
        }
        for (StickerItem item : items) {
            // Only items without a restored matrix are laid out again for the new size.
            if (!item.placed) {
                place(item);
            }
        }
    }

    /** The background with the photos, as a new bitmap of the view's size. */
    public Bitmap getStickerBitmap() {
        // At least 1 by 1, since Bitmap.createBitmap rejects a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        // draw runs the view's full drawing, onDraw included, into the bitmap's canvas.
        draw(new Canvas(bitmap));
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (skin != null) {
            skin.draw(canvas);
        }
        for (StickerItem item : items) {
            if (item.bitmap != null) {
                canvas.drawBitmap(item.bitmap, item.matrix, paint);
            }
        }
    }

    /** The topmost photo under the point. */
    private StickerItem itemAt(float x, float y) {
        // Searching from the end meets the last-drawn, topmost item first.
        for (int i = items.size() - 1; i >= 0; i--) {
            StickerItem item = items.get(i);
            Matrix inverse = new Matrix();
            // Mapping the point back into bitmap coordinates with the inverse matrix makes scaled
            // and turned items hit exactly; a matrix that can't be inverted is skipped.
            if (item.bitmap != null && item.matrix.invert(inverse)) {
                float[] point = {x, y};
                inverse.mapPoints(point);
                if (new RectF(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight()).contains(point[0], point[1])) {
                    return item;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touched = itemAt(event.getX(), event.getY());
                moved = false;
                lastX = event.getX();
                lastY = event.getY();
                // Returning false when no item is hit means this view gets no further events of
                // that gesture.
                return touched != null;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A new finger resets the baseline, so its first move does not jump.
                lastSpan = span(event);
                lastAngle = angle(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touched == null) {
                    return false;
                }
                if (event.getPointerCount() > 1) {
                    float span = span(event), angle = angle(event);
                    // Scaling and turning pivot on the midpoint of the first two pointers.
                    float cx = (event.getX(0) + event.getX(1)) / 2, cy = (event.getY(0) + event.getY(1)) / 2;
                    // A zero starting span would divide by zero, so scaling waits until there is
                    // one.
                    if (lastSpan > 0) {
                        touched.matrix.postScale(span / lastSpan, span / lastSpan, cx, cy);
                    }
                    // Turns by the change in angle: pointers going from 30 to 40 degrees rotate
                    // the photo 10 degrees about the midpoint.
                    touched.matrix.postRotate(angle - lastAngle, cx, cy);
                    lastSpan = span;
                    lastAngle = angle;
                    moved = true;
                } else {
                    float dx = event.getX() - lastX, dy = event.getY() - lastY;
                    // A single finger must first move more than the touch slop from where it went
                    // down; the last position is updated only when a move is applied, so small
                    // moves add up until the slop is passed.
                    if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                        touched.matrix.postTranslate(dx, dy);
                        lastX = event.getX();
                        lastY = event.getY();
                        moved = true;
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                // A release of an item that never moved counts as a tap and asks for its menu.
                if (touched != null && !moved && touched.getStickerListener() != null) {
                    touched.getStickerListener().showPopupMenu();
                }
                touched = null;
                return true;
            default:
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
