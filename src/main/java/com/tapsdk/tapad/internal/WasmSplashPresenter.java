/*
 * Loads splash ads through the shared presenter with the splash format, and gives each delivered
 * AdData to the listener wrapped in a new WasmSplashAd. fallbackOnly makes the same ad class with
 * no data, whose expiration timestamp is 0.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.internal.runtime.AdCore;
import com.tapsdk.tapad.internal.runtime.AdData;

public final class WasmSplashPresenter extends WasmAdPresenter<TapAdNative.SplashAdListener> {

    public WasmSplashPresenter(Context context, AdRequest request) {
        super(context, request, AdCore.FORMAT_SPLASH);
    }

    @Override
    void deliver(TapAdNative.SplashAdListener listener, AdData ad) {
        listener.onSplashAdLoad(new WasmSplashAd(context, ad));
    }

    /**
     * The ad class holding no ad from the core: not valid, price 0, shows nothing.
     */
    public static WasmSplashAd fallbackOnly(Context context) {
        return new WasmSplashAd(context, null);
    }
}
