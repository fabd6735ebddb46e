package com.lb.library;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler of the main looper, for posting to the UI thread from anywhere.
 */
public class MainHandler {
    private static Handler handler;

    /**
     * Synchronized, so threads racing on first use still share one Handler.
     */
    public static synchronized Handler get() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
