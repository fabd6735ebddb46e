/*
 * Splits its width evenly among the menus. entryAt maps a touch x to an entry, and the entry under
 * the finger is kept as pressed for drawing. A tap calls close, runs the menu's onSelect and opens
 * its options through PopupLayer's openOptions. renderBlended draws each entry as an icon over a
 * small title, or as a larger title alone when there is no icon or selection style is on.
 */
package photo.view.hd.gallery.preview.menu;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.R;
import photo.view.hd.gallery.tool.DisplayUtil;
import photo.view.hd.gallery.view.RenderView;

/**
 * A bar of menus side by side. A tap on one runs its onSelect, then opens its options, if it has
 * any, as a list over (or under) the bar; a tap on an option runs it.
 */
public class MenuBar extends PopupLayer {
    /** The bar's height, in dp. */
    public static int HEIGHT = 48;
    /** The icon of a title entry. */
    public static int TITLE_ICON = R.drawable.ic_title;

    public static class Menu {
        public final String title;
        public final int icon;
        public final int pressedIcon;
        public final Runnable onSelect;
        /**
         * The Builder does not set this; it is assigned after build and read on a tap.
         */
        public OptionMenu.MenuItem[] options;

        private Menu(Builder builder) {
            title = builder.title;
            icon = builder.icon;
            pressedIcon = builder.pressedIcon;
            onSelect = builder.onSelect;
        }

        public static class Builder {
            private final String title;
            private int icon;
            private int pressedIcon;
            private Runnable onSelect;

            public Builder(String title) {
                this.title = title;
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

            public Menu build() {
                return new Menu(this);
            }
        }
    }

    private Menu[] menus = new Menu[0];
    private boolean selectionStyle;
    /**
     * Index of the entry under the finger, or -1 for none; it only decides which icon is drawn.
     */
    private int pressed = -1;

    public MenuBar(Context context) {
    }

    /** Titles alone (true), or icons over titles. */
    public void setSelectionStyle(boolean selectionStyle) {
        this.selectionStyle = selectionStyle;
    }

    public void setMenus(Menu[] menus) {
        close();
        this.menus = menus;
    }

    public Menu[] getMenus() {
        return menus;
    }

    public void updateMenu(Menu menu, int index) {
        // Replaces the entry in place; index must lie within the array given to setMenus.
        menus[index] = menu;
    }

    /** Redraws the entries on the next frame. */
    public void refresh() {
        pressed = -1;
    }

    private int entryAt(float px) {
        // Example: with x 0, width 600 and three menus, each entry is 200 wide and px 450 gives
        // entry 2. The min keeps a touch at the right edge on the last entry, and an empty bar
        // gives -1.
        return menus.length == 0 ? -1 : Math.min(menus.length - 1, (int) ((px - x) / (width / menus.length)));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int entry = entryAt(event.getX());
        pressed = event.getActionMasked() == MotionEvent.ACTION_UP ? -1 : entry;
        // entry >= 0 also rules out an empty bar.
        if (isTap(event, this) && entry >= 0) {
            Menu menu = menus[entry];
            close();
            if (menu.onSelect != null) {
                menu.onSelect.run();
            }
            if (menu.options != null && menu.options.length > 0) {
                float entryWidth = width / menus.length;
                // A bar lower on screen than one bar height opens its list upwards from its top
                // edge; a bar near the top opens it downwards from its bottom edge, starting at
                // the tapped entry's left side.
                boolean upwards = y > DisplayUtil.dpToPx(HEIGHT);
                openOptions(menu.options, x + entry * entryWidth, upwards ? y : y + height, upwards);
            }
        }
        return true;
    }

    @Override
    public void renderBlended(RenderView view, GL11 gl) {
        float entryWidth = menus.length == 0 ? 0 : width / menus.length;
        for (int i = 0; i < menus.length; i++) {
            Menu menu = menus[i];
            float left = x + i * entryWidth;
            int iconId = i == pressed && menu.pressedIcon != 0 ? menu.pressedIcon : menu.icon;
            RenderView.Texture icon = selectionStyle || iconId == 0 ? null : LayerHelper.icon(view.getResources(), iconId);
            if (icon != null) {
                float size = height / 2;
                // The icon is half the bar's height, centred across the entry and placed an eighth
                // of the height down; with height 96 it is 48 square, from y + 12 to y + 60.
                view.draw(gl, icon, left + (entryWidth - size) / 2, y + height / 8, size, size, 1f);
            }
            if (menu.title.length() > 0) {
                // Under an icon the title is a fifth of the height; on its own it is a third,
                // centred vertically.
                RenderView.Texture label = LayerHelper.text(menu.title, height / (icon != null ? 5 : 3));
                // With an icon, the label's top sits at five eighths of the height, which is
                // exactly where the icon ends.
                float top = icon != null ? y + height * 5 / 8 : y + (height - label.getHeight()) / 2;
                view.draw(gl, label, left + (entryWidth - label.getWidth()) / 2, top, label.getWidth(), label.getHeight(), 1f);
            }
        }
    }
}
