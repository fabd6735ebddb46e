package photo.view.hd.gallery.preview.menu;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.RenderView;

/**
 * A line of text, centred, such as "3/12" over the photo shown full screen; a tap on it runs its
 * action.
 */
public class PageIndicator extends Layer {
    private String text = "";
    /**
     * 0 until updateLayout() runs; while 0 nothing is drawn and no tap is taken.
     */
    private float textSize;
    private Runnable action;

    public PageIndicator(Context context) {
    }

    public void setText(String text) {
        // Null becomes empty, which hides the text and its taps.
        this.text = text == null ? "" : text;
    }

    public String getText() {
        return text;
    }

    /** Fits the text to the indicator's height. */
    public void updateLayout() {
        // Half the indicator's height; call again after a size change.
        textSize = height / 2;
    }

    /** Run on a tap on the text. */
    public void setAction(Runnable action) {
        this.action = action;
    }

    /** The shown text takes taps, not the empty width around it. */
    @Override
    public boolean containsPoint(float px, float py) {
        if (hidden || text.length() == 0 || textSize <= 0) {
            return false;
        }
        RenderView.Texture label = LayerHelper.text(text, textSize);
        // A box the label's size, centred in the layer.
        return Math.abs(px - x - width / 2) < label.getWidth() / 2f && Math.abs(py - y - height / 2) < label.getHeight() / 2f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTap(event, this) && action != null) {
            action.run();
        }
        return true;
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
