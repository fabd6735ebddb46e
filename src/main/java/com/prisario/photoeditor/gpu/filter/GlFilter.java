package com.prisario.photoeditor.gpu.filter;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

/**
 * A GLES 2.0 filter that maps each texel's colour through a 4x4 colour matrix plus an offset
 * (rows for red, green, blue, alpha; values on a 0..1 scale). Runs on the GL thread.
 */
public class GlFilter {
    /**
     * Positions pass through unchanged, so vertices must come in clip space, -1 to 1.
     */
    private static final String VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec2 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "  gl_Position = position;\n"
            + "  textureCoordinate = inputTextureCoordinate;\n"
            + "}\n";
    /**
     * clamp keeps results in 0..1, since gains above 1 and negative offsets, e.g. black cat's
     * -0.25, push past the range.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform mat4 colorMatrix;\n"
            + "uniform vec4 colorOffset;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "  gl_FragColor = clamp(colorMatrix * color + colorOffset, 0.0, 1.0);\n"
            + "}\n";

    private final float[] matrix;
    private final float[] offset;
    /**
     * 0 until onCreate runs on a thread with a current GL context.
     */
    private int program;

    /** The matrix in row order, as a ColorMatrix's first four columns; the offset per channel. */
    public GlFilter(float[] matrix, float[] offset) {
        // The arrays are held as given: later changes by the caller reach the next draw.
        this.matrix = matrix;
        this.offset = offset;
    }

    /** The identity: the image as it is. */
    public GlFilter() {
        // Identity in row order with zero offset: output equals input.
        this(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}, new float[4]);
    }

    public void onCreate() {
        program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    /** Compiles the two shaders and links them into a new program. */
    public static int createProgram(String vertexShader, String fragmentShader) {
        // Linking needs the varying textureCoordinate declared with the same name and type in both
        // shaders.
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, shader(GLES20.GL_VERTEX_SHADER, vertexShader));
        GLES20.glAttachShader(program, shader(GLES20.GL_FRAGMENT_SHADER, fragmentShader));
        GLES20.glLinkProgram(program);
        return program;
    }

    public int getProgram() {
        return program;
    }

    /**
     * Nothing here depends on the output size.
     */
    public void onSizeChanged(int width, int height) {
    }

    public void draw(int textureId, FloatBuffer vertices, FloatBuffer textureCoords) {
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "position");
        int coordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        vertices.position(0);
        // Two floats per vertex, tightly packed; the position was reset to 0 so the whole buffer
        // is read.
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 0, vertices);
        GLES20.glEnableVertexAttribArray(position);
        textureCoords.position(0);
        GLES20.glVertexAttribPointer(coordinate, 2, GLES20.GL_FLOAT, false, 0, textureCoords);
        GLES20.glEnableVertexAttribArray(coordinate);
        // GLSL matrices are filled column by column, so the row-order matrix goes in transposed.
        float[] columns = new float[16];
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < 4; column++) {
                // Row r, column c lands at c * 4 + r: matrix[1], red from green, goes to
                // columns[4].
                columns[column * 4 + row] = matrix[row * 4 + column];
            }
        }
        // GLES 2.0 accepts only false for transpose, so the transpose is done above.
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "colorMatrix"), 1, false, columns, 0);
        GLES20.glUniform4fv(GLES20.glGetUniformLocation(program, "colorOffset"), 1, offset, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // Unit 0, the one activated and bound just above.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "inputImageTexture"), 0);
        // Four vertices as a triangle strip make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Disabled again so a later program does not read these arrays.
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(coordinate);
    }

    private static int shader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
