package com.prisario.ads.core.loader;

import com.prisario.ads.core.agent.InterstitialAdAgent;

/**
 * Keeps interstitials loading in the background and hands out one that has loaded.
 */
public interface InterstitialLoader extends AdLoader {
    InterstitialAdAgent getInterstitialAd();

    void setGated(boolean flag);

    /**
     * Preloading runs before any show call asks for an ad.
     */
    void preload();

    boolean isReady();
}
