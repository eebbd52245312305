/*
 * Writes one info log line at init with the config's media id and the SDK version.
 */
package com.tapsdk.tapad.internal.observability;

import android.content.Context;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapAdSdk;
import com.tapsdk.tapad.log.TapADLogger;

/**
 * Logs the SDK's init.
 */
public final class AdnTelemetryHost {

    private AdnTelemetryHost() {
    }

    public static void initialize(Context context, TapAdConfig config) {
        // config must not be null, since its media id is read directly.
        TapADLogger.i("init media " + config.mMediaId + ", sdk " + TapAdSdk.getVersion());
    }
}
