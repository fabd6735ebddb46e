/*
 * Wraps a Google Mobile Ads AdView as a banner agent. The constructor resolves the unit id and
 * picks the size, showIn moves the view into a container, and load starts a request. The adapter
 * installed by setListener passes events on and marks the agent loaded. The loaded flag is cleared
 * at each load start and set only from that adapter's onAdLoaded, so isLoaded can turn true only
 * after setListener has been called.
 */
package com.prisario.ads.admob;

import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.prisario.adv.AdLog;
import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.AdUnitResolver;
import com.prisario.ads.core.agent.BannerAdAgent;

public class AdmobBannerAgent extends BannerAdAgent {
    private final AdView adView;
    /**
     * True only after the latest request succeeded; load resets it before requesting again.
     */
    private boolean loaded;

    public AdmobBannerAgent(Context context, String adUnit, int adSizeType) {
        super(context);
        this.adView = new AdView(context);
        this.adView.setAdUnitId(AdUnitResolver.resolve(adUnit));
        applyAdSize(adSizeType);
    }

    /**
     * Size type 0 gives a smart banner; any other value, such as 1 from the rect provider, gives
     * the 300x250 medium rectangle.
     */
    private void applyAdSize(int adSizeType) {
        this.adView.setAdSize(adSizeType == 0 ? AdSize.SMART_BANNER : AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    public void showIn(ViewGroup parent) {
        // A null parent is ignored and the view stays where it is.
        if (parent != null) {
            // The container is emptied first, so this ad replaces whatever it showed, including an
            // earlier agent's view.
            parent.removeAllViews();
            // A view can have only one parent, and addView throws IllegalStateException on a view
            // that is still attached, so it is detached from any earlier container first.
            if (this.adView.getParent() != null) {
                ((ViewGroup) this.adView.getParent()).removeView(this.adView);
            }
            parent.addView(this.adView);
        }
    }

    @Override
    public void load() {
        // A request already in flight is not restarted; the call only logs that it was canceled.
        if (!this.adView.isLoading()) {
            AdLog.log("AdmobBannerAdAgent->loadAd");
            this.loaded = false;
            long startTime = SystemClock.elapsedRealtime();
            this.adView.loadAd(AdmobRequestHelper.newRequest());
            // Logs the milliseconds spent inside the loadAd call itself; the ad arrives later
            // through the listener, so this is not the load time.
            AdLog.logWithTag("AdmobBannerAdAgent", "loadAd:" + (SystemClock.elapsedRealtime() - startTime));
            return;
        }
        AdLog.log("AdmobBannerAdAgent->loadAd canceled");
    }

    @Override
    public void setListener(AdListener listener) {
        // The overrides add the loaded flag and failure logging on top of the adapter that wraps
        // the caller's listener.
        this.adView.setAdListener(new AdmobListenerAdapter(listener) {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                AdmobBannerAgent.this.loaded = true;
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdLog.logWithTag("AdmobBannerAdAgent", "onAdFailedToLoad:" + errorCode);
            }
        });
    }

    @Override
    public boolean isLoaded() {
        return this.loaded;
    }

    @Override
    public boolean isLoading() {
        // Reads the AdView's own in-flight state, so it stays correct even if no listener was set.
        return this.adView.isLoading();
    }

    @Override
    public View getView() {
        return this.adView;
    }
}
