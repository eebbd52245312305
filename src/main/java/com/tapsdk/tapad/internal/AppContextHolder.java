/*
 * A static holder for the application context, set by init and read through get() or the public
 * field.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

/**
 * Holds the application context given at init.
 */
public final class AppContextHolder {

    public static volatile Context appContext;

    private AppContextHolder() {
    }

    public static void init(Context context) {
        // A null context is ignored, so any context stored earlier is kept.
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    public static Context get() {
        return appContext;
    }
}
