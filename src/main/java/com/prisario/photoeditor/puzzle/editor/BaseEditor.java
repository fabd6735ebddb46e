package com.prisario.photoeditor.puzzle.editor;

import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.prisario.photoeditor.puzzle.select.SelectImage;

/**
 * A page of the collage editor: the template grid or the free layout.
 */
public interface BaseEditor {

    void attachTo(ViewGroup container);

    /** The photos' placements, handed back by restoreState when the page comes again. */
    Object saveState();

    /**
     * Gets back what saveState returned when the page was left.
     */
    void restoreState(Object state);

    /** The collage as it shows; null when there is none. */
    Bitmap getBitmap();

    /** A photo was replaced (code 1), or the background was chosen (code 2, no SelectImage). */
    void onImageChanged(int code, SelectImage selectImage, String path);
}
