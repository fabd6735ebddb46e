/*
 * Fills the album drawer with one row per media-store image bucket, headed by an all-images entry.
 * loadAlbums runs an AlbumLoadTask that queries bucket names, counts and a newest-image path in
 * the background, then prepends the all-images album on the main thread and hands the list to the
 * adapter. Tapping a row asks the activity to show that album, but only while the drawer is idle.
 */
package com.prisario.photoeditor.puzzle.select;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisario.photoeditor.R;
import com.prisario.photoeditor.puzzle.decoration.SpacingItemDecoration;
import com.prisario.photoeditor.puzzle.loader.PuzzleImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class SelectMenuPanel {

    private PuzzleSelectActivity activity;
    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    private ContentResolver contentResolver;

    public SelectMenuPanel(PuzzleSelectActivity activity, View rootView) {
        this.activity = activity;
        recyclerView = (RecyclerView) rootView.findViewById(R.id.puzzle_menu_recycler);
        adapter = new AlbumAdapter(activity.getLayoutInflater());
        this.contentResolver = activity.getContentResolver();
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity));
        recyclerView.addItemDecoration(new SpacingItemDecoration(-13619152, 1, 1));
        recyclerView.setAdapter(adapter);
    }

    public void loadAlbums() {
        // Each call runs on a new cached thread pool; whichever task finishes last decides the
        // list shown.
        new AlbumLoadTask().executeOnExecutor(Executors.newCachedThreadPool());
    }

    private class AlbumHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView imageView;
        private TextView nameView;
        private TextView countView;
        private Album album;

        AlbumHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = (ImageView) itemView.findViewById(R.id.item_puzzle_menu_image);
            nameView = (TextView) itemView.findViewById(R.id.item_puzzle_menu_name);
            countView = (TextView) itemView.findViewById(R.id.item_puzzle_menu_count);
        }

        void bindAlbum(Album album) {
            this.album = album;
            PuzzleImageLoader.loadThumbnail(imageView, album.getPath());
            nameView.setText(album.getName());
            // A bucket of 12 images shows as its name followed by " (12)".
            countView.setText(" (" + album.getCount() + ")");
        }

        @Override
        public void onClick(View v) {
            // Clicks during dragging or settling are ignored, so touching a row while the drawer
            // moves does not switch albums.
            if (activity.getDrawerState() == DrawerLayout.STATE_IDLE) {
                activity.selectAlbum(album);
            }
        }
    }

    private class AlbumAdapter extends RecyclerView.Adapter {

        private LayoutInflater inflater;
        /**
         * Null until the first load, shown as an empty list.
         */
        private List<Album> albums;

        AlbumAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getItemCount() {
            return albums != null ? albums.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createAlbumHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AlbumHolder) holder, position);
        }

        public void bindHolder(AlbumHolder holder, int position) {
            holder.bindAlbum(albums.get(position));
        }

        void setAlbums(List<Album> albums) {
            this.albums = albums;
            notifyDataSetChanged();
        }

        public AlbumHolder createAlbumHolder(ViewGroup parent, int viewType) {
            return new AlbumHolder(inflater.inflate(R.layout.item_puzzle_select_menu, parent, false));
        }
    }

    private class AlbumLoadTask extends AsyncTask<Void, Void, List<Album>> {

        protected List<Album> queryAlbums(Void... params) {
            List<Album> albums = new ArrayList<>();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Column 0 is the per-bucket image count, then bucket id, bucket name and a file path;
            // the loop below reads them by these indexes.
            String[] projection = new String[]{"count([_id])", "[bucket_id]", "[bucket_display_name]", "[_data]"};
            // closes the provider's WHERE clause to group rows per bucket, keeping each bucket's newest image
            String selection = "[_size] > -1 ) GROUP BY [bucket_id] HAVING ([datetaken] = max([datetaken])";
            // Buckets are ordered by name ignoring letter case, so apple sorts before Banana.
            Cursor cursor = contentResolver.query(uri, projection, selection, null, "[bucket_display_name] COLLATE NOCASE ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    Album album = new Album();
                    album.setCount(cursor.getInt(0));
                    album.setBucketId(cursor.getInt(1));
                    album.setName(cursor.getString(2));
                    // This path becomes the row thumbnail.
                    album.setPath(cursor.getString(3));
                    albums.add(album);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            return albums;
        }

        /**
         * Runs on the main thread with the query result, which it extends and passes to the
         * adapter.
         */
        protected void onAlbumsLoaded(List<Album> albums) {
            Album allAlbum = Album.createAllAlbum(activity);
            if (!albums.isEmpty()) {
                // The all-images thumbnail comes from the first bucket in name order; with no
                // buckets its path stays null.
                allAlbum.setPath(albums.get(0).getPath());
            }
            int count = 0;
            for (Album album : albums) {
                // Sums the bucket counts, so buckets of 3 and 5 images give the all-images entry a
                // count of 8; an empty result gives 0.
                count += album.getCount();
            }
            allAlbum.setCount(count);
            // Inserted at index 0 so it always heads the drawer list.
            albums.add(0, allAlbum);
            adapter.setAlbums(albums);
        }

        @Override
        protected List<Album> doInBackground(Void... params) {
            return queryAlbums(params);
        }

        @Override
        protected void onPostExecute(List<Album> albums) {
            onAlbumsLoaded(albums);
        }
    }
}
