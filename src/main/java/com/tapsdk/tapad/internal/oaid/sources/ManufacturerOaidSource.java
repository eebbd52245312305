/*
 * Fetches the OAID from the manufacturer's identifier provider through OAIDFactory. The value is
 * kept in OAIDFactory's static manufacturerOaid, so every instance here and every factory in the
 * process sees it. Once a value is stored, fetchAsync answers with it and does not query the
 * provider again.
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidValidator;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.OAIDFactory;

/**
 * The OAID from the identifier provider of the device's manufacturer, kept on OAIDFactory.
 */
public final class ManufacturerOaidSource implements OaidSource {

    @Override
    public void fetchAsync(final Context context, final OaidFetchCallback callback) {
        final OAIDFactory factory = OaidSourceHelper.getFactory(context);
        // No provider is made when a value is already stored or when there is no context (factory
        // is null).
        IOAID provider = TextUtils.isEmpty(getCached()) && factory != null ? factory.createManufacturerOAID() : null;
        // Without a supported provider, the answer is the stored value, possibly "".
        if (provider == null || !provider.supported()) {
            callback.onComplete(getCached());
            return;
        }
        provider.doGet(new IGetter() {
            @Override
            public void onOAIDGetComplete(String result) {
                String sanitized = OaidValidator.sanitize(result);
                // Empty results are not stored, so a later fetch asks the provider again. The
                // callback still gets "".
                if (!TextUtils.isEmpty(sanitized)) {
                    factory.setManufacturerOaid(sanitized);
                }
                callback.onComplete(sanitized);
            }

            @Override
            public void onOAIDGetError(Exception exception) {
                // An error is handed to the factory and answered with "", so the chain still
                // counts this source as answered.
                factory.reportOAIDException(exception);
                callback.onComplete("");
            }
        });
    }

    @Override
    public String getCached() {
        String value = OAIDFactory.manufacturerOaid;
        // A null static value is reported as "".
        return value != null ? value : "";
    }

    @Override
    public String getName() {
        return "Manufacturer";
    }
}
