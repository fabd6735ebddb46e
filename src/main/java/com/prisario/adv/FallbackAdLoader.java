package com.prisario.adv;

import android.content.Context;
import android.text.TextUtils;

import com.prisario.ads.admob.AdmobInterstitialAgentProvider;
import com.prisario.ads.core.loader.DefaultInterstitialLoader;

/**
 * Interstitials of the fallback unit, loading in the background while enabled; a config without a
 * fallback unit loads nothing.
 */
public class FallbackAdLoader {
    private final DefaultInterstitialLoader loader;
    private final boolean hasUnit;

    public FallbackAdLoader(Context context, String adUnit) {
        // Null and empty both count as no unit.
        hasUnit = !TextUtils.isEmpty(adUnit);
        loader = new DefaultInterstitialLoader(new AdmobInterstitialAgentProvider(context, adUnit));
    }

    public void setEnabled(boolean enabled) {
        // Without a unit the loader stays disabled whatever is asked.
        loader.setEnabled(enabled && hasUnit);
        // preload follows every call, disabling included.
        loader.preload();
    }
}
