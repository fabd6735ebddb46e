package com.prisario.adv;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdView;

/**
 * Native ads of one unit. The ad network here serves no native format, so load() keeps the
 * settings and no view is ever ready: getNativeAdView answers null.
 */
public class NativeAdLoader {
    private final String adUnit;
    private boolean enabled;
    private boolean preloadEnabled;
    private int retryCount;

    /**
     * The context is not kept.
     */
    public NativeAdLoader(Context context, String adUnit) {
        this.adUnit = adUnit;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void load() {
        // Only logs. The line ends in " (off)" unless both enabled and preload are set, e.g. "load
        // x, retries 2 (off)".
        AdLog.debug("NativeAdLoader--> load " + adUnit + ", retries " + retryCount + (enabled && preloadEnabled ? "" : " (off)"));
    }

    public NativeAdView getNativeAdView(int layoutId, int bannerId) {
        // Always null, whatever the ids: callers must cope with no native ad.
        return null;
    }
}
