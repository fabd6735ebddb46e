package photo.view.hd.gallery.media.util;

/**
 * What the album toolbar shows: the album's name and its count.
 */
public class ToolbarInfo {
    public String title;
    /**
     * The album's item count, photos and videos together.
     */
    public int count;
}
