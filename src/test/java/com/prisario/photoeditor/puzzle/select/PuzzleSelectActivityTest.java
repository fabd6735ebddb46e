/*
 * Robolectric tests of the photo picker that feeds the collage editor. Each test starts from a
 * fake media provider holding three photos and one video, then drives the activity through its
 * grid, album drawer, selection strip, preview pager and result intents. The open helper waits
 * until both the grid and drawer adapters have loaded before any view is touched. Adapter lists
 * are read by reflection on selectBody.adapter.paths and menuPanel.adapter.albums, so renaming
 * those fields breaks the helpers. The last test checks SelectImageList directly.
 */
package com.prisario.photoeditor.puzzle.select;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.model.EditorLauncher;
import com.prisario.photoeditor.puzzle.editor.PuzzleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.MediaProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Host.addPhoto;
import static testing.Host.await;
import static testing.Host.idle;

@RunWith(RobolectricTestRunner.class)
public class PuzzleSelectActivityTest {
    /**
     * The grid test expects these three in descending order of the third argument given to
     * addPhoto.
     */
    private String newest;
    private String older;
    private String screen;
    /**
     * Registered through MediaProvider.add rather than addPhoto; the grid holds only three items,
     * so the video never shows there.
     */
    private String video;
    private PuzzleSelectActivity activity;

    @Before
    public void setUp() throws Exception {
        MediaProvider.install();
        newest = addPhoto("DCIM/Camera", "a.jpg", 3000);
        older = addPhoto("DCIM/Camera", "b.jpg", 2000);
        screen = addPhoto("Pictures/Screens", "c.jpg", 1000);
        video = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera/v.mp4").getPath();
        MediaProvider.add(RuntimeEnvironment.getApplication(), video, new ContentValues());
    }

    /**
     * Starts the picker as a caller would: EditorLauncher starts it from a throwaway activity, and
     * the recorded intent is replayed into a new PuzzleSelectActivity. A null list starts with
     * nothing selected. The save directory comes back later as the editor's save_dir extra.
     */
    private PuzzleSelectActivity open(ArrayList<String> paths) throws Exception {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        EditorLauncher.startPuzzleSelect(gallery, paths, "/sdcard/DCIM/Collage/", 0);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        activity = Robolectric.buildActivity(PuzzleSelectActivity.class, intent).setup().get();
        // The helpers return null until loading fills both adapters. The extra 100 ms lets the
        // RecyclerViews lay out so that view holders exist.
        await(() -> gridPaths() != null && albums() != null);
        idle(100);
        return activity;
    }

