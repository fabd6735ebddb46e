/*
 * Keeps the album list, the open album, the view type and the selection, and turns touches into
 * changes of them. Album loads and thumbnail decodes run on one single-thread executor and come
 * back through runOnUiThread, ending in a render request. A GestureDetector routes taps, long
 * presses, scrolls and flings to tap, longPress and showFull, and each state change is passed to
 * the PreviewMenuLayer, which adds its layers over this one. Delete, rotate and copy or move all
 * act on getSelectedGroups expanded by PhotoSelector.collectItems.
 */
package photo.view.hd.gallery.preview.menu;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.MotionEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.activity.MainActivity;
import photo.view.hd.gallery.media.util.PhotoSelector;
import photo.view.hd.gallery.media.util.ToolbarInfo;
import photo.view.hd.gallery.model.MediaSet;
import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;
import photo.view.hd.gallery.module.data.LocalDataSource;
import photo.view.hd.gallery.tool.StorageUtil;
import photo.view.hd.gallery.view.RenderView;

/**
 * The gallery's photos on the GL view: the albums (view type 0), an album's photos as a grid (1)
 * or in large tiles (3), and one photo full screen (2). A tap opens, a long press starts
 * selecting, and in selection mode (the menu layer's EDIT) taps choose. It also carries out the
 * file operations on the selection.
 */
public class PhotoBrowser extends Layer {
    /**
     * The view type picks columns(): 3 for albums, 4 for the grid and 2 for large tiles; the full
     * view has no tiles.
     */
    public static final int TYPE_ALBUMS = 0;
    public static final int TYPE_GRID = 1;
    public static final int TYPE_FULL = 2;
    public static final int TYPE_STACK = 3;
    /**
     * How long update keeps each slide before moving on.
     */
    private static final float SLIDE_SECONDS = 3f;

    /** Moves or copies media to a folder, files and media rows alike. */
    public class FileOperator {
        /**
         * False until execute runs; after that it is true only when something was done and nothing
         * failed.
         */
        private boolean success;

