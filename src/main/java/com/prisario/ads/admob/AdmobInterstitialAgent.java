package com.prisario.ads.admob;

import android.content.Context;
import android.os.SystemClock;

import com.google.android.gms.ads.InterstitialAd;
import com.prisario.adv.AdLog;
import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.AdUnitResolver;
import com.prisario.ads.core.agent.InterstitialAdAgent;

/**
 * Wraps one AdMob interstitial; loaded turns true on onAdLoaded and false again once the ad opens,
 * so a shown ad is not reported as ready.
 */
public class AdmobInterstitialAgent extends InterstitialAdAgent {
    private final InterstitialAd interstitialAd;
    private boolean loaded;

    public AdmobInterstitialAgent(Context context, String adUnit) {
        super(context);
        this.interstitialAd = new InterstitialAd(context);
        this.interstitialAd.setAdUnitId(AdUnitResolver.resolve(adUnit));
    }

    @Override // com.prisario.ads.core.agent.AdAgent
    public boolean isLoaded() {
        return this.loaded;
    }

    @Override // com.prisario.ads.core.agent.InterstitialAdAgent
    public void show() {
        this.interstitialAd.show();
    }

    @Override // com.prisario.ads.core.agent.AdAgent
    public boolean isLoading() {
        // The field is final and set in the constructor, so the null check never fails here.
        return this.interstitialAd != null && this.interstitialAd.isLoading();
    }

    @Override // com.prisario.ads.core.agent.AdAgent
    public void load() {
        // Unlike the banner agent, this does not check for a load already in flight.
        this.loaded = false;
        long startTime = SystemClock.elapsedRealtime();
        this.interstitialAd.loadAd(AdmobRequestHelper.newRequest());
        AdLog.debugWithTag("AdmobInterstitialAdAgent", "loadAd:" + (SystemClock.elapsedRealtime() - startTime));
    }

    @Override // com.prisario.ads.core.agent.AdAgent
    public void setListener(AdListener listener) {
        this.interstitialAd.setAdListener(new AdmobListenerAdapter(listener) {
            @Override // com.prisario.ads.admob.AdmobListenerAdapter
            public void onAdLoaded() {
                super.onAdLoaded();
                AdmobInterstitialAgent.this.loaded = true;
            }

            @Override // com.prisario.ads.admob.AdmobListenerAdapter
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // Detaching the listener after a failure means later callbacks from this ad reach
                // no one; setListener must be called again before reuse.
                AdmobInterstitialAgent.this.interstitialAd.setAdListener(null);
                AdLog.debugWithTag("AdmobInterstitialAdAgent", "onAdFailedToLoad:" + errorCode);
            }

            @Override // com.prisario.ads.admob.AdmobListenerAdapter
            public void onAdOpened() {
                super.onAdOpened();
                // Cleared on open so the same ad is not handed out twice.
                AdmobInterstitialAgent.this.loaded = false;
            }

            @Override // com.prisario.ads.admob.AdmobListenerAdapter
            public void onAdClosed() {
                super.onAdClosed();
                // After close the listener is dropped; callers are expected to take a fresh agent
                // rather than reuse this one.
                AdmobInterstitialAgent.this.interstitialAd.setAdListener(null);
            }
        });
    }
}
