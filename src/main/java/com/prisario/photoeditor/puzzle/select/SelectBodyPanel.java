/*
 * Shows the images of one album in a four-column grid and routes taps to returning a single image,
 * to adding it to the puzzle selection, or to a preview. showAlbum or reloadImages starts an
 * ImageLoadTask on a background thread that queries the media store newest first, replaces missing
 * files with a same-named image in the same folder when one exists, and hands the list to the
 * adapter on the main thread. The task remembers which album it was started for, and its result is
 * dropped if another album has been shown since.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.puzzle.PuzzleHelper;
import com.prisario.photoeditor.puzzle.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;
import photo.view.hd.gallery.tool.DisplayUtil;
import photo.view.hd.gallery.tool.FileUtil;
import com.lb.library.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SelectBodyPanel implements View.OnClickListener {

    private PuzzleSelectActivity activity;
    private RecyclerView recyclerView;
    private BodyAdapter adapter;
    private ContentResolver contentResolver;
    private GridLayoutManager layoutManager;
    private PuzzleSelectPanel selectionManager;
    private TextView titleView;
    /**
     * Album currently shown; every load task captures it when created and checks it again when
     * done.
     */
    private Album currentAlbum;
    /**
     * True when one tap should return a single image; it hides the selection panel and the
     * per-image preview button.
     */
    private boolean pickMode;

    public SelectBodyPanel(PuzzleSelectActivity activity, View rootView, boolean pickMode) {
        this.activity = activity;
        this.pickMode = pickMode;
        this.selectionManager = new PuzzleSelectPanel(activity, rootView);
        if (pickMode) {
            selectionManager.hide();
        }

        recyclerView = (RecyclerView) rootView.findViewById(R.id.puzzle_body_recycler);
        recyclerView.setHasFixedSize(true);
        adapter = new BodyAdapter(activity.getLayoutInflater());
        contentResolver = activity.getContentResolver();
        // Four thumbnails per row, separated by 2 dp of spacing.
        layoutManager = new GridLayoutManager(activity, 4);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DisplayUtil.dpToPx(2), 0));
        recyclerView.setAdapter(adapter);
        rootView.findViewById(R.id.puzzle_back).setOnClickListener(this);
        rootView.findViewById(R.id.puzzle_menu).setOnClickListener(this);
        titleView = (TextView) rootView.findViewById(R.id.puzzle_title);
    }

    public PuzzleSelectPanel getSelectionManager() {
        return selectionManager;
    }

    /**
     * Each call starts a new load; only the results of a load for the album still shown are
     * applied.
     */
    public void showAlbum(Album album) {
        currentAlbum = album;
        titleView.setText(album.getName());
        // Each call creates a new cached thread pool to run the task.
        new ImageLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    public void reloadImages() {
        // Reloads whatever album is current at the time of the call, since the new task captures
        // currentAlbum as it is built.
        new ImageLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.puzzle_back) {
            activity.onBackPressed();
        } else if (v.getId() == R.id.puzzle_menu) {
            activity.openMenu();
        }
    }

    private class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private ImageView previewView;
        private String path;

        ImageHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.item_puzzle_body_image);
            previewView = (ImageView) itemView.findViewById(R.id.item_puzzle_body_preview);
            itemView.setOnClickListener(this);
            // In pick mode the preview button is removed and never gets a listener, so every tap
            // on a row goes to the item view.
            if (pickMode) {
                previewView.setVisibility(View.GONE);
            } else {
                previewView.setOnClickListener(this);
            }
        }

        void bindImage(String path) {
            this.path = path;
            PuzzleImageLoader.loadThumbnail(imageView, path);
        }

        @Override
        public void onClick(View v) {
            if (v == previewView) {
                // The preview gets the adapter's own path list and this row's position, so it
                // pages through exactly what the grid shows.
                activity.showPreview(adapter.paths, getAdapterPosition());
            } else if (pickMode) {
                activity.finishWithImage(path);
            } else {
                // A full selection rejects the tap with a toast and adds nothing.
                if (selectionManager.getSelectedImages().isFull()) {
                    ToastUtil.show(activity, R.string.puzzle_select_overstep_tip);
                    return;
                }
                PuzzleHelper.onImageSelected();
                selectionManager.addImage(path);
            }
        }
    }

    private class BodyAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        /**
         * Null until the first load finishes, which getItemCount reports as zero rows.
         */
        private List<String> paths;

        BodyAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return paths != null ? paths.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createImageHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((ImageHolder) holder, position);
        }

        public void bindHolder(ImageHolder holder, int position) {
            holder.bindImage(paths.get(position));
        }

        void setPaths(List<String> paths) {
            this.paths = paths;
            notifyDataSetChanged();
        }

        public ImageHolder createImageHolder(ViewGroup parent, int viewType) {
            return new ImageHolder(inflater.inflate(R.layout.item_puzzle_select_body, parent, false));
        }
    }

    private class ImageLoadTask extends AsyncTask<Void, Void, List<String>> {
        /**
         * Initialized when the task object is constructed, so it holds the album that was current
         * then, not at completion.
         */
        private final Album album = currentAlbum;

        protected List<String> queryImages(Void... params) {
            List<String> paths = new ArrayList<>();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Column 0 is the file path and column 1 the display name, read by index below.
            String[] projection = new String[]{"[_data]", "_display_name"};
            String selection = null;
            String[] selectionArgs = null;
            // Bucket id 0, as in the all-images album, skips the filter and lists every external
            // image.
            if (album.getBucketId() != 0) {
                selectionArgs = new String[]{String.valueOf(album.getBucketId())};
                selection = "[bucket_id] = ?";
            }
            // Newest by date taken first.
            Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, "[datetaken] DESC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    String path = cursor.getString(0);
                    if (FileUtil.isFileExists(path)) {
                        paths.add(path);
                    } else {
                        // the indexed file is gone; look for an image with the same base name in its folder
                        try {
                            String folderPath = path.substring(0, path.lastIndexOf("/"));
                            File file = new File(folderPath);
                            File[] files = file.listFiles();
                            String displayName = cursor.getString(1);
                            // A display name without a dot makes lastIndexOf return -1 and
                            // substring throw; that, like a folder that cannot be listed, lands in
                            // the catch and the row adds nothing.
                            String baseName = displayName.substring(0, displayName.lastIndexOf("."));
                            for (File candidate : files) {
                                if (candidate.isFile() && candidate.exists()) {
                                    String currentPath = candidate.getAbsolutePath();
                                    // Takes the first file with the same base name that is an
                                    // image and not already listed, so several stale rows cannot
                                    // map to the same file.
                                    if (candidate.getName().startsWith(baseName + ".") && !paths.contains(currentPath)) {
                                        String currentType = FileUtil.getMimeType(currentPath);
                                        // Only a candidate whose MIME type string contains image
                                        // is taken; others with the same base name are passed over
                                        // and the search goes on.
                                        if (currentType.contains("image")) {
                                            paths.add(currentPath);
                                            break;
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } while (cursor.moveToNext());
            }
            // Closed also when the query returned no rows, since a failing moveToFirst skips the
            // loop but not this close.
            if (cursor != null) {
                cursor.close();
            }
            return paths;
        }

        protected void onImagesLoaded(List<String> paths) {
            activity.getLoadingView().hide();
            // Example: showing album A and then quickly album B leaves A's task finishing with
            // album A while currentAlbum is B, so its list is discarded and the grid waits for B.
            if (album == currentAlbum) {
                adapter.setPaths(paths);
            }
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            return queryImages(params);
        }

        @Override
        protected void onPostExecute(List<String> paths) {
            onImagesLoaded(paths);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the query starts; onImagesLoaded hides the view
            // again.
            activity.getLoadingView().show();
        }
    }
}
