/*
 * Queries the media provider's files table for images and videos, drops rows whose file is no
 * longer on disk, and groups the rest into MediaSet albums keyed by bucket id. Rows arrive newest
 * taken first, so each album's list keeps that order as items are appended; the albums are then
 * sorted by name. loadPhotos builds on loadAlbums and re-sorts the images across all albums.
 */
package photo.view.hd.gallery.module.data;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import photo.view.hd.gallery.activity.base.MyApplication;
import photo.view.hd.gallery.model.MediaSet;
import photo.view.hd.gallery.model.PhotoInfo;

/**
 * The photos and videos of this device's media provider, as albums by folder, newest first.
 */
public class LocalDataSource {
    /**
     * The code reads these columns by index: read uses 0 to 3 and 6 to 13, and loadAlbums reads
     * the bucket id at 4 and its name at 5, so the order must not change.
     */
    private static final String[] PROJECTION = {"_id", "_data", "mime_type", "media_type", "bucket_id",
            "bucket_display_name", "datetaken", "date_added", "date_modified", "latitude", "longitude",
            "orientation", "_size", "title"};

    private final Context context;

    /**
     * Uses the application-wide context held by MyApplication.
     */
    public LocalDataSource() {
        this(MyApplication.appContext);
    }

    public LocalDataSource(Context context) {
        this.context = context;
    }

    /** The albums, by name; each holds its media newest first. */
    public List<MediaSet> loadAlbums() {
        // Keyed by bucket id; a set is created only when its first item is added, so no album is
        // ever empty.
        Map<Long, MediaSet> sets = new LinkedHashMap<>();
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Files.getContentUri("external"), PROJECTION,
                "media_type IN (?, ?)", new String[]{String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE),
                        String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO)}, "datetaken DESC")) {
            // The query may return null, which ends the loop at once; try-with-resources closes a
            // non-null cursor.
            while (cursor != null && cursor.moveToNext()) {
                PhotoInfo info = read(cursor);
                // Skips rows the provider still lists but whose file is gone from disk.
                if (!new File(info.path).exists()) {
                    continue;
                }
                long bucket = cursor.getLong(4);
                MediaSet set = sets.get(bucket);
                if (set == null) {
                    set = new MediaSet();
                    set.id = bucket;
                    set.name = cursor.getString(5);
                    sets.put(bucket, set);
                }
                info.parentSet = set;
                set.getItems().add(info);
            }
        }
        List<MediaSet> albums = new ArrayList<>(sets.values());
        // Sorts by name without regard to case; String.valueOf turns a null name into the text
        // "null" for the comparison.
        albums.sort((a, b) -> String.valueOf(a.name).compareToIgnoreCase(String.valueOf(b.name)));
        return albums;
    }

    /** Every local photo, newest first, for the slideshow. */
    public List<PhotoInfo> loadPhotos() {
        List<PhotoInfo> photos = new ArrayList<>();
        for (MediaSet set : loadAlbums()) {
            for (PhotoInfo info : set.getItems()) {
                if (info.getMediaType() == PhotoInfo.TYPE_IMAGE) {
                    photos.add(info);
                }
            }
        }
        // The albums were joined in name order, so this sort restores newest-first across all of
        // them.
        photos.sort((a, b) -> Long.compare(b.dateTaken, a.dateTaken));
        return photos;
    }

    private static PhotoInfo read(Cursor cursor) {
        PhotoInfo info = new PhotoInfo();
        info.id = cursor.getLong(0);
        info.path = cursor.getString(1);
        info.mimeType = cursor.getString(2);
        boolean video = cursor.getInt(3) == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
        // The row's Uri comes from the table for its media type (video or images) with the row id
        // appended; the other three Uris reuse it.
        Uri base = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        info.uri = ContentUris.withAppendedId(base, info.id).toString();
        info.contentUri = info.uri;
        info.displayUri = info.uri;
        info.shareUri = info.uri;
        info.dateTaken = cursor.getLong(6);
        info.dateAdded = cursor.getLong(7);
        info.dateModified = cursor.getLong(8);
        info.latitude = cursor.getDouble(9);
        info.longitude = cursor.getDouble(10);
        info.orientation = cursor.getInt(11);
        info.size = cursor.getLong(12);
        info.caption = cursor.getString(13);
        return info;
    }
}
