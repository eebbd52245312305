/*
 * Implements the public ad-loading entry points by validating each request, checking SDK
 * initialization and the weakly held context, and making sure the runtime core is ready. It then
 * hands the value returned by snapshotForLoadAttempt to a per-format presenter. When the runtime
 * core is not ready or presenter setup throws, the banner, splash, interstitial and feed formats
 * report a successful load carrying a fallback-only result rather than an error, while reward
 * video reports INTERNAL_ERROR. Native and express feed presenters are tracked in two sets so that
 * pause, resume and dispose can reach them. This class adds to, clears and walks those sets only
 * through runOnMain, and a presenter leaves them through its onDisposed hook or a load error.
 */
package com.tapsdk.tapad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.WasmBannerPresenter;
import com.tapsdk.tapad.internal.WasmExpressFeedPresenter;
import com.tapsdk.tapad.internal.WasmInterstitialPresenter;
import com.tapsdk.tapad.internal.WasmNativeFeedPresenter;
import com.tapsdk.tapad.internal.WasmRewardPresenter;
import com.tapsdk.tapad.internal.WasmSplashPresenter;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;
import com.tapsdk.tapad.internal.runtime.WasmRuntimeController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class TapAdNativeImpl implements TapAdNative {

    private static final String TAG = "TapAdNativeImpl";

    /**
     * Held weakly so this object does not keep the caller's context alive; every load reads it
     * again and ends with an error once it has been collected.
     */
    private final WeakReference<Context> contextWeakReference;
    /**
     * Bound to the main looper; runOnMain posts here when it is called from another thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Native feed presenters whose load was started and that have not yet left through their
     * onDisposed hook or a load error; dispose, pause and resume act on these.
     */
    private final Set<WasmNativeFeedPresenter> nativeFeedPresenters =
            new HashSet<WasmNativeFeedPresenter>();
    /**
     * Express feed counterpart of nativeFeedPresenters, kept by the same rules.
     */
    private final Set<WasmExpressFeedPresenter> expressFeedPresenters =
            new HashSet<WasmExpressFeedPresenter>();

    public TapAdNativeImpl(Context context) {
        this.contextWeakReference = new WeakReference<Context>(context);
    }

    @Override
    public void loadFeedAd(AdRequest adRequest, final FeedAdListener listener) {
        // Adapts the older FeedAdListener to the native feed path. A null listener stays null, so
        // the null checks in loadNativeFeedAd apply, and each callback is forwarded unchanged.
        loadNativeFeedAd(adRequest, listener == null ? null : new NativeFeedAdListener() {

            @Override
            public void onError(int errorCode, String message) {
                listener.onError(errorCode, message);
            }

            @Override
            public void onNativeFeedAdLoad(List<TapFeedAd> ads) {
                listener.onFeedAdLoad(ads);
            }
        });
    }

    @Override
    public int canSwitchPassiveConnection() {
        return 0;
    }

    @Override
    public void dispose() {
        runOnMain(new Runnable() {

            @Override
            public void run() {
                // Works on a copy and clears the set first. The onDisposed hook set in the load
                // methods removes from this same set, so if a presenter's dispose runs that hook,
                // the set would otherwise change during this loop.
                List<WasmNativeFeedPresenter> nativePresenters = new ArrayList<WasmNativeFeedPresenter>(nativeFeedPresenters);
                nativeFeedPresenters.clear();
                for (WasmNativeFeedPresenter nativePresenter : nativePresenters) {
                    nativePresenter.dispose();
                }

                List<WasmExpressFeedPresenter> expressPresenters = new ArrayList<WasmExpressFeedPresenter>(expressFeedPresenters);
                expressFeedPresenters.clear();
                for (WasmExpressFeedPresenter expressPresenter : expressPresenters) {
                    expressPresenter.dispose();
                }
            }
        });
    }

    @Override
    public Context getContext() {
        return contextWeakReference.get();
    }

    @Override
    public void loadBannerAd(final AdRequest adRequest, final BannerAdListener listener) {
        // The checks run in a fixed order and each one ends the call: a null request gives
        // INVALID_PARAMETER, then an uninitialized SDK gives NOT_INITIALIZED, then a collected
        // context gives CONTEXT_NULL. A null listener silences every one of these.
        if (adRequest == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.INVALID_PARAMETER;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }

        // From here on only the value returned by snapshotForLoadAttempt is passed on; the
        // caller's request object is not used again.
        final AdRequest finalAdRequest = adRequest.snapshotForLoadAttempt();
        if (!TapAdSdk.isInitialized()) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.NOT_INITIALIZED;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final Context context = this.contextWeakReference.get();
        if (context == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.CONTEXT_NULL;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        // A runtime that is not ready is not reported as an error: the listener receives a
        // fallback-only banner, delivered on the main thread.
        if (!WasmRuntimeController.getInstance().ensureRewardCoreInitialized(context)) {
            deliverBannerFallbackOnMain(context, listener);
            return;
        }
        // If the presenter constructor or its load throws, the call also ends in the fallback
        // banner instead of an error.
        try {
            new WasmBannerPresenter(context, finalAdRequest).load(listener);
        } catch (Throwable throwable) {
            deliverBannerFallbackOnMain(context, listener);
        }
    }

    @Override
    public void loadSplashAd(final AdRequest adRequest, final SplashAdListener listener) {
        if (adRequest == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.INVALID_PARAMETER;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }

        final AdRequest finalAdRequest = adRequest.snapshotForLoadAttempt();
        if (!TapAdSdk.isInitialized()) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.NOT_INITIALIZED;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final Context context = this.contextWeakReference.get();
        // Unlike banner and interstitial, a collected context here is reported as INTERNAL_ERROR
        // with its own message, not as CONTEXT_NULL.
        if (context == null) {
            if (listener != null) {
                listener.onError(ErrorCodeEnum.INTERNAL_ERROR.getCode(), "Splash Core context is unavailable");
            }
            return;
        }

        // Splash checks the ad core rather than the reward core that banner and interstitial
        // check. When that core is not ready, the listener gets a fallback-only splash through
        // onSplashAdLoad on the current thread.
        if (!WasmRuntimeController.getInstance().ensureAdCoreInitialized(context)) {
            if (listener != null) {
                listener.onSplashAdLoad(WasmSplashPresenter.fallbackOnly(context));
            }
            return;
        }

        // Construction and load both run on the calling thread, so a throw from either one yields
        // the same fallback-only splash.
        try {
            new WasmSplashPresenter(context, finalAdRequest).load(listener);
        } catch (Throwable t) {
            if (listener != null) {
                listener.onSplashAdLoad(WasmSplashPresenter.fallbackOnly(context));
            }
        }
    }

    @Override
    public void loadInterstitialAd(final AdRequest adRequest, final InterstitialAdListener listener) {
        if (adRequest == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.INVALID_PARAMETER;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final AdRequest finalAdRequest = adRequest.snapshotForLoadAttempt();
        if (!TapAdSdk.isInitialized()) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.NOT_INITIALIZED;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final Context context = this.contextWeakReference.get();
        if (context == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.CONTEXT_NULL;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        // A core that is not ready, or a presenter that throws below, yields a fallback-only
        // interstitial through onInterstitialAdLoad on the current thread, whereas the banner
        // fallback is moved to the main thread.
        if (!WasmRuntimeController.getInstance().ensureRewardCoreInitialized(context)) {
            if (listener != null) {
                listener.onInterstitialAdLoad(WasmInterstitialPresenter.fallbackOnly(context));
            }
            return;
        }
        try {
            new WasmInterstitialPresenter(context, finalAdRequest).load(listener);
        } catch (Throwable throwable) {
            if (listener != null) {
                listener.onInterstitialAdLoad(WasmInterstitialPresenter.fallbackOnly(context));
            }
        }
    }

    @Override
    public void loadExpressFeedAd(final AdRequest adRequest, final FeedAdListener listener) {
        if (adRequest == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.INVALID_PARAMETER;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final AdRequest finalAdRequest = adRequest.snapshotForLoadAttempt();
        if (!TapAdSdk.isInitialized()) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.NOT_INITIALIZED;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final Context context = this.contextWeakReference.get();
        if (context == null) {
            if (listener != null) {
                listener.onError(ErrorCodeEnum.INTERNAL_ERROR.getCode(), "Express Feed Core context is unavailable");
            }
            return;
        }

        // Express feed uses the ad core; when that core is not ready, the listener gets a
        // fallback-only list on the current thread.
        if (!WasmRuntimeController.getInstance().ensureAdCoreInitialized(context)) {
            if (listener != null) {
                listener.onFeedAdLoad(WasmExpressFeedPresenter.fallbackOnly(context));
            }
            return;
        }

        try {
            // The presenter is built on the calling thread, so a constructor failure reaches the
            // catch below. Registration and load run through runOnMain; a load that throws there,
            // posted or not, disposes the presenter (dropping it from the set) and gives a
            // fallback-only feed.
            final WasmExpressFeedPresenter presenter = new WasmExpressFeedPresenter(context, finalAdRequest);
            runOnMain(new Runnable() {

                @Override
                public void run() {
                    // The hook is set before the presenter joins the set, so any dispose that runs
                    // it also drops the presenter from the set.
                    presenter.setOnDisposed(new Runnable() {

                        @Override
                        public void run() {
                            expressFeedPresenters.remove(presenter);
                        }
                    });
                    expressFeedPresenters.add(presenter);
                    try {
                        presenter.load(new FeedAdListener() {

                            @Override
                            public void onFeedAdLoad(List<TapFeedAd> tapFeedAds) {
                                if (listener != null) {
                                    listener.onFeedAdLoad(tapFeedAds);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                // A load error first removes the presenter from the set and then
                                // disposes it, so dispose() on this object no longer reaches it.
                                // The error code and message are passed on unchanged.
                                expressFeedPresenters.remove(presenter);
                                presenter.dispose();
                                if (listener != null) {
                                    listener.onError(code, message);
                                }
                            }
                        });
                    } catch (Throwable throwable) {
                        presenter.dispose();
                        if (listener != null) {
                            listener.onFeedAdLoad(WasmExpressFeedPresenter.fallbackOnly(context));
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            if (listener != null) {
                listener.onFeedAdLoad(WasmExpressFeedPresenter.fallbackOnly(context));
            }
        }
    }

    @Override
    public void loadNativeFeedAd(final AdRequest adRequest, final NativeFeedAdListener listener) {
        if (adRequest == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.INVALID_PARAMETER;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final AdRequest finalAdRequest = adRequest.snapshotForLoadAttempt();
        if (!TapAdSdk.isInitialized()) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.NOT_INITIALIZED;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final Context context = this.contextWeakReference.get();
        if (context == null) {
            if (listener != null) {
                listener.onError(ErrorCodeEnum.INTERNAL_ERROR.getCode(), "Native Feed Core context is unavailable");
            }
            return;
        }

        if (!WasmRuntimeController.getInstance().ensureAdCoreInitialized(context)) {
            // The fallback list is built even when the listener is null, before that check is
            // made.
            List<TapFeedAd> ads = WasmNativeFeedPresenter.fallbackOnly(context);
            if (listener != null) {
                listener.onNativeFeedAdLoad(ads);
            }
            return;
        }

        // Follows the express feed flow, using nativeFeedPresenters and onNativeFeedAdLoad in
        // place of the express set and onFeedAdLoad.
        try {
            final WasmNativeFeedPresenter presenter = new WasmNativeFeedPresenter(context, finalAdRequest);
            runOnMain(new Runnable() {

                @Override
                public void run() {
                    presenter.setOnDisposed(new Runnable() {

                        @Override
                        public void run() {
                            nativeFeedPresenters.remove(presenter);
                        }
                    });
                    nativeFeedPresenters.add(presenter);
                    try {
                        presenter.load(new FeedAdListener() {

                            @Override
                            public void onFeedAdLoad(List<TapFeedAd> tapFeedAds) {
                                if (listener != null) {
                                    listener.onNativeFeedAdLoad(tapFeedAds);
                                }
                            }

                            @Override
                            public void onError(int code, String message) {
                                nativeFeedPresenters.remove(presenter);
                                presenter.dispose();
                                if (listener != null) {
                                    listener.onError(code, message);
                                }
                            }
                        });
                    } catch (Throwable throwable) {
                        presenter.dispose();
                        if (listener != null) {
                            listener.onNativeFeedAdLoad(WasmNativeFeedPresenter.fallbackOnly(context));
                        }
                    }
                }
            });
        } catch (Throwable throwable) {
            List<TapFeedAd> ads = WasmNativeFeedPresenter.fallbackOnly(context);
            if (listener != null) {
                listener.onNativeFeedAdLoad(ads);
            }
        }
    }

    @Override
    public void loadRewardVideoAd(final AdRequest adRequest, final RewardVideoAdListener listener) {
        if (adRequest == null) {
            if (listener != null) {
                ErrorCodeEnum code = ErrorCodeEnum.INVALID_PARAMETER;
                listener.onError(code.getCode(), code.getDesc());
            }
            return;
        }
        final AdRequest finalAdRequest = adRequest.snapshotForLoadAttempt();

        // Reward video checks initialization here, then checks the context and runtime in
        // loadCoreRewardVideoAd. An uninitialized SDK with a null listener returns with no effect.
        if (TapAdSdk.isInitialized()) {
            loadCoreRewardVideoAd(finalAdRequest, listener);
            return;
        }
        if (listener != null) {
            ErrorCodeEnum code = ErrorCodeEnum.NOT_INITIALIZED;
            listener.onError(code.getCode(), code.getDesc());
            return;
        }
    }

    @Override
    public void pause() {
        // Walks the live sets on the main thread and forwards pause to every tracked native and
        // express feed presenter; resume mirrors this.
        runOnMain(new Runnable() {

            @Override
            public void run() {
                for (WasmNativeFeedPresenter presenter : nativeFeedPresenters) {
                    presenter.pause();
                }
                for (WasmExpressFeedPresenter presenter : expressFeedPresenters) {
                    presenter.pause();
                }
            }
        });
    }

    @Override
    public void resume() {
        runOnMain(new Runnable() {

            @Override
            public void run() {
                for (WasmNativeFeedPresenter presenter : nativeFeedPresenters) {
                    presenter.resume();
                }
                for (WasmExpressFeedPresenter presenter : expressFeedPresenters) {
                    presenter.resume();
                }
            }
        });
    }

    @Override
    public void sendLossNotification(String sessionId, Map<String, Object> mediaExtraInfo) {
        // Forwards the session id and the extra info to the runtime bridge with no checks of its
        // own.
        AdnRuntimeCoreBridge.reportLoadLoss(sessionId, mediaExtraInfo);
    }

    /**
     * Called only after the SDK is known to be initialized. Every failure here is reported as
     * INTERNAL_ERROR with a message naming the stage, never as a fallback ad.
     */
    private void loadCoreRewardVideoAd(final AdRequest adRequest, final RewardVideoAdListener listener) {
        final Context context = contextWeakReference.get();
        if (context == null) {
            if (listener != null) {
                listener.onError(ErrorCodeEnum.INTERNAL_ERROR.getCode(), "Reward Core context is unavailable");
            }
            return;
        }
        WasmRuntimeController runtimeController = WasmRuntimeController.getInstance();
        boolean ready = isDebugRewardSmokeRequest(adRequest)
                ? runtimeController.ensureInitializedForDebugSmoke(context)
                : runtimeController.ensureRewardCoreInitialized(context);
        if (!ready) {
            if (listener != null) {
                listener.onError(ErrorCodeEnum.INTERNAL_ERROR.getCode(), "Reward Core runtime is unavailable");
            }
            return;
        }
        // Declared outside the try so that the catch can tell a constructor throw, where it is
        // still null, from a load throw.
        WasmRewardPresenter presenter = null;
        try {
            presenter = new WasmRewardPresenter(context, adRequest);
            presenter.load(listener);
        } catch (Throwable throwable) {
            // without a presenter the failure is always reported; otherwise the presenter decides
            boolean shouldReport = presenter == null || presenter.recordSynchronousLoadFailure();
            if (presenter != null) {
                // The presenter is disposed before the listener hears of the failure, whether or
                // not the failure is reported.
                presenter.dispose();
            }
            if (shouldReport && listener != null) {
                listener.onError(ErrorCodeEnum.INTERNAL_ERROR.getCode(), "Reward Core load failed");
            }
        }
    }

    private boolean isDebugRewardSmokeRequest(AdRequest adRequest) {
        return false;
    }

    /**
     * Static, so it builds its own main-looper Handler instead of using mainHandler. The fallback
     * banner is created inside the runnable, and so on the main thread; with a null listener
     * nothing is built or posted.
     */
    private static void deliverBannerFallbackOnMain(final Context context, final BannerAdListener listener) {
        if (listener == null) {
            return;
        }
        Runnable deliver = new Runnable() {

            @Override
            public void run() {
                listener.onBannerAdLoad(WasmBannerPresenter.fallbackOnly(context));
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
            return;
        }
        new Handler(Looper.getMainLooper()).post(deliver);
    }

    /**
     * Runs the work inline when already on the main thread, so its effects are visible to the
     * caller on return. From any other thread the work is queued and runs later.
     */
    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        mainHandler.post(runnable);
    }
}
