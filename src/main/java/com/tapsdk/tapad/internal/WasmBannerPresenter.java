package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.internal.runtime.AdCore;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;

import java.util.List;

/**
 * Loads banner ads through the core off the main thread; the listener hears on the main thread.
 */
public final class WasmBannerPresenter {

    private final Context context;
    private final AdRequest request;

    public WasmBannerPresenter(Context context, AdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(final TapAdNative.BannerAdListener listener) {
        AdnRuntimeCoreBridge.load(AdCore.FORMAT_BANNER, request, new AdnRuntimeCoreBridge.Result<List<AdData>>() {

            @Override
            public void onResult(List<AdData> ads) {
                if (listener != null) {
                    listener.onBannerAdLoad(new WasmBannerAd(context, ads.get(0)));
                }
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }

    /**
     * The ad class holding no ad from the core: not valid, price 0, shows nothing.
     */
    public static WasmBannerAd fallbackOnly(Context context) {
        return new WasmBannerAd(context, null);
    }
}
