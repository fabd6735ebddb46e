/*
 * Wraps a Google Mobile Ads InterstitialAd as an interstitial agent. load clears the loaded flag
 * and starts a request, and the adapter installed by setListener passes events on and marks the
 * agent loaded on success. show displays the ad. Opening the ad clears loaded, so the same ad is
 * not reported ready twice. Failure and close detach the listener, so later events from this ad
 * reach no one.
 */
package com.prisario.ads.admob;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.InterstitialAd;
import com.prisario.adv.AdLog;
import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.AdUnitResolver;
import com.prisario.ads.core.agent.InterstitialAdAgent;

public class AdmobInterstitialAgent extends InterstitialAdAgent {
    private final InterstitialAd interstitialAd;
    private boolean loaded;

    public AdmobInterstitialAgent(Context context, String adUnit) {
        super(context);
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(AdUnitResolver.resolve(adUnit));
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public void show() {
        this.interstitialAd.show();
    }

    @Override
    public boolean isLoading() {
        return this.interstitialAd != null && this.interstitialAd.isLoading();
    }

    @Override
    public void load() {
        // Reset first so isLoaded stays false until the new request succeeds; there is no
        // in-flight check here, so every call starts a request.
        this.loaded = false;
        long startTime = SystemClock.elapsedRealtime();
        this.interstitialAd.loadAd(AdmobRequestHelper.newRequest());
        // Measures only the time spent inside loadAd; the outcome arrives later through the
        // listener.
        AdLog.debugWithTag("AdmobInterstitialAdAgent", "loadAd:" + (SystemClock.elapsedRealtime() - startTime));
    }

    @Override
    public void setListener(AdListener listener) {
        this.interstitialAd.setAdListener(new AdmobListenerAdapter(listener) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdmobInterstitialAgent.this.loaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // After this, a later load on the same agent reports nothing and never sets loaded
                // unless setListener is called again.
                AdmobInterstitialAgent.this.interstitialAd.setAdListener(null);
                AdLog.debugWithTag("AdmobInterstitialAdAgent", "onAdFailedToLoad:" + errorCode);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                // Once the ad is on screen it counts as used, so isLoaded turns false.
                AdmobInterstitialAgent.this.loaded = false;
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                AdmobInterstitialAgent.this.interstitialAd.setAdListener(null);
            }
        });
    }
}
