/*
 * Plays a looping slideshow: photos are loaded off the UI thread, then a self-reposting runnable
 * steps through them every three seconds. Each photo is decoded at a reduced size and drawn scaled
 * to fit and centered. The index and bitmap are only touched on the UI thread.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import photo.view.hd.gallery.model.PhotoInfo;
import photo.view.hd.gallery.module.data.LocalDataSource;

/**
 * Shows the data source's photos one after another, each for a few seconds, fitted to the view.
 */
public class SlideShowView extends View {
    private static final long SLIDE_MILLIS = 3000;
    private List<PhotoInfo> photos = new ArrayList<>();
    private int index = -1;
    private Bitmap bitmap;

    /**
     * Wraps from the last photo back to the first; with an empty list it neither advances nor
     * reposts, so the loop stops and the last bitmap stays.
     */
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!photos.isEmpty()) {
                index = (index + 1) % photos.size();
                bitmap = decode(photos.get(index).path);
                invalidate();
                postDelayed(this, SLIDE_MILLIS);
            }
        }
    };

    public SlideShowView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
    }

    public void setDataSource(final LocalDataSource dataSource) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<PhotoInfo> loaded = dataSource.loadPhotos();
                post(new Runnable() {
                    @Override
                    public void run() {
                        photos = loaded;
                        // Dropping any pending step first keeps a single loop running, and index
                        // -1 makes the immediate step show photo 0.
                        removeCallbacks(next);
                        index = -1;
                        next.run();
                    }
                });
            }
        }).start();
    }

    public PhotoInfo getCurrentPhoto() {
        return index < 0 ? null : photos.get(index);
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Math.max(1, ...) keeps the loop below finite before layout, when both sizes are 0.
        int size = Math.max(1, Math.max(getWidth(), getHeight()));
        options.inSampleSize = 1;
        // Doubles while the halved result would still cover the view's longer side: 4000x3000 in a
        // 1080x1920 view gives 2 (2000 px), since 4 would give 1000, below 1920.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= size) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop so no step is posted after the view leaves its window.
        removeCallbacks(next);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap != null) {
            Matrix matrix = new Matrix();
            matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            canvas.drawBitmap(bitmap, matrix, null);
        }
    }
}
