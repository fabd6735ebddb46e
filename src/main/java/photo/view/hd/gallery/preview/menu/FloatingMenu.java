/*
 * Lays out its items as a column of icons, each slot width by height, so the layer's hit area is
 * height times the item count. A touch picks a slot from its y offset and keeps it as pressed for
 * drawing. A tap calls select, which calls close, runs onSelect and then opens the item's options
 * through PopupLayer's openOptions.
 */
package photo.view.hd.gallery.preview.menu;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.RenderView;

/**
 * Round buttons that float over the photos, in a column; a tap runs the button's onSelect, then
 * opens its options under it.
 */
public class FloatingMenu extends PopupLayer {

    public static class Item {
        public final int icon;
        public final int pressedIcon;
        public final Runnable onSelect;
        /**
         * The Builder does not set this; it is assigned on the built item and read when the item
         * is selected.
         */
        public BottomItemMenu.BottomItem[] options;

        private Item(Builder builder) {
            icon = builder.icon;
            pressedIcon = builder.pressedIcon;
            onSelect = builder.onSelect;
        }

        public static class Builder {
            private int icon;
            private int pressedIcon;
            private Runnable onSelect;

            /** The title is not shown: the button is its icon. */
            public Builder(String title) {
            }

            public Builder icon(int icon) {
                this.icon = icon;
                return this;
            }

            public Builder pressedIcon(int pressedIcon) {
                this.pressedIcon = pressedIcon;
                return this;
            }

            public Builder onSelect(Runnable onSelect) {
                this.onSelect = onSelect;
                return this;
            }

            public Item build() {
                return new Item(this);
            }
        }
    }

    private Item[] items = new Item[0];
    private int pressed = -1;

    public FloatingMenu(Context context) {
    }

    public void setItems(Item[] items) {
        // Closes any options list still open for the old items before they are replaced.
        close();
        this.items = items;
    }

    public Item[] getItems() {
        return items;
    }

    @Override
    public boolean containsPoint(float px, float py) {
        // Covers the whole column: one slot of height per item.
        return !hidden && px >= x && px < x + width && py >= y && py < y + height * items.length;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finds the slot under the finger and clamps it into range. With no items the clamp yields
        // 0, which is why the tap check also tests items.length. Example: y 100, height 60 and a
        // touch at 250 give slot 2.
        int index = Math.max(0, Math.min(items.length - 1, (int) ((event.getY() - y) / Math.max(1, height))));
        pressed = event.getActionMasked() == MotionEvent.ACTION_UP ? -1 : index;
        if (isTap(event, this) && items.length > 0) {
            select(index);
        }
        return true;
    }

    /** What a tap on the button does: its onSelect, then its options open. */
    public void select(int index) {
        Item item = items[index];
        close();
        if (item.onSelect != null) {
            item.onSelect.run();
        }
        if (item.options != null && item.options.length > 0) {
            // Anchors the list at the column's bottom-right corner.
            openOptions(BottomItemMenu.rows(item.options), x + width, y + height * items.length, false);
        }
    }

    @Override
    public void renderBlended(RenderView view, GL11 gl) {
        for (int i = 0; i < items.length; i++) {
            // A pressedIcon of 0 falls back to the normal icon; an id of 0 draws nothing.
            int id = i == pressed && items[i].pressedIcon != 0 ? items[i].pressedIcon : items[i].icon;
            RenderView.Texture icon = id == 0 ? null : LayerHelper.icon(view.getResources(), id);
            if (icon != null) {
                view.draw(gl, icon, x, y + i * height, width, height, 1f);
            }
        }
    }
}
