/*
 * Declares the reward video ad contract: a caller sets a RewardAdInteractionListener, shows the ad
 * on an Activity, reports bidding outcomes with the win or loss calls and releases it with
 * dispose. Every listener callback receives the ad itself, so one listener can serve several ads.
 */
package com.tapsdk.tapad;

import android.app.Activity;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

import java.util.Map;

@KeepForSdk
public interface TapRewardVideoAd {

    @KeepForSdk
    interface RewardAdInteractionListener {
        void onAdShow(TapRewardVideoAd ad);

        void onAdClick(TapRewardVideoAd ad);

        void onVideoComplete(TapRewardVideoAd ad);

        void onVideoError(TapRewardVideoAd ad);

        void onAdClose(TapRewardVideoAd ad);

        void onSkippedVideo(TapRewardVideoAd ad);

        void onAdValidShow(TapRewardVideoAd ad);

        /**
         * The reward result arrives in a single call: a verify flag, reward amount and name, plus
         * an integer error code and message.
         */
        void onRewardVerify(TapRewardVideoAd ad, boolean rewardVerify, int rewardAmount, String rewardName,
                            int error, String errorMsg);
    }
    
    /**
     * 检查广告是否有效
     *
     * @return 有效返回 true，否则 false
     */
    boolean isValid();

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    void sendLossNotification(Map<String, Object> extra);

    void sendWinNotification(Map<String, Object> extra);

    /**
     * @return 媒体渠道扩展信息
     */
    Map<String, Object> getMediaExtraInfo();

    /**
     * 获取广告价格
     */
    long getPrice();

    /**
     * 释放内部资源
     */
    void dispose();
}
