package com.prisario.ads.core;

/**
 * Ad events. Each one is passed on to the delegate, when there is one, so a subclass that calls
 * super keeps the caller informed.
 */
public class AdListener {
    private final AdListener delegate;

    public AdListener() {
        this(null);
    }

    /**
     * With a null delegate every event does nothing; a subclass adds behaviour and calls super to
     * pass the event on.
     */
    public AdListener(AdListener delegate) {
        this.delegate = delegate;
    }

    public void onLoaded() {
        if (delegate != null) {
            delegate.onLoaded();
        }
    }

    public void onFailed(String error) {
        if (delegate != null) {
            delegate.onFailed(error);
        }
    }

    public void onOpened() {
        if (delegate != null) {
            delegate.onOpened();
        }
    }

    public void onClosed() {
        if (delegate != null) {
            delegate.onClosed();
        }
    }
}
