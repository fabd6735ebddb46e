/*
 * Runs the photo editor screen. On every resume it loads the image from imageUri on a background
 * task and hands it to an EditorController bound to the PhotoView. The action bar's undo, redo,
 * save and cancel buttons get runnables that first go through the EffectsBar, so any pending
 * effect is settled before the editor's history or output changes. Saving writes the edited bitmap
 * to savePath and opens PhotoDetailActivity. That screen's result either ends the editor or
 * re-runs onCreate on the returned image. Static active and modified flags on the doodle, effect
 * and crop actions are shared state that this activity clears on return and on back.
 */
package com.prisario.photoeditor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.BitmapLoadTask;
import com.prisario.photoeditor.model.BitmapUtils;
import com.prisario.photoeditor.model.SaveBitmapTask;
import com.prisario.photoeditor.photoeditor.PhotoEditorFilterActivity;
import com.prisario.photoeditor.photoeditor.action.CropAction;
import com.prisario.photoeditor.photoeditor.action.DoodleAction;
import com.prisario.photoeditor.photoeditor.action.EffectAction;
import com.prisario.photoeditor.photoeditor.editor.EditorController;
import com.prisario.photoeditor.photoeditor.mosaic.MosaicActivity;
import com.prisario.photoeditor.view.ActionBar;
import com.prisario.photoeditor.view.EffectsBar;
import com.prisario.photoeditor.view.LoadingDialog;
import com.prisario.photoeditor.view.PhotoView;
import com.prisario.photoeditor.view.callback.BitmapCallback;
import com.prisario.photoeditor.view.callback.DoneCallback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Executors;

public class PhotoEditorActivity extends AppCompatActivity {
    /**
     * Intent extra key used in both directions with the filter and mosaic screens; its value is a
     * file path to a JPEG, not bitmap data.
     */
    public static String BITMAP_EXTRA_KEY = "BITMAP";

    public interface ResultCallback {
        void onResult(byte[] data);
    }

    private ActionBar actionBar;
    private EditorController editorController;
    private EffectsBar effectsBar;
    private Uri imageUri;
    private Uri detailUri;
    private LoadingDialog loadingDialog;
    private LinearLayout secondBar;
    private LinearLayout touchParent;
    private String savePath;
    /**
     * Request code for PhotoDetailActivity; the filter and mosaic screens use the literal 1, and
     * onActivityResult tells the two flows apart by these values.
     */
    private final int REQUEST_CODE = 23;
    private ResultCallback resultCallback;
    /**
     * Starts true so that a back press during the initial load still goes through the action bar;
     * loadBitmap sets the real value once decoding finishes.
     */
    private boolean hasBitmap = true;

