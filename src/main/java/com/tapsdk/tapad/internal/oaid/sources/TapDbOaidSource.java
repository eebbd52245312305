/*
 * Asks the app's AnalyticsLibrary for its OAID on the calling thread, sanitises it, and caches it.
 * The library is asked only while the cached value is empty, so each fetch retries until a value
 * is found.
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidValidator;

import oaidproviders.AnalyticsLibrary;

/**
 * The OAID that the analytics library in the app has collected.
 */
public final class TapDbOaidSource implements OaidSource {

    private static final String TAG = "TapDbOaidSource";
    private volatile String cachedValue = "";

    @Override
    public void fetchAsync(Context context, OaidFetchCallback callback) {
        // Once a value is cached, the library is not asked again.
        if (TextUtils.isEmpty(cachedValue)) {
            try {
                String value = OaidValidator.sanitize(AnalyticsLibrary.getOAID());
                if (TextUtils.isEmpty(value)) {
                    Log.w(TAG, "the analytics library has no OAID");
                }
                // An empty result is stored too, which keeps the next fetch retrying.
                cachedValue = value;
            } catch (Throwable t) {
                // The library is optional in the app.
                Log.w(TAG, "analytics library unavailable", t);
            }
        }
        // Answers in every case, including after a library failure, so the chain's count
        // completes.
        callback.onComplete(cachedValue);
    }

    @Override
    public String getCached() {
        return cachedValue;
    }

    @Override
    public String getName() {
        return "TapDB";
    }
}
