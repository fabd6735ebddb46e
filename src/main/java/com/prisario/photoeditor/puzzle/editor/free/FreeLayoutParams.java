/*
 * Holds one sticker placement read from a layout file: center, width, ratio and rotation, each
 * starting at zero.
 */
package com.prisario.photoeditor.puzzle.editor.free;

public class FreeLayoutParams {

    public float centerX;

    public float centerY;

    public float width;

    public float ratio;

    public int rotate;

    /**
     * Each setter parses its text and leaves the field unchanged on null; unparsable text throws
     * NumberFormatException.
     */
    public void setCenterX(String centerX) {
        if(centerX != null) this.centerX = Float.parseFloat(centerX);
    }

    public void setCenterY(String centerY) {
        if(centerY != null) this.centerY = Float.parseFloat(centerY);
    }

    public void setWidth(String width) {
        if(width != null) this.width = Float.parseFloat(width);
    }

    public void setRatio(String ratio) {
        if(ratio != null) this.ratio = Float.parseFloat(ratio);
    }

    public void setRotate(String rotate) {
        if(rotate != null) this.rotate = Integer.parseInt(rotate);
    }
}
