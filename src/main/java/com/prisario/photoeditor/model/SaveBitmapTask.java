package com.prisario.photoeditor.model;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes an edited photo as a JPEG file off the UI thread and adds it to the media store; the
 * callback gets its media Uri on the UI thread, or null when saving failed.
 */
public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Uri> {
    /** The folder of the saved photos. */
    public static String PICTURES_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures";

    public interface SaveCallback {
        void onSaved(Uri uri);
    }

    private final Context context;
    private final String savePath;
    private final SaveCallback callback;

    public SaveBitmapTask(Context context, String savePath, SaveCallback callback) {
        // The application context is kept, so the task holds no activity while saving.
        this.context = context.getApplicationContext();
        this.savePath = savePath;
        this.callback = callback;
    }

    /** A path in PICTURES_DIR named after the current second, with a number when it is taken. */
    public static String generateFileName() {
        // Locale.US keeps the digits ASCII whatever the device language.
        String name = "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(PICTURES_DIR, name + ".jpg");
        // Two saves in one second give name.jpg and then name_1.jpg. Names are only checked here;
        // no file exists until the save writes it.
        for (int i = 1; file.exists(); i++) {
            file = new File(PICTURES_DIR, name + "_" + i + ".jpg");
        }
        return file.getAbsolutePath();
    }

    @Override
    protected Uri doInBackground(Bitmap... bitmaps) {
        File file = new File(savePath);
        // A null bitmap or a failed write returns null before any media store row is made.
        if (bitmaps[0] == null || !BitmapUtils.saveBitmap(bitmaps[0], file, Bitmap.CompressFormat.JPEG)) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        // The time is in milliseconds since the epoch.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());
        try {
            return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Uri uri) {
        callback.onSaved(uri);
    }
}
