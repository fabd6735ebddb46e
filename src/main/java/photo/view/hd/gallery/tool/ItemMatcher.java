package photo.view.hd.gallery.tool;

import java.util.ArrayList;
import java.util.Arrays;

import photo.view.hd.gallery.model.MediaItem;

/**
 * Orders matches by inList, using tmpTable as a scratch hash table whose length must be a power of
 * two for the mask to work.
 */
public final class ItemMatcher {

    public static final void collectMatches(ArrayList<MediaItem> inList,
                                            ArrayList<MediaItem> matchList,
                                            int maxMatches,
                                            ArrayList<MediaItem> outOrderedList,
                                            MediaItem[] tmpTable) {
        // Create a look-up table of the matchList. Only the first 2*tmpTable.length
        // items are indexed.
        int tmpTableMask = tmpTable.length - 1;
        // Only the first 2 * tmpTable.length items of matchList are indexed; later items can still
        // match through the linear id scan.
        int limit = Math.min(matchList.size(), 2 * tmpTable.length);
        for (int i = 0; i < limit; i++) {
            MediaItem item = matchList.get(i);
            if (item != null) {
                // Colliding items overwrite each other, so a slot holds only the last indexed item
                // with that hash.
                tmpTable[item.hashCode() & tmpTableMask] = item;
            }
        }

        // For each in "inList", find the corresponding one in "matchList".
        int count = inList.size();
        for (int i = 0; i < count; ++i) {
            MediaItem item = inList.get(i);
            if (item == null) {
                continue;
            }

            MediaItem second =  tmpTable[item.hashCode() & tmpTableMask] ;
            // The slot is only a hint; a match needs equal ids there or a full id scan of
            // matchList, and id -1 never matches.
            if ((second != null && second.id  != -1 && second.id  == item.id)  || containsSameId(matchList, item)) {
                // When we match, save the item from inList in the ordered list.
                outOrderedList.add(item);
                // A maxMatches of zero or less never reaches zero here, so the whole of inList is
                // scanned.
                if (--maxMatches == 0) {
                    break;
                }
            }
        }

        // Clears the scratch table so the next call does not see stale items.
        Arrays.fill(tmpTable, null);
    }

    public static final boolean containsSameId(ArrayList<MediaItem> list, MediaItem item) {
        int n = list.size();
        // An id of -1 means no id and never matches.
        if(item.id  == -1)return false;
        for (int i = 0; i < n; i++) {
            MediaItem now = list.get(i);
            if(item.id  == now.id){
                return  true;
            }
        }
        return  false;
    }

}
