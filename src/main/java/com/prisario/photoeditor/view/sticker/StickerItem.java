package com.prisario.photoeditor.view.sticker;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * One photo on a StickerView: its bitmap and the matrix that places it on the view.
 */
public class StickerItem {
    /**
     * The matrix is final and written in place by StickerView's placement and gestures; callers
     * must not replace it.
     */
    final Matrix matrix = new Matrix();
    Bitmap bitmap;
    /**
     * Set by addSticker. Until then setBitmap and refresh only store their values.
     */
    StickerView view;
    /** The matrix was given from outside (restored), so the first bitmap keeps it. */
    boolean placed;
    private StickerController.Callback listener;

    public void setStickerListener(StickerController.Callback listener) {
        this.listener = listener;
    }

    StickerController.Callback getStickerListener() {
        return listener;
    }

    /** A new photo: a first one is placed as its layout says, a later one keeps the matrix. */
    public void setBitmap(Bitmap bitmap) {
        boolean first = this.bitmap == null;
        this.bitmap = bitmap;
        if (view != null) {
            // A restored matrix is kept; only an item that was never placed gets its layout
            // position.
            if (first && !placed) {
                view.place(this);
            }
            refresh();
        }
    }

    /** The centre of the photo on the view. */
    public PointF getCenterPoint() {
        // Without a bitmap this is just where the matrix maps the origin.
        float[] center = bitmap == null ? new float[2] : new float[]{bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return new PointF(center[0], center[1]);
    }

    /** The live matrix: changes show after refresh(). */
    public Matrix getStickerMatrix() {
        return matrix;
    }

    /**
     * A copy, unlike getStickerMatrix.
     */
    public Matrix getMatrix() {
        return new Matrix(matrix);
    }

    /** A saved placement; null places the photo as its layout says. */
    public void setMatrix(Matrix matrix) {
        // Layout placement again: it happens now if the item is on a view and has a bitmap,
        // otherwise on the next size change or bitmap.
        if (matrix == null) {
            placed = false;
            if (view != null && bitmap != null) {
                view.place(this);
            }
        } else {
            // Copies the values, so the caller's matrix may be reused.
            this.matrix.set(matrix);
            placed = true;
        }
        refresh();
    }

    public void refresh() {
        if (view != null) {
            view.invalidate();
        }
    }
}
