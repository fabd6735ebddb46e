/*
 * Forwards AdMob's load, fail, open and close callbacks to the app's own AdListener, and drops
 * them when none was given.
 */
package com.prisario.ads.admob;

import com.prisario.ads.core.AdListener;

/**
 * Passes AdMob's events on to the app's listener, which may be null.
 */
public class AdmobListenerAdapter extends com.google.android.gms.ads.AdListener {
    private final AdListener listener;

    public AdmobListenerAdapter(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAdLoaded() {
        if (listener != null) {
            listener.onLoaded();
        }
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        if (listener != null) {
            // The numeric code becomes the failure text, so 3 is reported as "error code 3".
            listener.onFailed("error code " + errorCode);
        }
    }

    @Override
    public void onAdOpened() {
        if (listener != null) {
            listener.onOpened();
        }
    }

    /**
     * Closing is passed on as it is; nothing is reloaded here.
     */
    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onClosed();
        }
    }
}