    static {
        // Runs once at class load, before any instance inflates its layout, so vector drawables
        // from resources work on the compat views.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * One runnable shape serves both history buttons, chosen by the undo flag. The effects bar
     * cancels any effect in progress first, and only in its continuation does the controller undo
     * or redo. The progress indicator stays up until the controller's DoneCallback fires.
     */
    private Runnable makeHistoryAction(final boolean undo, final EffectsBar effectsBar) {
        return new Runnable() {
            public void run() {
                effectsBar.cancelEffect(new Runnable() {
                    public void run() {
                        PhotoEditorActivity.this.showProgress();
                        DoneCallback doneCallback = new DoneCallback() {
                            public void onDone() {
                                PhotoEditorActivity.this.hideProgress();
                            }
                        };
                        if (undo) {
                            PhotoEditorActivity.this.editorController.undo(doneCallback);
                        } else {
                            PhotoEditorActivity.this.editorController.redo(doneCallback);
                        }
                    }
                });
            }
        };
    }

    /**
     * The back or cancel button picks one of three exits once the effects bar has handled its own
     * back step. An enabled save button means unsaved changes, so the user is asked whether to
     * save. Otherwise, if an earlier save produced detailUri, the detail screen is reopened on it.
     * Failing both, the activity finishes.
     */
    private Runnable makeCancelAction(final EffectsBar effectsBar) {
        return new Runnable() {
            public void run() {
                effectsBar.doBackOperation(new Runnable() {
                    public void run() {
                        if (PhotoEditorActivity.this.actionBar.isSaveEnabled()) {
                            PhotoEditorActivity.this.showSaveDialog();
                        } else if (PhotoEditorActivity.this.detailUri != null) {
                            Intent intent = new Intent(PhotoEditorActivity.this, PhotoDetailActivity.class);
                            intent.setData(PhotoEditorActivity.this.detailUri);
                            PhotoEditorActivity.this.startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            PhotoEditorActivity.this.finish();
                        }
                    }
                });
            }
        };
    }

    /**
     * Called from onResume, so every return to this screen reloads the bitmap from imageUri and
     * replaces what the controller shows.
     */
    private void loadBitmap() {
        showProgress();
        BitmapLoadTask.LoadCallback callback = new BitmapLoadTask.LoadCallback() {
            public void onBitmapLoaded(Bitmap bitmap) {
                // A null bitmap means the uri could not be loaded; the effects bar and the undo,
                // redo and save buttons are made INVISIBLE and hasBitmap turns false so back
                // exits directly.
                if (bitmap == null) {
                    PhotoEditorActivity.this.effectsBar.setVisibility(View.INVISIBLE);
                    PhotoEditorActivity.this.actionBar.findViewById(R.id.undo_button).setVisibility(View.INVISIBLE);
                    PhotoEditorActivity.this.actionBar.findViewById(R.id.redo_button).setVisibility(View.INVISIBLE);
                    PhotoEditorActivity.this.actionBar.findViewById(R.id.save_button).setVisibility(View.INVISIBLE);
                } else {
                    // The effects bar starts disabled and takes taps once there is a photo.
                    PhotoEditorActivity.this.effectsBar.setEnabled(true);
                }
                PhotoEditorActivity.this.hasBitmap = bitmap != null;
                PhotoEditorActivity.this.editorController.setBitmap(bitmap, new DoneCallback() {
                    public void onDone() {
                        PhotoEditorActivity.this.hideProgress();
                    }
                });
            }
        };
        // Each call builds a new cached thread pool instead of using the task's default executor,
        // and passes the single uri as the task's only parameter.
        new BitmapLoadTask(this, callback).executeOnExecutor(Executors.newCachedThreadPool(), new Uri[]{this.imageUri});
    }

    /**
     * Yes delegates to the action bar's save action and keeps the activity open. No dismisses the
     * dialog and finishes without saving anything.
     */
    private void showSaveDialog() {
        new AlertDialog.Builder(this).setTitle(R.string.photoeditor_save).setMessage(R.string.photoeditor_save_photo).setPositiveButton(R.string.photoeditor_yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PhotoEditorActivity.this.actionBar.runSaveAction();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.photoeditor_no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                PhotoEditorActivity.this.finish();
            }
        }).show();
    }

    /**
     * The chain runs strictly in order: the effects bar commits any pending effect, the controller
     * hands back the current bitmap, and SaveBitmapTask writes it to savePath. Only a non-null
     * saved uri opens the detail screen. That uri is kept in detailUri so that a later cancel
     * returns to it; a null uri just hides the progress.
     */
    public Runnable makeSaveAction(final EffectsBar effectsBar) {
        return new Runnable() {
            public void run() {
                effectsBar.saveEffect(new Runnable() {
                    public void run() {
                        PhotoEditorActivity.this.showProgress();
                        PhotoEditorActivity.this.editorController.fetchBitmap(new BitmapCallback() {
                            public void onBitmapReady(Bitmap bitmap) {
                                SaveBitmapTask.SaveCallback saveCallback = new SaveBitmapTask.SaveCallback() {
                                    public void onSaved(Uri uri) {
                                        PhotoEditorActivity.this.hideProgress();
                                        if (uri != null) {
                                            Intent intent = new Intent(PhotoEditorActivity.this, PhotoDetailActivity.class);
                                            PhotoEditorActivity.this.detailUri = uri;
                                            intent.setData(uri);
                                            PhotoEditorActivity.this.startActivityForResult(intent, REQUEST_CODE);
                                        }
                                    }
                                };
                                new SaveBitmapTask(PhotoEditorActivity.this, PhotoEditorActivity.this.savePath, saveCallback)
                                        .executeOnExecutor(Executors.newCachedThreadPool(), new Bitmap[]{bitmap});
                            }
                        });
                    }
                });
                // Runs right after saveEffect is requested, not inside its continuation, so the
                // gallery closes without waiting for the save.
                effectsBar.closeGallery();
            }
        };
    }

    /**
     * Receives the JPEG bytes produced when the filter or mosaic screen returns; if none is set,
     * those results are dropped.
     */
    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public LinearLayout getTouchParent() {
        return this.touchParent;
    }

    /**
     * Tolerates a missing second bar and skips the removal when it is already empty.
     */
    public void clearSecondBar() {
        if (this.secondBar != null && this.secondBar.getChildCount() > 0) {
            this.secondBar.removeAllViews();
        }
    }

    public LinearLayout getSecondBar() {
        return this.secondBar;
    }

    public void showProgress() {
        // hideProgress always leaves loadingDialog null, so each call replaces any indicator
        // already showing with a fresh LoadingDialog on the toolbar.
        hideProgress();
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.show((ViewGroup) findViewById(R.id.toolbar));
        } else {
            this.loadingDialog.show();
        }
    }

    /**
     * Clearing the reference makes repeated calls harmless; the first one dismisses, the rest do
     * nothing.
     */
    public void hideProgress() {
        if (this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            this.loadingDialog = null;
        }
    }

    public ActionBar getEditorActionBar() {
        return this.actionBar;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A detail-screen result with no intent data is ignored entirely.
        if (requestCode == REQUEST_CODE && data != null) {
            Uri uri = data.getData();
            // Any result code other than RESULT_OK ends the editor, passing the uri back with
            // RESULT_OK and a bucket id made from the lower-cased pictures directory name's
            // hashCode.
            if (resultCode != RESULT_OK) {
                Intent intent = new Intent();
                intent.setData(uri);
                intent.putExtra("bucket_id", SaveBitmapTask.PICTURES_DIR.toLowerCase().hashCode());
                setResult(RESULT_OK, intent);
                finish();
                return;
            }
            // Setting imageUri and clearing savePath before onCreate makes onCreate keep the
            // returned image instead of the launch intent's uri. It also makes onCreate generate a
            // fresh save file name, so a later save does not overwrite the earlier file.
            this.detailUri = uri;
            this.imageUri = uri;
            this.savePath = null;
            // Re-initialise the editor for the image returned from the detail screen
            Bundle bundle = new Bundle();
            bundle.putBoolean("FROM_RESULT", true);
            // The FROM_RESULT flag makes onCreate skip super.onCreate and only re-inflate the
            // layout and rebuild the controller and bars. The onResume that follows the result
            // then loads the new image through loadBitmap.
            onCreate(bundle);
            // These static flags outlive the old views, so they are reset to keep the new editing
            // session from inheriting doodle, effect or crop state.
            DoodleAction.active = false;
            DoodleAction.modified = false;
            EffectAction.modified = false;
            EffectAction.active = false;
            CropAction.active = false;
        } else if (requestCode == 1) {
            if (data != null) {
                // The filter and mosaic screens return the path of a JPEG file under
                // BITMAP_EXTRA_KEY; it is re-encoded at quality 100 and handed to resultCallback
                // as bytes, and the bitmap is recycled once encoded. A file that is missing or
                // cannot be decoded gives no result.
                Bitmap bitmap = BitmapFactory.decodeFile(data.getStringExtra(BITMAP_EXTRA_KEY));
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                if (bitmap != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    bitmap.recycle();
                    if (this.resultCallback != null) {
                        this.resultCallback.onResult(baos.toByteArray());
                    }
                }
            }
            // Runs whether or not data came back, 100 ms later on the action bar's message queue,
            // so editing is reset after the result has been handled.
            this.actionBar.postDelayed(new Runnable() {
                public void run() {
                    PhotoEditorActivity.this.resetEditing();
                }
            }, 100);
        }
    }

    public void onBackPressed() {
        // Leaving doodle mode brings back the general undo and redo buttons and hides the
        // doodle-specific ones before the normal back handling below.
        if (DoodleAction.active) {
            findViewById(R.id.redo_button).setVisibility(View.VISIBLE);
            findViewById(R.id.undo_button).setVisibility(View.VISIBLE);
            findViewById(R.id.doodle_undo_btn).setVisibility(View.GONE);
            findViewById(R.id.doodle_redo_btn).setVisibility(View.GONE);
            DoodleAction.active = false;
        }
        // While a bitmap is loaded, back is always consumed here and never reaches the default
        // handling, so it does not finish the activity on its own.
        if (this.hasBitmap) {
            this.actionBar.doBackOperation();
            // With an effect active, the effect is cancelled and its change undone 300 ms after
            // the action bar's back step. finishEffect is called right after the cancel is
            // requested.
            if (this.editorController.isEffectActive()) {
                this.actionBar.postDelayed(new Runnable() {
                    public void run() {
                        PhotoEditorActivity.this.effectsBar.cancelEffect(new Runnable() {
                            public void run() {
                                PhotoEditorActivity.this.showProgress();
                                DoneCallback doneCallback = new DoneCallback() {
                                    public void onDone() {
                                        PhotoEditorActivity.this.hideProgress();
                                    }
                                };
                                PhotoEditorActivity.this.editorController.undo(doneCallback);
                            }
                        });
                        PhotoEditorActivity.this.editorController.finishEffect();
                    }
                }, 300);
                return;
            }
            return;
        }
        // Only reached when loading failed, so back then finishes the screen directly.
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs only for a real lifecycle creation; the FROM_RESULT re-entry from
        // onActivityResult must not call it a second time on the same activity.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("FROM_RESULT", false)) {
            super.onCreate(savedInstanceState);
        }
        setContentView(R.layout.photoeditor_main);
        // The launch intent's data is used only while no uri has been set, and savePath is
        // likewise generated only when empty.
        if (this.imageUri == null) {
            this.imageUri = getIntent().getData();
        }
        if (this.savePath == null) {
            this.savePath = SaveBitmapTask.generateFileName();
        }
        this.secondBar = (LinearLayout) findViewById(R.id.second_bar);
        this.touchParent = (LinearLayout) findViewById(R.id.touch_parent);
        this.actionBar = (ActionBar) findViewById(R.id.action_bar);
        // The controller reports its undo and redo availability through this listener, and the
        // action bar mirrors it in its buttons.
        this.editorController = new EditorController((PhotoView) findViewById(R.id.photo_view), new EditorController.StateListener() {
            public void onStateChanged(boolean undoEnabled, boolean redoEnabled) {
                PhotoEditorActivity.this.actionBar.updateButtonStates(undoEnabled, redoEnabled);
            }
        });
        this.effectsBar = (EffectsBar) findViewById(R.id.effects_bar);
        // The effects bar is given the controller before the click actions are built, since those
        // runnables call into both.
        this.effectsBar.setup(this.editorController);
        this.actionBar.setClickAction(R.id.undo_button, makeHistoryAction(true, this.effectsBar));
        this.actionBar.setClickAction(R.id.redo_button, makeHistoryAction(false, this.effectsBar));
        this.actionBar.setClickAction(R.id.save_button, makeSaveAction(this.effectsBar));
        this.actionBar.setClickAction(R.id.cancel_button, makeCancelAction(this.effectsBar));
    }

    protected void onDestroy() {
        // Releases Glide's in-memory image cache when the editor goes away.
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    protected void onPause() {
        super.onPause();
        // Pausing the controller pairs with the resume call in onResume.
        this.editorController.pause();
    }

    protected void onResume() {
        super.onResume();
        // The controller is resumed before loadBitmap hands it a new bitmap.
        this.editorController.resume();
        loadBitmap();
    }

    /**
     * Used after returning from the filter or mosaic screen: drops doodle mode, lets the action
     * bar step back, and has the controller refresh its view.
     */
    public void resetEditing() {
        if (DoodleAction.active) {
            DoodleAction.active = false;
        }
        this.actionBar.doBackOperation();
        this.editorController.refresh();
    }

    /**
     * Saves the current edited bitmap as a JPEG file in app storage and passes that path, rather
     * than the pixels, to the filter screen. The result comes back under request code 1.
     */
    public void openFilter() {
        this.editorController.fetchBitmap(new BitmapCallback() {
            public void onBitmapReady(Bitmap bitmap) {
                Intent intent = new Intent(PhotoEditorActivity.this, PhotoEditorFilterActivity.class);
                String path = PhotoEditorActivity.this.getFilesDir() + "/editor_temp";
                BitmapUtils.saveBitmap(bitmap, new File(path), Bitmap.CompressFormat.JPEG);
                intent.putExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY, path);
                PhotoEditorActivity.this.startActivityForResult(intent, 1);
            }
        });
    }

    public void openMosaic() {
        this.editorController.fetchBitmap(new BitmapCallback() {
            public void onBitmapReady(Bitmap bitmap) {
                Intent intent = new Intent(PhotoEditorActivity.this, MosaicActivity.class);
                // Uses the same temporary path as openFilter, so each launch overwrites the file
                // written by the previous one.
                String path = PhotoEditorActivity.this.getFilesDir() + "/editor_temp";
                BitmapUtils.saveBitmap(bitmap, new File(path), Bitmap.CompressFormat.JPEG);
                intent.putExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY, path);
                PhotoEditorActivity.this.startActivityForResult(intent, 1);
            }
        });
    }
}