        /** 3 copies, 4 moves; done when this returns. */
        public void execute(int operation, ArrayList<PhotoGroup> groups, String destDir) {
            boolean done = false, failed = false;
            for (PhotoInfo info : PhotoSelector.collectItems(groups)) {
                // The file step runs first, and the media rows are updated only when it succeeds.
                // With three photos where one fails, success is false; an empty selection also
                // ends false.
                if (StorageUtil.moveImage(info, destDir, operation == 4)) {
                    StorageUtil.copyMediaToFolder(activity.getContentResolver(), info, destDir, operation == 4);
                    done = true;
                } else {
                    failed = true;
                }
            }
            success = done && !failed;
        }

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }
    }

    /** What the menus ask of the gallery. */
    public class Callback {
        public void showMessage(int stringId) {
            menu.showToast(stringId);
        }

        public void openEditor() {
            menu.openEditor();
        }

        public void showLayoutOptions() {
            menu.enterEditMode();
        }
    }

    /** Which item is chosen (-1 for none) and which is in the middle of the screen. */
    public class Cursor {
        public int getSelectedIndex() {
            // Only the full view has a chosen item, the one shown.
            return viewType == TYPE_FULL ? fullIndex : -1;
        }

        public int getCenterIndex() {
            return centerIndex;
        }
    }

    private final MainActivity activity;
    private final PreviewMenuLayer menu;
    private final LocalDataSource dataSource;
    private final FileOperator fileOperator = new FileOperator();
    private final Callback callback = new Callback();
    private final Cursor cursor = new Cursor();
    private final GestureDetector gestures;
    /**
     * A single thread, so album loads and thumbnail decodes run one at a time in the order they
     * were queued.
     */
    private final ExecutorService loader = Executors.newSingleThreadExecutor();
    /**
     * Keyed by path, size and orientation; a null value marks a decode that is queued or that gave
     * no bitmap. The loader thread writes it while drawing reads it, hence the locks.
     */
    private final Map<String, RenderView.Texture> thumbnails = new HashMap<>();
    /**
     * Insertion-ordered, so the groups list items in the order they were chosen.
     */
    private final Set<MediaSet> selectedAlbums = new LinkedHashSet<>();
    private final Set<PhotoInfo> selectedPhotos = new LinkedHashSet<>();
    private List<MediaSet> albums = new ArrayList<>();
    /**
     * Null after going back to the album view.
     */
    private MediaSet album;
    private int viewType = TYPE_ALBUMS;
    private int fullIndex;
    private int centerIndex;
    /**
     * Pixels scrolled down, kept between 0 and maxScroll by onScroll.
     */
    private float scroll;
    private boolean playing;
    private float playTime;
    /**
     * Set by generate; requestRender does nothing before that.
     */
    private RenderView view;

    public PhotoBrowser(MainActivity activity) {
        this.activity = activity;
        this.dataSource = new LocalDataSource(activity);
        menu = new PreviewMenuLayer(activity);
        menu.setActivity(activity);
        menu.setBrowser(this);
        menu.getIndicator().setAction(new Runnable() {
            @Override
            public void run() {
                menu.updateTitle();
            }
        });
        gestures = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                tap(e.getX(), e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                longPress(e.getX(), e.getY());
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (viewType != TYPE_FULL) {
                    // dy is positive as the finger moves up, which scrolls further down the tiles.
                    scroll = Math.max(0, Math.min(maxScroll(), scroll + dy));
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (viewType == TYPE_FULL && Math.abs(vx) > Math.abs(vy)) {
                    // A leftward fling (negative vx) shows the next photo and a rightward one the
                    // previous; showFull clamps at the ends.
                    showFull(fullIndex + (vx < 0 ? 1 : -1));
                }
                return true;
            }
        });
        // Taps on two tiles in a row are two taps, not a double tap.
        gestures.setOnDoubleTapListener(null);
    }

    // ---- data ----

    /** Loads the albums again, off the UI thread, keeping the open album and selection mode. */
    public void refresh() {
        // The result is applied on the UI thread, so the browser's lists are only replaced there.
        loader.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaSet> loaded = dataSource.loadAlbums();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setAlbums(loaded);
                    }
                });
            }
        });
    }

    void setAlbums(List<MediaSet> loaded) {
        albums = loaded;
        // A fresh load makes new MediaSet objects, so the open album is found again by id.
        MediaSet previous = album;
        album = null;
        for (MediaSet set : loaded) {
            if (previous != null && set.id == previous.id) {
                album = set;
            }
        }
        // With no match the grid or full view falls back to the albums. Otherwise, in the full
        // view, album is non-null and the index is clamped to the new count.
        if (album == null && viewType != TYPE_ALBUMS) {
            setViewType(TYPE_ALBUMS);
        } else if (viewType == TYPE_FULL) {
            showFull(Math.min(fullIndex, album.getItemCount() - 1));
        }
        retainSelection();
        updateToolbar();
        requestRender();
    }

    private void retainSelection() {
        selectedAlbums.retainAll(albums);
        // Photos are matched by path, since the reload made new PhotoInfo objects; only those in
        // the open album stay chosen.
        Set<String> paths = new LinkedHashSet<>();
        for (PhotoInfo info : selectedPhotos) {
            paths.add(info.path);
        }
        selectedPhotos.clear();
        if (album != null) {
            for (PhotoInfo info : album.getItems()) {
                if (paths.contains(info.path)) {
                    selectedPhotos.add(info);
                }
            }
        }
    }

    public List<MediaSet> getAlbums() {
        return albums;
    }

    public MediaSet getAlbum() {
        return album;
    }

    public boolean isExternalAlbum() {
        return album != null && album.externalId != -1;
    }

    // ---- view types ----

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
        // Every change of view resets scroll; leaving the full view also stops the slideshow and
        // clears the page indicator.
        scroll = 0;
        if (viewType != TYPE_FULL) {
            playing = false;
            menu.getIndicator().setText(null);
        }
        // Favorite mode is on only for an album named exactly "Favorite".
        menu.setFavoriteMode(album != null && "Favorite".equals(album.name));
        menu.refreshMode();
        updateToolbar();
        requestRender();
    }

    /** Between the grid (1) and the large tiles (3). */
    public void switchLayout(int viewType) {
        // Ignored in the album and full views.
        if (this.viewType == TYPE_GRID || this.viewType == TYPE_STACK) {
            setViewType(viewType);
        }
    }

    private void openAlbum(MediaSet set) {
        album = set;
        setViewType(TYPE_GRID);
    }

    private void showFull(int index) {
        if (album == null || album.getItemCount() == 0) {
            return;
        }
        // Clamps the index into range: with 5 items, 7 becomes 4 and -1 becomes 0. The call before
        // this does nothing with no album or an empty one.
        fullIndex = Math.max(0, Math.min(album.getItemCount() - 1, index));
        centerIndex = fullIndex;
        if (viewType != TYPE_FULL) {
            setViewType(TYPE_FULL);
        }
        PhotoInfo info = album.getItems().get(fullIndex);
        // The favorite flag comes from the name of the file's parent folder.
        menu.setFavoriteSelected(new File(info.path).getParentFile().getName().equals("Favorite"));
        menu.setPhoto(info, fullIndex + 1, album.getItemCount());
        requestRender();
    }

    public PhotoInfo getShownPhoto() {
        return viewType == TYPE_FULL && album != null ? album.getItems().get(fullIndex) : null;
    }

    /** Centres the item, without telling the menus. */
    public void moveTo(int index, boolean animate, boolean select) {
        // The index is only clamped below, at 0.
        centerIndex = Math.max(0, index);
        requestRender();
    }

    public Cursor getCursor() {
        return cursor;
    }

    public void play() {
        playing = true;
        playTime = 0;
        requestRender();
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Shows the album's photos one after another, full screen, from the shown or first one. */
    public void startSlideshow() {
        if (viewType != TYPE_FULL) {
            // Outside the full view the show starts at the album's first item.
            showFull(0);
        }
        play();
    }

    /** Goes back one level; false at the albums with nothing selected. */
    public boolean onBackPressed() {
        // Mode 1 is the selection mode that tap and longPress also test for.
        if (menu.getMode() == 1) {
            clearSelection();
        } else if (viewType == TYPE_FULL) {
            setViewType(TYPE_GRID);
        } else if (viewType != TYPE_ALBUMS) {
            // Clearing the album means setViewType's favorite check finds no album.
            album = null;
            setViewType(TYPE_ALBUMS);
        } else {
            return false;
        }
        return true;
    }

    // ---- selection ----

    public ArrayList<PhotoGroup> getSelectedGroups() {
        ArrayList<PhotoGroup> groups = new ArrayList<>();
        // In the album view each chosen album is taken whole, with null items for PhotoSelector to
        // expand. In the full view it is the shown photo alone, chosen or not. In the grid and
        // tiles it is the chosen photos, copied into a new list.
        if (viewType == TYPE_ALBUMS) {
            for (MediaSet set : selectedAlbums) {
                groups.add(new PhotoGroup(set, null));
            }
        } else if (viewType == TYPE_FULL) {
            PhotoInfo shown = getShownPhoto();
            if (shown != null) {
                ArrayList<PhotoInfo> items = new ArrayList<>();
                items.add(shown);
                groups.add(new PhotoGroup(album, items));
            }
        } else if (!selectedPhotos.isEmpty()) {
            groups.add(new PhotoGroup(album, new ArrayList<>(selectedPhotos)));
        }
        return groups;
    }

    private int selectedCount() {
        return viewType == TYPE_ALBUMS ? selectedAlbums.size() : selectedPhotos.size();
    }

    public void selectAll() {
        if (viewType == TYPE_ALBUMS) {
            selectedAlbums.addAll(albums);
        } else if (album != null) {
            selectedPhotos.addAll(album.getItems());
        }
        refreshSelection();
    }

    public void deselectAll() {
        selectedAlbums.clear();
        selectedPhotos.clear();
        refreshSelection();
    }

    /** Ends selection mode with nothing chosen. */
    public void clearSelection() {
        selectedAlbums.clear();
        selectedPhotos.clear();
        menu.reset();
        requestRender();
    }

    public void refreshSelection() {
        menu.showSelectedCount(selectedCount());
        menu.updateFavoriteMenu();
        requestRender();
    }

    public boolean isSelected(int index) {
        // index must lie within the current view's list, and an album must be open outside the
        // album view.
        return viewType == TYPE_ALBUMS ? selectedAlbums.contains(albums.get(index)) : selectedPhotos.contains(album.getItems().get(index));
    }

    private void toggle(int index) {
        if (viewType == TYPE_ALBUMS) {
            MediaSet set = albums.get(index);
            // remove returns false when the item was not chosen, and then it is added.
            if (!selectedAlbums.remove(set)) {
                selectedAlbums.add(set);
            }
        } else {
            PhotoInfo info = album.getItems().get(index);
            if (!selectedPhotos.remove(info)) {
                selectedPhotos.add(info);
            }
        }
        refreshSelection();
    }

    /** Deletes the chosen files and their media rows. */
    public void deleteSelected() {
        for (PhotoInfo info : PhotoSelector.collectItems(getSelectedGroups())) {
            // The media row is removed when the file was deleted or was already missing; a file
            // that still exists keeps its row.
            if (new File(info.path).delete() || !new File(info.path).exists()) {
                activity.getContentResolver().delete(Uri.parse(info.uri), null, null);
            }
        }
        clearSelection();
        refresh();
    }

    /** Turns the chosen photos by the degrees, as the media rows' orientation. */
    public void rotate(float degrees) {
        for (PhotoInfo info : PhotoSelector.collectItems(getSelectedGroups())) {
            if (info.getMediaType() == PhotoInfo.TYPE_IMAGE) {
                // Normalises the angle into 0..359: 90 turned by -180 gives -90, which becomes
                // 270.
                info.orientation = (((info.orientation + (int) degrees) % 360) + 360) % 360;
                ContentValues values = new ContentValues();
                values.put("orientation", info.orientation);
                activity.getContentResolver().update(Uri.parse(info.uri), values, null, null);
            }
        }
        // The full view acts on the shown photo, not on a selection, so there is nothing to clear.
        if (viewType != TYPE_FULL) {
            clearSelection();
        }
        refresh();
    }

    public FileOperator getFileOperator() {
        return fileOperator;
    }

    public Callback getCallback() {
        return callback;
    }

    // ---- layout, touch, drawing ----

    private int columns() {
        return viewType == TYPE_ALBUMS ? 3 : viewType == TYPE_STACK ? 2 : 4;
    }

    private int count() {
        return viewType == TYPE_ALBUMS ? albums.size() : album == null ? 0 : album.getItemCount();
    }

    private float tile() {
        return width / columns();
    }

    private float maxScroll() {
        // Rows round up, so 10 items in 4 columns make 3 rows; with width 800 each tile is 200, so
        // 600 of content in a view 1000 tall scrolls by 0.
        int rows = (count() + columns() - 1) / columns();
        return Math.max(0, rows * tile() - height);
    }

    /** The item under the point, or -1. */
    public int indexAt(float px, float py) {
        // In the full view every point maps to the shown photo; with no width yet, nothing can be
        // hit.
        if (viewType == TYPE_FULL || width == 0) {
            return viewType == TYPE_FULL ? fullIndex : -1;
        }
        // Example with 4 columns, tile 200 and scroll 300: a touch at (450, 100) is column 2, row
        // 2, item 10. The column check catches a touch at the right edge.
        int column = (int) (px / tile()), row = (int) ((py + scroll) / tile());
        int index = row * columns() + column;
        return column < columns() && index >= 0 && index < count() ? index : -1;
    }

    private void tap(float px, float py) {
        int index = indexAt(px, py);
        // In selection mode taps only toggle tiles, and taps in the full view do nothing.
        if (menu.getMode() == 1) {
            if (index >= 0 && viewType != TYPE_FULL) {
                toggle(index);
            }
        } else if (viewType == TYPE_FULL) {
            PhotoInfo shown = getShownPhoto();
            if (shown != null && shown.getMediaType() == PhotoInfo.TYPE_VIDEO) {
                StorageUtil.playVideo(activity, shown);
            } else {
                // A tap on a photo flips the menu layer's scale between 1 and 0.
                menu.setScale(menu.getScale() == 1f ? 0f : 1f);
            }
        } else if (index >= 0) {
            if (viewType == TYPE_ALBUMS) {
                openAlbum(albums.get(index));
            } else {
                showFull(index);
            }
        }
        requestRender();
    }

    private void longPress(float px, float py) {
        int index = indexAt(px, py);
        // Long presses do nothing on empty space, in the full view, or once selection mode is on.
        if (index < 0 || viewType == TYPE_FULL || menu.getMode() == 1) {
            return;
        }
        menu.refreshTopMenu();
        toggle(index);
    }

    private void updateToolbar() {
        // The toolbar is only updated while an album is open.
        if (album != null) {
            ToolbarInfo info = new ToolbarInfo();
            info.title = album.name;
            info.count = album.getItemCount();
            menu.updateToolbar(info, centerIndex, menu.getMode() == 1);
        }
    }

    private void requestRender() {
        if (view != null) {
            view.requestRender();
        }
    }

    @Override
    public void onSizeChanged() {
        menu.setSize(width, height);
    }

    @Override
    public void generate(RenderView view, RenderView.Collector collector) {
        this.view = view;
        // Registers for the opaque pass, hit testing and updates, then lets the menu layer add its
        // own layers.
        collector.opaqueList.add(this);
        collector.hitTestList.add(this);
        collector.updateList.add(this);
        menu.generate(view, collector);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestures.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean update(RenderView view, float dt) {
        // Returns true while a slideshow plays, so frames keep coming. Every 3 seconds it moves on
        // and wraps, for example from item 4 of 5 to item 0, posting showFull to the UI thread,
        // where the browser's other state changes happen.
        if (!playing || album == null) {
            return false;
        }
        playTime += dt;
        if (playTime >= SLIDE_SECONDS) {
            playTime = 0;
            final int next = (fullIndex + 1) % album.getItemCount();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showFull(next);
                }
            });
        }
        return true;
    }

    @Override
    public void renderOpaque(RenderView view, GL11 gl) {
        if (viewType == TYPE_FULL) {
            PhotoInfo shown = getShownPhoto();
            RenderView.Texture texture = shown == null ? null : thumbnail(shown, (int) Math.max(width, height));
            if (texture != null) {
                // Fits the whole photo: a 1000x750 texture on a 1080x1920 view scales by 1.08 to
                // 1080x810, placed 555 from the top.
                float scale = Math.min(width / texture.getWidth(), height / texture.getHeight());
                float w = texture.getWidth() * scale, h = texture.getHeight() * scale;
                view.draw(gl, texture, (width - w) / 2, (height - h) / 2, w, h, 1f);
            }
            return;
        }
        // Each tile is inset by a fortieth of its size on every side.
        float size = tile(), gap = size / 40;
        for (int i = 0; i < count(); i++) {
            float left = (i % columns()) * size, top = (i / columns()) * size - scroll;
            // Skips rows that lie wholly above or below the view.
            if (top + size < 0 || top > height) {
                continue;
            }
            // An album's tile shows its first item; loadAlbums never makes an empty album.
            PhotoInfo info = viewType == TYPE_ALBUMS ? albums.get(i).getItems().get(0) : album.getItems().get(i);
            RenderView.Texture texture = thumbnail(info, (int) size);
            if (texture != null) {
                // Chosen tiles pass 0.5f instead of 1f to draw.
                view.draw(gl, texture, left + gap, top + gap, size - 2 * gap, size - 2 * gap, isSelected(i) ? 0.5f : 1f);
            }
        }
    }

    /**
     * The photo's texture at about the size, turned by its orientation, or a frame of a video;
     * decoded off the GL thread, null until it is.
     */
    private RenderView.Texture thumbnail(final PhotoInfo info, final int size) {
        // Path and orientation are read once, so the key and the decode agree; rotate changes the
        // orientation, which gives a new key and a new decode.
        final String path = info.path;
        final int orientation = info.orientation;
        final String key = path + "@" + size + "@" + orientation;
        synchronized (thumbnails) {
            if (thumbnails.containsKey(key)) {
                return thumbnails.get(key);
            }
            // The null placeholder keeps later frames from queuing the same decode again.
            thumbnails.put(key, null);
        }
        loader.execute(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = 1;
                // Doubles the sample size while both halved sides stay at least size: a 4000x3000
                // photo at size 500 stops at 4, which decodes to 1000x750.
                while (options.outWidth / (options.inSampleSize * 2) >= size && options.outHeight / (options.inSampleSize * 2) >= size) {
                    options.inSampleSize *= 2;
                }
                options.inJustDecodeBounds = false;
                Bitmap bitmap = info.getMediaType() == PhotoInfo.TYPE_VIDEO ? videoFrame(path) : BitmapFactory.decodeFile(path, options);
                if (bitmap != null && orientation != 0) {
                    Matrix matrix = new Matrix();
                    matrix.setRotate(orientation);
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                }
                synchronized (thumbnails) {
                    thumbnails.put(key, bitmap == null ? null : new RenderView.Texture(bitmap));
                }
                // Requests a render once the texture is stored, so the next frame draws it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        requestRender();
                    }
                });
            }
        });
        return null;
    }

    /** The video's first frame, or null when it cannot be read. */
    private static Bitmap videoFrame(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // Takes the sync frame closest to time 0.
            return retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // nothing is left to free
            }
        }
    }
}
