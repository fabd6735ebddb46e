/*
 * Built by the popup code with its items and an anchor. It sizes itself to one row per item, maps
 * a tap's y offset to a row, and calls onClose before running that row's action.
 */
package photo.view.hd.gallery.preview.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.RenderView;

/**
 * A popup list of options over a menu; a tap on one runs it and closes the list.
 */
public class OptionMenu extends Layer {

    public static class MenuItem {
        public final String title;
        public final Drawable icon;
        public final Runnable action;

        public MenuItem(String title, Drawable icon, Runnable action) {
            this.title = title;
            this.icon = icon;
            this.action = action;
        }

        public MenuItem(Context context, int titleRes, int iconRes, Runnable action) {
            this(context.getString(titleRes), context.getResources().getDrawable(iconRes), action);
        }
    }

    private final MenuItem[] items;
    private final float rowHeight;
    private final Runnable onClose;

    /** One row of rowHeight an item, down from the top, or up from it when upwards. */
    OptionMenu(MenuItem[] items, float x, float top, boolean upwards, float width, float rowHeight, Runnable onClose) {
        this.items = items;
        this.rowHeight = rowHeight;
        this.onClose = onClose;
        // Opening upwards, the list ends at top, and its top is clamped to 0; for example 3 rows
        // of 40 with top 200 give y 80.
        setPosition(x, upwards ? Math.max(0, top - rowHeight * items.length) : top);
        setSize(width, rowHeight * items.length);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTap(event, this)) {
            int row = (int) ((event.getY() - y) / rowHeight);
            // onClose runs first, so the list is already closed when the action runs.
            onClose.run();
            if (row >= 0 && row < items.length && items[row].action != null) {
                items[row].action.run();
            }
        }
        // Returns true for every event it gets, taps outside the list included.
        return true;
    }

    @Override
    public void renderBlended(RenderView view, GL11 gl) {
        for (int i = 0; i < items.length; i++) {
            RenderView.Texture label = LayerHelper.text(items[i].title, rowHeight / 2);
            // Labels are half a row tall, indented half a row and dropped a quarter row, so the
            // 1.3-times bitmap (0.65 of a row) fits inside its row.
            view.draw(gl, label, x + rowHeight / 2, y + i * rowHeight + rowHeight / 4, label.getWidth(), label.getHeight(), 1f);
        }
    }
}
