package com.prisario.photoeditor.puzzle.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even spacing around the cells of a grid: half the space on each side of every cell.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space, int orientation) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // An odd space is split unevenly. With 5, the left and top get 2 and the right and bottom
        // get 3, so two neighbouring cells are always 5 apart.
        int half = space / 2;
        outRect.set(half, half, space - half, space - half);
    }
}
