/*
 * Reads an OAID left by an earlier session from the SafeSP store "tap_cache". It tries the
 * encrypted entry first, decrypted with a key derived from the package name, then the plain entry
 * when that yields nothing. The read is synchronous and answers on the calling thread. Only a
 * non-empty result replaces the kept value.
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidValidator;
import com.tapsdk.tapad.internal.storage.SafeSP;
import com.tapsdk.tapad.oaid.impl.OAIDCrypto;

import java.util.Map;

/**
 * The OAID stored by an earlier session: the encrypted "td_c7" entry of SafeSP "tap_cache"
 * (written by OaidHelper.cacheCustomOaid), else the plain "oaid" entry of older versions.
 */
public final class LegacyCacheOaidSource implements OaidSource {

    /**
     * Volatile because fetchAsync and getCached may run on different threads. A fetch that finds
     * nothing leaves an earlier value in place.
     */
    private volatile String cachedValue = "";

    @Override
    public void fetchAsync(Context context, OaidFetchCallback callback) {
        // With no context passed in, the app context holder supplies one.
        Context ctx = context != null ? context : AppContextHolder.get();
        SafeSP sp = SafeSP.getSP("tap_cache");
        // With no context or no store, the callback still answers, with the value already kept (""
        // at first).
        if (ctx != null && sp != null) {
            Map<String, ?> all = sp.getAll();
            Object encrypted = all.get("td_c7");
            // The decrypted text is sanitised. A missing or non-string entry gives "".
            String value = encrypted instanceof String
                    ? OaidValidator.sanitize(OAIDCrypto.decrypt((String) encrypted, OAIDCrypto.deriveKey(ctx.getPackageName())))
                    : "";
            // The plain entry is read only when the encrypted one yields nothing usable.
            if (TextUtils.isEmpty(value) && all.get("oaid") instanceof String) {
                value = OaidValidator.sanitize((String) all.get("oaid"));
            }
            if (!TextUtils.isEmpty(value)) {
                cachedValue = value;
            }
        }
        callback.onComplete(cachedValue);
    }

    @Override
    public String getCached() {
        return cachedValue;
    }

    @Override
    public String getName() {
        return "LegacyCache";
    }
}
