/*
 * Collects one ad network's unit ids per placement kind in insertion-ordered maps, which are
 * filled by chained add calls. Subclasses name the platform, and that name also serves as the
 * item's type.
 */
package com.prisario.ads.core.config;

import com.prisario.adv.core.config.AdvItem;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One network's unit ids by placement key; its type is the platform's name.
 */
public abstract class AdConfig implements AdvItem {
    /**
     * Each map keeps insertion order, and a repeated key replaces its id while keeping its first
     * position.
     */
    protected Map<String, String> primaryUnitIds = new LinkedHashMap<>();
    protected Map<String, String> fallbackUnitIds = new LinkedHashMap<>();
    protected Map<String, String> rectUnitIds = new LinkedHashMap<>();
    protected Map<String, String> bannerUnitIds = new LinkedHashMap<>();
    protected Map<String, String> interstitialUnitIds = new LinkedHashMap<>();
    protected String setupParam;

    public abstract String getPlatformName();

    @Override
    public String getType() {
        return getPlatformName();
    }

    public AdConfig addBanner(String key, String unitId) {
        bannerUnitIds.put(key, unitId);
        return this;
    }

    public AdConfig addInterstitial(String key, String unitId) {
        interstitialUnitIds.put(key, unitId);
        return this;
    }

    public AdConfig addRect(String key, String unitId) {
        rectUnitIds.put(key, unitId);
        return this;
    }

    /**
     * Native unit ids go into primaryUnitIds; there is no separate native map.
     */
    public AdConfig addNative(String key, String unitId) {
        primaryUnitIds.put(key, unitId);
        return this;
    }
}
