/*
 * Writes a bitmap to storage as a PNG on an AsyncTask worker thread and reports the saved path
 * through SaveCallback. onPreExecute calls onSaveStart on the main thread, doInBackground writes
 * and renames the file, waits for the media scan and recycles the bitmap, and onPostExecute hands
 * the path, or null, to onSaveFinished. setCallback must be called before execute for onSaveStart
 * to be delivered.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.prisario.photoeditor.model.BitmapUtils;
import com.lb.library.DateUtil;
import photo.view.hd.gallery.tool.FileUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

public class SaveBitmapTask extends AsyncTask<Void, Void, String> {
	private SaveCallback callback;
	private Bitmap bitmap;
	private Context context;
	private final String savePath;

	public SaveBitmapTask(Context context, Bitmap bitmap, String savePath) {
		this.context = context;
		this.bitmap = bitmap;
		this.savePath = savePath;
	}

	private synchronized File createOutputFile() {
		// Without savePath the file goes to DCIM/Pictures under external storage; a given savePath
		// is used directly as a prefix, so it must end with a separator.
		String path = savePath == null ? Environment.getExternalStorageDirectory().getAbsolutePath() + "/DCIM/Pictures/" : savePath;
		// The name is "IMG_" followed by the date and time to the second, with no extension yet.
		path += DateUtil.format(System.currentTimeMillis(), "'IMG'_yyyyMMdd_HHmmss");
		FileUtil.createFile(path, true);
		return new File(path);
	}

	protected String saveBitmap(Void... params) {
		String result = null;
		File outputFile = createOutputFile();
		if (bitmap != null) {
			FileOutputStream fos = null;
			boolean written = false;
			try {
				fos = new FileOutputStream(outputFile);
				// PNG is lossless, so the quality value 100 has no effect.
				written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The stream is closed whether compress succeeded or threw.
				BitmapUtils.closeStream(fos);
			}
			// The file is written without an extension and renamed afterwards. If the write or the
			// rename fails, result stays null.
			File pngFile = new File(outputFile.getAbsolutePath() + ".png");
			if (written && outputFile.renameTo(pngFile)) {
				result = pngFile.getAbsolutePath();
			}
			final String[] path = {result};
			// With nothing written the count is 0, so await below returns at once.
			final CountDownLatch latch = new CountDownLatch(result == null ? 0 : 1);
			// Scans only a written file. The latch blocks the worker until the scan completes, so
			// the callback sees an indexed file.
			if (result != null) {
				MediaScannerConnection.scanFile(context, path, new String[]{"image/*"}, new MediaScannerConnection.OnScanCompletedListener() {
					@Override
					public void onScanCompleted(String path, Uri uri) {
						latch.countDown();
					}
				});
			}
			try {
				latch.await();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The bitmap is recycled even when the write failed, so the caller must not draw it
			// afterwards.
			bitmap.recycle();
		}
		return result;
	}

	public interface SaveCallback {
		public void onSaveStart();

		public void onSaveFinished(String result);
	}

	public void setCallback(SaveCallback callback) {
		this.callback = callback;
	}

	protected void notifyFinished(String path) {
		if (callback != null) {
			callback.onSaveFinished(path);
		}
	}

	@Override
	protected String doInBackground(Void... params) {
		return saveBitmap(params);
	}

	@Override
	protected void onPostExecute(String result) {
		// Runs on the main thread with the saved path, or null when nothing was saved.
		notifyFinished(result);
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onSaveStart();
		}
	}
}
