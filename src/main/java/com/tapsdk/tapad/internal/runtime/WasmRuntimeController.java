/*
 * Guards the one started core with double-checked locking. The volatile field is read without the
 * lock on the fast path. Only a caller that finds it null takes the lock, checks again, reads the
 * bootstrap config and starts a core. core is assigned only after start returns, so no thread sees
 * a core whose start threw. The reward and debug entry points take this same path.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.AdnRuntimeBootstrap;
import com.tapsdk.tapad.log.TapADLogger;

import java.util.Iterator;
import java.util.ServiceLoader;

/**
 * Finds the ad core through ServiceLoader and starts it once, with the config that
 * AdnRuntimeBootstrap.prepare kept. With no core, no config or a failed start every ensure call
 * answers false (and tries again on the next call).
 */
public final class WasmRuntimeController {

    private static final WasmRuntimeController INSTANCE = new WasmRuntimeController();

    private volatile AdCore core;

    private WasmRuntimeController() {
    }

    public static WasmRuntimeController getInstance() {
        return INSTANCE;
    }

    public boolean ensureAdCoreInitialized(Context context) {
        if (core != null) {
            return true;
        }
        synchronized (this) {
            if (core != null) {
                return true;
            }
            TapAdConfig config = AdnRuntimeBootstrap.getInstance().getConfig();
            if (config == null || context == null) {
                return false;
            }
            try {
                // Only the first provider ServiceLoader lists is used; any further providers are
                // ignored.
                Iterator<AdCore> cores = ServiceLoader.load(AdCore.class, AdCore.class.getClassLoader()).iterator();
                if (!cores.hasNext()) {
                    TapADLogger.i("no ad core found");
                    return false;
                }
                AdCore found = cores.next();
                found.start(context.getApplicationContext(), config);
                core = found;
                TapADLogger.d("ad core started: " + found.getClass().getName());
                return true;
            } catch (Throwable t) {
                TapADLogger.e("ad core failed to start", t);
                return false;
            }
        }
    }

    /**
     * Reward, banner and interstitial run on the same core.
     */
    public boolean ensureRewardCoreInitialized(Context context) {
        return ensureAdCoreInitialized(context);
    }

    public boolean ensureInitializedForDebugSmoke(Context context) {
        return ensureAdCoreInitialized(context);
    }

    /**
     * The started core, or null.
     */
    AdCore core() {
        return core;
    }
}
