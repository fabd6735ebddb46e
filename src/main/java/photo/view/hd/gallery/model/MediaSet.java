package photo.view.hd.gallery.model;

import java.util.ArrayList;

/**
 * An album: the photos and videos of one folder.
 */
public class MediaSet {
    /**
     * The media provider's bucket id, shared by every item of one folder.
     */
    public long id;
    public String name;
    /** The outside source's album id; -1 for a local album. */
    public long externalId = -1;
    private final ArrayList<PhotoInfo> items = new ArrayList<>();

    /**
     * The album's own list, not a copy: adding to it changes the album.
     */
    public ArrayList<PhotoInfo> getItems() {
        return items;
    }

    public int getItemCount() {
        return items.size();
    }
}
