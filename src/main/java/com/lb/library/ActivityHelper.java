package com.lb.library;

/**
 * Helpers for the activity lifecycle.
 */
public class ActivityHelper {

    /**
     * Called once a screen holding large bitmaps has finished, so that their memory is reclaimed
     * before the next screen decodes its own.
     */
    public static void afterFinish() {
        // Only a request: the VM may collect later, or not at all.
        System.gc();
    }
}
