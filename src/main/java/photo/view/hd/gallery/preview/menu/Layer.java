package photo.view.hd.gallery.preview.menu;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.RenderView;

/**
 * A rectangle of the gallery screen that RenderView draws and hands taps to.
 */
public abstract class Layer {
    protected float x;
    protected float y;
    protected float width;
    protected float height;
    protected boolean hidden;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setSize(float width, float height) {
        this.width = width;
        this.height = height;
        // Subclasses lay themselves out here, after the new size is stored.
        onSizeChanged();
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void onSizeChanged() {
    }

    /** Adds the layer to the frame's lists: drawn blended, hit-tested and updated when shown. */
    public void generate(RenderView view, RenderView.Collector collector) {
        // A hidden layer is neither drawn, hit-tested nor updated for that frame.
        if (!hidden) {
            collector.blendedList.add(this);
            collector.hitTestList.add(this);
            collector.updateList.add(this);
        }
    }

    public boolean containsPoint(float px, float py) {
        // Half-open: the right and bottom edges lie outside, so side-by-side layers never both
        // claim a point.
        return !hidden && px >= x && px < x + width && py >= y && py < y + height;
    }

    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /** Moves the layer's animations on by dt seconds; true while more frames are needed. */
    public boolean update(RenderView view, float dt) {
        return false;
    }

    public void renderOpaque(RenderView view, GL11 gl) {
    }

    public void renderBlended(RenderView view, GL11 gl) {
    }

    /** Whether the touch ends as a tap inside the layer. */
    static boolean isTap(MotionEvent event, Layer layer) {
        // Only ACTION_UP counts; a finger lifted outside the layer is no tap.
        return event.getActionMasked() == MotionEvent.ACTION_UP && layer.containsPoint(event.getX(), event.getY());
    }
}
