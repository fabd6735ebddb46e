/*
 * Draws the image normally, then strokes a rectangle along the view's edges over it when a
 * non-zero border colour is set; setBorderColor stores the colour and invalidates so onDraw picks
 * it up.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image with a border of a colour; colour 0 shows no border.
 */
public class RoundImageView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderColor;

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        // Three density-independent pixels, so on a density of 2 the stroke is 6 pixels wide.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderColor != 0) {
            paint.setColor(borderColor);
            // A stroke is centred on its path, so insetting by half its width keeps the whole line
            // inside the view: a 6-pixel stroke is drawn 3 pixels in from each edge.
            float inset = paint.getStrokeWidth() / 2;
            canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, paint);
        }
    }
}
