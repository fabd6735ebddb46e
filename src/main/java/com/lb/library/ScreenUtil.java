package com.lb.library;

import android.content.Context;

/**
 * The screen's size in pixels.
 */
public class ScreenUtil {

    /**
     * Pixels of the current orientation: width and height swap on rotation.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The given share of the screen's width, e.g. 0.9f of 1080 px gives 972.
     */
    public static int getScreenWidth(Context context, float percent) {
        // The cast truncates: 0.33f of 1080 px is 356.4, giving 356.
        return (int) (getScreenWidth(context) * percent);
    }
}
