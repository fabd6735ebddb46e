/*
 * Coordinates when and how ads appear: banners, enter and exit interstitials, a gift-ad fallback,
 * the rate dialog, the leave dialog and the app wall. Callers pass an AdvSource to with(), which
 * stores it as the single pendingLoader. Each show method asks that source for a loader by type
 * code (1, 2 and 3, cast to rectangle, banner and interstitial loaders) and then clears it, so
 * with() must come before every call. init must run once first, because it builds the config, the
 * main-thread handler, the registry settings and the native and fallback loaders. Ad callbacks and
 * handler timeouts share the flags active, enterAdShown and interstitialShowing.
 */
package com.prisario.adv;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.NativeAdView;
import com.prisario.ads.admob.AdmobAdConfig;
import com.prisario.ads.core.AdListener;
import com.prisario.ads.core.agent.BannerAdAgent;
import com.prisario.ads.core.agent.InterstitialAdAgent;
import com.prisario.ads.core.gift.GiftAdHelper;
import com.prisario.ads.core.loader.AdLoader;
import com.prisario.ads.core.loader.BannerLoader;
import com.prisario.ads.core.loader.InterstitialLoader;
import com.prisario.ads.core.loader.LoaderRegistry;
import com.prisario.ads.core.loader.RectLoader;
import com.prisario.adv.core.provider.AdvSource;
import com.prisario.appwall.AppWallManager;
import com.lb.library.ApplicationHolder;

import java.util.Random;

public class AdvManager {
    /**
     * Hands out loaders for each AdvSource by type code. init applies the config and the
     * force-show flag to it.
     */
    private final LoaderRegistry loaderRegistry = new LoaderRegistry();
    private FallbackAdLoader interstitialLoader;
    private NativeAdLoader nativeLoader;
    private AdvConfig config;
    private Handler handler;

    /**
     * Set by with() and cleared by whichever show method reads it, so one with() call serves one
     * request.
     */
    private AdvSource pendingLoader;
    private volatile boolean initialized;
    /**
     * True from the moment an interstitial or gift ad is asked to show until its open callback
     * arrives (or, for the gift ad, its failure). The 3-second timeouts check it to decide whether
     * to run the callback themselves.
     */
    private boolean interstitialShowing;
    /**
     * Cleared by release. The delayed enter interstitial in showRectAdvDelayed is shown only while
     * this is still true.
     */
    private boolean active = true;
    /**
     * Read once from stored state in init. When set, canShowAd skips the probability draw.
     */
    private boolean forceShow = false;
    /**
     * Set when an enter interstitial opens, or when showRectAdvDelayed shows its delayed ad. While
     * true, showRectAdvDelayed does nothing beyond the banner.
     */
    private boolean enterAdShown = false;
    private static AdvManager instance;

    private AdvManager() {
        config = new AdvConfig();
    }

    public static AdvManager with(AdvSource loader) {
        getInstance().pendingLoader = loader;
        return getInstance();
    }

