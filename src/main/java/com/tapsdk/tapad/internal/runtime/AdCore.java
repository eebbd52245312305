/*
 * Declares the contract between the SDK and its ad core. The format constants choose what load
 * returns, start runs once, and load fetches ads. The other calls report auction results and ad
 * events, check rewards, and upload user actions. Failures come back as AdCoreException codes,
 * which the bridge passes on.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.UserAction;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;

/**
 * The ad core (ad selection, bidding, reward checks and reporting, with the ad server behind it).
 * WasmRuntimeController finds it with java.util.ServiceLoader and starts it on the thread that
 * first needs it: the IO executor, or the thread a load is made on (often the main thread) when
 * that load comes first. Only AdnRuntimeCoreBridge calls it after that, on the IO executor.
 */
public interface AdCore {

    /**
     * Passed to load to choose the ad format. WasmSplashPresenter uses FORMAT_SPLASH.
     */
    int FORMAT_SPLASH = 1;
    int FORMAT_BANNER = 2;
    int FORMAT_INTERSTITIAL = 3;
    int FORMAT_REWARD = 4;
    int FORMAT_NATIVE_FEED = 5;
    int FORMAT_EXPRESS_FEED = 6;

    /**
     * Called once before any other call; a throw leaves the core unused.
     */
    void start(Context context, TapAdConfig config) throws Exception;

    /**
     * The ads filling the request. env holds the host's identity (guid, oaid, gaid, media_id,
     * user_agent) and the media's settings (settings: key to JSON value).
     *
     * @throws AdCoreException with an ErrorCodeEnum code when the request is refused or not filled
     */
    List<AdData> load(int format, AdRequest request, JSONObject env) throws AdCoreException;

    /**
     * A win is reported with the ad itself, while a loss below carries only a session id.
     */
    void notifyWin(AdData ad, Map<String, Object> extra);

    void notifyLoss(String sessionId, Map<String, Object> extra);

    /**
     * An ad event: show, click, close, skip, time_over.
     */
    void onEvent(AdData ad, String event);

    /**
     * Called when a reward ad's video played to its end: whether its reward is granted.
     */
    boolean verifyReward(AdData ad) throws AdCoreException;

    /**
     * An AdCoreException thrown here reaches the caller's onError with its code and message.
     */
    void uploadUserActions(List<UserAction> actions) throws AdCoreException;
}
