/*
 * Holds one stroke: its path, brush width, and eraser flag.
 */
package com.prisario.photoeditor.photoeditor.mosaic;

import android.graphics.Path;

public class MosaicStroke {

    public int brushWidth;
    public boolean erasing;
    public Path path;
}
