package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

import java.util.Map;

/**
 * 插屏广告接口
 */
@KeepForSdk
public interface TapInterstitialAd {

    /**
     * None of these callbacks receives the ad, so a listener shared across several ads cannot tell
     * which one fired. onAdError carries no code or message.
     */
    @KeepForSdk
    interface InterstitialAdInteractionListener {
        void onAdShow();

        void onAdValidShow();

        void onAdClick();

        void onAdClose();

        void onAdError();
    }

    /**
     * 检查广告是否有效
     *
     * @return 有效返回 true，否则 false
     */
    boolean isValid();

    void setInteractionListener(InterstitialAdInteractionListener listener);

    /**
     * 展示广告
     *
     * @param activity Activity 实例
     */
    void show(Activity activity);

    /**
     * 发送 Win 通知
     */
    void sendWinNotification(Map<String, Object> extra);

    /**
     * 发送 Loss 通知
     */
    void sendLossNotification(Map<String, Object> extra);

    /**
     * 释放内部资源
     */
    void dispose();

    /**
     * @return 媒体渠道扩展信息
     */
    Map<String, Object> getMediaExtraInfo();

    /**
     * 获取广告价格
     */
    long getPrice();
}
