package com.prisario.photoeditor.view.callback;

/**
 * Told, on the UI thread, that an editor operation has finished.
 */
public interface DoneCallback {
    /**
     * Called on the UI thread, so views may be updated here directly.
     */
    void onDone();
}
