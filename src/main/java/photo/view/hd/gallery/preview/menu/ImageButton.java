/*
 * Holds two drawable ids and an action. onTouchEvent sets the pressed flag that renderBlended uses
 * to choose which id to draw, and it runs the action on a tap.
 */
package photo.view.hd.gallery.preview.menu;

import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.view.RenderView;

/**
 * A HUD button: an icon, another while pressed, and an action run on a tap.
 */
public class ImageButton extends Layer {
    private int image;
    private int pressedImage;
    private Runnable action;
    private boolean pressed;

    public void setImages(int image, int pressedImage) {
        this.image = image;
        this.pressedImage = pressedImage;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pressed only on down and move, so up, cancel and any other action clear it.
        pressed = event.getActionMasked() == MotionEvent.ACTION_DOWN || event.getActionMasked() == MotionEvent.ACTION_MOVE;
        if (isTap(event, this) && action != null) {
            action.run();
        }
        return true;
    }

    @Override
    public void renderBlended(RenderView view, GL11 gl) {
        int id = pressed ? pressedImage : image;
        // An id of 0, including an unset pressedImage, draws nothing.
        RenderView.Texture texture = id == 0 ? null : LayerHelper.icon(view.getResources(), id);
        if (texture != null) {
            view.draw(gl, texture, x, y, width, height, 1f);
        }
    }
}
