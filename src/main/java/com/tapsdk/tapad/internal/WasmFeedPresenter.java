/*
 * Base for the feed presenters: a subclass only picks the core format. load sends it with the
 * request through AdnRuntimeCoreBridge, wraps each returned AdData in a WasmFeedAd, keeps it in
 * ads and hands the new ones to the listener. pause, resume and dispose then act on every ad kept,
 * including ads from several load calls.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one feed request from the core (off the main thread, answered on it) and keeps the ads it
 * gave until disposed. Used on the main thread only.
 */
public abstract class WasmFeedPresenter {

    private final Context context;
    private final AdRequest request;
    private final int format;
    /**
     * Every ad handed out by every load; emptied only by dispose.
     */
    private final List<WasmFeedAd> ads = new ArrayList<WasmFeedAd>();
    private Runnable onDisposed;
    /**
     * Once true, load answers are dropped and dispose does nothing more.
     */
    private boolean disposed;

    WasmFeedPresenter(Context context, AdRequest request, int format) {
        this.context = context;
        this.request = request;
        this.format = format;
    }

    public void setOnDisposed(Runnable onDisposed) {
        this.onDisposed = onDisposed;
    }

    /**
     * Answers nothing once disposed.
     */
    public void load(final TapAdNative.FeedAdListener listener) {
        AdnRuntimeCoreBridge.load(format, request, new AdnRuntimeCoreBridge.Result<List<AdData>>() {

            @Override
            public void onResult(List<AdData> value) {
                // Dropped after dispose, so no ads are made that nothing would dispose.
                if (disposed) {
                    return;
                }
                // An empty result still calls onFeedAdLoad, with an empty list.
                List<TapFeedAd> loaded = new ArrayList<TapFeedAd>();
                for (AdData data : value) {
                    WasmFeedAd ad = new WasmFeedAd(context, data);
                    ads.add(ad);
                    loaded.add(ad);
                }
                listener.onFeedAdLoad(loaded);
            }

            @Override
            public void onError(int code, String message) {
                if (!disposed) {
                    listener.onError(code, message);
                }
            }
        });
    }

    /** Pauses the ads' videos. */
    public void pause() {
        for (WasmFeedAd ad : ads) {
            ad.pauseVideo();
        }
    }

    /** Plays again the videos that pause stopped. */
    public void resume() {
        for (WasmFeedAd ad : ads) {
            ad.resumeVideo();
        }
    }

    /** Disposes the ads and runs the onDisposed runnable, once. */
    public void dispose() {
        if (disposed) {
            return;
        }
        disposed = true;
        for (WasmFeedAd ad : ads) {
            ad.dispose();
        }
        ads.clear();
        // Runs after the ads are disposed, and once per presenter, thanks to the flag above.
        if (onDisposed != null) {
            onDisposed.run();
        }
    }
}
