/*
 * Caches a user agent string in initialize: the JVM's http.agent property, or, when that property
 * is empty, a Dalvik-style string built from the build's release, model and id. get returns an
 * empty string until initialize runs.
 */
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

/**
 * The device's HTTP user agent, sent with each load.
 */
public final class AndroidUserAgent {

    private static volatile String userAgent = "";

    private AndroidUserAgent() {
    }

    public static void initialize(Context context) {
        String agent = System.getProperty("http.agent");
        if (TextUtils.isEmpty(agent)) {
            agent = "Dalvik/2.1.0 (Linux; U; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL
                    + " Build/" + Build.ID + ")";
        }
        userAgent = agent;
    }

    public static String get() {
        return userAgent;
    }
}
