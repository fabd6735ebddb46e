/*
 * Serves rectangle banner agents from a provider, starting a new load each time it hands one out.
 * When enabled and the current agent is not loading, each getRectAd call swaps in a new loading
 * agent. It returns the previous agent only if that one had finished loading, and otherwise
 * returns null. There is no fallback slot and no preload.
 */
package com.prisario.ads.core.loader;

import com.prisario.adv.AdLog;
import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.agent.AdProvider;
import com.prisario.ads.core.agent.BannerAdAgent;

public class DefaultRectLoader implements RectLoader {
	private AdProvider provider;
	private BannerAdAgent currentAgent;
	/**
	 * Starts false, so nothing is served until setEnabled(true); setEnabled(false) also drops the
	 * current agent.
	 */
	private boolean enabled;

	public DefaultRectLoader(AdProvider adProvider) {
		this.provider = adProvider;
    }

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public void setEnabled(boolean isEnabled) {
		this.enabled = isEnabled;
		if (!this.enabled) {
			this.currentAgent = null;
		}
	}

	@Override
	public BannerAdAgent getRectAd() {
		AdLog.debug("DefaultRectLoader--> getRectAdAgent");
		if (this.enabled) {
			if (this.currentAgent == null || !this.currentAgent.isLoading()) {
				BannerAdAgent lastAgent = this.currentAgent;
				// Example: the first call has no agent, so it starts one and returns null; a later
				// call, after that agent loaded, returns it and starts the next one.
				this.currentAgent = createAgent();
				if (lastAgent != null && lastAgent.isLoaded()) {
					return lastAgent;
				}
				AdLog.debug("DefaultRectLoader--> getRectAdAgent failed");
				return null;
			}
			AdLog.debug("DefaultRectLoader--> getRectAdAgent failed because loading");
			return null;
		}
		return null;
	}

	private BannerAdAgent createAgent() {
		BannerAdAgent agent = (BannerAdAgent) this.provider.provide(0);
		// The listener attached after load only logs, but the AdMob banner agent marks itself
		// loaded only through such a listener, so it must be set.
		agent.load();
		agent.setListener(new AdListener() {
			@Override
			public void onLoaded() {
				super.onLoaded();
				AdLog.debug("DefaultRectLoader--> onLoaded");
			}

			@Override
			public void onFailed(String error) {
				super.onFailed(error);
				AdLog.debug("DefaultRectLoader--> onFailed:" + error);
			}
		});
		return agent;
	}
}
