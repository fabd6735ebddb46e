/*
 * Holds one line of text, the title followed by the count in parentheses, and draws it at the left
 * of its area, vertically centered. It never claims taps, so touches fall through to the layers
 * beneath it.
 */
package photo.view.hd.gallery.preview.menu;

import android.content.Context;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.activity.base.BaseActivity;
import photo.view.hd.gallery.media.util.ToolbarInfo;
import photo.view.hd.gallery.view.RenderView;

/**
 * The album's bar at the bottom of the grid: its name and how many items it holds.
 */
public class ToolbarLayer extends Layer {
    private BaseActivity activity;
    private String text = "";

    public ToolbarLayer(Context context) {
    }

    public void setActivity(BaseActivity activity) {
        this.activity = activity;
    }

    public void update(ToolbarInfo info, int position, boolean selecting) {
        // A null info clears the label, so renderBlended draws nothing; a title "Camera" with
        // count 12 gives "Camera (12)".
        text = info == null ? "" : info.title + " (" + info.count + ")";
    }

    public String getText() {
        return text;
    }

    @Override
    public boolean containsPoint(float px, float py) {
        return false;
    }

    @Override
    public void renderBlended(RenderView view, GL11 gl) {
        // Text size is a third of the bar height and the left inset equals it: a 120 px bar gives
        // 40 px text starting 40 px in.
        if (text.length() > 0 && height > 0) {
            RenderView.Texture label = LayerHelper.text(text, height / 3);
            view.draw(gl, label, x + height / 3, y + (height - label.getHeight()) / 2, label.getWidth(), label.getHeight(), 1f);
        }
    }
}
