package photo.view.hd.gallery.preview.menu;

import android.content.Context;

/**
 * The options of a floating menu button.
 */
public class BottomItemMenu {

    public static class BottomItem {
        public final String title;
        public final int icon;
        public final Runnable action;

        /** An icon of -1 shows the title alone. */
        public BottomItem(Context context, int titleRes, int iconRes, Runnable action) {
            // Resolved once, when the item is made.
            this.title = context.getString(titleRes);
            this.icon = iconRes;
            this.action = action;
        }
    }

    /** The options as the rows of a popup list. */
    static OptionMenu.MenuItem[] rows(BottomItem[] items) {
        // The icon is not carried over: each row gets a null Drawable and shows its title alone.
        OptionMenu.MenuItem[] rows = new OptionMenu.MenuItem[items.length];
        for (int i = 0; i < items.length; i++) {
            rows[i] = new OptionMenu.MenuItem(items[i].title, null, items[i].action);
        }
        return rows;
    }
}
