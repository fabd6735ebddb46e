/*
 * Builds, off the UI thread, the thumbnail strip drawn behind the range bar. extractFrames samples
 * frames evenly over the video's duration and scales them to the bar's height. saveStrip joins
 * them left to right into one bitmap and writes it as a JPEG on external storage, and
 * applyThumbnail decodes that file and passes the drawable to the callback. The range bar must
 * already be measured, since its width and height set the frame size and count. The callback runs
 * on the worker thread, so the receiver has to move the result to the UI thread itself.
 */
package com.prisario.photoeditor.videoeditor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Environment;

import com.prisario.photoeditor.videoeditor.rangeview.RangeBar;
import com.lb.library.StorageUtil;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ThumbnailTask extends AsyncTask{
    private VideoClip clip;
    private Video videoInfo;
    private ThumbnailCallback callback;
    private VideoCutActivity activity;
    private RangeBar rangeBar;

    public ThumbnailTask(VideoCutActivity activity, RangeBar rangeBar, VideoClip clip, Video videoInfo, ThumbnailCallback callback) {
        this.activity = activity;
        this.rangeBar = rangeBar;
        this.clip = clip;
        this.videoInfo = videoInfo;
        this.callback = callback;
    }

    public interface ThumbnailCallback {
        public void onThumbnail(Drawable drawable);
    }

    /**
     * Height and config come from left, so a taller right image is cut off at the bottom; neither
     * input is recycled here.
     */
    private Bitmap appendBitmap(Bitmap left, Bitmap right) {
        Bitmap target = Bitmap.createBitmap(left.getWidth() + right.getWidth(), left.getHeight(),
                left.getConfig());
        Canvas canvas = new Canvas(target);
        Matrix matrix = new Matrix();
        canvas.drawBitmap(left, matrix, null);
        canvas.drawBitmap(right, left.getWidth(), 0, null);
        return target;
    }

    public String saveStrip() {
        List<Bitmap> bitmaps = extractFrames();
        if (bitmaps == null || bitmaps.isEmpty()) {
            return null;
        }
        Bitmap bitmap = bitmaps.get(0);

        // Example: three frames 100 px wide give a strip 300 px wide.
        for (int i = 1; i < bitmaps.size(); i++) {
            bitmap = appendBitmap(bitmap, bitmaps.get(i));
        }

        StorageUtil.prepare();
        // A fixed path is reused, so each run overwrites the previous strip.
        String fileName = Environment.getExternalStorageDirectory() + "/jdoe.jpg";
        try {
            FileOutputStream fos = new FileOutputStream(fileName);
            // JPEG quality 25 keeps the strip file small. All source bitmaps are recycled even if
            // writing fails, and then no strip file is named.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 25, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            bitmap.recycle();
            for (Bitmap b : bitmaps) {
                b.recycle();
            }
        }
        return fileName;
    }


    /**
     * The varargs argument is ignored and the method always returns null. The result arrives only
     * through the callback, and not at all when decoding yields no bitmap or the activity is
     * finishing.
     */
    protected String applyThumbnail(String... previewUrl) {
        String filename = saveStrip();
        Bitmap bitmap = BitmapFactory.decodeFile(filename);
        if (bitmap != null) {
            Drawable drawable = new BitmapDrawable(bitmap);
            if (!activity.isFinishing()) {
                callback.onThumbnail(drawable);
            }
        }
        return null;
    }

    public List<Bitmap> extractFrames() {
        List<Bitmap> bitmaps = new ArrayList<Bitmap>();
        String dataSource = videoInfo.getPath();

        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        int rawDuration;
        try {
            retriever.setDataSource(dataSource);
            // Duration metadata is in milliseconds; a missing or non-numeric value, or a source
            // that cannot be opened, ends in an empty list.
            rawDuration = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            if (rawDuration == 0) {
                return bitmaps;
            }
        } catch (Exception e) {
            return bitmaps;
        }
        // Read from the view off the UI thread; both are zero until the bar has been measured.
        int timerBarHeight = rangeBar.getHeight();
        int timerBarWidth = rangeBar.getWidth();
        int videoHeight = clip.getHeight();
        int videoWidth = clip.getWidth();
        if (videoHeight == 0) {
            return bitmaps;
        }
        if (videoWidth == 0) {
            return bitmaps;
        }
        // scale frames to the height of the range bar
        float scaleRate = ((float) timerBarHeight / (float) videoHeight);
        // A bar not laid out yet, or narrower than one scaled frame, gives an empty list.
        int frameWidth = (int) (scaleRate * videoWidth);
        if (frameWidth == 0 || frameWidth > timerBarWidth) {
            return bitmaps;
        }
        // Frames that fit across the bar. Example: bar 100x1000 and video 400x800 give scale 0.25,
        // frame width 100, 10 frames.
        int frameCount = timerBarWidth / frameWidth;
        // Step between samples in ms. Example: 60000 ms over 10 frames samples every 6000 ms at 0,
        // 6000, up to 60000, an inclusive range of 11 times.
        int interval = rawDuration / frameCount;
        Bitmap bitmap = null;
        for (int i = 0; i <= rawDuration; i += interval) {
            // getFrameAtTime takes microseconds, hence the factor 1000. CLOSEST_SYNC returns the
            // nearest sync frame, so neighbouring samples can repeat a frame, and times without a
            // frame are skipped, making the strip shorter.
            bitmap = retriever.getFrameAtTime(i * 1000L, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
            if (bitmap == null) {
                continue;
            }
            Matrix matrix = new Matrix();
            matrix.postScale(scaleRate, scaleRate);
            // The filter flag smooths the downscaled copy.
            bitmaps.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return bitmaps;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs on the AsyncTask worker thread; the null result is not used.
        return applyThumbnail();
    }
}
