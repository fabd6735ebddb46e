/*
 * Loader contract for banners that load straight into a given container and report through a
 * listener.
 */
package com.prisario.ads.core.loader;

import android.view.ViewGroup;

import com.prisario.ads.core.AdListener;

public interface BannerLoader extends AdLoader {
	void loadBannerAD(ViewGroup viewGroup, AdListener listener);
}
