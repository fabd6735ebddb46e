package photo.view.hd.gallery.model;

/**
 * An item of an outside source (a web album); -1 when the photo is local.
 */
public class MediaItem {
    public long id = -1;

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits, as Long.hashCode does.
        return (int) (id ^ (id >>> 32));
    }
}
