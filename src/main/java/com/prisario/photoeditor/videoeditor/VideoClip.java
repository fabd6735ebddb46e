package com.prisario.photoeditor.videoeditor;

/**
 * A video's display size and its rotation in degrees (0, 90, 180 or 270).
 */
public class VideoClip {
    private final int width;
    private final int height;
    private final int rotation;

    /**
     * Width and height are in display pixels. The rotation must be 0, 90, 180 or 270, the only
     * values MediaMuxer accepts as an orientation hint.
     */
    public VideoClip(int width, int height, int rotation) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The rotation, handed to the muxer as its orientation hint.
     */
    public int getRotation() {
        return rotation;
    }
}