    private List<String> gridPaths() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(selectBody(), "adapter"), "paths");
    }

    private List<Album> albums() {
        return ReflectionHelpers.getField(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "menuPanel"), "adapter"), "albums");
    }

    private Object selectBody() {
        return ReflectionHelpers.getField(activity, "selectBody");
    }

    private RecyclerView recycler(int id) {
        return activity.findViewById(id);
    }

    /**
     * Throws if the position has not been laid out, which is why open idles after loading.
     */
    private View cell(int position) {
        return recycler(R.id.puzzle_body_recycler).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the drawer's animation as drawing would on a device: a frame each 16 ms. */
    private void drawFrames(DrawerLayout drawer) {
        // Forty frames give about 640 ms of simulated time, so the drawer settles before
        // isDrawerOpen is checked.
        for (int i = 0; i < 40; i++) {
            idle(16);
            drawer.computeScroll();
        }
    }

    private String countText() {
        return ((TextView) activity.findViewById(R.id.puzzle_select_count)).getText().toString();
    }

    @Test
    public void opensWithTheGivenPhotosLeavingVideosOut() throws Exception {
        // The video is dropped with the filtered toast, leaving only the older photo selected and
        // a count of one.
        open(new ArrayList<>(Arrays.asList(older, video)));
        assertEquals(activity.getString(R.string.has_been_filtered), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(older), selected());
        assertEquals(activity.getString(R.string.puzzle_select_tip, 1), countText());
    }

    private List<String> selected() {
        List<String> paths = new ArrayList<>();
        for (SelectImage image : activity.getSelectionManager().getSelectedImages().getImages()) {
            paths.add(image.path);
        }
        return paths;
    }

    @Test
    public void theGridShowsTheImagesNewestFirstAndTheDrawerTheirAlbums() throws Exception {
        open(null);
        assertEquals(Arrays.asList(newest, older, screen), gridPaths());
        assertEquals(activity.getString(R.string.puzzle_all_image), ((TextView) activity.findViewById(R.id.puzzle_title)).getText().toString());
        List<Album> albums = albums();
        // Album 0 is the all-images entry covering three photos. The Camera album's cover path is
        // its newest photo.
        assertEquals(3, albums.size());
        assertEquals(3, albums.get(0).getCount());
        assertEquals("Camera", albums.get(1).getName());
        assertEquals(2, albums.get(1).getCount());
        assertEquals(newest, albums.get(1).getPath());
        assertEquals("Screens", albums.get(2).getName());

        // The drawer is opened and animated so its rows are laid out. Tapping row 2 narrows the
        // grid to the screenshot and retitles the screen.
        activity.findViewById(R.id.puzzle_menu).performClick();
        drawFrames(activity.findViewById(R.id.puzzle_drawer_layout));
        recycler(R.id.puzzle_menu_recycler).findViewHolderForAdapterPosition(2).itemView.performClick();
        await(() -> gridPaths().size() == 1);
        assertEquals(screen, gridPaths().get(0));
        assertEquals("Screens", ((TextView) activity.findViewById(R.id.puzzle_title)).getText().toString());
    }

    @Test
    public void tapsFillTheStripUpToNineAndRemoveAndClearEmptyIt() throws Exception {
        open(null);
        // i % 3 cycles 0, 1, 2 three times, so each photo is selected three times; the strip
        // accepts repeats and counts all nine.
        for (int i = 0; i < 9; i++) {
            cell(i % 3).performClick();
        }
        assertEquals(activity.getString(R.string.puzzle_select_tip, 9), countText());
        // A tenth tap is refused with the overstep toast, and the selection stays at nine.
        cell(0).performClick();
        assertEquals(activity.getString(R.string.puzzle_select_overstep_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(9, selected().size());

        idle(100);
        recycler(R.id.puzzle_select_recycler).findViewHolderForAdapterPosition(8).itemView
                .findViewById(R.id.item_puzzle_bottom_remove).performClick();
        assertEquals(activity.getString(R.string.puzzle_select_tip, 8), countText());
        activity.findViewById(R.id.puzzle_select_clear).performClick();
        assertEquals(activity.getString(R.string.puzzle_select_tip, 0), countText());
        // With nothing selected, the confirm view is no longer clickable.
        assertFalse(activity.findViewById(R.id.puzzle_select_view).isClickable());
    }

    @Test
    public void thePreviewPagerSelectsAndBackClosesPagerThenDrawerThenScreen() throws Exception {
        open(null);
        // The pager is found from the root view rather than the content layout. Its select button
        // adds the previewed photo at grid position 1, the older one.
        cell(1).findViewById(R.id.item_puzzle_body_preview).performClick();
        idle(500);
        View pager = activity.findViewById(android.R.id.content).getRootView().findViewById(R.id.item_puzzle_pager_select);
        pager.performClick();
        assertEquals(Arrays.asList(older), selected());

        // Back closes the pager first, then the drawer, and only the third press finishes the
        // activity.
        activity.onBackPressed();
        idle(500);
        assertFalse(activity.isFinishing());
        activity.openMenu();
        DrawerLayout drawer = activity.findViewById(R.id.puzzle_drawer_layout);
        drawFrames(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        activity.onBackPressed();
        drawFrames(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void confirmOpensTheCollageEditorWithTheChosenPhotos() throws Exception {
        // Each SelectImage carries its index in the selection, so the screenshot passed second has
        // position 1. The picker stays open after handing off.
        open(new ArrayList<>(Arrays.asList(newest, screen)));
        activity.findViewById(R.id.puzzle_select_view).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(PuzzleActivity.class.getName(), editor.getComponent().getClassName());
        ArrayList<SelectImage> images = editor.getParcelableArrayListExtra("images");
        assertEquals(screen, images.get(1).path);
        assertEquals(1, images.get(1).position);
        assertEquals("/sdcard/DCIM/Collage/", editor.getStringExtra("save_dir"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickModeAnswersTheTappedPhoto() throws Exception {
        // The action_pick_image intent hides the selection strip. A single tap answers RESULT_OK
        // with that photo's file Uri and finishes.
        activity = Robolectric.buildActivity(PuzzleSelectActivity.class, new Intent("action_pick_image")).setup().get();
        await(() -> gridPaths() != null);
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.puzzle_select_container).getVisibility());
        cell(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(new File(screen)), shadowOf(activity).getResultIntent().getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aChangeInTheMediaReloadsTheGridAndTheAlbums() throws Exception {
        open(null);
        // The added photo has the largest third argument, so it heads the grid after the reload.
        // The grid still shows three a second after the change, so the reload is deferred.
        String added = addPhoto("Pictures/Screens", "d.jpg", 4000);
        idle(1000);
        assertEquals(3, gridPaths().size());
        idle(1000);
        await(() -> gridPaths().size() == 4);
        assertEquals(added, gridPaths().get(0));
        await(() -> albums().get(0).getCount() == 4);
    }

    @Test
    public void theSelectionListKeepsItsRules() {
        // The list keeps duplicates (a, b, a gives three). updateImagePath renames in place, and
        // removeImage matches a new SelectImage by path. An out-of-range removeAt does nothing,
        // leaving two. Six more make eight, which is not full; the ninth fills it.
        SelectImageList list = new SelectImageList();
        list.addPaths(Arrays.asList("a", "b", "a"));
        SelectImage first = list.getImages().get(0);
        list.updateImagePath(first, "z");
        assertEquals("z", list.getPath(0));
        assertTrue(list.containsPath("z"));
        list.removeImage(new SelectImage("b"));
        assertEquals(2, list.size());
        list.removeAt(5);
        assertEquals(2, list.size());
        list.addPaths(Arrays.asList("1", "2", "3", "4", "5", "6"));
        assertFalse(list.isFull());
        list.addPath("7");
        assertTrue(list.isFull());
        list.clear();
        // Passes only if clear left the list empty.
        assertNull(list.size() == 0 ? null : list);
    }
}
