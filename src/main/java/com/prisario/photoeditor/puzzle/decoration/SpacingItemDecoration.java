/*
 * Adds a gap before every item but the first: to the left in a horizontal list, or on top in a
 * vertical one. Each gap is painted in the colour unless the colour is 0.
 */
package com.prisario.photoeditor.puzzle.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Spacing between the items of a list, filled with a colour (0 leaves it clear): across a
 * horizontal list (orientation 0) or down a vertical one (1).
 */
public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int size;
    private final int orientation;

    public SpacingItemDecoration(int color, int size, int orientation) {
        paint.setColor(color);
        this.size = size;
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Items without an adapter position (-1) or at position 0 get no gap.
        if (parent.getChildAdapterPosition(view) > 0) {
            if (orientation == 0) {
                outRect.left = size;
            } else {
                outRect.top = size;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (paint.getColor() == 0) {
            return;
        }
        // Skips child 0, the first child laid out, so no gap is painted before it even when it is
        // not item 0. Example: size 8, horizontal, fills from child.getLeft() - 8 to
        // child.getLeft().
        for (int i = 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == 0) {
                canvas.drawRect(child.getLeft() - size, child.getTop(), child.getLeft(), child.getBottom(), paint);
            } else {
                canvas.drawRect(child.getLeft(), child.getTop() - size, child.getRight(), child.getTop(), paint);
            }
        }
    }
}
