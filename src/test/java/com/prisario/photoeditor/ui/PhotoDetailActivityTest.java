/*
 * Robolectric tests of PhotoDetailActivity, the screen shown for a saved photo. setUp copies the
 * shared test photo into DCIM/Pictures, registers it with the fake media provider and opens the
 * activity on the returned content Uri. The tests check the title and image, the share and set-as
 * intents, delete through its confirm dialog, and the results of edit and cancel.
 */
package com.prisario.photoeditor.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import host.MediaProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoDetailActivityTest {
    private File photo;
    private Uri uri;
    private PhotoDetailActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaProvider.install();
        // The copy gives the provider row a real file, so delete has something to remove.
        photo = new File(Environment.getExternalStorageDirectory(), "DCIM/Pictures/IMG_1.jpg");
        photo.getParentFile().mkdirs();
        Files.copy(Paths.get(PhotoEditorActivityTest.PHOTO), photo.toPath());
        uri = MediaProvider.add(RuntimeEnvironment.getApplication(), photo.getPath(), new ContentValues());
        activity = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent().setData(uri)).setup().get();
    }

    @Test
    public void showsThePhotoAndItsFolder() throws Exception {
        // The title names the folder that holds the photo.
        assertEquals(activity.getString(R.string.photoeditor_saved, photo.getParent()),
                ((TextView) activity.findViewById(R.id.photoeditor_title)).getText().toString());
        ImageView view = activity.findViewById(R.id.photoeditor_photoview);
        // The bitmap loads asynchronously. A width of 96, the test photo's width, shows it is
        // displayed at full size.
        testing.Host.await(() -> view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null);
        assertEquals(96, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void sharesAndSetsAsThroughIntents() {
        // Share sends ACTION_SEND with the content Uri as its stream. Set-as wraps an
        // ACTION_ATTACH_DATA carrying the Uri as data in a chooser.
        activity.findViewById(R.id.photoeditor_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.photoeditor_set_as).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(uri, attach.getData());
    }

    @Test
    public void deleteAfterConfirmRemovesTheFileAndItsRow() {
        // Confirming runs the delete. Once the looper drains, the file and its provider row are
        // gone and a success toast shows. The activity then finishes with RESULT_CANCELED and a
        // result intent that has no data.
        activity.findViewById(R.id.photoeditor_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(photo.exists());
        assertEquals(0, activity.getContentResolver().query(uri, null, null, null, null).getCount());
        assertEquals(activity.getString(R.string.photoeditor_delete_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());

        // The deleted photo's Uri has no file path left: its delete fails.
        PhotoDetailActivity gone = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent().setData(uri)).setup().get();
        gone.findViewById(R.id.photoeditor_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.photoeditor_delete_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editAnswersOkWithTheUriAndBackCancels() {
        // Edit answers RESULT_OK with the photo's Uri. Cancel answers RESULT_CANCELED but still
        // returns the Uri as data.
        activity.findViewById(R.id.photoeditor_edit).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(uri, shadowOf(activity).getResultIntent().getData());

        PhotoDetailActivity other = Robolectric.buildActivity(PhotoDetailActivity.class, new Intent().setData(uri)).setup().get();
        other.findViewById(R.id.cancel_button).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertEquals(uri, shadowOf(other).getResultIntent().getData());
    }
}
