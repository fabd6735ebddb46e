/*
 * Crops a photo loaded from the intent's data Uri, with a crop frame that starts at a 1:1 aspect
 * ratio, and returns the result to the caller. The image is reloaded on each onResume and dropped
 * along with the GL renderer on each onPause, so editedPhoto and previewPhoto exist only between
 * those two calls. Photo work is queued on photoView, while view updates are posted back to the UI
 * thread. On save, a launch with the camera CROP action writes a JPEG to the caller's EXTRA_OUTPUT
 * Uri; any other launch saves through SaveBitmapTask to a generated file name and returns that
 * Uri.
 */
package com.prisario.photoeditor.ui;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.BitmapLoadTask;
import com.prisario.photoeditor.model.BitmapUtils;
import com.prisario.photoeditor.model.SaveBitmapTask;
import com.prisario.photoeditor.photoeditor.filter.CropCommand;
import com.prisario.photoeditor.photoeditor.filter.GlRenderer;
import com.prisario.photoeditor.photoeditor.action.CropAction;
import com.prisario.photoeditor.photoeditor.action.CropView;
import com.prisario.photoeditor.view.LoadingDialog;
import com.prisario.photoeditor.view.PhotoView;
import com.prisario.photoeditor.view.image.PhotoImage;
import com.lb.library.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executors;

public class PhotoCropActivity extends AppCompatActivity {

    private PhotoView photoView;

    private CropView cropView;

    /**
     * Same size as editedPhoto; CropCommand writes the cropped result into it, and saveCrop turns
     * it into a bitmap.
     */
    private PhotoImage previewPhoto;

    /**
     * The loaded source photo; it is null before a load finishes and after onPause, and saveCrop
     * returns early while it is null.
     */
    private PhotoImage editedPhoto;

    private LoadingDialog loadingDialog;

    /**
     * Kept from getIntent in onCreate; its action chooses the save branch and its data Uri is the
     * image to load.
     */
    private Intent intent;

    private String savePath;

    /**
     * Action string compared with the launching intent's action in saveCrop.
     */
    private String cropAction = "com.android.camera.action.CROP";

