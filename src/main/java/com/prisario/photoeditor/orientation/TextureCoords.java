package com.prisario.photoeditor.orientation;

/**
 * Texture coordinates for the corners of a quad, in the order bottom left, bottom right, top
 * left, top right; a bitmap's top row is at texture coordinate 0.
 */
public class TextureCoords {
    /**
     * These are (s, t) pairs. Bottom left takes t = 1 because the bitmap's top row is at t = 0.
     * getCoords reads this array, so writing into it changes every later result.
     */
    public static final float[] COORDS = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};

    /** The corners' coordinates for the image turned clockwise, then mirrored as asked. */
    public static float[] getCoords(Orientation orientation, boolean flipHorizontal, boolean flipVertical) {
        // Turning the image clockwise moves each corner's texel to the next corner clockwise.
        int[] order;
        switch (orientation) {
            case ROTATION_90:
                // For example, screen bottom left takes the coordinates of corner 1 (bottom
                // right).
                order = new int[]{1, 3, 0, 2};
                break;
            case ROTATION_180:
                order = new int[]{3, 2, 1, 0};
                break;
            case ROTATION_270:
                order = new int[]{2, 0, 3, 1};
                break;
            default:
                order = new int[]{0, 1, 2, 3};
                break;
        }
        float[] coords = new float[8];
        for (int corner = 0; corner < 4; corner++) {
            coords[corner * 2] = COORDS[order[corner] * 2];
            coords[corner * 2 + 1] = COORDS[order[corner] * 2 + 1];
        }
        // Flips act on the texture axes, s for horizontal and t for vertical, whatever the turn.
        for (int i = 0; i < 8; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1f - coords[i + 1];
            }
        }
        return coords;
    }
}
