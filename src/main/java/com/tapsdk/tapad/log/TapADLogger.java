/*
 * Writes to logcat under one tag. setLevel changes a process-wide level and ignores null, so the
 * level is never null.
 */
package com.tapsdk.tapad.log;

import android.util.Log;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * The SDK's log, written at the set level and above.
 */
@KeepForSdk
public final class TapADLogger {

    @KeepForSdk
    public enum Level { DEBUG, INFO, WARN, ERROR }

    private static final String TAG = "TapAD";

    private static volatile Level level = Level.INFO;

    private TapADLogger() {
    }

    public static void setLevel(Level newLevel) {
        if (newLevel != null) {
            level = newLevel;
        }
    }

    public static void d(String message) {
        // Debug lines appear only at DEBUG. Info lines appear at DEBUG or INFO because the enum
        // runs from DEBUG to ERROR.
        if (level == Level.DEBUG) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (level.compareTo(Level.INFO) <= 0) {
            Log.i(TAG, message);
        }
    }

    /**
     * Errors are written whatever the level.
     */
    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
    }
}
