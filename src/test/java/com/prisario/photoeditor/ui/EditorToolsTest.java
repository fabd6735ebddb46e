/*
 * Robolectric tests of the editing tools inside PhotoEditorActivity. Each test opens the shared
 * test photo through PhotoEditorActivityTest's helpers, uses a tool's gallery strip or canvas,
 * then confirms with remember_state or cancels with forget_state. Whether the main undo button is
 * enabled shows if the tool left an edit step. Filter and mosaic run as separate activities, and
 * their results are fed back with receiveResult.
 */
package com.prisario.photoeditor.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.photoeditor.PhotoEditorFilterActivity;
import com.prisario.photoeditor.photoeditor.action.ScaleSeekBar;
import com.prisario.photoeditor.photoeditor.mosaic.MosaicActivity;
import com.prisario.photoeditor.view.ColorScrollBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


import host.MediaProvider;

import static com.prisario.photoeditor.ui.PhotoEditorActivityTest.PHOTO;
import static testing.Host.await;
import static testing.Host.idle;
import static com.prisario.photoeditor.ui.PhotoEditorActivityTest.click;
import static com.prisario.photoeditor.ui.PhotoEditorActivityTest.edited;
import static com.prisario.photoeditor.ui.PhotoEditorActivityTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EditorToolsTest {
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaProvider.install();
        activity = open(PHOTO).get();
    }

    /**
     * A tool's options are the children of the first child inside scroll_view.
     */
    private ViewGroup gallery() {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.scroll_view)).getChildAt(0);
    }

    /**
     * True only while the editor holds a step that can be undone.
     */
    private boolean canUndo() {
        return activity.findViewById(R.id.undo_button).isEnabled();
    }

    /**
     * Reads x, y pairs: the first pair is ACTION_DOWN, the last is ACTION_UP and those between are
     * ACTION_MOVE, all with one timestamp. Three pairs give down, move, up; a single pair sends
     * only a down.
     */
    private static void drag(View view, float... xy) {
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, xy[i], xy[i + 1], 0));
        }
    }

    @Test
    public void aGalleryItemChangesThePhotoConfirmKeepsItAndCancelDropsIt() {
        // Exposure offers four items, and a tap applies at once. Confirm keeps the step and shows
        // the tools menu again. Cancel drops the later tone item, and after 300 ms nothing is left
        // to undo.
        click(activity, R.id.exposure_button);
        assertEquals(4, gallery().getChildCount());
        gallery().getChildAt(0).performClick();
        assertTrue(canUndo());
        click(activity, R.id.remember_state);
        assertTrue(canUndo());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effects_menu).getVisibility());

        click(activity, R.id.undo_button);
        click(activity, R.id.tone_button);
        gallery().getChildAt(2).performClick();
        assertTrue(canUndo());
        click(activity, R.id.forget_state);
        idle(300);
        assertFalse(canUndo());
    }

    @Test
    public void autoFixChangesThePhotoAndRotateTurnsItAtOnce() {
        // Auto-fix applies without a confirm. The test photo is 96 wide, as the detail test shows,
        // so a width of 64 means a rotate item turned it a quarter at once without staying
        // selected. Two more taps bring it back to 96, and cancel discards the rotations.
        click(activity, R.id.auto_fix_button);
        assertTrue(canUndo());
        click(activity, R.id.undo_button);

        click(activity, R.id.rotate_button);
        gallery().getChildAt(0).performClick();
        assertEquals(64, edited(activity).getWidth());
        assertFalse(gallery().getChildAt(0).isSelected());
        gallery().getChildAt(0).performClick();
        gallery().getChildAt(1).performClick();
        assertEquals(96, edited(activity).getWidth());
        click(activity, R.id.forget_state);
        idle(300);
        assertFalse(canUndo());
    }

    @Test
    public void autoFixKeepsItsStepWhenTheNextToolApplies() throws Exception {
        // With a photo that auto-fix visibly changes, undoing the next tool's confirmed step must
        // give back exactly the auto-fixed bitmap. This shows auto-fix stays a step of its own.
        activity = open(PhotoEditorActivityTest.dullPhoto()).get();
        click(activity, R.id.auto_fix_button);
        Bitmap fixed = edited(activity);
        click(activity, R.id.exposure_button);
        gallery().getChildAt(1).performClick();
        assertFalse(fixed.sameAs(edited(activity)));
        click(activity, R.id.remember_state);
        click(activity, R.id.undo_button);
        assertTrue(fixed.sameAs(edited(activity)));
    }

    @Test
    public void doodleDrawsStrokesWithItsOwnUndoAndKeepsThemOnConfirm() {
        // Doodle replaces the main undo with its own undo and redo pair, both starting disabled.
        // The size and color buttons put their controls in second_bar. A stroke enables undo,
        // undoing it enables redo, and confirm turns the strokes into an editor step.
        click(activity, R.id.doodle_button);
        View undo = activity.findViewById(R.id.doodle_undo_btn), redo = activity.findViewById(R.id.doodle_redo_btn);
        assertEquals(View.VISIBLE, undo.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.undo_button).getVisibility());
        assertFalse(undo.isEnabled());

        activity.findViewById(R.id.doodle_paint_size).performClick();
        assertTrue(((ViewGroup) activity.findViewById(R.id.second_bar)).getChildAt(0) instanceof ScaleSeekBar);
        activity.findViewById(R.id.doodle_paint_color).performClick();
        assertTrue(((ViewGroup) activity.findViewById(R.id.second_bar)).getChildAt(0) instanceof ColorScrollBar);
        assertTrue(activity.findViewById(R.id.doodle_paint_color).findViewById(R.id.effect_button).isSelected());

        View canvas = ((ViewGroup) activity.findViewById(R.id.touch_parent)).getChildAt(0);
        drag(canvas, 100, 100, 150, 120, 200, 160);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        redo.performClick();
        activity.findViewById(R.id.doodle_eraser).performClick();
        drag(canvas, 100, 100, 140, 100);

        click(activity, R.id.remember_state);
        assertTrue(canUndo());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.undo_button).getVisibility());
    }

    @Test
    public void theFilterScreensResultBecomesAnEditStep() throws Exception {
        // The filter screen is started with request code 1 and built separately from that intent.
        // It lists 26 filters, and item 23 counts as applied once both the preview and the
        // filtered field are set.
        click(activity, R.id.filter_button);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoEditorFilterActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.requestCode);

        PhotoEditorFilterActivity filters = Robolectric.buildActivity(PhotoEditorFilterActivity.class, started.intent).setup().get();
        ViewGroup list = filters.findViewById(R.id.filter_list);
        assertEquals(26, list.getChildCount());
        list.getChildAt(23).performClick();
        await(() -> ((android.widget.ImageView) filters.findViewById(R.id.filter_preview)).getDrawable() != null
                && org.robolectric.util.ReflectionHelpers.getField(filters, "filtered") != null);
        filters.findViewById(R.id.remember_state).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(filters).getResultCode());

        // Handing the OK result back adds an undoable step and brings the tools menu back.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(filters).getResultIntent());
        assertTrue(canUndo());
        idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.effects_menu).getVisibility());
        assertTrue(canUndo());
    }

    @Test
    public void theMosaicScreenHandsItsResultBackAndCancelChangesNothing() {
        // Mosaic answers with result code 2 and a file path under BITMAP_EXTRA_KEY. A cancel, or a
        // code 2 that points at a missing file, leaves nothing to undo; only a real mosaic result
        // becomes a step.
        click(activity, R.id.mosaic_button);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MosaicActivity.class.getName(), started.intent.getComponent().getClassName());

        MosaicActivity cancelled = Robolectric.buildActivity(MosaicActivity.class, started.intent).setup().get();
        cancelled.findViewById(R.id.forget_state).performClick();
        assertTrue(cancelled.isFinishing());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        idle(100);
        assertFalse(canUndo());
        shadowOf(activity).receiveResult(started.intent, 2, new Intent().putExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY, activity.getFilesDir() + "/gone"));
        idle(100);
        assertFalse(canUndo());

        click(activity, R.id.mosaic_button);
        started = shadowOf(activity).getNextStartedActivityForResult();
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, started.intent).setup().get();
        mosaic.findViewById(R.id.remember_state).performClick();
        assertEquals(2, shadowOf(mosaic).getResultCode());
        Intent result = shadowOf(mosaic).getResultIntent();
        assertNotNull(result.getStringExtra(PhotoEditorActivity.BITMAP_EXTRA_KEY));
        shadowOf(activity).receiveResult(started.intent, 2, result);
        idle(100);
        assertTrue(canUndo());
    }
}
