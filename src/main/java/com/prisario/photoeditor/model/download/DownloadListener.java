package com.prisario.photoeditor.model.download;

/**
 * Hears of a download, on the main thread, with the URL as it was asked for.
 */
public interface DownloadListener {
    void onDownloadStart(String url);

    /**
     * When the server gives no length, totalSize equals currentSize.
     */
    void onDownloadProgress(String url, long currentSize, long totalSize);

    void onDownloadEnd(String url, boolean succeed);
}
