package com.prisario.photoeditor.photoeditor.filter;

import android.graphics.RectF;

import com.prisario.photoeditor.view.image.PhotoImage;

/**
 * Crops a photo on the GL thread: the destination takes the size of the crop and its pixels.
 */
public class CropCommand {
    private RectF cropBounds = new RectF(0, 0, 1, 1);

    /** The crop, relative to the photo (0..1 on each side). */
    public void setCropBounds(RectF cropBounds) {
        this.cropBounds = new RectF(cropBounds);
    }

    public void process(PhotoImage src, PhotoImage dst) {
        // A crop of width 0.5 on a 4000 pixel photo gives 2000 pixels; a side never drops below 1
        // pixel.
        int width = Math.max(1, Math.round(src.getWidth() * cropBounds.width()));
        int height = Math.max(1, Math.round(src.getHeight() * cropBounds.height()));
        dst.resize(width, height);
        dst.drawFrom(src, cropBounds);
    }
}
