/*
 * Loader contract for rectangle ads, handed out as banner agents or null.
 */
package com.prisario.ads.core.loader;

import com.prisario.ads.core.agent.BannerAdAgent;

public interface RectLoader extends AdLoader {
	BannerAdAgent getRectAd();
}
