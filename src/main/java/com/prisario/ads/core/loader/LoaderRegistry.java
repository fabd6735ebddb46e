/*
 * Holds the loaders for each ad kind by key and applies configuration to them. applyConfig first
 * lets every module in the config register its loaders. It then computes enable and gate flags
 * from the config and forceShow and pushes them to every registered loader, preloading
 * interstitials when the native banner flag is set. Loaders live in HashMaps, so a second loader
 * under an existing key replaces the first, and an unknown key returns null.
 */
package com.prisario.ads.core.loader;

import android.content.Context;

import com.prisario.adv.AdvConfig;
import com.prisario.ads.core.config.AdModule;

import java.util.HashMap;
import java.util.Map;

public class LoaderRegistry {
	private final Map<String, BannerLoader> bannerLoaders = new HashMap<>();
	private final Map<String, InterstitialLoader> interstitialLoaders = new HashMap<>();
	private final Map<String, RectLoader> rectLoaders = new HashMap<>();
	private final Map<String, Object> extras = new HashMap<>();

	public BannerLoader getBannerLoader(String key) {
		return this.bannerLoaders.get(key);
	}

	public void addBannerLoader(String key, BannerLoader bannerLoader) {
		this.bannerLoaders.put(key, bannerLoader);
	}

	public void addRectLoader(String key, RectLoader rectLoader) {
		this.rectLoaders.put(key, rectLoader);
	}

	/**
	 * For DefaultInterstitialLoader this also clears its loading flag, so the next request can
	 * start a load.
	 */
	public void updateInterstitialFlag(boolean flag) {
		for (String key : this.interstitialLoaders.keySet()) {
			this.interstitialLoaders.get(key).setGated(flag);
		}
	}

	public void addInterstitialLoader(String key, InterstitialLoader interstitialLoader) {
		this.interstitialLoaders.put(key, interstitialLoader);
	}

	public InterstitialLoader getInterstitialLoader(String key) {
		return this.interstitialLoaders.get(key);
	}

	public RectLoader getRectLoader(String key) {
		return this.rectLoaders.get(key);
	}

	public void applyConfig(Context context, AdvConfig adv, boolean forceShow) {
		// Registration comes before the flags, so loaders added by the modules get the settings in
		// the same call, as do loaders registered earlier.
		for (AdModule module : adv.getLoaders()) {
			module.register(context, this);
		}
		// The rect flag needs both isExitEnabled and isEnabled, plus either isRateDialog or
		// forceShow false.
		boolean isRectEnabled = adv.isExitEnabled() && adv.isEnabled() && (adv.isRateDialog() || !forceShow);
		for (RectLoader loader : this.rectLoaders.values()) {
			loader.setEnabled(isRectEnabled);
		}
		// Banners depend only on the master enable flag.
		boolean isBannerEnabled = adv.isEnabled();
		for (BannerLoader loader : this.bannerLoaders.values()) {
			loader.setEnabled(isBannerEnabled);
		}
		// Interstitials need isEnabled and isBannerEnabled, plus isCompulsoryAdv when forceShow is
		// true. Example: enabled, banner enabled, forceShow true and compulsory false give false.
		boolean isInterstitialEnabled = adv.isEnabled() && adv.isBannerEnabled() && (adv.isCompulsoryAdv() || !forceShow);
		// The gate needs isEnabled and isRewardEnabled, plus isAppWallEnabled when forceShow is
		// true.
		boolean isInterstitialPreload = adv.isEnabled() && adv.isRewardEnabled() && (!forceShow || adv.isAppWallEnabled());
		for (String key : this.interstitialLoaders.keySet()) {
			InterstitialLoader loader = this.interstitialLoaders.get(key);
			// Enable is set before the gate, so for DefaultInterstitialLoader the preload below
			// sees the new enabled state and a cleared loading flag.
			loader.setEnabled(isInterstitialEnabled);
			loader.setGated(isInterstitialPreload);
			if (adv.isNativeBannerEnabled()) {
				loader.preload();
			}
		}
	}
}
