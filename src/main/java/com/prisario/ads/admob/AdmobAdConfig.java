/*
 * Supplies the AdMob platform's settings to the shared ad setup. It reports the platform name and
 * hands out one primary or fallback unit id. In register it sets up the request helper and turns
 * each configured unit id into a loader in the LoaderRegistry under the same key. Rect units get
 * rectangle-sized banner agents, banner units get smart-banner agents, and interstitial units get
 * interstitial agents, each behind a default loader.
 */
package com.prisario.ads.admob;

import android.content.Context;

import com.prisario.ads.core.config.AdConfig;
import com.prisario.ads.core.loader.DefaultBannerLoader;
import com.prisario.ads.core.loader.DefaultInterstitialLoader;
import com.prisario.ads.core.loader.DefaultRectLoader;
import com.prisario.ads.core.loader.LoaderRegistry;

import java.util.Map;

public class AdmobAdConfig extends AdConfig {
    private String appId;

    @Override
    public String getPlatformName() {
        return "ADMOB";
    }

    /**
     * Returns the value of whichever entry the map's iterator yields first, so with several
     * entries the choice follows the map's iteration order; an empty map gives an empty string.
     */
    public String getPrimaryUnitId() {
        for (Map.Entry<String, String> entry : this.primaryUnitIds.entrySet()) {
            return entry.getValue();
        }
        return "";
    }

    public String getFallbackUnitId() {
        for (Map.Entry<String, String> entry : this.fallbackUnitIds.entrySet()) {
            return entry.getValue();
        }
        return "";
    }

    @Override
    public void register(Context context, LoaderRegistry registry) {
        // Both setup calls finish before any loader is built; the loaders build no requests until
        // one of their agents runs load.
        AdmobRequestHelper.setup(this.setupParam);
        AdmobRequestHelper.setup(this.appId);
        // Each entry becomes one loader under its key; the registry keeps loaders in a HashMap, so
        // an existing loader under the same key is replaced.
        for (Map.Entry<String, String> entry : this.rectUnitIds.entrySet()) {
            // Rect keys use AdmobInterstitialProvider, which builds banner agents of size type 1,
            // the medium rectangle, not interstitials.
            registry.addRectLoader(entry.getKey(), new DefaultRectLoader(new AdmobInterstitialProvider(context, entry.getValue())));
        }
        for (Map.Entry<String, String> entry : this.bannerUnitIds.entrySet()) {
            registry.addBannerLoader(entry.getKey(), new DefaultBannerLoader(new AdmobBannerProvider(context, entry.getValue())));
        }
        for (Map.Entry<String, String> entry : this.interstitialUnitIds.entrySet()) {
            registry.addInterstitialLoader(entry.getKey(), new DefaultInterstitialLoader(new AdmobInterstitialAgentProvider(context, entry.getValue())));
        }
    }
}
