/*
 * A record of one media row, filled by LocalDataSource.read and passed between albums, the
 * selection and the views; getMediaType tells a video from a photo by the MIME type alone.
 */
package photo.view.hd.gallery.model;

/**
 * One photo or video of the media provider.
 */
public class PhotoInfo {
    /**
     * These are the two values getMediaType returns; TYPE_IMAGE also covers a null or non-video
     * MIME type.
     */
    public static final int TYPE_IMAGE = 0;
    public static final int TYPE_VIDEO = 1;

    public long id;
    public String path;
    /** The media row's Uri; contentUri, displayUri and shareUri are the same row. */
    public String uri;
    public String contentUri;
    public String displayUri;
    public String shareUri;
    public String mimeType;
    public String caption;
    public double latitude;
    public double longitude;
    public int orientation;
    public MediaSet parentSet;
    /**
     * Starts as a MediaItem whose id is -1, which marks a local photo.
     */
    public MediaItem entry = new MediaItem();
    public long flags;
    public long dateModified;
    public long dateAdded;
    public long dateTaken;
    public long size;

    public PhotoInfo() {
    }

    /**
     * Copies field by field; parentSet and entry are shared references, so the copy points at the
     * same album and MediaItem objects.
     */
    public PhotoInfo(PhotoInfo other) {
        id = other.id;
        path = other.path;
        uri = other.uri;
        contentUri = other.contentUri;
        displayUri = other.displayUri;
        shareUri = other.shareUri;
        mimeType = other.mimeType;
        caption = other.caption;
        latitude = other.latitude;
        longitude = other.longitude;
        orientation = other.orientation;
        parentSet = other.parentSet;
        entry = other.entry;
        flags = other.flags;
        dateModified = other.dateModified;
        dateAdded = other.dateAdded;
        dateTaken = other.dateTaken;
        size = other.size;
    }

    /** 1 for a video, 0 for a photo. */
    public int getMediaType() {
        return mimeType != null && mimeType.startsWith("video/") ? TYPE_VIDEO : TYPE_IMAGE;
    }
}
