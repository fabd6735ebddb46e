/*
 * Robolectric tests of PhotoCropActivity started with the test photo's file Uri. They cover a crop
 * request that writes to the caller's EXTRA_OUTPUT, a plain start that saves a new photo, the crop
 * frame's shape and drag, and cancel. The open helper waits for the crop view to become visible
 * before any test acts.
 */
package com.prisario.photoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.photoeditor.action.CropView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import host.MediaProvider;

import static com.prisario.photoeditor.ui.PhotoEditorActivityTest.PHOTO;
import static testing.Host.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PhotoCropActivityTest {

    @Before
    public void setUp() {
        MediaProvider.install();
    }

    private static PhotoCropActivity open(Intent intent) throws Exception {
        PhotoCropActivity activity = Robolectric.buildActivity(PhotoCropActivity.class, intent).setup().get();
        await(() -> activity.findViewById(R.id.fullscreen_effect_tool).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void aCropRequestWritesToTheCallersOutputAndNamesIt() throws Exception {
        // With EXTRA_OUTPUT set, the crop is written into that file and the same Uri comes back as
        // the result data.
        File output = new File(Environment.getExternalStorageDirectory(), "crop-out.jpg");
        Uri outputUri = Uri.fromFile(output);
        PhotoCropActivity activity = open(new Intent("com.android.camera.action.CROP")
                .setData(Uri.fromFile(new File(PHOTO))).putExtra(MediaStore.EXTRA_OUTPUT, outputUri));
        activity.findViewById(R.id.save_button).performClick();
        await(activity::isFinishing);
        assertTrue(output.length() > 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(outputUri, shadowOf(activity).getResultIntent().getData());
    }

    @Test
    public void anotherStartSavesANewPhotoAndAnswersItsUri() throws Exception {
        // Without EXTRA_OUTPUT, the result data is a content Uri of a newly saved photo.
        PhotoCropActivity activity = open(new Intent().setData(Uri.fromFile(new File(PHOTO))));
        activity.findViewById(R.id.save_button).performClick();
        await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("content", shadowOf(activity).getResultIntent().getData().getScheme());
    }

    @Test
    public void theFrameIsSquareAndMovesOnFirstOpen() throws Exception {
        PhotoCropActivity activity = open(new Intent().setData(Uri.fromFile(new File(PHOTO))));
        CropView frame = activity.findViewById(R.id.fullscreen_effect_tool);
        // photoBounds is in view pixels and the crop bounds are fractions of the photo. So crop
        // width times photo width equals crop height times photo height, within one pixel, when
        // the frame is square on screen. A width under 1 means the frame does not span the whole
        // photo.
        RectF photo = ReflectionHelpers.getField(frame, "photoBounds"), crop = frame.getCropBounds();
        assertEquals(crop.width() * photo.width(), crop.height() * photo.height(), 1);
        assertTrue(crop.width() < 1);
        // Dragging 10 pixels left from the frame's center must move its left edge further left.
        float x = photo.left + crop.centerX() * photo.width(), y = photo.centerY();
        long now = SystemClock.uptimeMillis();
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        frame.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x - 10, y, 0));
        assertTrue(frame.getCropBounds().left < crop.left);
    }

    @Test
    public void cancelClosesWithoutAResult() throws Exception {
        PhotoCropActivity activity = open(new Intent().setData(Uri.fromFile(new File(PHOTO))));
        // Cancel finishes with RESULT_CANCELED.
        activity.findViewById(R.id.cancel_button).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }
}
