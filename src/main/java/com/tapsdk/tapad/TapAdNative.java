package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.internal.CommonListener;
import com.tapsdk.tapad.internal.annotation.KeepForSdk;

import java.util.List;
import java.util.Map;

/**
 * TapAdManager.createAdNative returns a new instance on every call, each created with the context
 * passed in.
 */
@KeepForSdk
public interface TapAdNative {

    /**
     * 加载开屏广告
     *
     * @param adRequest AdRequest
     * @param listener  加载监听器 SplashAdListener
     */
    void loadSplashAd(AdRequest adRequest, SplashAdListener listener);

    /**
     * 加载信息流广告
     *
     * @param adRequest AdRequest
     * @param listener  加载监听器 FeedAdListener
     */
    void loadFeedAd(AdRequest adRequest, FeedAdListener listener);

    /**
     * 加载信息流广告
     *
     * @param adRequest AdRequest
     * @param listener  加载监听器 NativeFeedAdListener
     */
    void loadNativeFeedAd(AdRequest adRequest, NativeFeedAdListener listener);

    /**
     * 加载信息流广告
     *
     * @param adRequest AdRequest
     * @param listener  加载监听器 FeedAdListener
     */
    void loadExpressFeedAd(AdRequest adRequest, FeedAdListener listener);

    /**
     * 加载banner广告
     *
     * @param adRequest AdRequest
     * @param listener  加载监听器 BannerAdListener
     */
    void loadBannerAd(AdRequest adRequest, BannerAdListener listener);

    /**
     * 加载插屏广告
     *
     * @param adRequest AdRequest
     * @param listener  加载监听器 InterstitialAdListener
     */
    void loadInterstitialAd(AdRequest adRequest, InterstitialAdListener listener);

    /**
     * 加载激励视频广告
     *
     * @param adRequest AdRequest
     * @param listener  加载监听器 RewardVideoAdListener
     */
    void loadRewardVideoAd(AdRequest adRequest, RewardVideoAdListener listener);

    /**
     * 发起竞价失败的通知
     *
     * @param sourceId 广告源ID
     * @param extra    额外信息
     */
    void sendLossNotification(String sourceId, Map<String, Object> extra);

    /**
     * 释放内部资源占用
     */
    void dispose();

    /**
     * 暂停内部部分资源占用
     */
    void pause();

    /**
     * 恢复内部部分资源占用
     */
    void resume();

    /**
     * 获取上下文
     */
    Context getContext();

    /**
     * 是否支持控制被动链接的拉活
     */
    int canSwitchPassiveConnection();

    /**
     * Each listener adds only its success callback on top of CommonListener.
     */
    @KeepForSdk
    interface SplashAdListener extends CommonListener {
        void onSplashAdLoad(TapSplashAd ad);
    }

    /**
     * Shared by loadFeedAd and loadExpressFeedAd, so the callback alone does not show which call
     * produced the list.
     */
    @KeepForSdk
    interface FeedAdListener extends CommonListener {
        void onFeedAdLoad(List<TapFeedAd> ad);
    }

    /**
     * Same list payload as FeedAdListener but a distinct method name, so one object can implement
     * both listeners.
     */
    @KeepForSdk
    interface NativeFeedAdListener extends CommonListener {
        void onNativeFeedAdLoad(List<TapFeedAd> ad);
    }

    @KeepForSdk
    interface BannerAdListener extends CommonListener {
        void onBannerAdLoad(TapBannerAd ad);
    }

    @KeepForSdk
    interface InterstitialAdListener extends CommonListener {
        void onInterstitialAdLoad(TapInterstitialAd ad);
    }

    /**
     * Two success callbacks, one for load and one for caching, and both deliver the same ad type.
     */
    @KeepForSdk
    interface RewardVideoAdListener extends CommonListener {
        void onRewardVideoCached(TapRewardVideoAd ad);

        void onRewardVideoAdLoad(TapRewardVideoAd ad);
    }
}
