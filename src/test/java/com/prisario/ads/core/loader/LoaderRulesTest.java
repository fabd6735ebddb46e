/*
 * Tests the ad loader rules with fakes that append every call they receive to a shared log, so
 * each test checks the exact calls and their order. They cover chained interstitial and banner
 * loaders, the weighted random order, how a registry applies a config to a registered interstitial
 * loader, and the default interstitial loader's load-and-hand-out cycle. Agents complete only when
 * a test calls finish, which makes load timing explicit.
 */
package com.prisario.ads.core.loader;

import android.content.Context;
import android.view.ViewGroup;

import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.WeightedRandom;
import com.prisario.ads.core.agent.AdAgent;
import com.prisario.ads.core.agent.InterstitialAdAgent;
import com.prisario.adv.AdvConfig;
import com.prisario.adv.core.config.AdvItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class LoaderRulesTest {
    /**
     * Shared log of recorded calls; tests clear it between phases so each assertion sees only that
     * phase's calls.
     */
    private final List<String> calls = new ArrayList<>();

    /** An interstitial loader that records what it is told and hands out its agent when ready. */
    private class Fake implements InterstitialLoader, BannerLoader {
        final String name;
        boolean ready;
        final Agent agent = new Agent();

        Fake(String name) {
            this.name = name;
        }

        public int getType() {
            return 3;
        }

        public void setEnabled(boolean enabled) {
            calls.add(name + " enabled " + enabled);
        }

        public InterstitialAdAgent getInterstitialAd() {
            calls.add(name + " asked");
            // Hands out its agent only when marked ready; otherwise null, so a chain has to try
            // the next loader.
            return ready ? agent : null;
        }

        public void setGated(boolean flag) {
            calls.add(name + " gated " + flag);
        }

        public void preload() {
            calls.add(name + " preload");
        }

        public boolean isReady() {
            return ready;
        }

        public void loadBannerAD(ViewGroup viewGroup, AdListener listener) {
            calls.add(name + " banner");
            // Reports synchronously through the listener: loaded when ready, otherwise a failure.
            if (ready) {
                listener.onLoaded();
            } else {
                listener.onFailed("no fill");
            }
        }
    }

    /** An agent whose load completes when the test says so. */
    private static class Agent extends InterstitialAdAgent {
        boolean loading;
        boolean loaded;
        AdListener listener;

        Agent() {
            super(null);
        }

        public void show() {
        }

        public void load() {
            // Only marks loading; the load completes when the test calls finish.
            loading = true;
        }

        void finish(boolean success) {
            // Clears loading and sets loaded from the result before notifying, so the listener
            // already sees the final state.
            loading = false;
            loaded = success;
            if (success) {
                listener.onLoaded();
            } else {
                listener.onFailed("no fill");
            }
        }

        public boolean isLoaded() {
            return loaded;
        }

        public boolean isLoading() {
            return loading;
        }

        public void setListener(AdListener listener) {
            this.listener = listener;
        }
    }

    @Test
    public void chainsAskTheFallbackFirstThenTheWeightedLoadersAndSkipZeroWeights() {
        Fake fallback = new Fake("fallback"), heavy = new Fake("heavy"), none = new Fake("none");
        heavy.ready = true;
        // The fallback is expected to be asked first, then the weighted loaders; the zero-weight
        // loader never appears in the log.
        ChainInterstitialLoader chain = new ChainInterstitialLoader(fallback, new ArrayList<>(Arrays.asList(
                new WeightedRandom.WeightedItem<InterstitialLoader>(none, 0),
                new WeightedRandom.WeightedItem<InterstitialLoader>(heavy, 5))), true);
        assertSame(heavy.agent, chain.getInterstitialAd());
        assertEquals(Arrays.asList("fallback asked", "heavy asked"), calls);

        calls.clear();
        ChainBannerLoader banners = new ChainBannerLoader(fallback, new ArrayList<>(Arrays.asList(
                new WeightedRandom.WeightedItem<BannerLoader>(none, 1),
                new WeightedRandom.WeightedItem<BannerLoader>(heavy, 1))), false);
        List<String> events = new ArrayList<>();
        // With the fallback and none failing and heavy ready, the listener is expected to see each
        // failure before the final load, in the listed order.
        banners.loadBannerAD(null, new AdListener() {
            @Override
            public void onLoaded() {
                events.add("loaded");
            }

            @Override
            public void onFailed(String error) {
                events.add("failed");
            }
        });
        assertEquals(Arrays.asList("fallback banner", "none banner", "heavy banner"), calls);
        assertEquals(Arrays.asList("failed", "failed", "loaded"), events);
    }

    @Test
    public void aWeightedDrawFollowsTheWeights() {
        // Weights 1 and 3 put "a" first with probability 1/4, about 500 of 2000 draws, with 120 as
        // the allowed spread; each draw must still return both items.
        int first = 0;
        for (int i = 0; i < 2000; i++) {
            List<String> order = new WeightedRandom<String>().pick(Arrays.asList(
                    new WeightedRandom.WeightedItem<>("a", 1), new WeightedRandom.WeightedItem<>("b", 3)), true);
            assertEquals(2, order.size());
            if (order.get(0).equals("a")) {
                first++;
            }
        }
        assertEquals(500, first, 120);
    }

    /**
     * Registers the fake under KEY through a config item of type FAKE, then applies the config
     * with the given adReady flag.
     */
    private LoaderRegistry registryWith(Fake loader, AdvConfig config, boolean adReady) {
        LoaderRegistry registry = new LoaderRegistry();
        config.addLoader(new AdvItem() {
            public String getType() {
                return "FAKE";
            }

            public void register(Context context, LoaderRegistry r) {
                r.addInterstitialLoader("KEY", loader);
            }
        });
        registry.applyConfig(null, config, adReady);
        return registry;
    }

    @Test
    public void applyConfigEnablesGatesAndPreloadsTheRegisteredInterstitials() {
        Fake loader = new Fake("main");
        // Default config with adReady false: the loader is expected enabled and gated, then
        // preloaded.
        LoaderRegistry registry = registryWith(loader, new AdvConfig(), false);
        assertSame(loader, registry.getInterstitialLoader("KEY"));
        assertEquals(Arrays.asList("main enabled true", "main gated true", "main preload"), calls);

        calls.clear();
        // Turning rewards off gives enabled false and gated false even with adReady true; preload
        // still follows.
        registryWith(loader, new AdvConfig().setRewardEnabled(false), true);
        assertEquals(Arrays.asList("main enabled false", "main gated false", "main preload"), calls);

        calls.clear();
        // Compulsory ads with the app wall give enabled and gated true.
        registryWith(loader, new AdvConfig().setCompulsoryAdv(true).setAppWallEnabled(true), true);
        assertEquals(Arrays.asList("main enabled true", "main gated true", "main preload"), calls);

        calls.clear();
        // A disabled config gives both false, and preload is still called.
        registryWith(loader, new AdvConfig().setEnabled(false), false);
        assertEquals(Arrays.asList("main enabled false", "main gated false", "main preload"), calls);
    }

    @Test
    public void theInterstitialLoaderHandsOutALoadedAdAndLoadsTheNext() {
        List<Agent> agents = new ArrayList<>();
        // The factory builds agents only for argument 0 and records each one, so the list size
        // counts the loads started.
        DefaultInterstitialLoader loader = new DefaultInterstitialLoader(which -> {
            if (which != 0) {
                return null;
            }
            Agent agent = new Agent();
            agents.add(agent);
            return agent;
        });
        loader.setEnabled(true);
        loader.preload();
        assertEquals(1, agents.size());
        // While the only agent is still loading, nothing is handed out.
        assertNull(loader.getInterstitialAd());
        agents.get(0).finish(true);
        assertEquals(true, loader.isReady());

        // Handing out the loaded agent starts no new one while ungated.
        assertSame(agents.get(0), loader.getInterstitialAd());
        assertEquals(1, agents.size());
        // Readiness then follows the agent's own loaded flag.
        agents.get(0).loaded = false;
        assertEquals(false, loader.isReady());

        // Once gated, preload starts a second agent after the first stops loading, and handing
        // that one out immediately starts a third.
        loader.setGated(true);
        agents.get(0).loading = false;
        loader.preload();
        assertEquals(2, agents.size());
        agents.get(1).finish(true);
        assertSame(agents.get(1), loader.getInterstitialAd());
        assertEquals(3, agents.size());

        // Disabling the loader makes it hand out nothing and report not ready.
        loader.setEnabled(false);
        assertNull(loader.getInterstitialAd());
        assertEquals(false, loader.isReady());
    }
}
