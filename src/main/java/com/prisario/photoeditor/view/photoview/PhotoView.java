/*
 * Shows an image under a matrix built from two parts: baseMatrix fits the drawable into the padded
 * view as the stored scale type says, and displayMatrix holds the user's zoom and pan,
 * concatenated after it. The underlying ImageView stays in MATRIX mode, so the scale type is only
 * kept in a field here. Every change, whether a gesture, a new drawable, a new frame, a new scale
 * type or a matrix set through the attacher, ends in updateMatrix. That method rebuilds the base,
 * may shift displayMatrix to keep the image in bounds, and applies the product.
 */
package com.prisario.photoeditor.view.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that zooms with a pinch, pans with a drag and clicks on a tap. Its scale type places
 * the image; the attacher's display matrix is the user's zoom and pan on top of it.
 */
public class PhotoView extends ImageView {
    /**
     * Upper limit on the display matrix's X scale enforced in onScale; the lower limit is 1, the
     * base fit.
     */
    private static final float MAX_SCALE = 4f;

    /** The user's zoom and pan. */
    public class Attacher {
        public Matrix getDisplayMatrix() {
            // A copy, so callers change the live matrix only through setDisplayMatrix, which also
            // reapplies it.
            return new Matrix(displayMatrix);
        }

        /** Kept until the image is there; null is the image as its scale type places it. */
        public void setDisplayMatrix(Matrix matrix) {
            displayMatrix.set(matrix);
            updateMatrix();
        }
    }

    private final Attacher attacher = new Attacher();
    private final Matrix displayMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private ScaleType scaleType = ScaleType.FIT_CENTER;
    private boolean checkBounds;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Calls the superclass directly because the override below only stores the type instead of
        // passing it on.
        super.setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float[] values = new float[9];
                displayMatrix.getValues(values);
                // Clamps the factor so the resulting scale stays between 1 and MAX_SCALE: at scale
                // 3 a pinch of 1.5 is cut to 4/3, giving 4, and at scale 1 a pinch of 0.8 becomes
                // 1.
                float factor = Math.max(1f / values[Matrix.MSCALE_X], Math.min(MAX_SCALE / values[Matrix.MSCALE_X], detector.getScaleFactor()));
                displayMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                updateMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Scroll distances are the reverse of the finger's movement, so negating them
                // makes the image follow the finger.
                displayMatrix.postTranslate(-distanceX, -distanceY);
                updateMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Runs only once a double tap is ruled out, then raises the view's ordinary click.
                return performClick();
            }
        });
    }

    public Attacher getAttacher() {
        return attacher;
    }

    /** Keeps the zoomed image over the whole view when it is larger, centred when smaller. */
    public void setCheckBounds(boolean checkBounds) {
        this.checkBounds = checkBounds;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
        updateMatrix();
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        updateMatrix();
        return changed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The scale detector sees every event, but the gesture detector gets them only while no
        // pinch is in progress, so a pinch does not also pan.
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress()) {
            gestureDetector.onTouchEvent(event);
        }
        // Always consuming keeps the rest of each gesture coming to this view.
        return true;
    }

    /** Where the scale type puts the image in the view. */
    private Matrix baseMatrix() {
        Matrix base = new Matrix();
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight(), height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, no room inside the padding or no intrinsic width, the identity is
        // used.
        if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0) {
            return base;
        }
        RectF image = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        RectF view = new RectF(0, 0, width, height);
        if (scaleType == ScaleType.CENTER_CROP) {
            // The larger ratio fills the view and crops the overflow: a 200 by 100 image in a 100
            // by 100 view gets max(0.5, 1) = 1 and is shifted by -50 in x.
            float scale = Math.max(width / image.width(), height / image.height());
            base.setScale(scale, scale);
            base.postTranslate((width - image.width() * scale) / 2, (height - image.height() * scale) / 2);
        } else if (scaleType == ScaleType.CENTER_INSIDE && image.width() <= width && image.height() <= height) {
            base.setTranslate((width - image.width()) / 2, (height - image.height()) / 2);
        } else {
            // Every remaining scale type, FIT_CENTER included, is laid out as fit-centre.
            base.setRectToRect(image, view, Matrix.ScaleToFit.CENTER);
        }
        return base;
    }

    private void updateMatrix() {
        if (displayMatrix == null) {
            // still inside ImageView's constructor
            return;
        }
        Matrix matrix = baseMatrix();
        if (checkBounds && getDrawable() != null) {
            // Bounds are enforced by changing displayMatrix itself, so the correction carries into
            // later gestures.
            keepInBounds(matrix);
        }
        matrix.postConcat(displayMatrix);
        setImageMatrix(matrix);
    }

    private void keepInBounds(Matrix base) {
        Matrix shown = new Matrix(base);
        shown.postConcat(displayMatrix);
        RectF rect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
        shown.mapRect(rect);
        // Per axis, an image no wider than the view is centred, and a wider one is moved back only
        // when an edge has come inside: 300 wide in a 200-wide view with its left at 20 gives dx =
        // -20.
        float dx = rect.width() <= getWidth() ? getWidth() / 2f - rect.centerX()
                : rect.left > 0 ? -rect.left : rect.right < getWidth() ? getWidth() - rect.right : 0;
        float dy = rect.height() <= getHeight() ? getHeight() / 2f - rect.centerY()
                : rect.top > 0 ? -rect.top : rect.bottom < getHeight() ? getHeight() - rect.bottom : 0;
        displayMatrix.postTranslate(dx, dy);
    }
}
