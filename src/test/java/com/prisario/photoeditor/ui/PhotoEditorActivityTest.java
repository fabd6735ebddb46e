/*
 * Robolectric tests drive the photo editor the way the gallery does. open() takes the intent
 * EditorLauncher builds, starts PhotoEditorActivity on it and waits for the photo to load. The
 * tests then click tool buttons and read whether undo, redo, save and the effects bar are enabled
 * or visible. edited() reads the current bitmap through the activity's editorController field, and
 * autoFixAndSave() makes one edit, presses Save and returns the PhotoDetailActivity start that the
 * save records. The saving tests feed that start's result back, and the editor then either
 * finishes with the saved photo or loads it again.
 */
package com.prisario.photoeditor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.EditorLauncher;
import com.prisario.photoeditor.model.SaveBitmapTask;
import com.prisario.photoeditor.photoeditor.editor.EditorController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.MediaProvider;

import static testing.Host.await;
import static testing.Host.idle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoEditorActivityTest {
    static final String PHOTO = new File("src/test/resources/media/photo.jpg").getAbsolutePath();

    @Before
    public void setUp() {
        // Runs before every test, ahead of any editor launch, because the save tests resolve the
        // content Uri they get back into a file path.
        MediaProvider.install();
    }

    /** The gallery's Edit: the launcher's intent, then the editor on it with its photo loaded. */
    static ActivityController<PhotoEditorActivity> open(String path) throws Exception {
        // A plain Activity is the caller; Robolectric records the editor start on it instead of
        // launching it, and the intent is taken from that record.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        EditorLauncher.startEditor(gallery, Uri.parse("file://" + path), 0);
        ShadowActivity.IntentForResult started = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals(PhotoEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        ActivityController<PhotoEditorActivity> controller = Robolectric.buildActivity(PhotoEditorActivity.class, started.intent).setup();
        PhotoEditorActivity activity = controller.get();
        // A null loadingDialog field marks the end of the photo load; reading the bitmap or the
        // buttons before that could see the editor with no photo in it.
        await(() -> ReflectionHelpers.getField(activity, "loadingDialog") == null);
        return controller;
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * The array carries the bitmap out of the lambda; it is read right after fetchBitmap returns,
     * so the helper gives null unless the callback runs before that call returns.
     */
    static Bitmap edited(PhotoEditorActivity activity) {
        Bitmap[] result = new Bitmap[1];
        ((EditorController) ReflectionHelpers.getField(activity, "editorController")).fetchBitmap(bitmap -> result[0] = bitmap);
        return result[0];
    }

    @Test
    public void opensThePhotoWithUndoRedoAndSaveDisabled() throws Exception {
        PhotoEditorActivity activity = open(PHOTO).get();
        // The full 96-pixel photo is in the editor, and with no edit yet undo, redo and save start
        // disabled.
        assertEquals(96, edited(activity).getWidth());
        assertTrue(activity.findViewById(R.id.effects_bar).isEnabled());
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());
        assertFalse(activity.findViewById(R.id.redo_button).isEnabled());
        assertFalse(activity.findViewById(R.id.save_button).isEnabled());
    }

    @Test
    public void anUnreadablePhotoHidesTheToolsAndBackCloses() throws Exception {
        // A path with no file behind it: the editor stays up with its tools hidden, and Back still
        // finishes it.
        PhotoEditorActivity activity = open(new File("missing.jpg").getAbsolutePath()).get();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.effects_bar).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.undo_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.save_button).getVisibility());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void undoAndRedoStepThroughTheEditsAndTheButtonsFollow() throws Exception {
        PhotoEditorActivity activity = open(PHOTO).get();
        // One auto fix is one undo step, so a single undo returns to the loaded state with undo
        // off and redo on, and redo reverses that.
        click(activity, R.id.auto_fix_button);
        assertTrue(activity.findViewById(R.id.undo_button).isEnabled());
        assertTrue(activity.findViewById(R.id.save_button).isEnabled());

        click(activity, R.id.undo_button);
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());
        assertTrue(activity.findViewById(R.id.redo_button).isEnabled());
        click(activity, R.id.redo_button);
        assertTrue(activity.findViewById(R.id.undo_button).isEnabled());
        assertFalse(activity.findViewById(R.id.redo_button).isEnabled());
    }

    /** Auto fix, then Save: the detail screen that the save opens. */
    private static ShadowActivity.IntentForResult autoFixAndSave(PhotoEditorActivity activity) throws Exception {
        click(activity, R.id.auto_fix_button);
        click(activity, R.id.save_button);
        // The start is awaited because it is recorded only after the save completes; peek leaves
        // it queued for the get that consumes it.
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void saveWritesANewPhotoAndOpensItsDetailScreen() throws Exception {
        ActivityController<PhotoEditorActivity> controller = open(PHOTO);
        PhotoEditorActivity activity = controller.get();
        ShadowActivity.IntentForResult detail = autoFixAndSave(activity);
        assertEquals(PhotoDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(23, detail.requestCode);
        Uri saved = detail.intent.getData();
        // The saved photo comes back as a content Uri; getRealPathFromUri maps it to a non-empty
        // file directly inside SaveBitmapTask.PICTURES_DIR.
        assertEquals("content", saved.getScheme());
        String path = com.prisario.photoeditor.model.BitmapUtils.getRealPathFromUri(activity, saved);
        assertEquals(new File(SaveBitmapTask.PICTURES_DIR).getAbsolutePath(), new File(path).getParent());
        assertTrue(new File(path).length() > 0);

        // Even RESULT_CANCELED from the detail screen makes the editor finish with RESULT_OK and
        // the saved Uri.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_CANCELED, new Intent().setData(saved));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(saved, shadowOf(activity).getResultIntent().getData());
        // bucket_id must be String.hashCode of the lower-cased PICTURES_DIR path, so a path
        // differing only in case yields a different id.
        assertEquals(SaveBitmapTask.PICTURES_DIR.toLowerCase().hashCode(), shadowOf(activity).getResultIntent().getIntExtra("bucket_id", 0));
    }

    @Test
    public void editingTheSavedPhotoAgainReopensTheEditorOnIt() throws Exception {
        ActivityController<PhotoEditorActivity> controller = open(PHOTO);
        PhotoEditorActivity activity = controller.get();
        ShadowActivity.IntentForResult detail = autoFixAndSave(activity);

        // Pause and stop before the result, then restart and resume, is the order a device follows
        // when the detail screen returns; the reload is checked after resume.
        controller.pause().stop();
        // RESULT_OK with the saved Uri keeps the editor open: that Uri becomes imageUri and is
        // loaded afresh, so the undo history starts empty.
        shadowOf(activity).receiveResult(detail.intent, Activity.RESULT_OK, new Intent().setData(detail.intent.getData()));
        controller.restart().resume();
        assertFalse(activity.isFinishing());
        assertEquals(detail.intent.getData(), ReflectionHelpers.getField(activity, "imageUri"));
        await(() -> ReflectionHelpers.getField(activity, "loadingDialog") == null);
        assertEquals(96, edited(activity).getWidth());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effects_bar).getVisibility());
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());
    }

    @Test
    public void leavingWithEditsAsksToSaveAndNoCloses() throws Exception {
        PhotoEditorActivity activity = open(PHOTO).get();
        click(activity, R.id.auto_fix_button);
        click(activity, R.id.cancel_button);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // With an unsaved edit, Cancel opens an AlertDialog instead of closing; its negative
        // button closes without saving.
        assertTrue(dialog instanceof AlertDialog && dialog.isShowing());
        assertFalse(activity.isFinishing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the main looper's queued tasks before the check, so a finish posted from the button
        // handler is counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // An editor with no edits closes on Cancel at once, with no dialog.
        PhotoEditorActivity unchanged = open(PHOTO).get();
        click(unchanged, R.id.cancel_button);
        assertTrue(unchanged.isFinishing());
    }

    /** A photo of two dull tones, which auto fix stretches to black and white. */
    static String dullPhoto() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff604030);
        // i walks the right half column by column, with x = i / 64 and y = i % 64: i = 3072 sets
        // (48, 0) and i = 6143 sets (95, 63). The left half keeps the erase colour.
        for (int i = 48 * 64; i < 96 * 64; i++) {
            bitmap.setPixel(i / 64, i % 64, 0xffa08070);
        }
        File file = new File(Environment.getExternalStorageDirectory(), "dull.png");
        com.prisario.photoeditor.model.BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG);
        return file.getPath();
    }

    @Test
    public void autoFixThenBackAndYesSavesTheFixedPhoto() throws Exception {
        PhotoEditorActivity activity = open(dullPhoto()).get();
        click(activity, R.id.auto_fix_button);
        activity.onBackPressed();
        idle(400);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        String path = com.prisario.photoeditor.model.BitmapUtils.getRealPathFromUri(activity, shadowOf(activity).getNextStartedActivityForResult().intent.getData());
        // Pixel (10, 10) is in the darker left half, so after auto fix its red channel must be
        // within 8 of 0.
        assertEquals(0, Color.red(BitmapFactory.decodeFile(path).getPixel(10, 10)), 8);
    }

    @Test
    public void theCropToolCropsThePhotoOnConfirm() throws Exception {
        PhotoEditorActivity activity = open(PHOTO).get();
        // Crop opens a fullscreen tool and marks Save selected while it is open; remember_state
        // confirms the crop.
        click(activity, R.id.crop_button);
        assertNotNull(activity.findViewById(R.id.fullscreen_effect_tool));
        assertTrue(activity.findViewById(R.id.save_button).isSelected());
        click(activity, R.id.remember_state);
        Bitmap cropped = edited(activity);
        // The confirmed crop is smaller in both sides, is an undoable step, clears the Save
        // selection and shows the effects menu again.
        assertTrue(cropped.getWidth() < 96 && cropped.getHeight() < 64);
        assertTrue(activity.findViewById(R.id.undo_button).isEnabled());
        assertFalse(activity.findViewById(R.id.save_button).isSelected());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effects_menu).getVisibility());
    }
}
