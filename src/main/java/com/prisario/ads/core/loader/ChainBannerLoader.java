/*
 * Tries banner loaders one after another until one succeeds. On each request it builds an order
 * from the weighted pool, puts the fallback first, and moves to the next loader only when the
 * current one reports onFailed. Enable state is pushed down to every member. The order is rebuilt
 * per request, so weighted draws can differ between calls.
 */
package com.prisario.ads.core.loader;

import android.view.ViewGroup;

import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.WeightedRandom;

import java.util.List;

public class ChainBannerLoader implements BannerLoader {
	private BannerLoader fallback;
	private WeightedRandom<BannerLoader> picker;
	private final List<WeightedRandom.WeightedItem<BannerLoader>> loaders;
	private boolean sequential;

	public ChainBannerLoader(BannerLoader fallback, List<WeightedRandom.WeightedItem<BannerLoader>> loaders, boolean sequential) {
		this.fallback = fallback;
		this.loaders = loaders;
		this.sequential = sequential;
		this.picker = new WeightedRandom<>();
    }

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void loadBannerAD(final ViewGroup viewGroup, final AdListener listener) {
		List<BannerLoader> loaderList = this.picker.pick(this.loaders, this.sequential);
		if (this.fallback != null) {
			// The fallback is tried first, ahead of the weighted order.
			loaderList.add(0, this.fallback);
		}
		loadNext(loaderList, viewGroup, listener);
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		if (this.fallback != null) {
			this.fallback.setEnabled(isEnabled);
		}
		for (WeightedRandom.WeightedItem<BannerLoader> loader : this.loaders) {
			loader.value.setEnabled(isEnabled);
		}
	}

	/**
	 * Consumes the shared list from the front. Each wrapper runs the inherited onFailed and then
	 * tries the next loader; once the list is empty nothing more happens. A member that returns
	 * without calling onFailed stops the chain at that member, as DefaultBannerLoader does when
	 * disabled or given a null container.
	 */
	private void loadNext(final List<BannerLoader> loaders, final ViewGroup viewGroup, final AdListener listener) {
		if (!loaders.isEmpty()) {
			loaders.remove(0).loadBannerAD(viewGroup, new AdListener(listener) {
				@Override
				public void onFailed(String error) {
					super.onFailed(error);
					ChainBannerLoader.this.loadNext(loaders, viewGroup, listener);
				}
			});
		}
	}
}
