package photo.view.hd.gallery.media.util;

import java.util.ArrayList;

import photo.view.hd.gallery.model.PhotoGroup;
import photo.view.hd.gallery.model.PhotoInfo;

/**
 * Picks from a selection.
 */
public class PhotoSelector {

    /** The first photo of the selection; null when none. */
    public static PhotoInfo findFirstItem(ArrayList<PhotoGroup> groups) {
        // Null when there are no groups, or every group adds nothing.
        ArrayList<PhotoInfo> items = collectItems(groups);
        return items.isEmpty() ? null : items.get(0);
    }

    /** Every photo of the selection: a group's items, or its whole album when it has none. */
    public static ArrayList<PhotoInfo> collectItems(ArrayList<PhotoGroup> groups) {
        ArrayList<PhotoInfo> items = new ArrayList<>();
        // Null groups give an empty list, never null.
        if (groups != null) {
            for (PhotoGroup group : groups) {
                // A non-null items list wins over the album even when it is empty, and then adds
                // nothing.
                if (group.items != null) {
                    items.addAll(group.items);
                } else if (group.set != null) {
                    items.addAll(group.set.getItems());
                }
            }
        }
        return items;
    }
}
