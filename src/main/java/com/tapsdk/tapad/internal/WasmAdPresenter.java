/*
 * Runs one load through the core for a fixed format and request. The core's callback is turned
 * into either deliver, which a subclass implements to wrap the AdData in its ad class, or onError.
 * A null listener drops the result.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;

import java.util.List;

/**
 * Loads one ad of a format through the core off the main thread; the listener hears on the main
 * thread: the format's ad, or the core's code and message.
 */
public abstract class WasmAdPresenter<L extends CommonListener> {

    final Context context;
    private final AdRequest request;
    private final int format;

    WasmAdPresenter(Context context, AdRequest request, int format) {
        this.context = context;
        this.request = request;
        this.format = format;
    }

    public void load(final L listener) {
        // The same request and format go to the core for every call to load on this presenter.
        AdnRuntimeCoreBridge.load(format, request, new AdnRuntimeCoreBridge.Result<List<AdData>>() {

            @Override
            public void onResult(List<AdData> ads) {
                if (listener != null) {
                    // Only the first ad of the result list is delivered; the rest are dropped.
                    deliver(listener, ads.get(0));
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
     * Wraps the core's data in the format's ad class and hands it to the listener.
     */
    abstract void deliver(L listener, AdData ad);
}
