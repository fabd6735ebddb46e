/*
 * Combines rect loaders into one. Each getRectAd call builds an order from the weighted pool with
 * the fallback first. It returns the first agent any member hands back, or null if none does.
 * Enable state goes to every member.
 */
package com.prisario.ads.core.loader;

import com.prisario.ads.core.WeightedRandom;
import com.prisario.ads.core.agent.BannerAdAgent;

import java.util.List;

public class ChainRectLoader implements RectLoader {
	private RectLoader fallback;
	private WeightedRandom<RectLoader> picker;
	private final List<WeightedRandom.WeightedItem<RectLoader>> loaders;
	private boolean sequential;

	public ChainRectLoader(RectLoader fallback, List<WeightedRandom.WeightedItem<RectLoader>> loaders, boolean sequential) {
		this.fallback = fallback;
		this.loaders = loaders;
		this.sequential = sequential;
		this.picker = new WeightedRandom<>();
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		if (this.fallback != null) {
			this.fallback.setEnabled(isEnabled);
		}
		for (WeightedRandom.WeightedItem<RectLoader> loader : this.loaders) {
			loader.value.setEnabled(isEnabled);
		}
	}

	@Override
	public BannerAdAgent getRectAd() {
		List<RectLoader> loaderList = this.picker.pick(this.loaders, this.sequential);
		if (this.fallback != null) {
			loaderList.add(0, this.fallback);
		}
		// Members are asked in turn, and a DefaultRectLoader member starts a new load whenever it
		// is not already loading, so one call can start loads in several members before one
		// returns an agent.
		for (RectLoader loader : loaderList) {
			BannerAdAgent agent = loader.getRectAd();
			if (agent != null) {
				return agent;
			}
		}
		return null;
	}
}
