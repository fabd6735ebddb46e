package com.prisario.photoeditor.view.callback;

import android.graphics.Bitmap;

/**
 * Receives the edited image, on the UI thread.
 */
public interface BitmapCallback {
    /**
     * Called on the UI thread, so views may be updated here directly.
     */
    void onBitmapReady(Bitmap bitmap);
}
