/*
 * GLSurfaceView renderer that draws one bitmap as a texture through a GlFilter, scaled to fill the
 * view with its aspect ratio kept and the overflow cropped. setImage queues its work on drawQueue,
 * which runs on the GL thread at the start of the next frame; postDrawQueue runs after the filter
 * draws. Texture coordinates are recomputed from the view size, image size, rotation and flips
 * whenever the rotation, the surface size or the image changes. onSurfaceChanged notifies lock so
 * a thread waiting on it can continue once the size is known.
 */
package com.prisario.photoeditor.puzzle.render;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.prisario.photoeditor.gpu.filter.GlFilter;
import com.prisario.photoeditor.orientation.Orientation;
import com.prisario.photoeditor.orientation.TextureCoords;
import com.prisario.photoeditor.orientation.TextureLoader;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@TargetApi(11)
public class BitmapRenderer implements GLSurfaceView.Renderer {

    /**
     * Clip-space corners of a quad covering the whole view: bottom-left, bottom-right, top-left,
     * top-right.
     */
    static final float VERTEX_COORDS[] = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    /**
     * Notified at the end of every onSurfaceChanged.
     */
    public final Object lock = new Object();
    private final Queue<Runnable> drawQueue;
    private final Queue<Runnable> postDrawQueue;
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private GlFilter filter;
    private Orientation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;
    /**
     * -1 until the first upload; the current id is passed to TextureLoader.load on each upload and
     * replaced by its return value.
     */
    private int textureId = -1;
    private SurfaceTexture surfaceTexture = null;

    public BitmapRenderer(GlFilter glFilter) {
        filter = glFilter;
        drawQueue = new LinkedList<>();
        postDrawQueue = new LinkedList<>();

        // 4 bytes per float, in native byte order, in direct memory that GL can read.
        vertexBuffer = ByteBuffer.allocateDirect(VERTEX_COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        vertexBuffer.put(VERTEX_COORDS).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureCoords.COORDS.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Fills textureBuffer for the initial orientation with no flips.
        setRotationAndFlip(Orientation.NORMAL, false, false);
    }

    /**
     * Moves a 0-or-1 texture coordinate inward by the inset: a nonzero value becomes 1 - inset and
     * zero becomes inset. For example, with an inset of 0.25, 0 maps to 0.25 and 1 maps to 0.75.
     */
    private float flipCoordinate(float coordinate, float inset) {
        return coordinate != 0.0f ? 1.0f - inset : inset;
    }

    private void updateBuffers() {
        int outputWidth = viewWidth;
        int outputHeight = viewHeight;
        // For 90 and 270 degree rotations the texture is turned sideways, so the view's width and
        // height swap roles.
        if (rotation == Orientation.ROTATION_270 || rotation == Orientation.ROTATION_90) {
            outputWidth = viewHeight;
            outputHeight = viewWidth;
        }
        // The larger ratio makes the image cover the output in both directions. Example: a
        // 1000x1000 view and a 2000x1000 image give max(0.5, 1.0) = 1.0, so the scaled size is
        // 2000x1000. widthRatio is then 0.5 and horizontalInset 0.25, so texture x runs from 0.25
        // to 0.75 and only the middle half is shown.
        float ratio = Math.max((float) outputWidth / imageWidth, (float) outputHeight / imageHeight);
        int scaledWidth = Math.round(imageWidth * ratio);
        int scaledHeight = Math.round(imageHeight * ratio);
        float[] vertices = BitmapRenderer.VERTEX_COORDS;
        float[] coords = TextureCoords.getCoords(rotation, flipHorizontal, flipVertical);
        // Crop the texture so the image fills the view while keeping its aspect ratio
        float widthRatio = 1.0f / (((float) scaledWidth) / ((float) outputWidth));
        float heightRatio = 1.0f / (((float) scaledHeight) / ((float) outputHeight));
        float horizontalInset = (1.0f - widthRatio) / 2.0f;
        float verticalInset = (1.0f - heightRatio) / 2.0f;
        float[] textureCoords = new float[]{flipCoordinate(coords[0], horizontalInset), flipCoordinate(coords[1], verticalInset), flipCoordinate(coords[2], horizontalInset), flipCoordinate(coords[3], verticalInset), flipCoordinate(coords[4], horizontalInset), flipCoordinate(coords[5], verticalInset), flipCoordinate(coords[6], horizontalInset), flipCoordinate(coords[7], verticalInset)};
        // clear resets the position before the put, and position(0) lets GL read from the start.
        vertexBuffer.clear();
        vertexBuffer.put(vertices).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCoords).position(0);
    }

    /**
     * Drains the queue while holding its lock, so runOnDraw calls from other threads wait until
     * the drain ends.
     */
    private void runQueue(Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * A null bitmap is ignored. Otherwise the upload is deferred to the GL thread through
     * drawQueue and runs at the start of the next onDrawFrame. With recycle true the caller gives
     * the bitmap up.
     */
    public void setImage(final Bitmap bitmap, final boolean recycle) {
        if (bitmap == null) {
            return;
        }
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Pad odd widths by one pixel before uploading the texture
                Bitmap paddedBitmap;
                if (bitmap.getWidth() % 2 == 1) {
                    // The padded copy adds one transparent column on the right; for example,
                    // 301x200 is uploaded as 302x200.
                    paddedBitmap = Bitmap.createBitmap(bitmap.getWidth() + 1, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(paddedBitmap);
                    canvas.drawARGB(0, 0, 0, 0);
                    canvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                } else {
                    paddedBitmap = null;
                }
                textureId = TextureLoader.load(paddedBitmap != null ? paddedBitmap : bitmap, textureId, recycle);
                if (paddedBitmap != null) {
                    paddedBitmap.recycle();
                    // With recycle set, the caller's bitmap goes too, as it does when unpadded.
                    if (recycle) {
                        bitmap.recycle();
                    }
                }
                // Sizes come from the caller's bitmap, not the padded copy, so cropping uses the
                // original width.
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                updateBuffers();
            }
        });
    }

    /**
     * Recomputes the buffers at once on the calling thread rather than through the draw queue.
     */
    public void setRotation(Orientation orientation) {
        rotation = orientation;
        updateBuffers();
    }

    public void setRotationAndFlip(Orientation orientation, boolean flipHorizontal, boolean flipVertical) {
        // The flip flags are set before setRotation so its updateBuffers call uses them.
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation(orientation);
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (drawQueue) {
            drawQueue.add(runnable);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Order per frame: clear, run queued work (which may upload a new texture), draw, then run
        // post-draw work.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        runQueue(drawQueue);
        filter.draw(textureId, vertexBuffer, textureBuffer);
        runQueue(postDrawQueue);
        if (surfaceTexture != null) {
            surfaceTexture.updateTexImage();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        viewWidth = width;
        viewHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onSizeChanged(width, height);
        updateBuffers();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Opaque black clear colour and no depth test; the filter is initialised on the GL thread
        // once the surface exists.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.onCreate();
    }
}
