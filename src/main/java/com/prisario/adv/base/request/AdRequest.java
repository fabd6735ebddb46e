/*
 * Describes which placement keys one show call draws ads from, and turns them, per ad type, into a
 * chain loader looked up in a LoaderRegistry. getLoader builds the chain on first use of a type
 * and reuses it for the rest of the request. Keys added later and loaders registered later are
 * therefore not seen for that type. The single key from addKey becomes the chain's first loader,
 * and each weighted key that has a loader of that type becomes a weighted item.
 */
package com.prisario.adv.base.request;

import com.prisario.ads.core.WeightedRandom;
import com.prisario.ads.core.loader.AdLoader;
import com.prisario.ads.core.loader.BannerLoader;
import com.prisario.ads.core.loader.ChainBannerLoader;
import com.prisario.ads.core.loader.ChainInterstitialLoader;
import com.prisario.ads.core.loader.ChainRectLoader;
import com.prisario.ads.core.loader.InterstitialLoader;
import com.prisario.ads.core.loader.LoaderRegistry;
import com.prisario.ads.core.loader.RectLoader;
import com.prisario.adv.core.provider.AdvSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The placement keys of one show call: the key added with addKey is asked first, then the weighted
 * keys in a weighted random order. Keys with no loader of the asked type are left out. The chain of
 * each type is built once per request.
 */
public abstract class AdRequest implements AdvSource {
    /**
     * Only one fixed key is kept; a second addKey replaces the first.
     */
    private String key;
    /**
     * Keeps insertion order; adding an existing key replaces its weight but keeps its place.
     */
    private final Map<String, Integer> weightedKeys = new LinkedHashMap<>();
    private final Map<Integer, AdLoader> chains = new LinkedHashMap<>();

    public AdRequest addKey(String key) {
        this.key = key;
        return this;
    }

    public AdRequest addWeightedKey(String key, int weight) {
        weightedKeys.put(key, weight);
        return this;
    }

    @Override
    public AdLoader getLoader(int type, LoaderRegistry registry) {
        AdLoader chain = chains.get(type);
        // An unknown type builds null, which is stored as null, so it is built again on each call.
        if (chain == null) {
            chain = buildChain(type, registry);
            chains.put(type, chain);
        }
        return chain;
    }

    private AdLoader buildChain(int type, LoaderRegistry registry) {
        switch (type) {
            case 1: {
                List<WeightedRandom.WeightedItem<RectLoader>> items = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : weightedKeys.entrySet()) {
                    add(items, registry.getRectLoader(entry.getKey()), entry.getValue());
                }
                // With no fixed key, or no rect loader registered under it, the chain gets null as
                // its first loader. For example, weights a=3 and b=1 with only a registered give
                // one item of weight 3.
                return new ChainRectLoader(key == null ? null : registry.getRectLoader(key), items, true);
            }
            case 2: {
                List<WeightedRandom.WeightedItem<BannerLoader>> items = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : weightedKeys.entrySet()) {
                    add(items, registry.getBannerLoader(entry.getKey()), entry.getValue());
                }
                return new ChainBannerLoader(key == null ? null : registry.getBannerLoader(key), items, true);
            }
            case 3: {
                List<WeightedRandom.WeightedItem<InterstitialLoader>> items = new ArrayList<>();
                for (Map.Entry<String, Integer> entry : weightedKeys.entrySet()) {
                    add(items, registry.getInterstitialLoader(entry.getKey()), entry.getValue());
                }
                return new ChainInterstitialLoader(key == null ? null : registry.getInterstitialLoader(key), items, true);
            }
            default:
                return null;
        }
    }

    private static <T> void add(List<WeightedRandom.WeightedItem<T>> items, T loader, int weight) {
        // Keys the registry has no loader for are dropped here rather than added with a null
        // loader.
        if (loader != null) {
            items.add(new WeightedRandom.WeightedItem<>(loader, weight));
        }
    }
}