    /**
     * Set by the first saveCrop that gets past the null check so later taps return at once; both
     * save branches go on to finish the activity.
     */
    private boolean saving = false;
    static {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    // The output Uri must not point at this app's own providers or private data
    private boolean isForeignOutput(Uri uri) {
        String scheme = uri.getScheme();
        if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            String authority = uri.getAuthority();
            if (authority == null) {
                return false;
            }
            // Strips any user-info prefix, so "5@media" is resolved as the provider of "media";
            // without this, an authority carrying such a prefix would not resolve to this app's
            // provider.
            int at = authority.lastIndexOf('@');
            if (at >= 0) {
                authority = authority.substring(at + 1);
            }
            ProviderInfo info = getPackageManager().resolveContentProvider(authority, 0);
            // An authority that no installed provider claims counts as foreign; only a provider
            // owned by this package is refused.
            return info == null || !getPackageName().equals(info.packageName);
        }
        if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            String path = uri.getPath();
            if (path == null) {
                return false;
            }
            try {
                // Canonical paths collapse ".." and symbolic links before the prefix test. The
                // separator is appended so that a sibling directory named like dataDir plus "2" is
                // not taken for a child, while the data directory itself is caught by the equals
                // test.
                String target = new File(path).getCanonicalPath();
                String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
                return !target.equals(dataDir) && !target.startsWith(dataDir + File.separator);
            } catch (IOException e) {
                // A path that cannot be resolved is refused, as is a file Uri with no path.
                return false;
            }
        }
        // Schemes other than content and file, including a null scheme, are accepted.
        return true;
    }

    /**
     * Shows the loading dialog and decodes the intent's data Uri on a background task; the
     * callback hides the dialog first, on success and failure alike.
     */
    private void loadImage() {
        showLoading();
        BitmapLoadTask.LoadCallback callback = new BitmapLoadTask.LoadCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                hideLoading();
                photoView.queue(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            try {
                                // If fromBitmap throws, the exception is only printed and
                                // editedPhoto stays null, which the next check turns into the
                                // load-failure toast.
                                editedPhoto = PhotoImage.fromBitmap(bitmap);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (editedPhoto == null) {
                                ToastUtil.show(PhotoCropActivity.this,
                                        R.string.photoeditor_loading_failure);
                                finish();
                                return;
                            }
                            // Created at the source's width and height as the target for
                            // CropCommand.
                            previewPhoto = PhotoImage.create(editedPhoto.getWidth(),
                                    editedPhoto.getHeight());
                            photoView.setPhoto(editedPhoto, true);
                            // The crop view's bounds and visibility are set on the UI thread; it
                            // takes the photo's on-screen bounds from photoView and starts from a
                            // 1:1 aspect ratio.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cropView.setPhotoBounds(photoView.getPhotoBounds());
                                    cropView.setVisibility(View.VISIBLE);
                                    cropView.init(CropAction.fromAspectRatio(1.0f), 1.0f);
                                }
                            });
                        } else {
                            // No bitmap loaded: the same load-error message, and the activity closes.
                            ToastUtil.show(PhotoCropActivity.this, R.string.photoeditor_loading_failure);
                            finish();
                        }
                    }
                });

            }
        };
        // A new cached thread pool is created for each load, and the data Uri is the task's only
        // argument.
        new BitmapLoadTask(this, callback).executeOnExecutor(
                Executors.newCachedThreadPool(),
                new Uri[]{intent.getData()});
    }

    /**
     * Does nothing until a photo is loaded, then crops on photoView's queue using the frame's
     * current bounds and picks where the output goes from the launching action.
     */
    private void saveCrop() {
        if (editedPhoto == null) {
            return;
        }
        if (saving) {
            return;
        } else {
            saving = true;
        }
        showLoading();
        photoView.queue(new Runnable() {
            @Override
            public void run() {
                CropCommand cropCommand = new CropCommand();
                cropCommand.setCropBounds(cropView.getCropBounds());
                cropCommand.process(editedPhoto, previewPhoto);

                // In the CROP branch this bitmap is recycled after writing; in the other branch it
                // is handed to SaveBitmapTask.
                final Bitmap resultBitmap = previewPhoto.toBitmap();
                if (cropAction.equals(intent.getAction())) {
                    // Crop requested by another app: write the result to the Uri it supplied
                    cropView.post(new Runnable() {
                        @Override
                        public void run() {

                            Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                            // An absent or refused output Uri skips the write and sets no result,
                            // so the caller receives the default cancel result.
                            if (outputUri != null && isForeignOutput(outputUri)) {
                                OutputStream stream = null;
                                boolean written = false;
                                try {
                                    stream = getContentResolver().openOutputStream(outputUri);
                                    if (stream != null) {
                                        // JPEG at quality 75; written holds compress's return
                                        // value and stays false if the stream could not be opened
                                        // or opening threw.
                                        written = resultBitmap.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                                    }
                                } catch (IOException exception) {
                                    exception.printStackTrace();
                                } finally {
                                    // Runs whether or not the write succeeded.
                                    BitmapUtils.closeStream(stream);
                                }
                                // Only a written result is answered OK; else the caller gets a cancel.
                                Bundle myExtra = new Bundle();
                                if (written) {
                                    setResult(RESULT_OK,
                                            new Intent().setData(outputUri).putExtras(myExtra));
                                }
                            }
                            // The loading dialog is not hidden on this branch; onDestroy dismisses
                            // it after finish.
                            resultBitmap.recycle();
                            finish();
                        }
                    });

                } else {
                    // With a null Uri from the save task the activity still finishes, leaving the
                    // default cancel result.
                    SaveBitmapTask.SaveCallback callback = new SaveBitmapTask.SaveCallback() {
                        @Override
                        public void onSaved(Uri uri) {
                            hideLoading();
                            if (uri != null) {
                                Intent intent = new Intent();
                                intent.setData(uri);
                                setResult(RESULT_OK, intent);
                            }
                            finish();
                        }
                    };
                    // Saves to savePath, the name generated in onCreate.
                    new SaveBitmapTask(PhotoCropActivity.this, savePath, callback).execute(resultBitmap);
                }
            }
        });

    }

    /**
     * Reuses an existing dialog that is only hidden; after hideLoading clears the field, the next
     * call builds a new one on the content_view container.
     */
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.show((ViewGroup) findViewById(R.id.content_view));
        } else {
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Dismisses and drops the dialog; a second call with no dialog does nothing.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photoeditor_crop);
        intent = getIntent();

        // savePath is null on each new instance, so every activity gets a freshly generated file
        // name.
        if (savePath == null) {
            savePath = SaveBitmapTask.generateFileName();
        }

        photoView = (PhotoView) findViewById(R.id.photo_view);
        cropView = (CropView) findViewById(R.id.fullscreen_effect_tool);
        // Hidden until loadImage has a photo and has set the frame's bounds.
        cropView.setVisibility(View.GONE);
        findViewById(R.id.save_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        findViewById(R.id.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        hideLoading();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The release is queued on photoView before its own onPause, so the renderer resources and
        // both photos are let go on photoView's queue; the next onResume reloads the image from
        // the intent.
        photoView.prepareForPause();
        photoView.queueEvent(new Runnable() {
            @Override
            public void run() {
                GlRenderer.release();
                photoView.setPhoto(null, false);
                editedPhoto = null;
                previewPhoto = null;
            }
        });
        photoView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // photoView is resumed before loadImage queues work on it.
        photoView.onResume();
        loadImage();
    }
}
