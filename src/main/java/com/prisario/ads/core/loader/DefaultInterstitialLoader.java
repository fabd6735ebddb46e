/*
 * Keeps one interstitial agent from a provider loading or loaded, and hands it out. preload starts
 * a load when the current agent is neither loading nor loaded. getInterstitialAd returns the
 * current agent only if it has loaded, and in the same call replaces it with a fresh load, so each
 * served ad is followed by a new request. A failed slot 0 agent is replaced by the provider's slot
 * 2 agent when one exists. New loads are throttled by the loading and gated flags, and
 * setEnabled(false) drops the current agent.
 */
package com.prisario.ads.core.loader;

import com.prisario.adv.AdLog;
import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.agent.AdProvider;
import com.prisario.ads.core.agent.InterstitialAdAgent;

public class DefaultInterstitialLoader implements InterstitialLoader {
	private AdProvider provider;
	private InterstitialAdAgent currentAgent;
	/**
	 * When true, loadNewAgent starts a load even if an earlier one was started.
	 */
	private boolean gated;
	/**
	 * Starts false, so nothing loads or is served until setEnabled(true).
	 */
	private boolean enabled;
	/**
	 * Set when a load starts and cleared only by setGated or by a failure from an agent that is no
	 * longer current; with gated false, no further load starts until one of those happens.
	 */
	private boolean loading;

	public DefaultInterstitialLoader(AdProvider adProvider) {
		this.provider = adProvider;
    }

	@Override
	public int getType() {
		return 3;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
		if (!this.enabled) {
			this.currentAgent = null;
		}
	}

	@Override
	public InterstitialAdAgent getInterstitialAd() {
		AdLog.debug("DefaultInterstitialLoader--> getInterstitialAd");
		if (this.enabled) {
			// While the current agent is still loading, null is returned and no new load starts.
			if (this.currentAgent == null || !this.currentAgent.isLoading()) {
				InterstitialAdAgent lastAgent = this.currentAgent;
				// The new load begins before the old agent is checked, so the agent returned is no
				// longer currentAgent, and isReady now reports on the new one.
				loadNewAgent();
				if (lastAgent != null && lastAgent.isLoaded()) {
					return lastAgent;
				}
			}
			return null;
		}
		return null;
	}

	@Override
	public void setGated(boolean flag) {
		this.gated = flag;
		// Clearing loading lets the next loadNewAgent start a load even when the new flag is
		// false.
		this.loading = false;
	}

	@Override
	public void preload() {
		AdLog.debug("DefaultInterstitialLoader--> preloadAd");
		// A loaded agent is kept rather than replaced, so preload never discards a ready ad.
		if (this.enabled && (this.currentAgent == null || (!this.currentAgent.isLoading() && !this.currentAgent.isLoaded()))) {
			loadNewAgent();
		}
	}

	@Override
	public boolean isReady() {
		return this.currentAgent != null && this.currentAgent.isLoaded();
	}

	private void loadNewAgent() {
		AdLog.debug("DefaultInterstitialLoader--> loadNewAgent");
		if (this.gated || !this.loading) {
			AdLog.debug("DefaultInterstitialLoader--> loadNewAgent begin");
			this.loading = true;
			final InterstitialAdAgent firstAgent = (InterstitialAdAgent) this.provider.provide(0);
			firstAgent.setListener(new AdListener() {
				@Override
				public void onLoaded() {
					super.onLoaded();
					AdLog.debug("DefaultInterstitialLoader--> loadNewAgent first succeed");
				}

				@Override
				public void onFailed(String error) {
					AdLog.debug("DefaultInterstitialLoader--> loadNewAgent first failed : " + error);
					// Only a failure of the current agent triggers the slot 2 fallback; a failure
					// from an agent already replaced clears loading instead.
					if (DefaultInterstitialLoader.this.currentAgent == firstAgent) {
						InterstitialAdAgent nextAgent = (InterstitialAdAgent) DefaultInterstitialLoader.this.provider.provide(2);
						if (nextAgent != null) {
							AdLog.debug("DefaultInterstitialLoader--> loadNewAgent second");
							DefaultInterstitialLoader.this.currentAgent = nextAgent;
							nextAgent.load();
							return;
						}
						// With no slot 2 agent, the failed agent stays current and loading stays
						// set.
						AdLog.debug("DefaultInterstitialLoader--> loadNewAgent no second");
						return;
					}
					DefaultInterstitialLoader.this.loading = false;
					AdLog.debug("DefaultInterstitialLoader--> loadNewAgent second interrupt");
				}
			});
			firstAgent.load();
			this.currentAgent = firstAgent;
			AdLog.debug("DefaultInterstitialLoader--> loadNewAgent first");
		}
	}
}
