package com.lb.library;

import android.app.Activity;

/**
 * Activity helpers.
 */
public class AndroidUtil {

    /** Ends the screen, handing its result to the one that started it. */
    public static void end(Activity activity) {
        // Any result set before with setResult reaches the caller here.
        activity.finish();
    }
}
