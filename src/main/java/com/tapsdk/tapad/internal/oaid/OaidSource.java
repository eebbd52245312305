/*
 * Implemented by the cache, manufacturer and analytics-library sources. OaidSourceChain starts
 * each source through fetchAsync, then reads getCached in priority order.
 */
package com.tapsdk.tapad.internal.oaid;

import android.content.Context;

/**
 * One place an OAID can come from. fetchAsync answers its callback once; getCached gives the last
 * value fetched, or "".
 */
public interface OaidSource {

    interface OaidFetchCallback {
        void onComplete(String oaid);
    }

    void fetchAsync(Context context, OaidFetchCallback callback);

    String getCached();

    String getName();
}
