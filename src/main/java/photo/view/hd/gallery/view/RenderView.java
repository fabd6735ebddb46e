/*
 * Renders layers on demand: each requestRender has the root layers fill a fresh Collector, which
 * is swapped in whole and read by onDrawFrame on the GL thread. A frame frees released textures,
 * advances the update list by the elapsed seconds, then draws opaque layers with blending off and
 * blended ones with it on. It asks for another frame while any layer reports more animation.
 * Touches pick a layer from the last hit list on ACTION_DOWN and send the rest of the gesture to
 * it.
 */
package photo.view.hd.gallery.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

import photo.view.hd.gallery.preview.menu.Layer;

/**
 * The gallery's GL view: draws its layers with GLES 1.x in pixel coordinates, opaque ones first,
 * then blended ones at the HUD alpha. Taps are hit-tested on the UI thread, topmost layer first.
 */
public class RenderView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /** The layers of one frame, in the order they were generated. */
    public static class Collector {
        /**
         * Filled by the layers' generate calls; list order is draw order, and hit testing walks
         * hitTestList from its end.
         */
        public final List<Layer> opaqueList = new ArrayList<>();
        public final List<Layer> blendedList = new ArrayList<>();
        public final List<Layer> hitTestList = new ArrayList<>();
        public final List<Layer> updateList = new ArrayList<>();
    }

    /** A bitmap to draw, uploaded as a texture on the GL thread when first drawn. */
    public static class Texture {
        final Bitmap bitmap;
        int id;

        public Texture(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public int getWidth() {
            return bitmap.getWidth();
        }

        public int getHeight() {
            return bitmap.getHeight();
        }
    }

    private final List<Layer> roots = new ArrayList<>();
    /**
     * Volatile because requestRender replaces it while onDrawFrame reads it on the GL thread; each
     * frame copies the reference once, so it works on one whole collection.
     */
    private volatile Collector collector = new Collector();
    /**
     * Guarded by its own lock, since release may be called from any thread while onDrawFrame
     * drains it.
     */
    private final List<Texture> released = new ArrayList<>();
    /**
     * The layer that accepted the last ACTION_DOWN, or null when none did; it receives that
     * gesture's later events.
     */
    private Layer touchTarget;
    /**
     * Reset to 1 at the start of each frame's blended pass, so a setAlpha made by one layer
     * carries to later layers of that frame only.
     */
    private float alpha = 1f;
    /**
     * Zero until the first frame, which then gets a time step of 0.
     */
    private long lastFrame;

    public RenderView(Context context) {
        super(context);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void setRootLayers(Layer... layers) {
        roots.clear();
        for (Layer layer : layers) {
            roots.add(layer);
        }
        requestRender();
    }

    /** Collects the layers again and draws a frame. */
    @Override
    public void requestRender() {
        // Building into a new Collector and then swapping the reference means the GL thread never
        // reads a half-filled one.
        Collector next = new Collector();
        for (Layer layer : roots) {
            layer.generate(this, next);
        }
        collector = next;
        super.requestRender();
    }

    /** The alpha of the blended layers that follow in this frame; the surface keeps its own. */
    @Override
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /** Frees the texture's GL memory on the next frame. */
    public void release(Texture texture) {
        synchronized (released) {
            released.add(texture);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        for (Layer layer : roots) {
            layer.setSize(w, h);
        }
        requestRender();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a down event chooses a target: layers are tried from the top, and the first whose
        // bounds contain the point and whose onTouchEvent returns true keeps the gesture.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchTarget = null;
            List<Layer> hits = collector.hitTestList;
            for (int i = hits.size() - 1; i >= 0; i--) {
                Layer layer = hits.get(i);
                if (layer.containsPoint(event.getX(), event.getY()) && layer.onTouchEvent(event)) {
                    touchTarget = layer;
                    break;
                }
            }
        } else if (touchTarget != null) {
            // Moves, ups and cancels go to the chosen layer without rechecking bounds; with no
            // target they are dropped.
            touchTarget.onTouchEvent(event);
        }
        requestRender();
        // Always consumes the event and regenerates the frame, since a layer may have changed
        // state.
        return true;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glDisable(GL10.GL_DEPTH_TEST);
        gl.glEnable(GL10.GL_TEXTURE_2D);
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        // Bottom and top are swapped so the origin is the top-left corner and y grows downward,
        // matching view pixels.
        gl.glOrthof(0, width, height, 0, -1, 1);
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        GL11 gl = (GL11) gl10;
        // Deleting before any drawing resets a released texture's id to 0; if it is drawn again
        // later, draw uploads it anew.
        synchronized (released) {
            for (Texture texture : released) {
                if (texture.id != 0) {
                    gl.glDeleteTextures(1, new int[]{texture.id}, 0);
                    texture.id = 0;
                }
            }
            released.clear();
        }
        long now = SystemClock.uptimeMillis();
        // Seconds since the previous frame, e.g. a 16 ms gap gives 0.016.
        float dt = lastFrame == 0 ? 0 : (now - lastFrame) / 1000f;
        lastFrame = now;
        Collector frame = collector;
        boolean more = false;
        for (Layer layer : frame.updateList) {
            // Every layer's update runs, not stopping at the first true, so each one advances this
            // frame.
            more |= layer.update(this, dt);
        }
        gl.glClearColor(0, 0, 0, 1);
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        gl.glDisable(GL10.GL_BLEND);
        for (Layer layer : frame.opaqueList) {
            layer.renderOpaque(this, gl);
        }
        gl.glEnable(GL10.GL_BLEND);
        alpha = 1f;
        for (Layer layer : frame.blendedList) {
            layer.renderBlended(this, gl);
        }
        if (more) {
            // Calls the superclass directly so the continued animation redraws the same collection
            // instead of regenerating layers on the GL thread.
            super.requestRender();
        }
    }

    /** GL thread: draws the texture over the rectangle, at the HUD alpha times the given one. */
    public void draw(GL11 gl, Texture texture, float x, float y, float width, float height, float opacity) {
        // Upload happens lazily here because GL calls are only valid on the GL thread; a nonzero
        // id marks an uploaded texture.
        if (texture.id == 0) {
            int[] ids = new int[1];
            gl.glGenTextures(1, ids, 0);
            texture.id = ids[0];
            gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture.bitmap, 0);
        }
        gl.glBindTexture(GL10.GL_TEXTURE_2D, texture.id);
        // With GL_SRC_ALPHA blending, this alpha scales the texture's own alpha; in the opaque
        // pass blending is off, so there it has no effect.
        gl.glColor4f(1, 1, 1, alpha * opacity);
        // Corners in triangle-strip order, top-left, top-right, bottom-left, bottom-right, paired
        // with texture corners so the bitmap's top row lies at y.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer(x, y, x + width, y, x, y + height, x + width, y + height));
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, buffer(0, 0, 1, 0, 0, 1, 1, 1));
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    private static FloatBuffer buffer(float... values) {
        // Direct buffer in native byte order, four bytes per float, rewound to 0 so GL reads from
        // the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
