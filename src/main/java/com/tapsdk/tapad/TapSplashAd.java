/*
 * Declares the splash ad contract: after setting an AdInteractionListener, the ad is shown on an
 * Activity or inside a caller-supplied ViewGroup, or its view is fetched for the caller to place.
 * Removing the view (destroyView) and releasing resources (dispose) are separate calls.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

import java.util.Map;

/**
 * 开屏广告接口
 */
@KeepForSdk
public interface TapSplashAd {

    /**
     * These callbacks take no arguments, unlike the feed and reward listeners, so a listener
     * cannot tell which ad fired.
     */
    @KeepForSdk
    interface AdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdSkip();

        void onAdClick();

        void onAdTimeOver();
    }

    /**
     * 检查广告是否有效
     *
     * @return 有效返回 true，否则 false
     */
    boolean isValid();

    void setSplashInteractionListener(AdInteractionListener listener);

    void show(Activity activity);

    /**
     * 在指定容器中展示开屏广告
     */
    void show(ViewGroup container);

    /**
     * 获取广告过期时间（时间戳）
     */
    long getExpirationTimestamp();

    /** 获取开屏广告视图 */
    View getSplashView(Activity activity);

    /** 移除开屏广告展示视图 */
    void destroyView();

    /** 释放开屏广告相关资源 */
    void dispose();

    void sendLossNotification(Map<String, Object> extra);

    void sendWinNotification(Map<String, Object> extra);


    /**
     * @return 媒体渠道扩展信息
     */
    Map<String, Object> getMediaExtraInfo();

    long getPrice();
}
