package com.lb.library;

import android.os.Environment;

/**
 * External storage helpers.
 */
public class StorageUtil {

    /**
     * Makes sure the external storage folder exists before files are written into it.
     */
    public static void prepare() {
        // mkdirs answers false when the folder exists already; the result is ignored.
        Environment.getExternalStorageDirectory().mkdirs();
    }
}
