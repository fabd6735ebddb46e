/*
 * Host stand-in for Android's media provider (content://media/...), which Robolectric lacks: a
 * ContentProvider over SQLite that answers queries, inserts, updates and deletes on the files it is
 * given, for the whole volume (files) or one kind (images, video, audio), and an item by its id,
 * whose file it opens.
 * Queries go through SQLiteQueryBuilder, which wraps the selection in parentheses as the platform
 * provider does.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class MediaProvider extends ContentProvider {
    private static final String TABLE = "files";
    private SQLiteDatabase db;

    /** Registers the provider under the authority "media" for this run. */
    public static MediaProvider install() {
        return Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    static boolean installed(Context context) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(MediaStore.AUTHORITY);
        if (client == null) {
            return false;
        }
        client.close();
        return true;
    }

    /** Adds a row for a file as the media scanner would, with the given extra columns. */
    public static Uri add(Context context, String path, ContentValues extra) {
        ContentValues values = extra == null ? new ContentValues() : new ContentValues(extra);
        values.put(MediaStore.MediaColumns.DATA, path);
        return context.getContentResolver().insert(MediaStore.Files.getContentUri("external"), values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT UNIQUE,"
                + " _display_name TEXT, title TEXT, mime_type TEXT, media_type INTEGER, _size INTEGER,"
                + " date_added INTEGER, date_modified INTEGER, datetaken INTEGER, duration INTEGER,"
                + " width INTEGER, height INTEGER, orientation INTEGER, bucket_id INTEGER,"
                + " bucket_display_name TEXT, latitude DOUBLE, longitude DOUBLE)");
        return true;
    }

    /** The media type a Uri stands for (images 1, audio 2, video 3), or -1 for all files. */
    private static int mediaType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        String kind = segments.size() > 1 ? segments.get(1) : "file";
        switch (kind) {
            case "images":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
            case "audio":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;
            case "video":
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
            default:
                return -1;
        }
    }

    private static SQLiteQueryBuilder builder(Uri uri) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE);
        String own = ownWhere(uri);
        if (own != null) {
            builder.appendWhere(own);
        }
        return builder;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = builder(uri).query(db, projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String path = values.getAsString(MediaStore.MediaColumns.DATA);
        File file = new File(path);
        File parent = file.getParentFile();
        String name = file.getName();
        putIfAbsent(values, MediaStore.MediaColumns.DISPLAY_NAME, name);
        putIfAbsent(values, MediaStore.MediaColumns.TITLE, name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "";
        putIfAbsent(values, MediaStore.MediaColumns.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));
        String mime = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        int type = mediaType(uri);
        if (type < 0 && mime != null) {
            type = mime.startsWith("image/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE
                    : mime.startsWith("video/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO
                    : mime.startsWith("audio/") ? MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO : 0;
        }
        putIfAbsent(values, MediaStore.Files.FileColumns.MEDIA_TYPE, Math.max(type, 0));
        long now = System.currentTimeMillis();
        putIfAbsent(values, MediaStore.MediaColumns.DATE_ADDED, now / 1000);
        putIfAbsent(values, MediaStore.MediaColumns.DATE_MODIFIED, (file.exists() ? file.lastModified() : now) / 1000);
        putIfAbsent(values, "datetaken", file.exists() ? file.lastModified() : now);
        putIfAbsent(values, MediaStore.MediaColumns.SIZE, file.length());
        if (parent != null) {
            putIfAbsent(values, "bucket_id", (long) parent.getAbsolutePath().toLowerCase().hashCode());
            putIfAbsent(values, "bucket_display_name", parent.getName());
        }
        long id = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        Uri kind = type == MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                : type == MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Files.getContentUri("external");
        notifyChange(uri, kind);
        return ContentUris.withAppendedId(kind, id);
    }

    /** Tells the observers of the Uris, and of each media kind's table, as the platform provider does. */
    private void notifyChange(Uri... uris) {
        for (Uri uri : uris) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    private static void putIfAbsent(ContentValues values, String key, Object value) {
        if (!values.containsKey(key) && value != null) {
            if (value instanceof Long) {
                values.put(key, (Long) value);
            } else if (value instanceof Integer) {
                values.put(key, (Integer) value);
            } else {
                values.put(key, value.toString());
            }
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = db.update(TABLE, values, where(uri, selection), selectionArgs);
        notifyChange(uri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = db.delete(TABLE, where(uri, selection), selectionArgs);
        notifyChange(uri, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        return count;
    }

    /** The Uri's own restriction joined with the caller's selection, as the query builder joins them. */
    private static String where(Uri uri, String selection) {
        String own = ownWhere(uri);
        if (own == null) {
            return selection;
        }
        return selection == null || selection.isEmpty() ? own : own + " AND (" + selection + ")";
    }

    /** The rows a Uri stands for: its media type, its id, or both; null for all files. */
    private static String ownWhere(Uri uri) {
        int type = mediaType(uri);
        String last = uri.getLastPathSegment();
        String id = last != null && last.matches("\\d+") ? "_id=" + last : null;
        String kind = type >= 0 ? "media_type=" + type : null;
        if (kind != null && id != null) {
            return kind + " AND " + id;
        }
        return kind != null ? kind : id;
    }

    @Override
    public String getType(Uri uri) {
        // Null for every Uri, while the platform provider answers a MIME type for media Uris.
        return null;
    }

    /** Opens the row's file (_data), as the platform provider does. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        return openFileHelper(uri, mode);
    }
}
