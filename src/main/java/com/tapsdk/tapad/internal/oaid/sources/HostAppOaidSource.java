/*
 * Gets an OAID from the host app through an ExpOAIDClient by first initialising the client and
 * then fetching, and keeps the first nonempty sanitized result in memory. Once that value is held,
 * fetchAsync returns it without touching the client.
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.oaid.ExpOAIDClient;
import com.tapsdk.tapad.internal.oaid.OAIDResult;
import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidValidator;

public final class HostAppOaidSource implements OaidSource {

    private static final String TAG = "HostAppOaidSource";
    private final ExpOAIDClient client = new ExpOAIDClient();
    /**
     * Volatile so a value written inside a client callback is seen by getCached on other threads;
     * stays "" until a fetch returns a nonempty value.
     */
    private volatile String cachedValue = "";

    private void notifyCallback(OaidFetchCallback callback, String value) {
        if (callback != null) callback.onComplete(value);
    }

    @Override
    public void fetchAsync(final Context context, final OaidFetchCallback callback) {
        if (!TextUtils.isEmpty(cachedValue)) {
            notifyCallback(callback, cachedValue);
            return;
        }
        client.init(result -> {
            // A nonzero init code counts as failure, and fetchOAID is then never called.
            if (result.getResponseCode() != 0) {
                notifyCallback(callback, "");
                return;
            }
            client.fetchOAID((fetchResult, value) -> {
                if (fetchResult.getResponseCode() == 0) {
                    String sanitized = OaidValidator.sanitize(value);
                    // An empty result still reaches the callback but leaves the cache empty, so
                    // the next call tries the client again.
                    if (!TextUtils.isEmpty(sanitized)) {
                        cachedValue = sanitized;
                    }
                    notifyCallback(callback, sanitized);
                } else {
                    notifyCallback(callback, "");
                }
            }, context);
        }, context);
    }

    @Override
    public String getCached() {
        return cachedValue;
    }

    @Override
    public String getName() {
        return "HostApp";
    }
}
