package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.internal.runtime.AdCore;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;

import java.util.List;

/**
 * Loads splash ads through the core off the main thread; the listener hears on the main thread.
 */
public final class WasmSplashPresenter {

    private final Context context;
    private final AdRequest request;

    public WasmSplashPresenter(Context context, AdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(final TapAdNative.SplashAdListener listener) {
        AdnRuntimeCoreBridge.load(AdCore.FORMAT_SPLASH, request, new AdnRuntimeCoreBridge.Result<List<AdData>>() {

            @Override
            public void onResult(List<AdData> ads) {
                if (listener != null) {
                    listener.onSplashAdLoad(new WasmSplashAd(context, ads.get(0)));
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
    public static WasmSplashAd fallbackOnly(Context context) {
        return new WasmSplashAd(context, null);
    }
}
