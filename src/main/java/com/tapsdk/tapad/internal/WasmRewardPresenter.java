/*
 * State here is shared across threads. answered picks the single load answer, whether it comes
 * from a core callback or from recordSynchronousLoadFailure. disposed silences every later
 * callback, and ad keeps the loaded ad so that dispose can release it. The cache outcome is posted
 * to the main thread from whichever thread made the copy.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdNative;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.runtime.AdCore;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Loads a reward video ad through the core off the main thread. The listener hears one answer, on
 * the main thread: onRewardVideoAdLoad, or onError. After onRewardVideoAdLoad the ad's video is
 * copied into the app's cache off the main thread: onRewardVideoCached when the copy is there,
 * onError when the video can't be had.
 */
public final class WasmRewardPresenter {

    private final Context context;
    private final AdRequest request;
    /**
     * Set once by whichever comes first: the core result, the core error, or a recorded
     * synchronous failure.
     */
    private final AtomicBoolean answered = new AtomicBoolean();
    /**
     * Volatile because core callbacks and posted runnables read it on other threads.
     */
    private volatile boolean disposed;
    private volatile WasmRewardVideoAd ad;

    public WasmRewardPresenter(Context context, AdRequest request) {
        this.context = context;
        this.request = request;
    }

    public void load(final TapAdNative.RewardVideoAdListener listener) {
        AdnRuntimeCoreBridge.load(AdCore.FORMAT_REWARD, request, new AdnRuntimeCoreBridge.Result<List<AdData>>() {

            @Override
            public void onResult(List<AdData> ads) {
                // A result after the first answer, an error or a recorded synchronous failure is
                // dropped.
                if (disposed || !answered.compareAndSet(false, true)) {
                    return;
                }
                // Only the first AdData of the result is used.
                final WasmRewardVideoAd loaded = new WasmRewardVideoAd(context, ads.get(0));
                ad = loaded;
                if (listener != null) {
                    listener.onRewardVideoAdLoad(loaded);
                }
                // The copy runs on the IO executor; if the executor won't take the task, the cache
                // step fails at once and the listener hears VIDEO_LOAD_FAILED.
                if (!AsyncExecutor.tryExecuteIO(() -> cached(loaded, loaded.cacheVideo()))) {
                    cached(loaded, false);
                }
            }

            private void cached(final WasmRewardVideoAd loaded, final boolean ok) {
                // Posted to the main looper because cacheVideo runs on an IO thread; a dispose
                // before the post runs drops the callback.
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (disposed || listener == null) {
                        return;
                    }
                    if (ok) {
                        listener.onRewardVideoCached(loaded);
                    } else {
                        ErrorCodeEnum code = ErrorCodeEnum.VIDEO_LOAD_FAILED;
                        listener.onError(code.getCode(), code.getDesc());
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                if (!disposed && answered.compareAndSet(false, true) && listener != null) {
                    listener.onError(code, message);
                }
            }
        });
    }

    /**
     * Called when load threw: true when the failure still has to be reported, false when the
     * listener already heard an answer. Either way no later answer reaches the listener.
     */
    public boolean recordSynchronousLoadFailure() {
        // Winning the compare-and-set also shuts out any later core answer.
        return answered.compareAndSet(false, true);
    }

    public void dispose() {
        // The flag is set before the ad is disposed, so callbacks already posted see it and stay
        // silent.
        disposed = true;
        if (ad != null) {
            ad.dispose();
        }
    }
}
