package com.prisario.photoeditor.orientation;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Uploads bitmaps into GL textures, on the GL thread.
 */
public class TextureLoader {

    /** Uploads into the texture, or into a new one when the id is -1; returns the texture's id. */
    public static int load(Bitmap bitmap, int textureId, boolean recycle) {
        int[] textures = {textureId};
        // -1 means there is no texture yet. Any other id is reused and its image replaced.
        if (textureId == -1) {
            GLES20.glGenTextures(1, textures, 0);
        }
        // The parameters apply to the bound texture, so binding comes first.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        // GLES 2.0 samples non-power-of-two textures only with CLAMP_TO_EDGE and a filter without
        // mipmaps.
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Only level 0 is uploaded; no mipmaps are made.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        // Recycling comes after the upload; the caller must not use the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return textures[0];
    }
}
