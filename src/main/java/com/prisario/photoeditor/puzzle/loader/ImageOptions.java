package com.prisario.photoeditor.puzzle.loader;

import android.content.Context;

import com.prisario.photoeditor.gpu.filter.GlFilter;

/**
 * How a photo is loaded: turned clockwise by a multiple of 90 degrees, mirrored, and drawn
 * through a GL filter (null: none).
 */
public class ImageOptions {
    private final Context context;
    private GlFilter filter;
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;

    public ImageOptions(Context context, Object unused) {
        // Only the application context is kept, so the options never hold a screen.
        this.context = context.getApplicationContext();
    }

    public void setFilter(GlFilter filter) {
        this.filter = filter;
    }

    public GlFilter getFilter() {
        return filter;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    /** Names the options for the image cache: the same photo with other options is another image. */
    String getKey() {
        // For example, "90:true:false:none". A filter is named by its object's identity: two equal
        // filters give different keys, and a filter object changed in place keeps its key.
        return rotation + ":" + flipHorizontal + ":" + flipVertical + ":" + (filter == null ? "none" : Integer.toHexString(System.identityHashCode(filter)));
    }
}
