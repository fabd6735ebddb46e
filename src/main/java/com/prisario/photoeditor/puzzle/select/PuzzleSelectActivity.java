/*
 * Lets the user pick images for a puzzle, or a single image when started with the
 * action_pick_image action. It connects a right-side album drawer, whose SelectMenuPanel lists
 * buckets, to a SelectBodyPanel grid that shows the chosen album and feeds a selection panel, plus
 * a full-screen preview pager. A media-store observer schedules a reload of both lists after image
 * changes. Results go back to the caller as a file URI in the result intent.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.R;
import com.prisario.photoeditor.puzzle.PuzzleHelper;
import com.lb.library.MainHandler;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PuzzleSelectActivity extends AppCompatActivity implements DrawerLayout.DrawerListener {

    static {
        // Lets vector drawables be inflated from resources on older platform versions; it runs
        // once when the class loads, before any layout of this activity.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private DrawerLayout drawerLayout;
    private SelectMenuPanel menuPanel;
    private SelectBodyPanel selectBody;
    private PuzzleLoadingView loadingView;
    private PuzzleSelectPager previewPager;
    /**
     * Last drawer state reported by the listener; album rows ignore clicks unless it is idle.
     */
    private int drawerState;

    private ContentObserver mediaObserver = new ContentObserver(null) {
        @Override
        public void onChange(boolean selfChange) {
            // Debounces bursts of changes: each change cancels the pending reload and schedules a
            // new one 2000 ms later, so ten quick inserts give a single reload.
            MainHandler.get().removeCallbacks(reloadTask);
            MainHandler.get().postDelayed(reloadTask, 2000);
        }
    };

    private Runnable reloadTask = new Runnable() {
        @Override
        public void run() {
            selectBody.reloadImages();
            menuPanel.loadAlbums();
        }
    };

    public void selectAlbum(Album album) {
        closeMenu();
        selectBody.showAlbum(album);
    }

    public void finishWithImage(String path) {
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(new File(path)));
        setResult(RESULT_OK, intent);
        finish();
    }

    public void showPreview(List<String> paths, int position) {
        previewPager.show((ViewGroup) findViewById(android.R.id.content), paths, position);
    }

    public void finishWithFolder(String path) {
        Intent intent = new Intent();
        File file = new File(path);
        intent.setData(Uri.fromFile(file));
        // The extra is the hash of the lowercased parent folder path, so paths that differ only in
        // letter case give the same value.
        intent.putExtra("bucket_id", file.getParent().toLowerCase().hashCode());
        setResult(RESULT_OK, intent);
        previewPager.hide();
        finish();
    }

    public void openMenu() {
        drawerLayout.openDrawer(Gravity.RIGHT);
    }

    public void closeMenu() {
        drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public PuzzleLoadingView getLoadingView() {
        // Created on first use, then shared by every image load so that show and hide act on the
        // same view.
        if (loadingView == null) {
            loadingView = new PuzzleLoadingView(this);
        }
        return loadingView;
    }

    public PuzzleSelectPanel getSelectionManager() {
        return selectBody.getSelectionManager();
    }

    public int getDrawerState() {
        return drawerState;
    }

    @Override
    public void onBackPressed() {
        // Back first closes the preview, then the drawer, and only then leaves the activity; a
        // true result from hide() ends handling here.
        if (previewPager.hide()) {
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
            drawerLayout.closeDrawer(Gravity.RIGHT, true);
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_select);
        boolean pickMode = "action_pick_image".equals(getIntent().getAction());
        drawerLayout = (DrawerLayout) findViewById(R.id.puzzle_drawer_layout);
        // Locked closed, so swipes cannot open the drawer; it opens only through openMenu.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerState = DrawerLayout.STATE_IDLE;
        drawerLayout.addDrawerListener(this);

        menuPanel = new SelectMenuPanel(this, findViewById(R.id.puzzle_layout_menu));
        menuPanel.loadAlbums();
        selectBody = new SelectBodyPanel(this, findViewById(R.id.puzzle_layout_body), pickMode);
        // Only the multi-image mode takes a starting selection from the images extra; pick mode
        // ignores it.
        if (!pickMode) {
            List<String> selectedPaths = getIntent().getStringArrayListExtra("images");
            if (selectedPaths != null && !selectedPaths.isEmpty()) {
                // videos are dropped from the incoming selection
                List<String> unsupportedList = new ArrayList<>();
                boolean filtered = false;
                for (String p : selectedPaths) {
                    // Looks the path up by its _data column in the external files table; a path
                    // with no row is kept unchanged.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Files.getContentUri("external"),
                            new String[]{"media_type"},
                            "_data=?",
                            new String[]{p},
                            null);
                    if (cursor != null && cursor.moveToNext()) {
                        int mediaType = cursor.getInt(0);
                        cursor.close();
                        if (mediaType == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO) {
                            unsupportedList.add(p);
                            filtered = true;
                        }
                    } else if (cursor != null) {
                        cursor.close();
                    }
                }
                // Set-aside paths are removed after the loop rather than inside it, since removing
                // from the list being iterated would throw; a toast tells the user.
                if (filtered) {
                    selectedPaths.removeAll(unsupportedList);
                    ToastUtil.show(this, R.string.has_been_filtered);
                }
                getSelectionManager().addImages(selectedPaths);
            }
        }
        // The grid opens on the all-images album, which needs selectBody to exist first.
        selectBody.showAlbum(Album.createAllAlbum(this));
        previewPager = new PuzzleSelectPager(this);
        PuzzleHelper.attach(this);
        // Only direct changes to the external images URI trigger the debounced reload, because
        // descendants are not observed.
        getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, mediaObserver);
    }

    @Override
    protected void onDestroy() {
        // Cancels a reload still pending so it cannot run after the panels are torn down, then
        // stops observing.
        MainHandler.get().removeCallbacks(reloadTask);
        getContentResolver().unregisterContentObserver(mediaObserver);
        PuzzleHelper.detach(this);
        Glide.get(this).clearMemory();
        super.onDestroy();
    }

    @Override
    public void onDrawerStateChanged(int newState) {
        // Records idle, dragging and settling states for the album row click check.
        drawerState = newState;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }
}
