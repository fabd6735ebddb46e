package photo.view.hd.gallery.media.util;

import java.util.ArrayList;

import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;

/**
 * Picks from a selection.
 */
public class PhotoSelector {

    /** The first photo of the selection, of its items or else of its album; null when none. */
    public static PhotoInfo findFirstItem(ArrayList<PhotoGroup> groups) {
        if (groups == null) {
            return null;
        }
        for (PhotoGroup group : groups) {
            ArrayList<PhotoInfo> items = group.items != null ? group.items : group.set != null ? group.set.getItems() : null;
            if (items != null && !items.isEmpty()) {
                return items.get(0);
            }
        }
        return null;
    }
}
