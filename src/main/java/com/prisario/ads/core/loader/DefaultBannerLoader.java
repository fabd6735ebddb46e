/*
 * Loads a banner from a provider into a container, with one fallback step. The container is
 * hidden, then the slot 0 agent is placed in it and loaded, and the container is shown on success.
 * If that agent fails, the provider's slot 2 agent, if any, takes over the container and loads
 * instead. The first failure is passed to the listener only when there is no slot 2 agent; a
 * failure of the slot 2 agent is always passed on. Exceptions during setup are caught and reported
 * through onFailed.
 */
package com.prisario.ads.core.loader;

import android.view.View;
import android.view.ViewGroup;

import com.prisario.adv.AdLog;
import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.agent.AdProvider;
import com.prisario.ads.core.agent.BannerAdAgent;

public class DefaultBannerLoader implements BannerLoader {
	private AdProvider provider;
	/**
	 * Starts true, unlike the other default loaders, so banners load before any setEnabled call.
	 */
	private boolean enabled = true;

	public DefaultBannerLoader(AdProvider adProvider) {
		this.provider = adProvider;
	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public void loadBannerAD(final ViewGroup viewGroup, final AdListener listener) {
		AdLog.debug("DefaultBannerLoader--> loadBannerAD first");
		// When disabled or given no container it returns without calling the listener at all.
		if (!this.enabled || viewGroup == null) {
			AdLog.debug("DefaultBannerLoader loadBannerAD interrupt");
			return;
		}
		try {
			// Hidden until an agent reports onLoaded, so an empty slot never shows.
			viewGroup.setVisibility(View.GONE);
			// A null slot 0 agent fails on setListener with a NullPointerException, and a wrongly
			// typed one fails on the cast; both land in the catch as a reported failure.
			final BannerAdAgent firstAgent = (BannerAdAgent) this.provider.provide(0);
			firstAgent.setListener(new AdListener(listener) {
				@Override
				public void onFailed(String message) {
					AdLog.debug("DefaultBannerLoader loadBannerAD first failed :" + message);
					BannerAdAgent secondAgent = (BannerAdAgent) DefaultBannerLoader.this.provider.provide(2);
					if (secondAgent != null) {
						AdLog.debug("DefaultBannerLoader loadBannerAD second");
						firstAgent.setListener(null);
						secondAgent.setListener(new AdListener(listener) {
							@Override
							public void onLoaded() {
								super.onLoaded();
								AdLog.debug("DefaultBannerLoader loadBannerAD second succeed");
								viewGroup.setVisibility(View.VISIBLE);
							}

							@Override
							public void onFailed(String message) {
								super.onFailed(message);
								AdLog.debug("DefaultBannerLoader loadBannerAD second failed :" + message);
							}
						});
						// AdmobBannerAgent's showIn empties the container first, so the second
						// agent's view replaces the first one's.
						secondAgent.showIn(viewGroup);
						secondAgent.load();
						// Returning here skips the inherited onFailed, so a first failure that has
						// a fallback is never reported.
						return;
					}
					AdLog.debug("DefaultBannerLoader loadBannerAD no second");
					super.onFailed(message);
				}

				@Override
				public void onLoaded() {
					super.onLoaded();
					AdLog.debug("DefaultBannerLoader loadBannerAD first succeed");
					viewGroup.setVisibility(View.VISIBLE);
				}
			});
			firstAgent.showIn(viewGroup);
			firstAgent.load();
		} catch (Exception e) {
			AdLog.log("DefaultBannerLoader loadBannerAD error : " + e.getMessage());
			if (listener != null) {
				listener.onFailed(e.getMessage());
			}
		}
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
	}
}
