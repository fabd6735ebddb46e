/*
 * Presents a weighted pool of interstitial loaders, plus an optional fallback tried first, as one
 * loader. isReady scans the order built by the picker and remembers the first ready member in
 * pending. getInterstitialAd asks that member first and clears pending whether or not it returned
 * an agent, then scans a freshly built order if needed. Enable and gate settings go to every
 * member. preload clears pending and preloads only the pooled members, not the fallback.
 */
package com.prisario.ads.core.loader;

import com.prisario.ads.core.WeightedRandom;
import com.prisario.ads.core.agent.InterstitialAdAgent;

import java.util.List;

public class ChainInterstitialLoader implements InterstitialLoader {
	protected InterstitialLoader fallback;
	protected WeightedRandom<InterstitialLoader> picker;
	protected final List<WeightedRandom.WeightedItem<InterstitialLoader>> loaders;
	/**
	 * True draws a weighted random order on each scan; false keeps the list order.
	 */
	private boolean sequential;
	/**
	 * Member found ready by the last isReady call; getInterstitialAd uses it once, and preload
	 * clears it.
	 */
	private InterstitialLoader pending;

	public ChainInterstitialLoader(InterstitialLoader fallback, List<WeightedRandom.WeightedItem<InterstitialLoader>> loaders, boolean sequential) {
		this.fallback = fallback;
		this.loaders = loaders;
		this.sequential = sequential;
		this.picker = new WeightedRandom<>();
	}

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		if (this.fallback != null) {
			this.fallback.setEnabled(isEnabled);
		}
		for (WeightedRandom.WeightedItem<InterstitialLoader> loaderItem : this.loaders) {
			loaderItem.value.setEnabled(isEnabled);
		}
	}

	@Override
	public InterstitialAdAgent getInterstitialAd() {
		InterstitialAdAgent result = null;
		if (this.pending != null) {
			result = this.pending.getInterstitialAd();
			this.pending = null;
		}
		// Runs a full scan when there was no pending member or it returned nothing. Each member's
		// getInterstitialAd can start a new load as a side effect, as DefaultInterstitialLoader
		// does, so members asked earlier in the scan may already be reloading.
		if (result == null) {
			List<InterstitialLoader> loaderList = this.picker.pick(this.loaders, this.sequential);
			if (this.fallback != null) {
				loaderList.add(0, this.fallback);
			}
			for (InterstitialLoader loader : loaderList) {
				result = loader.getInterstitialAd();
				if (result != null) {
					return result;
				}
			}
		}
		return result;
	}

	@Override
	public void setGated(boolean flag) {
		if (this.fallback != null) {
			this.fallback.setGated(flag);
		}
		for (WeightedRandom.WeightedItem<InterstitialLoader> loaderItem : this.loaders) {
			loaderItem.value.setGated(flag);
		}
	}

	@Override
	public void preload() {
		// Dropping pending makes the next isReady rescan the members.
		this.pending = null;
		for (WeightedRandom.WeightedItem<InterstitialLoader> loaderItem : this.loaders) {
			loaderItem.value.preload();
		}
	}

	@Override
	public boolean isReady() {
		// A still-ready pending member answers without drawing a new order, so repeated isReady
		// calls keep pointing at the same member.
		if (this.pending != null && this.pending.isReady()) {
			return true;
		}
		this.pending = null;
		List<InterstitialLoader> loaderList = this.picker.pick(this.loaders, this.sequential);
		if (this.fallback != null) {
			loaderList.add(0, this.fallback);
		}
		for (InterstitialLoader loader : loaderList) {
			if (loader.isReady()) {
				this.pending = loader;
				return true;
			}
		}
		return false;
	}
}
