package com.prisario.photoeditor.photoeditor.filter;

import android.graphics.RectF;
import android.opengl.GLES20;

import com.prisario.photoeditor.gpu.filter.GlFilter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws textures as quads with GLES 2.0, on the GL thread. The shader program is made on first
 * use in a GL context and freed by release().
 */
public class GlRenderer {
    private static final String VERTEX_SHADER = "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(uTexture, vTexCoord);\n"
            + "}\n";
    /**
     * Zero means no program yet. A GL program belongs to the context it was made in, so one made
     * in another context must not be reused here.
     */
    private static int program;

    /**
     * Draws a region of the texture (texture coordinates 0..1) over a rectangle of the viewport
     * (coordinates -1..1): the region's top edge goes to the target's top edge.
     */
    public static void drawTexture(int textureId, RectF region, RectF target) {
        if (program == 0) {
            program = GlFilter.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        }
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Corners go bottom-left, bottom-right, top-left, top-right, which is the order a triangle
        // strip needs to cover the rectangle with two triangles.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0,
                buffer(target.left, target.bottom, target.right, target.bottom, target.left, target.top, target.right, target.top));
        // The texture corners follow the same order, so region.top lands on target.top and
        // region.bottom on target.bottom.
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0,
                buffer(region.left, region.bottom, region.right, region.bottom, region.left, region.top, region.right, region.top));
        GLES20.glEnableVertexAttribArray(position);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Unit 0 matches the glActiveTexture call above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
    }

    /** Frees the shader program; the next draw makes it again. */
    public static void release() {
        if (program != 0) {
            GLES20.glDeleteProgram(program);
            program = 0;
        }
    }

    private static FloatBuffer buffer(float... values) {
        // Four bytes per float, so eight floats take 32 bytes. GL reads client arrays straight
        // from memory, so the buffer must be direct and in native byte order.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put() leaves the position at the end, and GL reads from the current position, so it is
        // rewound to 0.
        buffer.put(values).position(0);
        return buffer;
    }
}
