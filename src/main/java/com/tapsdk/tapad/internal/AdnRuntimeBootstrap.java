/*
 * A process-wide singleton that holds the TapAdConfig in a volatile field. prepare stores a config
 * unconditionally. start fills the field only when it is still empty, then initializes the ad core
 * on an IO thread.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.internal.runtime.WasmRuntimeController;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;

/**
 * Keeps the config the ad core is started with, and warms the core up once the host is set up.
 */
public final class AdnRuntimeBootstrap {

    private static final AdnRuntimeBootstrap INSTANCE = new AdnRuntimeBootstrap();

    /**
     * Volatile so a config written on the caller's thread is visible to the IO thread and to later
     * readers.
     */
    private volatile TapAdConfig config;

    private AdnRuntimeBootstrap() {
    }

    public static AdnRuntimeBootstrap getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context, TapAdConfig config) {
        this.config = config;
    }

    public TapAdConfig getConfig() {
        return config;
    }

    /**
     * Starts the core in the background; a load that comes first starts it itself.
     */
    public void start(Context context, TapAdConfig config) {
        // A config already stored by prepare wins over the one passed here.
        if (this.config == null) {
            this.config = config;
        }
        // Uses the application context, so the background task holds no activity.
        final Context applicationContext = context.getApplicationContext();
        AsyncExecutor.tryExecuteIO(() -> WasmRuntimeController.getInstance().ensureAdCoreInitialized(applicationContext));
    }
}
