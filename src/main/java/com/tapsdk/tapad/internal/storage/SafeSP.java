/*
 * Wraps a named SharedPreferences file opened through the context kept by initialize. Every getSP
 * call builds a new wrapper. Writes go through apply, so they reach memory at once and disk in the
 * background, and a failed disk write is never reported to the caller.
 */
package com.tapsdk.tapad.internal.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * SharedPreferences by name, once initialize has been given a context; getSP is null before that.
 */
public final class SafeSP {

    private static volatile Context sContext;

    private final SharedPreferences preferences;

    private SafeSP(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    public static void initialize(Context context) {
        // Only the application context is kept, so no activity is held for the life of the
        // process.
        sContext = context.getApplicationContext();
    }

    public static SafeSP getSP(String name) {
        Context context = sContext;
        return context == null ? null : new SafeSP(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
