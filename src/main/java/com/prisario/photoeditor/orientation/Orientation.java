package com.prisario.photoeditor.orientation;

/**
 * A clockwise turn of an image.
 */
public enum Orientation {
    /**
     * Each value turns 90 degrees further clockwise than the one before.
     */
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
