package com.prisario.photoeditor.model;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

/**
 * Widens the area that takes a view's touches, through its parent.
 */
public class TouchAreaExpander {

    /** Once the view is laid out, its parent hands touches this far around it to the view. */
    public static void expandTouchArea(final View view, final int left, final int top, final int right, final int bottom) {
        // The view must already have a parent that is a View, or this cast fails.
        final View parent = (View) view.getParent();
        // Posting waits until layout, so the hit rect is not empty.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect area = new Rect();
                // The hit rect is in the parent's coordinates, as TouchDelegate expects.
                view.getHitRect(area);
                area.left -= left;
                area.top -= top;
                area.right += right;
                area.bottom += bottom;
                // A parent holds one touch delegate, so a second call on the same parent replaces
                // the first.
                parent.setTouchDelegate(new TouchDelegate(area, view));
            }
        });
    }
}
