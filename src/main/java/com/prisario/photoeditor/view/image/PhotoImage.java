/*
 * Wraps a GLES 2.0 texture with its size so a photo can be uploaded from a bitmap, redrawn in part
 * into another texture and read back. Both factories get their texture from newTexture, which
 * leaves a linearly filtered, edge-clamped texture bound. drawFrom and toBitmap each attach this
 * texture to a temporary frame buffer, render into it or read from it, then unbind and delete that
 * buffer. Width and height follow what the texture was last given, and toBitmap reads exactly that
 * many pixels.
 */
package com.prisario.photoeditor.view.image;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.prisario.photoeditor.photoeditor.filter.GlRenderer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A photo held as a GL texture; every method runs on the GL thread.
 */
public class PhotoImage {
    private int textureId;
    private int width;
    private int height;

    private PhotoImage(int textureId, int width, int height) {
        this.textureId = textureId;
        this.width = width;
        this.height = height;
    }

    /** A texture holding the bitmap; null when no texture could be made. */
    public static PhotoImage fromBitmap(Bitmap bitmap) {
        int texture = newTexture();
        // Name 0 is GL's default texture, so it is taken as a failure and no image is made.
        if (texture == 0) {
            return null;
        }
        // Uploads into the texture that newTexture left bound to GL_TEXTURE_2D, at mip level 0.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        return new PhotoImage(texture, bitmap.getWidth(), bitmap.getHeight());
    }

    /** An empty texture of the size. */
    public static PhotoImage create(int width, int height) {
        // Starts at 0 by 0 because resize then records the real size and allocates the storage.
        PhotoImage image = new PhotoImage(newTexture(), 0, 0);
        image.resize(width, height);
        return image;
    }

    private static int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    /** Gives the texture a new, empty size. */
    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Null data allocates storage of the new size without filling it, so the contents are
        // undefined until something is drawn into them.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
    }

    /**
     * Draws a region of the source (0..1, top first) into this whole texture through a frame
     * buffer; rows are stored top first, as toBitmap reads them.
     */
    public void drawFrom(PhotoImage source, RectF region) {
        int[] frameBuffer = bindFrameBuffer();
        GLES20.glViewport(0, 0, width, height);
        // The region's top and bottom are passed swapped, and the target spans the full clip space
        // from -1 to 1, so the drawing fills the viewport set just above.
        GlRenderer.drawTexture(source.textureId, new RectF(region.left, region.bottom, region.right, region.top),
                new RectF(-1, 1, 1, -1));
        // Rendering goes back to the default frame buffer before the temporary one is deleted.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
    }

    /** Reads the texture back into a bitmap. */
    public Bitmap toBitmap() {
        int[] frameBuffer = bindFrameBuffer();
        // Four bytes per RGBA pixel: a 100 by 50 texture needs 20,000 bytes.
        ByteBuffer pixels = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, frameBuffer, 0);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Rewinding makes copyPixelsFromBuffer start at the buffer's first byte.
        pixels.rewind();
        bitmap.copyPixelsFromBuffer(pixels);
        return bitmap;
    }

    private int[] bindFrameBuffer() {
        int[] frameBuffer = new int[1];
        GLES20.glGenFramebuffers(1, frameBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer[0]);
        // With the texture as colour attachment 0, later draws and glReadPixels go to this
        // texture.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        return frameBuffer;
    }

    public int getTextureId() {
        return textureId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void release() {
        GLES20.glDeleteTextures(1, new int[]{textureId}, 0);
        // A second release then deletes name 0, which GL ignores.
        textureId = 0;
    }
}
