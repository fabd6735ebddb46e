/*
 * Builds rectangle-sized AdMob banner agents for the rect loaders, despite the interstitial name.
 * Both slots use size type 1, which AdmobBannerAgent maps to a medium rectangle: slot 0 uses the
 * main unit and slot 2 the optional second unit. Other slots, or slot 2 with no second unit,
 * return null.
 */
package com.prisario.ads.admob;

import android.content.Context;

import com.prisario.ads.core.agent.AdAgent;
import com.prisario.ads.core.agent.AdProvider;
import com.prisario.ads.core.agent.BannerAdAgent;

public class AdmobInterstitialProvider implements AdProvider {
    private Context context;
    private String adUnit;
    private String adUnit2;

    public AdmobInterstitialProvider(Context context, String adUnit) {
        this(context, adUnit, null);
    }

    public AdmobInterstitialProvider(Context context, String adUnit, String adUnit2) {
        this.context = context;
        this.adUnit = adUnit;
        this.adUnit2 = adUnit2;
    }

    /**
     * Returns a new agent on each call; nothing is cached or loaded here.
     */
    public BannerAdAgent createAgent(int which) {
        if (which == 0) {
            return new AdmobBannerAgent(this.context, this.adUnit, 1);
        }
        if (which == 2 && this.adUnit2 != null) {
            return new AdmobBannerAgent(this.context, this.adUnit2, 1);
        }
        return null;
    }

    @Override
    public AdAgent provide(int which) {
        return createAgent(which);
    }
}
