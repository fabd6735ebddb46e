package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.prisario.photoeditor.photoeditor.filter.GlRenderer;
import com.prisario.photoeditor.view.image.PhotoImage;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Shows a photo texture with GLES 2.0, fitted and centred in the view. Work on the photo is queued
 * to the GL thread.
 */
public class PhotoView extends GLSurfaceView implements GLSurfaceView.Renderer {
    private PhotoImage photo;
    /**
     * Written from the UI thread (onSizeChanged) and the GL thread (onSurfaceChanged), and read by
     * both. Each update puts in a new RectF rather than changing the old one.
     */
    private volatile RectF photoBounds = new RectF();
    private int viewWidth;
    private int viewHeight;

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The client version must be set before setRenderer, and setRenderMode works only after
        // it.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /** Runs the task on the GL thread, then redraws. */
    public void queue(Runnable task) {
        queueEvent(task);
        // Queued events run before the next frame, so the redraw shows the task's result.
        requestRender();
    }

    /** GL thread: shows the photo, or nothing for null. */
    public void setPhoto(PhotoImage photo, boolean fit) {
        this.photo = photo;
        if (fit) {
            updateBounds();
        }
        requestRender();
    }

    /** Where the photo shows, in view pixels. */
    public RectF getPhotoBounds() {
        // A copy, so callers can't change the shared bounds.
        return new RectF(photoBounds);
    }

    /** Lets the GL work queued so far finish before the GL thread pauses. */
    public void prepareForPause() {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                // Blocks until every GL command issued so far has completed.
                GLES20.glFinish();
            }
        });
    }

    private void updateBounds() {
        // The surface size from onSurfaceChanged is used when known; the view's size is used
        // before the surface exists.
        int width = viewWidth > 0 ? viewWidth : getWidth();
        int height = viewHeight > 0 ? viewHeight : getHeight();
        if (photo == null || photo.getWidth() == 0 || photo.getHeight() == 0 || width == 0 || height == 0) {
            photoBounds = new RectF();
            return;
        }
        // For example, a 4000x3000 photo in a 1080x1920 view takes scale 0.27 and fills 1080x810
        // from y 555.
        float scale = Math.min((float) width / photo.getWidth(), (float) height / photo.getHeight());
        float w = photo.getWidth() * scale, h = photo.getHeight() * scale;
        photoBounds = new RectF((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
    }

    /** The bounds follow the view's size, which may come after the photo. */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateBounds();
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0, 0, 0, 1);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateBounds();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // The viewport follows the surface size from onSurfaceChanged.
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (photo != null && viewWidth > 0 && viewHeight > 0) {
            RectF bounds = photoBounds;
            // View pixels become GL coordinates, -1..1 on each axis. y is flipped because view y
            // grows downward: top 555 of 1920 becomes 0.42.
            RectF target = new RectF(bounds.left / viewWidth * 2 - 1, 1 - bounds.top / viewHeight * 2,
                    bounds.right / viewWidth * 2 - 1, 1 - bounds.bottom / viewHeight * 2);
            // The whole texture is drawn; its top edge (0) goes to the target's top edge.
            GlRenderer.drawTexture(photo.getTextureId(), new RectF(0, 0, 1, 1), target);
        }
    }
}
