package photo.view.hd.gallery.model;

import java.util.ArrayList;

/**
 * Selected media of one album: the chosen items, or null items when the whole album is chosen.
 */
public class PhotoGroup {
    public final MediaSet set;
    /**
     * Null means the whole album; an empty list means none of it.
     */
    public final ArrayList<PhotoInfo> items;

    public PhotoGroup(MediaSet set, ArrayList<PhotoInfo> items) {
        this.set = set;
        this.items = items;
    }
}
