/*
 * Drives the collage editor end to end under Robolectric, with four photos placed in a host media
 * store. It covers opening on the remembered mode and template, swapping template cells by drag,
 * the per-cell popup with flip, rotate, filter and replace, filter taps being ignored without
 * OpenGL ES 2, and free-mode backgrounds that are bundled, picked or downloaded. It also checks
 * that placements survive a mode switch and that the collage saves as a PNG. Every test builds the
 * activity through open(n), so the extras and the OpenGL version set in setUp apply unless a test
 * changes them first.
 */
package com.prisario.photoeditor.puzzle.editor;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.puzzle.editor.free.FreeLayouts;
import com.prisario.photoeditor.puzzle.editor.template.TableLayout;
import com.prisario.photoeditor.puzzle.editor.template.TemplateEditor;
import com.prisario.photoeditor.puzzle.select.PuzzleSelectActivity;
import com.prisario.photoeditor.puzzle.select.SelectImage;
import com.prisario.photoeditor.puzzle.share.PuzzleShareActivity;
import com.prisario.photoeditor.view.photoview.PhotoView;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import host.DownloadServer;
import host.MediaProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.addPhoto;
import static testing.Host.await;
import static testing.Host.idle;

@RunWith(RobolectricTestRunner.class)
public class PuzzleActivityTest {
    private final List<String> photos = new ArrayList<>();
    private PuzzleActivity activity;
    private String saveDir;

    @Before
    public void setUp() throws Exception {
        // The host media provider is installed before any photo is added.
        MediaProvider.install();
        for (int i = 0; i < 4; i++) {
            // Four photos let open(n) use up to three while photos.get(3) stays spare for the
            // replace and picker results.
            photos.add(addPhoto("DCIM/Camera", "p" + i + ".jpg", i));
        }
        // The save folder is passed as a path ending in a separator.
        saveDir = new File(Environment.getExternalStorageDirectory(), "DCIM/Collage").getPath() + "/";
        // 0x20000 encodes OpenGL ES 2.0, with the major version in the high 16 bits.
        setGlEsVersion(0x20000);
    }