    /**
     * 显示banner，并在延时后显示插屏广告。
     *
     * @param turnDelay 延时时间
     */
    private void showRectAdvDelayed(final Activity activity, ViewGroup bannerParent, int turnDelay) {
        // For a null parent, showBanner returns at once without touching pendingLoader, which is
        // how showAdvDialog keeps it for the interstitial below. With a parent, the banner
        // consumes it.
        showBanner(bannerParent);
        if (!enterAdShown) {
            if (!config.isEnabled()) {
                return;
            }
            if (pendingLoader == null) {
                AdLog.log("AdvManager", "you donot call with() before showRectAdvDialogAsync()");
                return;
            }
            // The wait below is turnDelay when it is positive, otherwise 2000 ms, so 0 or -1 both
            // give 2000.
            final InterstitialLoader loader = (InterstitialLoader) pendingLoader.getLoader(3, loaderRegistry);
            pendingLoader = null;
            //显示等待提示
            AdvDialog.showProgress(activity);
            //延时显示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // release may have run during the wait, and the ad is skipped in that case. It
                    // is also skipped when it has not finished loading.
                    if (active) {
                        if (loader.isReady()) {
                            loader.getInterstitialAd().show();
                            enterAdShown = true;
                        }
                    }
                    // Runs whether or not an ad was shown, so the progress dialog always closes
                    // dismissDelay ms later.
                    scheduleDismiss();
                }
            }, turnDelay > 0 ? turnDelay : 2000);
        }
    }

    /**
     * 广告配置
     */
    private void applyAdConfig(boolean advEnabled) {
        // The nativeLoader follows the native switch and interstitialLoader the interstitial
        // switch. Both also need the master switch.
        nativeLoader.setEnabled(advEnabled && config.isNativeEnabled());
        // The native loader gets its preload and retry settings before load() is called, so the
        // first load already uses them.
        nativeLoader.setPreloadEnabled(config.isPreloadEnabled());
        nativeLoader.setRetryCount(config.getRetryCount());
        nativeLoader.load();
        interstitialLoader.setEnabled(advEnabled && config.isInterstitialEnabled());
    }

    /**
     * 获取AdvManager单例
     */
    private static AdvManager getInstance() {
        if (instance == null) {
            synchronized (AdvManager.class) {
                if (instance == null) {
                    instance = new AdvManager();
                }
            }
        }
        return instance;
    }

    /**
     * When no gift ad is ready, returns false and runs the callback at once, after finishing the
     * activity if asked. Otherwise returns true, and the callback runs from onClosed, from
     * onFailed or from the 3-second timeout.
     */
    private boolean showInterstitialWithGift(final Activity activity, boolean finishAfterClosed, final Runnable runnable) {
        pendingLoader = null;
        if (!GiftAdHelper.isGiftReady()) {
            if (finishAfterClosed && activity != null) {
                activity.finish();
            }
            runnable.run();
            return false;
        }

        interstitialShowing = true;
        // Set when the timeout has run the callback, so a gift that opens late does not run it again.
        final boolean[] timedOut = new boolean[1];
        GiftAdHelper.show(activity, new AdListener() {
            @Override
            public void onClosed() {
                super.onClosed();
                AdLog.log("AdvManager --> showInterstitialWithGift onClosed");
                if (!timedOut[0]) {
                    runnable.run();
                }
            }

            @Override
            public void onFailed(String error) {
                super.onFailed(error);
                AdLog.log("AdvManager --> showInterstitialWithGift onFailed");
                interstitialShowing = false;
                runnable.run();
            }

            @Override
            public void onOpened() {
                super.onOpened();
                AdLog.log("AdvManager --> showInterstitialWithGift onOpened");
                if (finishAfterClosed && activity != null) {
                    activity.finish();
                }
                // Clearing the flag here stops the timeout from running the callback, which then
                // waits for onClosed.
                interstitialShowing = false;
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //3s内没有回调
                if (interstitialShowing) {
                    AdLog.log("AdvManager --> showInterstitialWithGift compulsory execution");
                    timedOut[0] = true;
                    runnable.run();
                }
            }
        }, 3000L);
        return true;
    }

    private void scheduleDismiss() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdvDialog.dismissAll();
            }
        }, config.getDismissDelay());
    }

    public NativeAdView getNativeAdView(int id, int bannerId) {
        return nativeLoader.getNativeAdView(id, bannerId);
    }

    public AdvConfig getConfig() {
        return config;
    }

    public void showAdvDialog(final Activity activity, int turnDelay) {
        showRectAdvDelayed(activity, null, turnDelay);
    }

    /**
     * 显示评价对话框
     *
     * @param dialogRunnable 对话框结束执行的命令
     */
    public void showRateDialog(Activity activity, Runnable dialogRunnable) {
        // With no pending source the rate dialog still opens, with a null source. Otherwise the
        // rectangle loader is fetched only for the log line, and the source itself is passed on.
        AdvSource source;
        if (pendingLoader == null) {
            AdLog.log("AdvManager", "you donot call with() before showRectAdvDialogAsync()");
            source = pendingLoader;
        } else {
            RectLoader loader = (RectLoader) pendingLoader.getLoader(1, loaderRegistry);
            if (loader != null) {
                AdLog.log("AdvManager", "showRateDialog:loader-->" + loader.getClass().getSimpleName());
            }
            source = pendingLoader;
            pendingLoader = null;
        }
        RateDialog.show(source, activity, dialogRunnable);
    }

    public void showAppWall(Activity activity, boolean isDelayShowing) {
        showAppWallAdv(activity, isDelayShowing, null);
    }

    /**
     * Takes the rate-dialog path only when asked to and when canShowAd passes. Otherwise it tries
     * the exit interstitial and falls back to the leave dialog. dialogRunnable is handed to
     * whichever path is taken.
     */
    public void showExitAdv(final Activity activity, boolean rateDialog, final boolean showLeaveMessage, final Runnable runnable) {
        Runnable dialogRunnable = new Runnable() {
            @Override
            public void run() {
                // release comes first and sets active to false, so the loading option below has to
                // set it back to true.
                release();
                if (config.isLoading()) {
                    enterAdShown = false;
                    active = true;
                }
                if (!config.isRewardEnabled()) {
                    loaderRegistry.updateInterstitialFlag(false);
                }
                runnable.run();
            }
        };
        //欢迎界面弹框显示和广告显示概率
        if (rateDialog && canShowAd()) {
            showRateDialog(activity, dialogRunnable);
        } else {
            // showExitInterstitial consumes pendingLoader, so it is saved here and restored with
            // with() for the leave dialog.
            AdvSource source = pendingLoader;
            if (!showExitInterstitial(activity, dialogRunnable, showLeaveMessage)) {
                with(source).showLeaveDialog(activity, dialogRunnable);
            }
        }

    }

    /**
     * Only the first call has any effect. Later calls return at once and ignore their arguments,
     * even a different config.
     */
    public void init(Context context, AdvConfig advInfo) {
        if (initialized) {
            return;
        }

        initialized = true;
        config = advInfo == null ? new AdvConfig() : advInfo;

        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            ApplicationHolder.getInstance().init((Application) appContext);
        }
        // Every delayed step in this class posts to this main-thread handler, so the show methods
        // need init to have run.
        handler = new Handler(Looper.getMainLooper());

        AdLog.setLogLevel(config.isExitInterstitial() ? 1 : 3);
        AdvState.getInstance().init(appContext);
        // The stored flag is reset as soon as it is read, so force-show applies only to this init.
        forceShow = AdvState.getInstance().isForceShow();
        if (forceShow) {
            AdvState.getInstance().setForceShow(false);
        }

        loaderRegistry.applyConfig(appContext, config, forceShow);

        // The config must hold an item of type ADMOB, since the primary and fallback unit IDs are
        // read from it here.
        AdmobAdConfig admobItem = (AdmobAdConfig) config.getLoader("ADMOB");
        nativeLoader = new NativeAdLoader(appContext, admobItem.getPrimaryUnitId());
        interstitialLoader = new FallbackAdLoader(appContext, admobItem.getFallbackUnitId());
        applyAdConfig(config.isEnabled());
    }

    public void showBanner(final ViewGroup parent) {
        showBanner(parent, null);
    }

    public void showBanner(final ViewGroup bannerParent, AdListener listener) {
        // A null parent returns before pendingLoader is read, leaving it set for the next call.
        if (bannerParent == null) {
            return;
        }
        if (pendingLoader == null) {
            AdLog.log("AdvManager", "you donot call with() before showBannerAdv()");
            return;
        }
        BannerLoader loader = (BannerLoader) pendingLoader.getLoader(2, loaderRegistry);
        pendingLoader = null;
        loader.loadBannerAD(bannerParent, listener);
    }

    /**
     * Returns false, without showing anything or running the callback, when no source is pending
     * or no interstitial agent is available. The caller then picks another path, as showExitAdv
     * does with the leave dialog.
     */
    public boolean showExitInterstitial(final Activity activity, final Runnable runnable, final boolean showLeaveMessage) {
        AdLog.log("AdvManager --> showExitInterstitialAdv");
        if (pendingLoader == null) {
            AdLog.log("AdvManager", "you do not call with() before showRectAdvDialogAsync()");
            return false;
        }
        AdLoader loaderAdapter = pendingLoader.getLoader(3, loaderRegistry);
        if (loaderAdapter != null) {
            AdLog.log("AdvManager", "showRateDialog:loader-->" + loaderAdapter.getClass().getSimpleName());
        }
        InterstitialLoader loader = null;
        // instanceof also rejects a null loader, so a source without an interstitial loader ends
        // in the agent == null branch.
        if (loaderAdapter instanceof InterstitialLoader) {
            loader = (InterstitialLoader) loaderAdapter;
        }

        pendingLoader = null;
        InterstitialAdAgent agent = loader == null ? null : loader.getInterstitialAd();
        if (agent == null) {
            AdLog.log("AdvManager --> showExitInterstitialAdv failed");
            return false;
        }
        agent.setListener(new AdListener() {
            @Override
            public void onClosed() {
                super.onClosed();
                // After the ad closes, the leave overlay stays for exitDelay ms (2000 by default)
                // before it is removed and the callback runs.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdvDialog.dismissAll();
                        runnable.run();
                    }
                }, config.getExitDelay());
            }

            @Override
            public void onFailed(String error) {
                super.onFailed(error);
                AdvDialog.dismissAll();
                runnable.run();
            }

            @Override
            public void onOpened() {
                super.onOpened();
                // Opening the ad replaces any progress dialog with a leave overlay, which stays
                // until the close or failure path dismisses it.
                if (showLeaveMessage) {
                    AdvDialog.showLeave(activity);
                } else {
                    AdvDialog.showLeaveNoMsg(activity);
                }
            }
        });
        agent.show();
        return true;
    }

    /**
     * Returns false after running the callback when nothing is pending or the loader has no agent.
     * Otherwise returns true, and the callback runs from onClosed or from the 3-second timeout.
     */
    public boolean showEnterInterstitial(final Activity activity, final boolean finishAfterClosed, final Runnable runnable) {
        if (pendingLoader == null) {
            AdLog.log("AdvManager", "you donot call with() before showRectAdvDialogAsync()");
            runnable.run();
            return false;
        }
        final InterstitialLoader loader = (InterstitialLoader) pendingLoader.getLoader(3, loaderRegistry);
        pendingLoader = null;
        // Reset before showing, so it ends up true only if this ad reaches onOpened.
        enterAdShown = false;
        AdLog.log("AdvManager --> showEnterInterstitialAdv");
        final InterstitialAdAgent agent = loader.getInterstitialAd();
        if (agent == null) {
            AdLog.log("AdvManager --> showEnterInterstitialAdv failed");
            runnable.run();
            return false;
        }

        interstitialShowing = true;
        agent.setListener(new AdListener() {
            @Override
            public void onClosed() {
                super.onClosed();
                AdLog.log("AdvManager --> showEnterInterstitialAdv onClosed");
                runnable.run();
            }

            @Override
            public void onOpened() {
                super.onOpened();
                AdLog.log("AdvManager --> showEnterInterstitialAdv onOpened");
                // The activity finishes as soon as the ad opens.
                if (finishAfterClosed && activity != null) {
                    activity.finish();
                }
                enterAdShown = true;
                interstitialShowing = false;
            }
        });
        agent.show();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //3s内没有回调
                if (interstitialShowing) {
                    AdLog.log("AdvManager --> showEnterInterstitialAdv compulsory execution");
                    // Removing the listener stops a late onClosed from running the callback a
                    // second time.
                    agent.setListener(null);
                    runnable.run();
                }
            }
        }, 3000L);
        return true;
    }

    /**
     * 显示离开提示
     *
     * @param runnable 确定跳转到退出对话框时执行的命令
     */
    public void showLeaveDialog(Activity activity, Runnable runnable) {
        // Any case without a usable rectangle ad view runs the callback directly instead of
        // opening a dialog: no pending source, rectangle ads switched off, no agent, or no view.
        if (pendingLoader == null) {
            AdLog.log("AdvManager", "you donot call with() before showRectAdvDialogAsync()");
            runnable.run();
            return;
        }
        RectLoader loader = (RectLoader) pendingLoader.getLoader(1, loaderRegistry);
        pendingLoader = null;
        BannerAdAgent bannerAgent = config.isRectAdv() ? loader.getRectAd() : null;
        View adView = bannerAgent == null ? null : bannerAgent.getView();
        if (adView == null) {
            runnable.run();
            return;
        }
        // The callback runs only if the user confirms in the exit dialog.
        AdvExitDialog.show(activity, adView, runnable);
    }

    /**
     * isRewardReady consumes pendingLoader, so the source is saved here and restored with with()
     * for the chosen show method.
     */
    public void showInterstitial(Activity activity, boolean finishAfterClosed, Runnable runnable) {
        AdvSource advLoader = pendingLoader;
        // A ready interstitial is shown as the enter ad. Otherwise the gift ad is tried in its
        // place.
        if (isRewardReady()) {
            with(advLoader).showEnterInterstitial(activity, finishAfterClosed, runnable);
        } else {
            with(advLoader).showInterstitialWithGift(activity, finishAfterClosed, runnable);
        }
    }

    public boolean isRewardReady() {
        if (pendingLoader == null) {
            AdLog.log("AdvManager", "you donot call with() before showRectAdvDialogAsync()");
            return false;
        }
        // Clears pendingLoader like the show methods do, so a caller must call with() again before
        // showing.
        InterstitialLoader loader = (InterstitialLoader) pendingLoader.getLoader(3, loaderRegistry);
        pendingLoader = null;
        return loader.isReady();
    }

    /**
     * Same as showExitAdv with both the rate dialog and the leave message turned on.
     */
    public void showAdv(Activity activity, Runnable runnable) {
        showAdvWithCallback(activity, true, runnable);
    }

    public void showAdvWithCallback(final Activity activity, final boolean rateDialog, final Runnable runnable) {
        showExitAdv(activity, rateDialog, true, runnable);
    }

    public boolean isEnterAdShown() {
        return enterAdShown;
    }

    public void showAppWallAdv(Activity activity, boolean isDelayShowing, final Runnable runnable) {
        // Without a delay the app wall opens at once. With one, the progress dialog covers the
        // appWallDelay wait and is closed just before the wall opens.
        if (!isDelayShowing) {
            AppWallManager.getInstance().show(activity, runnable);
            return;
        }
        AdvDialog.showProgress(activity);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                AdvDialog.dismissAll();
                AppWallManager.getInstance().show(activity, runnable);
            }
        }, config.getAppWallDelay());
    }

    public boolean canShowAd() {
        // nextInt(100) gives 0..99, so a probability of 1.0 (a limit of 100) always passes.
        Random random = new Random();
        // AdvState must allow ads first. With a probability of 0.3 the limit is 30, so draws 0 to
        // 29 pass, which is 30 of 100.
        return AdvState.getInstance().isShowEnabled()
                && (forceShow || random.nextInt(100) < config.getShowProbability() * 100.0f);
    }

    public void release() {
        // Setting active to false first makes the pending enter interstitial in showRectAdvDelayed
        // skip its show. Then all four dialog classes are closed.
        active = false;
        AdvDialog.dismissAll();
        AdvPopup.dismissDialog();
        RateDialog.dismissDialog();
        AdvExitDialog.dismissDialog();
    }

    public boolean isAppWallShowing() {
        return AppWallManager.getInstance().isShowing();
    }

}
