package com.tapsdk.tapad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.internal.annotation.KeepForSdk;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.List;
import java.util.Map;

/**
 * Feed 广告接口
 */
@KeepForSdk
public interface TapFeedAd {

    /**
     * Listener for passive show and creative-click events. It is only read through
     * getAdClickPassiveListener; this interface declares no setter for it.
     */
    @KeepForSdk
    interface AdClickPassiveListener {
        void adPassiveShow();
        void adCreativePassiveClick();
    }

    AdClickPassiveListener getAdClickPassiveListener();

    /**
     * 释放广告资源
     */
    void dispose();

    /** 是否有效 */
    boolean isValid();

    /** 获取广告视图 */
    View getAdView();

    /**
     * Every callback receives the view it concerns. With six abstract methods this cannot be
     * written as a lambda; implementers must override all of them.
     */
    @KeepForSdk
    interface ExpressRenderListener {
        void onRenderSuccess(View view);
        /**
         * Unlike the other callbacks, a failure also passes the ad itself (feedAd) with a numeric
         * code and message, so one listener can serve several ads.
         */
        void onRenderFail(View view, TapFeedAd feedAd, int code, String msg);
        void onAdClicked(View view);
        void onAdClosed(View view);
        void onAdShow(View view);
        void onAdValidShow(View view);
    }

    /**
     * Registers the listener whose callbacks carry views, as opposed to the ad-level
     * AdInteractionListener below.
     */
    void setExpressRenderListener(ExpressRenderListener listener);

    /**
     * 渲染
     */
    void render(FeedOption option);

    /**
     * 渲染（指定 Activity）
     */
    void render(Activity activity, FeedOption option);

    void setIsSelfDoubleWindow(boolean isHideInnerWebView);

    /**
     * 是否控制播放
     */
    void setVideoPlaySelfController(boolean selfController);

    /**
     *  控制视频喇叭是否显示
     */
    void setVolumeVisible(boolean visible);

    /**
     * 广告图片组合方式
     */
    int getImageMode();

    /**
     * 交互类型
     */
    int getInteractionType();

    String getTitle();

    String getDescription();

    /**
     * Icon 小图
     */
    String getIconUrl();

    /**
     * 获取广告图片
     */
    List<ImageInfo> getImageInfoList();

    /**
     * 获取广告 size
     */
    @Deprecated
    String getApkSize();

    /**
     * 获取广告 size (单位：字节)
     */
    long getApkSizeBytes();

    /**
     * 获取评分
     */
    float getScore();

    /**
     * Video callbacks go to this listener; ExpressRenderListener and AdInteractionListener do not
     * receive them.
     */
    void setVideoAdListener(VideoAdListener listener);

    void openVideoVolume();

    void closeVideoVolume();

    void startVideoPlay();

    void stopVideoPlay();

    void sendLossNotification(Map<String, Object> extra);

    void sendWinNotification(Map<String, Object> extra);

    void setDownloadListener(TapAppDownloadListener downloadListener);

    /**
     * Get compliance info (permissions, privacy policy, etc.)
     */
    ComplianceInfo getComplianceInfo();

    /**
     * Set video option for video ads
     * @param videoOption video option configuration
     */
    void setVideoOption(VideoOption videoOption);

    /**
     * Cancel download
     */
    void cancelDownload();

    /**
     * Confirm download
     */
    void confirmDownload();

    /**
     * Close download floating dialog
     */
    void closeDownloadFloatingDialog();

    /**
     * @return 媒体渠道扩展信息
     */
    Map<String, Object> getMediaExtraInfo();

    /**
     * 获取广告价格
     */
    long getPrice();
    /**
     * 注册交互视图
     * @param activity Activity parameters
     * @param container adView
     * @param clickViews click interaction range
     * @param creativeViews creative interaction range
     * @param showViews ad display verification range
     * @param closeViews close interaction range
     * @param otherViews other views interaction range
     * @param listener interaction listener Callback
     */
    void registerViewForInteraction(Activity activity,
                                    final ViewGroup container,
                                    List<View> clickViews,
                                    List<View> creativeViews,
                                    List<View> showViews,
                                    List<View> closeViews,
                                    List<View> otherViews,
                                    AdInteractionListener listener);

    /**
     * 注册交互视图
     * @param container adView
     * @param clickViews click interaction range
     * @param creativeViews creative interaction range
     * @param showViews ad display verification range
     * @param closeViews close interaction range
     * @param otherViews other views interaction range
     * @param listener interaction listener Callback
     */
    @Deprecated
    void registerViewForInteraction(final ViewGroup container,
                                    List<View> clickViews,
                                    List<View> creativeViews,
                                    List<View> showViews,
                                    List<View> closeViews,
                                    List<View> otherViews,
                                    AdInteractionListener listener);

    /**
     * Passed to registerViewForInteraction. Every callback except onDownloadWindowConfirm is
     * abstract, so implementers must supply the other five.
     */
    @KeepForSdk
    interface AdInteractionListener {
        void onDistinctAdShow(TapFeedAd ad);
        void onAdValidView(TapFeedAd ad);
        void onAdShow(TapFeedAd ad);
        void onAdClicked(View view, TapFeedAd ad);
        void onAdCreativeClick(View view, TapFeedAd ad);

        /**
         * The empty default body lets existing listeners keep compiling without handling the
         * download confirmation window.
         */
        default void onDownloadWindowConfirm(TapFeedAd ad) {  }
    }

    /**
     * 视频事件回调
     */
    @KeepForSdk
    interface VideoAdListener {
        /**
         * All six methods are abstract and receive the ad, so one listener can be shared and still
         * tell ads apart. Errors add a numeric code and message.
         */
        void onVideoPrepared(TapFeedAd ad);

        void onVideoVolumeOpen(TapFeedAd ad);

        void onVideoVolumeClose(TapFeedAd ad);

        void onVideoStart(TapFeedAd ad);

        void onVideoPause(TapFeedAd ad);

        void onVideoError(TapFeedAd ad, int errorCode, String errorMsg);
    }
}
