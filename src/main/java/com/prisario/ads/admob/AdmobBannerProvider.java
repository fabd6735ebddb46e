/*
 * Builds AdMob banner agents for the default loaders, with both slots using size type 0, the smart
 * banner. Slot 0 uses the main unit id and slot 2 the optional second one. Any other slot, or slot
 * 2 with no second unit, returns null, which the loaders read as no further agent.
 */
package com.prisario.ads.admob;

import android.content.Context;

import com.prisario.ads.core.agent.AdAgent;
import com.prisario.ads.core.agent.AdProvider;
import com.prisario.ads.core.agent.BannerAdAgent;

public class AdmobBannerProvider implements AdProvider {
    private Context context;
    private String adUnit;
    private String adUnit2;

    public AdmobBannerProvider(Context context, String adUnit) {
        // A null second unit turns off the slot 2 fallback.
        this(context, adUnit, null);
    }

    public AdmobBannerProvider(Context context, String adUnit, String adUnit2) {
        this.context = context;
        this.adUnit = adUnit;
        this.adUnit2 = adUnit2;
    }

    /**
     * A new agent is created on each call; the caller still has to call setListener, showIn and
     * load.
     */
    public BannerAdAgent createAgent(int which) {
        if (which == 0) {
            return new AdmobBannerAgent(this.context, this.adUnit, 0);
        }
        if (which == 2 && this.adUnit2 != null) {
            return new AdmobBannerAgent(this.context, this.adUnit2, 0);
        }
        return null;
    }

    @Override
    public AdAgent provide(int which) {
        return createAgent(which);
    }
}
