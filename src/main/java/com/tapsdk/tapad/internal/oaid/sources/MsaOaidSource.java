/*
 * Reads the MSA OAID through an MsaImpl provider when OAIDFactory.msaOaid holds nothing, and
 * otherwise reports the stored value at once. A nonempty sanitized result goes to the factory's
 * setMsaOaid, an error goes to reportOAIDException, and in both failure cases the callback gets
 * "".
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidValidator;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.MsaImpl;
import com.tapsdk.tapad.oaid.impl.OAIDFactory;

public final class MsaOaidSource implements OaidSource {

    private static final String TAG = "MsaOaidSource";

    private void notifyCallback(OaidFetchCallback callback, String value) {
        if (callback != null) {
            callback.onComplete(value);
        }
    }

    @Override
    public void fetchAsync(final Context context, final OaidFetchCallback callback) {
        // Stays "" when the provider throws, so the fall-through still notifies the caller.
        String result = "";
        if (TextUtils.isEmpty(getCached())) {
            IOAID provider = new MsaImpl(context);
            try {
                provider.supported();
                provider.doGet(new IGetter() {
                    @Override
                    public void onOAIDGetComplete(String msaOaid) {
                        String sanitized = OaidValidator.sanitize(msaOaid);
                        if (!TextUtils.isEmpty(sanitized)) {
                            OAIDFactory factory = OaidSourceHelper.getFactory(context);
                            if (factory != null) factory.setMsaOaid(sanitized);
                        }
                        notifyCallback(callback, sanitized);
                    }

                    @Override
                    public void onOAIDGetError(Exception exception) {
                        OAIDFactory factory = OaidSourceHelper.getFactory(context);
                        if (factory != null) factory.reportOAIDException(exception);
                        notifyCallback(callback, "");
                    }
                });
                // Leaves notification to the IGetter callbacks; without this return the caller
                // would also get an extra "" from the final notify.
                return;
            } catch (Exception ignored) {
            }
        } else {
            result = getCached();
        }
        // Reached with "" when the provider threw, or with the stored value when one already
        // existed.
        notifyCallback(callback, result);
    }

    @Override
    public String getCached() {
        // Static field shared by all instances; null becomes "" so callers only need an emptiness
        // check.
        String value = OAIDFactory.msaOaid;
        return value != null ? value : "";
    }

    @Override
    public String getName() {
        return "MSA";
    }
}
