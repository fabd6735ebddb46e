/*
 * Gates Android log output by a static level that starts at 3, so nothing is written until
 * setLogLevel lowers it.
 */
package com.prisario.adv;

import android.util.Log;

/**
 * The ads' log. Level 1 writes debug and info lines, 2 info lines only, 3 nothing.
 */
public class AdLog {
    private static final String TAG = "AdLog";
    private static int logLevel = 3;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        // Any level of 2 or less writes, including 0 or negative values.
        if (logLevel <= 2) {
            Log.i(tag, msg);
        }
    }

    /**
     * Does the same as log(tag, msg), at info level.
     */
    public static void logWithTag(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String msg) {
        debugWithTag(TAG, msg);
    }

    public static void debugWithTag(String tag, String msg) {
        if (logLevel <= 1) {
            Log.d(tag, msg);
        }
    }
}
