package photo.view.hd.gallery.preview.menu;

import android.content.Context;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.RenderView;

/**
 * A line of text, centred, such as "3/12" over the photo shown full screen.
 */
public class PageIndicator extends Layer {
    private String text = "";
    private float textSize;

    public PageIndicator(Context context) {
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /** Fits the text to the indicator's height. */
    public void updateLayout() {
        textSize = height / 2;
    }

    @Override
    public boolean containsPoint(float px, float py) {
        return false;
    }

    @Override
    public void renderBlended(RenderView view, GL11 gl) {
        if (text.length() > 0 && textSize > 0) {
            RenderView.Texture label = LayerHelper.text(text, textSize);
            view.draw(gl, label, x + (width - label.getWidth()) / 2, y + (height - label.getHeight()) / 2,
                    label.getWidth(), label.getHeight(), 1f);
        }
    }
}
