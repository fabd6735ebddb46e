/*
 * Drawable that draws a bitmap through a matrix rebuilt whenever its bounds change, clipped to
 * those bounds. The scale type is set only in the constructor, to CENTER_CROP, so only the crop
 * branch of onBoundsChange is reached by this code. Alpha and colour filter are applied through
 * the shared paint.
 */
package com.prisario.photoeditor.puzzle.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ScaledBitmapDrawable extends Drawable {

    private Paint paint;
    private ImageView.ScaleType scaleType;
    private Bitmap bitmap;
    private Matrix matrix;

    public ScaledBitmapDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.matrix = new Matrix();
        this.scaleType = ImageView.ScaleType.CENTER_CROP;
        this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        // Clipping between save and restore keeps the cropped overflow inside the bounds without
        // changing the caller's canvas state.
        canvas.save();
        canvas.clipRect(getBounds());
        canvas.drawBitmap(this.bitmap, this.matrix, this.paint);
        canvas.restore();
    }

    @Override
    public int getOpacity() {
        // Always reports TRANSPARENT, whatever the bitmap or alpha.
        return PixelFormat.TRANSPARENT;
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        float scale;
        float dx = 0.0f;
        float dy = 0.0f;
        int bitmapWidth = this.bitmap.getWidth();
        int bitmapHeight = this.bitmap.getHeight();
        this.matrix.reset();
        float scaleY;
        if (this.scaleType == ImageView.ScaleType.CENTER_CROP) {
            if (rect.height() * bitmapWidth > rect.width() * bitmapHeight) {
                scale = ((float) rect.height()) / ((float) bitmapHeight);
                dx = (((float) rect.width()) - (((float) bitmapWidth) * scale)) * 0.5f;
            } else {
                scale = ((float) rect.width()) / ((float) bitmapWidth);
                dy = (((float) rect.height()) - (((float) bitmapHeight) * scale)) * 0.5f;
            }
            this.matrix.setScale(scale, scale);
            this.matrix.postTranslate((float) (rect.left + ((int) (dx + 0.5f))), (float) (rect.top + ((int) (dy + 0.5f))));
        } else if (this.scaleType == ImageView.ScaleType.CENTER) {
            // CENTER leaves the bitmap unscaled and only centres it.
            this.matrix.setTranslate((float) ((int) ((((float) (rect.width() - bitmapWidth)) * 0.5f) + 0.5f)), (float) ((int) ((((float) (rect.height() - bitmapHeight)) * 0.5f) + 0.5f)));
        } else if (this.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
            // CENTER_INSIDE only shrinks, never enlarges. Example: a 400x200 bitmap in 200x200
            // bounds gets min(0.5, 1.0) = 0.5, becomes 200x100 and is placed 50 pixels from the
            // top.
            scale = 1.0f;
            scaleY = 1.0f;
            if (bitmapWidth > rect.width() || bitmapHeight > rect.height()) {
                scale = Math.min(((float) rect.width()) / ((float) bitmapWidth), ((float) rect.height()) / ((float) bitmapHeight));
                scaleY = scale;
            }
            int left = (int) ((((float) rect.width()) - (((float) bitmapWidth) * scale)) * 0.5f + 0.5f);
            int top = (int) ((((float) rect.height()) - (((float) bitmapHeight) * scale)) * 0.5f + 0.5f);
            this.matrix.setScale(scale, scaleY);
            this.matrix.postTranslate((float) left, (float) top);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }
}
