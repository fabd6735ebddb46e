package com.prisario.photoeditor.gpu.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

import com.prisario.photoeditor.orientation.Orientation;
import com.prisario.photoeditor.puzzle.render.BitmapRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The photo filters, by the index order of FilterResources (0 is none), as colour matrices; and
 * the rendering of a bitmap through one of them in an off-screen GL surface.
 */
public class FilterFactory {
    /**
     * Equals LOOKS.length: 25 filters plus none at 0. The range check in createFilter relies on
     * it.
     */
    public static final int COUNT = 26;

    /**
     * Per filter: saturation, contrast, red, green and blue gains, and a lift added to every
     * channel. Index 0 is none.
     */
    private static final float[][] LOOKS = {
            null,
            {1.3f, 1.1f, 1.05f, 1.0f, 0.95f, 0.02f},   // 1 pixar
            {1.0f, 0.9f, 1.05f, 1.02f, 1.0f, 0.06f},   // 2 beauty
            {0.9f, 0.9f, 1.05f, 1.05f, 1.05f, 0.08f},  // 3 skin whiten
            {1.1f, 1.0f, 1.12f, 0.95f, 1.0f, 0.03f},   // 4 romance
            {1.2f, 0.95f, 1.05f, 0.98f, 1.12f, 0.05f}, // 5 fairy tale
            {1.1f, 0.9f, 1.0f, 1.05f, 0.95f, 0.06f},   // 6 walden
            {0.8f, 1.3f, 1.08f, 1.0f, 0.85f, 0.0f},    // 7 brannan
            {1.2f, 1.1f, 1.05f, 1.02f, 0.92f, 0.04f},  // 8 amaro
            {1.2f, 0.9f, 1.1f, 1.0f, 0.85f, 0.07f},    // 9 nashville
            {1.1f, 1.05f, 1.15f, 1.0f, 0.85f, 0.02f},  // 10 sunrise
            {1.2f, 1.1f, 1.2f, 0.92f, 0.8f, 0.0f},     // 11 sunset
            {0.0f, 1.4f, 1.0f, 1.0f, 1.0f, -0.05f},    // 12 black cat
            {1.0f, 1.0f, 1.1f, 1.0f, 0.9f, 0.0f},      // 13 warm
            {0.8f, 1.05f, 1.1f, 1.0f, 0.88f, 0.05f},   // 14 earlybird
            {1.1f, 1.1f, 1.12f, 1.0f, 0.9f, 0.0f},     // 15 kevin
            {1.0f, 1.1f, 0.92f, 1.0f, 1.12f, 0.02f},   // 16 hudson
            {1.0f, 1.0f, 0.9f, 1.0f, 1.1f, 0.0f},      // 17 cool
            {0.3f, 0.95f, 1.12f, 1.0f, 0.78f, 0.04f},  // 18 antique
            {0.5f, 0.9f, 1.08f, 1.0f, 0.85f, 0.06f},   // 19 nostalgia
            {0.8f, 0.95f, 1.08f, 1.02f, 0.9f, 0.05f},  // 20 latte
            {1.1f, 1.0f, 0.92f, 1.1f, 0.95f, 0.0f},    // 21 evergreen
            {1.1f, 1.0f, 1.1f, 0.95f, 1.0f, 0.08f},    // 22 1977
            {0.0f, 1.1f, 1.0f, 1.0f, 1.0f, 0.0f},      // 23 inkwell
            {0.0f, 2.0f, 1.0f, 1.0f, 1.0f, 0.1f},      // 24 sketch
            {1.6f, 1.5f, 1.0f, 1.0f, 1.0f, 0.0f},      // 25 toon
    };

    /** The filter of the index; null for 0 (none) and for an index out of range. */
    public static GlFilter createFilter(int index, Context context) {
        // Negative indexes and indexes from COUNT up give null like 0, without throwing.
        if (index <= 0 || index >= COUNT) {
            return null;
        }
        float[] look = LOOKS[index];
        float saturation = look[0], contrast = look[1], lift = look[5];
        float[] gains = {look[2], look[3], look[4]};
        // BT.601 luma weights. They sum to 1, so a gray input stays gray at any saturation.
        float[] luma = {0.299f, 0.587f, 0.114f};
        // Row order, as GlFilter expects. The fourth column stays 0, so alpha never feeds the
        // colour channels.
        float[] matrix = new float[16];
        float[] offset = new float[4];
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Saturation blends the channel toward luma: 1 keeps the colour, 0 gives gray, and
                // above 1 pushes colours away from gray.
                float saturated = luma[column] * (1 - saturation) + (row == column ? saturation : 0);
                // The row's gain scales the whole row, and the offset below, so gains act last.
                matrix[row * 4 + column] = saturated * contrast * gains[row];
            }
            // Contrast pivots on 0.5. For inkwell (contrast 1.1, lift 0, gains 1) the offset is
            // -0.05, and mid gray maps to 0.55 - 0.05 = 0.5.
            offset[row] = (0.5f * (1 - contrast) + lift) * gains[row];
        }
        // The alpha row is identity: 1 here and offset[3] left at 0.
        matrix[15] = 1;
        return new GlFilter(matrix, offset);
    }

    /**
     * Draws the bitmap through the filter into an off-screen surface of its size and reads the
     * result back. Runs on the calling thread, which must not hold another GL context.
     */
    public static Bitmap filterBitmap(Bitmap source, GlFilter filter) {
        int width = source.getWidth(), height = source.getHeight();
        EGLDisplay display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(display, version, 0, version, 1);
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // 8-bit RGBA pbuffer for GLES 2, matching the ARGB_8888 bitmap read back below. Only the
        // first matching config is used.
        EGL14.eglChooseConfig(display, new int[]{EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE}, 0, configs, 0, 1, count, 0);
        // Client version 2, matching the GLES20 calls of the filter.
        EGLContext context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                new int[]{EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE}, 0);
        // This replaces any context current on the thread; the finally block leaves none current.
        EGL14.eglMakeCurrent(display, surface, surface, context);
        try {
            BitmapRenderer renderer = new BitmapRenderer(filter);
            // Rows are read back bottom first, so the image is drawn upside down to come out upright.
            renderer.setRotationAndFlip(Orientation.NORMAL, false, true);
            // The renderer is called in the order a GLSurfaceView would call it: created, sized,
            // given the image, drawn.
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, width, height);
            renderer.setImage(source, false);
            renderer.onDrawFrame(null);
            // 4 bytes per pixel: a 1000 x 800 bitmap needs 3,200,000 bytes.
            ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
            // ARGB_8888 keeps its bytes in the R, G, B, A order that glReadPixels writes, so no
            // reordering is needed.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // copyPixelsFromBuffer reads from the buffer's position, so the position is set back
            // to 0.
            pixels.rewind();
            result.copyPixelsFromBuffer(pixels);
            return result;
        } finally {
            // Runs even when drawing throws. The context is unbound before it is destroyed, and GL
            // objects the renderer made go with it.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroySurface(display, surface);
            EGL14.eglDestroyContext(display, context);
        }
    }
}