    /** The OpenGL ES version that the device reports. */
    private static void setGlEsVersion(int version) {
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = version;
        // Tests call this before open(n), so the value is in place when the activity is built.
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Activity.ACTIVITY_SERVICE))
                .setDeviceConfigurationInfo(gl);
    }

    /** Taps a filter in the cell popup's strip, laid out as a device shows it. */
    private static void tapFilter(View menu, int position) {
        RecyclerView filters = menu.findViewById(R.id.puzzle_popup_menu_recycler);
        // Without measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition returns null; a width of 2000 pixels keeps the tapped
        // position inside the laid-out area.
        filters.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        filters.layout(0, 0, 2000, 200);
        filters.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The picker's confirm: the editor on the first n photos. */
    private PuzzleActivity open(int n) {
        ArrayList<SelectImage> images = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // The first n photos are passed in order as SelectImage items under the images extra.
            images.add(new SelectImage(photos.get(i)));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PuzzleActivity.class)
                .putParcelableArrayListExtra("images", images).putExtra("save_dir", saveDir);
        // setup() runs the activity through create, start and resume; each call replaces the
        // activity field, so the helpers always read the most recently opened screen.
        activity = Robolectric.buildActivity(PuzzleActivity.class, intent).setup().get();
        idle(500);
        return activity;
    }

    private TableLayout table() {
        // Casts the private editor field to TemplateEditor, so this works only while template mode
        // is active.
        return ((TemplateEditor) ReflectionHelpers.getField(activity, "editor")).getTableLayout();
    }

    private RecyclerView strip(int id) {
        return activity.findViewById(id);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Coordinates are in the view's own frame, and down time equals event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void tap(View view, float x, float y) {
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
        // Idles after the tap, as open does, before the caller checks anything.
        idle(500);
    }

    private static PopupWindow popup() {
        // Returns the most recently shown PopupWindow, as tracked by the Robolectric application
        // shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensOnTheLastModeAndTemplateForThisCount() {
        open(3);
        // Three photos give three cells and the seven templates for that count.
        assertEquals(3, table().getChildCount());
        assertEquals(7, strip(R.id.puzzle_template_recycler).getAdapter().getItemCount());
        strip(R.id.puzzle_template_recycler).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Choosing a template stores its index under the photo count.
        assertEquals(2, new PuzzlePreferences(activity).getTemplateIndex(3));
        // Free mode is remembered too, so the next open with three photos starts there, with a
        // StickerView inside the free container.
        activity.findViewById(R.id.puzzle_editor_free).performClick();

        open(3);
        assertNotNull(activity.findViewById(R.id.puzzle_free_container));
        assertTrue(((ViewGroup) activity.findViewById(R.id.puzzle_free_container)).getChildAt(0) instanceof StickerView);
        activity.findViewById(R.id.puzzle_editor_template).performClick();
        // Back in template mode, the adapter's private selectedIndex shows the stored template 2
        // again.
        assertEquals(2, (int) (Integer) ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "editor"), "adapter"), "selectedIndex"));
    }

    @Test
    public void templateCellsSwapByDragAndTheBorderCycles() {
        open(2);
        TableLayout table = table();
        View first = table.getChildAt(0), second = table.getChildAt(1);
        List<PuzzleEditor> editors = ReflectionHelpers.getField(activity, "images");
        // Each PuzzleEditor in the private images list owns one cell view; the first editor owns
        // the first cell.
        assertEquals(first, editors.get(0).getImageView());
        float y = first.getTop() + first.getHeight() / 2f;
        // A down in the first cell, then a move and release in the second, swaps the editors'
        // cells, and both views keep their click listeners.
        touch(table, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y);
        touch(table, MotionEvent.ACTION_MOVE, second.getLeft() + 5, y);
        touch(table, MotionEvent.ACTION_UP, second.getLeft() + 5, y);
        assertEquals(second, editors.get(0).getImageView());
        assertEquals(first, editors.get(1).getImageView());
        assertTrue(first.hasOnClickListeners() && second.hasOnClickListeners());

        // A drag released outside every cell ends it: the next drag shows its image again.
        touch(table, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y);
        touch(table, MotionEvent.ACTION_MOVE, second.getLeft() + 5, y);
        touch(table, MotionEvent.ACTION_UP, table.getWidth() + 5, y);
        touch(table, MotionEvent.ACTION_DOWN, first.getLeft() + 5, y);
        touch(table, MotionEvent.ACTION_MOVE, second.getLeft() + 5, y);
        // Expects two children in the table's parent while the second drag is still held.
        assertEquals(2, ((ViewGroup) table.getParent()).getChildCount());
        // Releasing outside again ends this drag too, before the border check.
        touch(table, MotionEvent.ACTION_UP, table.getWidth() + 5, y);

        activity.findViewById(R.id.puzzle_template_stroke_view).performClick();
        // One click on the border button stores a stroke of 9.
        assertEquals(9, new PuzzlePreferences(activity).getStroke());
    }

    @Test
    public void aCellsPopupReplacesFlipsRotatesAndFilters() {
        open(2);
        View cell = table().getChildAt(0);
        // A tap five pixels inside the cell's corner opens the popup and selects that cell.
        tap(table(), cell.getLeft() + 5, cell.getTop() + 5);
        PopupWindow popup = popup();
        assertTrue(popup.isShowing());
        assertTrue(cell.isSelected());
        List<PuzzleEditor> editors = ReflectionHelpers.getField(activity, "images");
        PuzzleEditor editor = editors.get(0);

        View menu = popup.getContentView();
        menu.findViewById(R.id.puzzle_flip_horizontal).performClick();
        menu.findViewById(R.id.puzzle_rotate).performClick();
        // Flip and rotate live in the editor's private imageOptions: one tap each leaves the image
        // mirrored horizontally and turned 90 degrees.
        Object options = ReflectionHelpers.getField(editor, "imageOptions");
        assertEquals(true, ReflectionHelpers.callInstanceMethod(options, "isFlipHorizontal"));
        assertEquals(90, (int) (Integer) ReflectionHelpers.callInstanceMethod(options, "getRotation"));
        tapFilter(menu, 5);
        // The editor's getTemplateIndex reports the chosen filter position, 5.
        assertEquals(5, editor.getTemplateIndex());

        menu.findViewById(R.id.puzzle_replace).performClick();
        // Replace starts PuzzleSelectActivity for a result, with the pick-image action.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PuzzleSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals("action_pick_image", picker.intent.getAction());
        // Returning a file URI for the spare photo puts its path in this editor and resets the
        // filter position to 0.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photos.get(3)))));
        assertEquals(photos.get(3), editor.getImagePath());
        assertEquals(0, editor.getTemplateIndex());

        // Hide closes the popup and deselects the cell.
        menu.findViewById(R.id.puzzle_hide).performClick();
        assertFalse(popup.isShowing());
        assertFalse(cell.isSelected());
    }

    @Test
    public void withoutOpenGlEs2AFilterTapIsIgnored() {
        // 0x10001 is OpenGL ES 1.1, set before open so the activity is built with it.
        setGlEsVersion(0x10001);
        open(2);
        View cell = table().getChildAt(0);
        tap(table(), cell.getLeft() + 5, cell.getTop() + 5);
        tapFilter(popup().getContentView(), 5);
        // The filter position stays 0 after the tap.
        assertEquals(0, ((List<PuzzleEditor>) ReflectionHelpers.getField(activity, "images")).get(0).getTemplateIndex());
    }

    @Test
    public void freeLayoutChoosesBundledAndDownloadedBackgrounds() throws Exception {
        open(2);
        activity.findViewById(R.id.puzzle_editor_free).performClick();
        idle(200);
        PuzzlePreferences preferences = new PuzzlePreferences(activity);
        // Free mode starts on the first bundled background, and its icon path is stored as the
        // skin.
        assertEquals(FreeLayouts.getIconPath(0), preferences.getFreeSkin());
        RecyclerView tiles = strip(R.id.puzzle_free_recycler);
        // Adapter position 2 holds bundled background 1, one place after its index.
        tiles.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(FreeLayouts.getIconPath(1), preferences.getFreeSkin());

        // Position 0 opens the image picker with request code 2, and the picked file's path
        // becomes the skin.
        tiles.findViewHolderForAdapterPosition(0).itemView.performClick();
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(photos.get(1)))));
        assertEquals(photos.get(1), preferences.getFreeSkin());

        // A local server serves the downloadable tiles; it is stopped in finally, so a failing
        // assertion does not leave it running.
        DownloadServer server = DownloadServer.start();
        try {
            View tile = tiles.findViewHolderForAdapterPosition(3).itemView;
            // Tapping tile 3's progress view starts its download; the test waits until
            // DownloadManager reports the file as present and the success toast shows.
            tile.findViewById(R.id.download_progress).performClick();
            String url = "http://downloads.example/toolcollagebg/free_2.jpg";
            await(() -> DownloadManager.getState(url) == DownloadManager.STATE_PRESENT);
            idle(100);
            assertEquals(activity.getString(R.string.download_succeed), ShadowToast.getTextOfLatestToast());
            // Once the file is downloaded, tapping the tile stores its save path as the skin.
            tile.performClick();
            assertEquals(DownloadManager.getSavePath(url), preferences.getFreeSkin());
        } finally {
            server.stop();
        }
        // Tile 4 is tried after the server has stopped, so its download ends in the failure toast.
        View missing = tiles.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.download_progress);
        missing.performClick();
        await(() -> activity.getString(R.string.download_failed).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void eachModeGetsItsPlacementsBackAfterASwitch() {
        open(2);
        PhotoView cell = (PhotoView) table().getChildAt(0);
        // A 2x zoom set on the first cell's attacher must come back unchanged after a switch to
        // free mode and back.
        Matrix zoomed = new Matrix();
        zoomed.setScale(2, 2);
        cell.getAttacher().setDisplayMatrix(zoomed);
        activity.findViewById(R.id.puzzle_editor_free).performClick();
        idle(200);
        activity.findViewById(R.id.puzzle_editor_template).performClick();
        List<PuzzleEditor> editors = ReflectionHelpers.getField(activity, "images");
        assertEquals(zoomed, ((PhotoView) editors.get(0).getImageView()).getAttacher().getDisplayMatrix());
    }

    /** Makes photo i one solid colour. */
    private void paint(int i, int color) throws Exception {
        // Writes a 96x64 solid-colour JPEG at quality 100 over photo i, so each cell's centre has
        // a known colour.
        Bitmap bitmap = Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photos.get(i))) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    @Test
    public void saveWritesThePngAndOpensTheShareScreen() throws Exception {
        paint(0, Color.RED);
        paint(1, Color.BLUE);
        open(2);
        // Waits until both cells hold a drawable before saving.
        await(() -> ((PhotoView) table().getChildAt(0)).getDrawable() != null && ((PhotoView) table().getChildAt(1)).getDrawable() != null);
        activity.findViewById(R.id.puzzle_save).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleShareActivity.class.getName(), share.getComponent().getClassName());
        // The share screen receives the saved file in the path extra; the file must lie in saveDir
        // and be named IMG_, eight digits, an underscore, six digits and .png.
        File saved = new File(share.getStringExtra("path"));
        assertEquals(new File(saveDir).getPath(), saved.getParent());
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.png"));
        assertEquals(activity.getString(R.string.puzzle_save_success), ShadowToast.getTextOfLatestToast());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        List<PuzzleEditor> editors = ReflectionHelpers.getField(activity, "images");
        for (int i = 0; i < 2; i++) {
            View cell = editors.get(i).getImageView();
            // Samples each cell's centre by its layout position; JPEG coding may drift up to 8
            // levels from pure red and pure blue.
            int pixel = png.getPixel(cell.getLeft() + cell.getWidth() / 2, cell.getTop() + cell.getHeight() / 2);
            assertEquals(i == 0 ? 255 : 0, Color.red(pixel), 8);
            assertEquals(i == 0 ? 0 : 255, Color.blue(pixel), 8);
        }

        // After switching to template 1, a second save shows the failure toast and opens no share
        // screen.
        strip(R.id.puzzle_template_recycler).findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.puzzle_save).performClick();
        assertEquals(activity.getString(R.string.photoeditor_saving_failure), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void aSaveIntoAFolderThatCannotBeWrittenEnds() throws Exception {
        // A folder under photo 3, which is a regular file, cannot be created, so this save cannot
        // write its file.
        saveDir = photos.get(3) + "/collage/";
        open(2);
        View save = activity.findViewById(R.id.puzzle_save);
        save.performClick();
        // The save button stays disabled while saving and is enabled again once the failed save
        // ends, with no share screen started.
        assertFalse(save.isEnabled());
        await(save::isEnabled);
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @After
    public void tearDown() {
        // System properties are process-wide, so download.server is cleared to keep it from
        // reaching later tests.
        System.clearProperty("download.server");
    }
}
