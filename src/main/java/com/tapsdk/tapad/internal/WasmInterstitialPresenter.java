/*
 * Presenter for interstitial ads: the base class gets the interstitial format, and each AdData the
 * core gives becomes a WasmInterstitialAd for the listener's onInterstitialAdLoad.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.internal.runtime.AdCore;
import com.tapsdk.tapad.internal.runtime.AdData;

public final class WasmInterstitialPresenter extends WasmAdPresenter<TapAdNative.InterstitialAdListener> {

    public WasmInterstitialPresenter(Context context, AdRequest request) {
        super(context, request, AdCore.FORMAT_INTERSTITIAL);
    }

    @Override
    void deliver(TapAdNative.InterstitialAdListener listener, AdData ad) {
        listener.onInterstitialAdLoad(new WasmInterstitialAd(context, ad));
    }

    /**
     * The ad class holding no ad from the core: not valid, price 0, shows nothing.
     */
    public static WasmInterstitialAd fallbackOnly(Context context) {
        // The null data is what leaves this ad empty.
        return new WasmInterstitialAd(context, null);
    }
}
