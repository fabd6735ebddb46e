/*
 * Holds the ad settings as one mutable object: on/off switches, delays in milliseconds, a show
 * probability and a map of ad-network loader items. Setters return the same instance, so calls can
 * be chained while building it. AdvManager.init takes the finished object once, and the rest of
 * AdvManager reads it through getConfig and the getters. Private fields that have only a getter
 * keep the defaults written here.
 */
package com.prisario.adv;

import com.prisario.adv.core.config.AdvItem;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 广告配置
 */
public class AdvConfig {
    /**
     * Keyed by each item's getType() value, so a second item of the same type replaces the first.
     * AdvManager.init looks up the item stored under "ADMOB" and reads its unit IDs.
     */
    private Map<String, AdvItem> loaders = new HashMap<>();

    /**
     * 是否启用广告
     */
    private boolean enabled = true;
    /**
     * 是否启用退出提示广告
     */
    private boolean exitEnabled = true;
    /**
     * 是否启用插屏广告
     */
    private boolean interstitialEnabled = true;
    /**
     * 是否启用原生广告
     */
    private boolean nativeEnabled = true;
    /**
     * 是否启用banner广告
     */
    private boolean bannerEnabled = true;
    /**
     * 是否启用奖励广告
     */
    private boolean rewardEnabled = true;
    /**
     * 是否启用应用推荐
     */
    private boolean appWallEnabled = true;
    /**
     * 是否启用原生banner广告
     */
    private boolean nativeBannerEnabled = true;
    /**
     * 进入推荐应用时显示时间
     */
    private int appWallDelay = 2000;
    /**
     * 退出插屏广告关闭后的延时
     */
    private int exitDelay = 2000;
    /**
     * 是否启用欢迎评价弹框
     */
    private boolean rateDialog = false;
    /**
     * 强制广告
     */
    private boolean compulsoryAdv = false;
    /**
     * 是否启用方形广告
     */
    private boolean rectAdvFlag = false;
    /**
     * 是否启用矩形广告
     */
    private boolean rectAdv = true;
    /**
     * 广告显示概率 (0~1.0)
     */
    private float showProbability = 1.0f;
    /**
     * 是否广告加载优先
     */
    private boolean loading = false;
    /**
     * 广告重试次数
     */
    private int retryCount = 1;
    /**
     * 广告是否预加载
     */
    private boolean preloadEnabled = true;
    /**
     * 广告消失延时
     */
    private int dismissDelay = 500;
    /**
     * 是否启用进入插屏广告
     */
    private boolean enterInterstitial;
    /**
     * 是否启用退出插屏广告
     */
    private boolean exitInterstitial;

    /**
     * Stores the item under loader.getType(), so a null loader fails on that call. A duplicate
     * type overwrites the earlier entry.
     */
    public AdvConfig addLoader(AdvItem loader) {
        loaders.put(loader.getType(), loader);
        return this;
    }

    public AdvConfig setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Returns null for a type that was never added. AdvManager.init casts the "ADMOB" result and
     * calls methods on it, so that item must be added before init.
     */
    public AdvItem getLoader(String type) {
        return loaders.get(type);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public AdvConfig setRewardEnabled(boolean rewardEnabled) {
        this.rewardEnabled = rewardEnabled;
        return this;
    }

    public boolean isExitEnabled() {
        return exitEnabled;
    }

    public AdvConfig setEnterInterstitial(boolean enterInterstitial) {
        this.enterInterstitial = enterInterstitial;
        return this;
    }

    public boolean isBannerEnabled() {
        return bannerEnabled;
    }

    public AdvConfig setExitInterstitial(boolean exitInterstitial) {
        this.exitInterstitial = exitInterstitial;
        return this;
    }

    public boolean isRewardEnabled() {
        return rewardEnabled;
    }

    public AdvConfig setRateDialog(boolean rateDialog) {
        this.rateDialog = rateDialog;
        return this;
    }

    public boolean isNativeBannerEnabled() {
        return nativeBannerEnabled;
    }

    public AdvConfig setCompulsoryAdv(boolean compulsoryAdv) {
        this.compulsoryAdv = compulsoryAdv;
        return this;
    }

    public boolean isEnterInterstitial() {
        return enterInterstitial;
    }

    /**
     * Milliseconds the progress dialog stays up before the app wall opens, when showAppWallAdv is
     * asked to delay.
     */
    public int getAppWallDelay() {
        return appWallDelay;
    }

    public AdvConfig setAppWallEnabled(boolean appWallEnabled) {
        this.appWallEnabled = appWallEnabled;
        return this;
    }

    /**
     * Milliseconds that showExitInterstitial waits after the exit interstitial closes before it
     * dismisses dialogs and runs the exit callback.
     */
    public int getExitDelay() {
        return exitDelay;
    }

    public AdvConfig setInterstitialEnabled(boolean interstitialEnabled) {
        this.interstitialEnabled = interstitialEnabled;
        return this;
    }

    public AdvConfig setPreloadEnabled(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
        return this;
    }

    /**
     * Also picks the log level in AdvManager.init: 1 when true, 3 when false, which is the
     * default.
     */
    public boolean isExitInterstitial() {
        return exitInterstitial;
    }

    public boolean isRateDialog() {
        return rateDialog;
    }

    /**
     * Compared against nextInt(100) / 100 in canShowAd: 1.0 always passes, 0.5 passes for 0..49,
     * which is 50 of 100 draws.
     */
    public float getShowProbability() {
        return showProbability;
    }

    public boolean isCompulsoryAdv() {
        return compulsoryAdv;
    }

    /**
     * When true, the exit callback in AdvManager.showExitAdv clears enterAdShown and sets active
     * back to true after release, so the enter ad can be shown again.
     */
    public boolean isLoading() {
        return loading;
    }

    public boolean isAppWallEnabled() {
        return appWallEnabled;
    }

    /**
     * Read by showLeaveDialog. When false, no rectangle ad is fetched and the leave dialog is
     * skipped, with its callback run at once.
     */
    public boolean isRectAdv() {
        return rectAdv;
    }

    public boolean isInterstitialEnabled() {
        return interstitialEnabled;
    }

    public boolean isNativeEnabled() {
        return nativeEnabled;
    }

    /**
     * Passed to the native loader together with the preload switch in applyAdConfig, before that
     * loader starts loading.
     */
    public int getRetryCount() {
        return retryCount;
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    /**
     * Milliseconds that scheduleDismiss waits before closing the progress dialog, 500 by default.
     */
    public int getDismissDelay() {
        return dismissDelay;
    }

    /**
     * Returns the map's live values view, not a copy, so later addLoader calls show up in it.
     */
    public Collection<AdvItem> getLoaders() {
        return loaders.values();
    }
}
