/*
 * Creates a fresh AdMob interstitial agent for index 0 on each request, all sharing the
 * constructor's context and unit id.
 */
package com.prisario.ads.admob;

import android.content.Context;

import com.prisario.ads.core.agent.AdAgent;
import com.prisario.ads.core.agent.AdProvider;

/**
 * Supplies interstitial agents of one unit; there is no second unit.
 */
public class AdmobInterstitialAgentProvider implements AdProvider {
    private final Context context;
    private final String adUnit;

    public AdmobInterstitialAgentProvider(Context context, String adUnit) {
        this.context = context;
        this.adUnit = adUnit;
    }

    @Override
    public AdAgent provide(int which) {
        // Any other index, including 2, yields null, so callers get no second unit.
        return which == 0 ? new AdmobInterstitialAgent(context, adUnit) : null;
    }
}
