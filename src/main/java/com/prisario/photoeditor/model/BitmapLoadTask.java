/*
 * Reads the image in two passes over the same Uri: the first only measures it, the second decodes
 * it with a power-of-two sample size chosen from that measurement. The Bitmap or null then reaches
 * the caller through LoadCallback once the background work ends.
 */
package com.prisario.photoeditor.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

/**
 * Decodes the image of a file or content Uri off the UI thread, at most MAX_SIZE pixels on its
 * longer side, and hands it to the callback on the UI thread; null when it cannot be read.
 */
public class BitmapLoadTask extends AsyncTask<Uri, Void, Bitmap> {
    public static final int MAX_SIZE = 2048;

    public interface LoadCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }

    private final Context context;
    private final LoadCallback callback;

    public BitmapLoadTask(Context context, LoadCallback callback) {
        // Holding the application context means the task keeps no reference to the screen that
        // started it.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(Uri... uris) {
        Uri uri = uris[0];
        if (uri == null) {
            return null;
        }
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The bounds-only pass fills outWidth and outHeight without allocating pixels. Its
            // stream is closed because the second pass must read from the start again.
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            // A non-positive size means the data could not be decoded as an image, so the callback
            // gets null.
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return null;
            }
            options.inSampleSize = 1;
            // The sample size doubles until the longer side fits. A 5000×3000 image goes 5000,
            // then 2500, then 1250 at sample size 4, which is within 2048.
            while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            // Asks for a mutable bitmap so the result can be edited in place.
            options.inMutable = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure while opening or decoding gives the callback null instead of an
            // exception.
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        callback.onBitmapLoaded(bitmap);
    }
}
