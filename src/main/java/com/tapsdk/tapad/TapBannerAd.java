/*
 * Describes a loaded banner ad as the host app sees it: showing it in an activity at a size in dp,
 * reaching its view, reading its price and media extra info, sending win or loss notices, and
 * receiving interaction callbacks.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

import java.util.Map;

/**
 * 横幅类广告接口
 */
@KeepForSdk
public interface TapBannerAd {

    @KeepForSdk
    interface BannerInteractionListener {

        /**
         * 横幅类广告被点击
         */
        void onAdClick();

        /**
         * 横幅类广告展示
         */
        void onAdShow();

        /**
         * 横幅类广告被关闭
         */
        void onAdClose();


        /**
         * 单次广告有效展示时触发
         */
        void onAdValidShow();

    }

    /**
     * 在指定Activity中展示横幅广告
     */
    void show(Activity activity, int widthDp, int heightDp);

    /**
     * 获取Banner View
     */
    View getBannerView();

    /**
     * 释放内存
     */
    void dispose();

    /**
     * 广告是否有效
     */
    boolean isValid();


    /**
     * 获取cpm
     *
     * @return price
     */
    long getPrice();


    /**
     * 返回媒体扩展信息
     *
     * @return map
     */
    Map<String, Object> getMediaExtraInfo();

    /**
     * 竞胜通知
     */
    void sendWinNotification(Map<String, Object> map);


    /**
     * 竞败通知
     */
    void sendLossNotification(Map<String, Object> map);


    /**
     * Registers the BannerInteractionListener that receives this banner's click, show, close and
     * valid-show events.
     */
    void setBannerInteractionListener(BannerInteractionListener listener);
}
