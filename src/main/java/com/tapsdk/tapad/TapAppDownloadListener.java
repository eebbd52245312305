package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * 下载类广告相关回调
 */
@KeepForSdk
public interface TapAppDownloadListener {

    /**
     * 空闲状态（未开始任何下载或者安装）
     */
    void onIdle();

    /**
     * 开始下载
     */
    void onDownloadStart();

    /**
     * 下载完成
     */
    void onDownloadComplete();

    /**
     * 下载出错
     */
    void onDownloadError();

    /**
     * 下载暂停
     */
    default void onDownloadPause() {

    }

    /**
     * 安装完成
     */
    void onInstalled();

    /**
     * 更新下载进度
     */
    void onUpdateDownloadProgress(int percent);
}
