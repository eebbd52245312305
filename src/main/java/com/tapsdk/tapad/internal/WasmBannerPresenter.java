/*
 * Presenter for banner ads: the base class gets the banner format, and each AdData the core gives
 * is wrapped in a WasmBannerAd and handed to the listener's onBannerAdLoad.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.internal.runtime.AdCore;
import com.tapsdk.tapad.internal.runtime.AdData;

public final class WasmBannerPresenter extends WasmAdPresenter<TapAdNative.BannerAdListener> {

    public WasmBannerPresenter(Context context, AdRequest request) {
        super(context, request, AdCore.FORMAT_BANNER);
    }

    @Override
    void deliver(TapAdNative.BannerAdListener listener, AdData ad) {
        listener.onBannerAdLoad(new WasmBannerAd(context, ad));
    }

    /**
     * The ad class holding no ad from the core: not valid, price 0, shows nothing.
     */
    public static WasmBannerAd fallbackOnly(Context context) {
        // The null data is what leaves this ad empty.
        return new WasmBannerAd(context, null);
    }
}
