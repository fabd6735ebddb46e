/*
 * Builds a Glide request for a file and attaches a transformation that rotates, mirrors and
 * filters the decoded bitmap through apply. The transformation's id is made from the options' key,
 * so each set of options gets its own cache entry.
 */
package com.prisario.photoeditor.puzzle.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.BaseTarget;
import com.prisario.photoeditor.gpu.filter.FilterFactory;

import java.io.File;

/**
 * Loads a collage photo into its target with Glide, turned, mirrored and filtered as its options
 * say; the options are part of the cache key.
 */
public class ImageLoader {

    public static void load(Context context, BaseTarget<Bitmap> target, String path, final ImageOptions options) {
        // A null target or path returns without loading anything or clearing the target.
        if (target == null || path == null) {
            return;
        }
        Glide.with(context).load(new File(path)).asBitmap().dontAnimate()
                .transform(new BitmapTransformation(context) {
                    @Override
                    protected Bitmap transform(BitmapPool pool, Bitmap source, int outWidth, int outHeight) {
                        // The pool and the requested size are not used; the result's size comes
                        // from the source and the rotation.
                        return apply(source, options);
                    }

                    @Override
                    public String getId() {
                        return "puzzle:" + options.getKey();
                    }
                })
                .into(target);
    }

    /** The bitmap turned, mirrored and filtered; runs on Glide's worker thread. */
    static Bitmap apply(Bitmap source, ImageOptions options) {
        Bitmap result = source;
        if (options.getRotation() != 0 || options.isFlipHorizontal() || options.isFlipVertical()) {
            Matrix matrix = new Matrix();
            matrix.postRotate(options.getRotation());
            // Scaling after the rotation mirrors the turned image: rotation 90 with a horizontal
            // flip first turns the photo, then swaps its new left and right.
            matrix.postScale(options.isFlipHorizontal() ? -1 : 1, options.isFlipVertical() ? -1 : 1);
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        // Without a turn or flip, the source itself goes to the filter.
        if (options.getFilter() != null) {
            result = FilterFactory.filterBitmap(result, options.getFilter());
        }
        return result;
    }
}
