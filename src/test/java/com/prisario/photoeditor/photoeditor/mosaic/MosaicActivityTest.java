/*
 * Drives the mosaic screen under Robolectric with a photo from the test resources. It checks that
 * picking a look marks that look's icon and unmarks the previous one, that the size and eraser
 * buttons show their bars and set the brush, and that strokes drive the undo and redo buttons.
 * Touches are synthetic MotionEvents dispatched straight to views, and private state is read by
 * reflection.
 */
package com.prisario.photoeditor.photoeditor.mosaic;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.BitmapUtils;
import com.prisario.photoeditor.photoeditor.action.ScaleSeekBar;
import com.prisario.photoeditor.ui.PhotoEditorActivity;
import com.prisario.photoeditor.view.RoundImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MosaicActivityTest {
    private MosaicActivity activity;
    private DrawMosaicView mosaic;

    @Before
    public void setUp() {
        // The photo path travels as the BITMAP_EXTRA_KEY extra, and setup() takes the activity
        // through its start-up lifecycle before each test runs.
        String photo = new File("src/test/resources/media/photo.jpg").getAbsolutePath();
        activity = Robolectric.buildActivity(MosaicActivity.class,
                new Intent().putExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY, photo)).setup().get();
        mosaic = activity.findViewById(R.id.mosaic);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant, and metaState is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private void stroke() {
        // A down, one move and an up make one complete stroke.
        touch(mosaic, MotionEvent.ACTION_DOWN, 20, 20);
        touch(mosaic, MotionEvent.ACTION_MOVE, 60, 40);
        touch(mosaic, MotionEvent.ACTION_UP, 60, 40);
    }

    private int border(int id) {
        // Reads the icon's private borderColor field, where 0 means unmarked.
        return ReflectionHelpers.getField(activity.findViewById(id), "borderColor");
    }

    @Test
    public void opensOnThePixelateBrushAndEachLookMarksItsIcon() {
        int blue = activity.getResources().getColor(R.color.this_blue);
        assertEquals(blue, border(R.id.mosaic_btn0));
        // The screen starts on the first look, with a brush width of 15 and nothing to undo.
        assertEquals(15, mosaic.getMosaicBrushWidth());
        assertFalse(activity.findViewById(R.id.undo_button).isEnabled());

        activity.findViewById(R.id.mosaic_btn1).performClick();
        assertEquals(blue, border(R.id.mosaic_btn1));
        // Selecting another look clears the previous icon's border.
        assertEquals(0, border(R.id.mosaic_btn0));
        activity.findViewById(R.id.mosaic_btn4).performClick();
        assertEquals(blue, border(R.id.mosaic_btn4));
        // The fifth look shows a pattern image and makes the mosaic view draw tiled.
        assertTrue(((ImageView) activity.findViewById(R.id.iv_mosaic_pattern)).getDrawable() != null);
        assertTrue((Boolean) ReflectionHelpers.getField(mosaic, "tiled"));
    }

    @Test
    public void sizeAndEraserShowTheirBarsAndSetTheBrush() {
        activity.findViewById(R.id.mosaic_size).performClick();
        ScaleSeekBar size = activity.findViewById(R.id.size);
        assertEquals(View.VISIBLE, size.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.eraser).getVisibility());
        // The size bar opens at half its range.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(size, "progress"), 0.001f);
        // The bar is laid out by hand because it has no size in the test; a down at x 400 is then
        // its right end, which sets the brush width to 25.
        size.layout(0, 0, 400, 40);
        touch(size, MotionEvent.ACTION_DOWN, 400, 20);
        assertEquals(25, mosaic.getMosaicBrushWidth());

        activity.findViewById(R.id.mosaic_eraser).performClick();
        // The eraser button shows its own bar and puts the brush in ERASER mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.eraser).getVisibility());
        assertEquals(BitmapUtils.BrushMode.ERASER, ReflectionHelpers.getField(mosaic, "mode"));
    }

    @Test
    public void strokesUndoAndRedoAndTheButtonsFollowTheirCounts() {
        View undo = activity.findViewById(R.id.undo_button), redo = activity.findViewById(R.id.redo_button);
        stroke();
        stroke();
        // Two strokes allow undo, with nothing to redo yet.
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        undo.performClick();
        undo.performClick();
        assertFalse(undo.isEnabled());
        // Once both strokes are undone, the undo button is disabled and dimmed to half alpha.
        assertEquals(0.5f, undo.getAlpha(), 0f);
        assertTrue(redo.isEnabled());
        redo.performClick();
        assertTrue(undo.isEnabled());
        // A fresh stroke after a redo drops the remaining redo step.
        stroke();
        assertFalse(redo.isEnabled());
    }
}
