package photo.view.hd.gallery.preview.menu;

import photo.view.hd.gallery.tool.DisplayUtil;
import photo.view.hd.gallery.view.RenderView;

/**
 * A HUD layer that opens a list of options over the screen, one list at a time; the list closes
 * when an option is tapped or the layer is hidden.
 */
public abstract class PopupLayer extends Layer {
    private OptionMenu popup;

    public void close() {
        popup = null;
    }

    public boolean isOpen() {
        return popup != null;
    }

    /** The rows, one menu bar high and four wide, down from the top, or up from it when upwards. */
    void openOptions(OptionMenu.MenuItem[] options, float left, float top, boolean upwards) {
        float rowHeight = DisplayUtil.dpToPx(MenuBar.HEIGHT);
        // Keeps the four-row-wide list inside the layer. With x 0, width 1000 and 100 px rows, a
        // left of 800 becomes 600. A layer narrower than the list pins it at 0.
        float listLeft = Math.max(0, Math.min(left, x + width - 4 * rowHeight));
        // The menu runs this to clear the popup, which is how the list closes itself.
        popup = new OptionMenu(options, listLeft, top, upwards, 4 * rowHeight, rowHeight, new Runnable() {
            @Override
            public void run() {
                close();
            }
        });
    }

    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        // Hiding drops the list so it does not reappear when the layer is shown again.
        if (hidden) {
            close();
        }
    }

    @Override
    public void generate(RenderView view, RenderView.Collector collector) {
        super.generate(view, collector);
        // Added after the layer's own output, so the list draws on top and is hit-tested first.
        if (!hidden && popup != null) {
            popup.generate(view, collector);
        }
    }
}
