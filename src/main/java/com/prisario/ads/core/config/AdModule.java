package com.prisario.ads.core.config;

import android.content.Context;

import com.prisario.ads.core.loader.LoaderRegistry;

/**
 * An ad network's settings, which register its loaders under their placement keys.
 */
public interface AdModule {
    /**
     * AdvItem extends this, so each AdvConfig entry registers its own loaders.
     */
    void register(Context context, LoaderRegistry registry);
}
