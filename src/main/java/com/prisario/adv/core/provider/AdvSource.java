package com.prisario.adv.core.provider;

import com.prisario.ads.core.loader.AdLoader;
import com.prisario.ads.core.loader.LoaderRegistry;

/**
 * Where a show call takes its ads from: the loader of a type (1 rect, 2 banner, 3 interstitial).
 */
public interface AdvSource {
    AdLoader getLoader(int type, LoaderRegistry registry);
}
