/*
 * Gets the Google Advertising ID through a provider built by a pluggable factory, checking the
 * helper's consent flag both before the fetch and again when the result arrives. Each attempt flag
 * lets a fetch start at most once: the no-argument constructor shares one process-wide flag, while
 * the one-argument constructor gives the instance its own. A nonempty sanitized result goes to the
 * factory's setGaid, and getCached reads OAIDFactory.gaid back under the same consent check.
 * Denial, provider errors and thrown exceptions all report "" to the callback.
 */
package com.tapsdk.tapad.internal.oaid.sources;

import android.content.Context;

import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.oaid.OaidSource;
import com.tapsdk.tapad.internal.oaid.OaidValidator;
import com.tapsdk.tapad.oaid.IGetter;
import com.tapsdk.tapad.oaid.IOAID;
import com.tapsdk.tapad.oaid.impl.GmsImpl;
import com.tapsdk.tapad.oaid.impl.OAIDFactory;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fetches the Google Advertising ID through a GMS provider.
 *
 * <p>Privacy gate: if {@link OaidHelper#isGaidCollectionAllowed()} is {@code false},
 * this source returns empty immediately to avoid collecting GAID before consent.
 */
public final class GaidSource implements OaidSource {

    private static final String TAG = "GaidSource";
    /**
     * Shared by every instance built with the no-argument constructor, so for those the GMS fetch
     * is tried at most once per process unless consent is found withdrawn when a result arrives.
     */
    private static final AtomicBoolean PROCESS_FETCH_ATTEMPTED = new AtomicBoolean(false);

    private final GmsProviderFactory providerFactory;

    /**
     * Set before the provider is created and cleared only on the revoked-consent path, so after a
     * failed or errored fetch later calls skip fetching and return getCached().
     */
    private final AtomicBoolean fetchAttempted;

    public interface GmsProviderFactory {
        IOAID create(Context context);
    }

    public GaidSource() {
        this(GmsImpl::new, PROCESS_FETCH_ATTEMPTED);
    }

    public GaidSource(GmsProviderFactory providerFactory) {
        this(providerFactory, new AtomicBoolean(false));
    }

    public GaidSource(GmsProviderFactory providerFactory, AtomicBoolean fetchAttempted) {
        this.providerFactory = providerFactory;
        this.fetchAttempted = fetchAttempted;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private void notifyCallback(OaidFetchCallback callback, String value) {
        if (callback != null) {
            callback.onComplete(value);
        }
    }

    @Override
    public void fetchAsync(final Context context, final OaidFetchCallback callback) {
        // Checked before any GMS call, so nothing is requested without consent.
        if (!OaidHelper.getInstance().isGaidCollectionAllowed()) {
            notifyCallback(callback, "");
            return;
        }

        String cached = getCached();
        if (!isEmpty(cached)) {
            notifyCallback(callback, cached);
            return;
        }

        // compareAndSet lets only one concurrent caller start the fetch; the others get the
        // current cache, usually "" while that fetch is still running.
        if (!fetchAttempted.compareAndSet(false, true)) {
            notifyCallback(callback, getCached());
            return;
        }

        try {
            IOAID provider = providerFactory.create(context);
            provider.supported();
            provider.doGet(new IGetter() {
                @Override
                public void onOAIDGetComplete(String result) {
                    String sanitized = OaidValidator.sanitize(result);
                    // Consent may be revoked while the fetch runs; the value is then dropped, and
                    // the flag is cleared so a later call made with consent can fetch again.
                    if (!OaidHelper.getInstance().isGaidCollectionAllowed()) {
                        fetchAttempted.set(false);
                        notifyCallback(callback, "");
                        return;
                    }
                    // Only a nonempty value is handed to the factory; the callback still receives
                    // the sanitized value, which may be "".
                    if (!isEmpty(sanitized)) {
                        OAIDFactory factory = OaidSourceHelper.getFactory(context);
                        if (factory != null) {
                            factory.setGaid(sanitized);
                        }
                    }
                    notifyCallback(callback, sanitized);
                }

                @Override
                public void onOAIDGetError(Exception exception) {
                    OAIDFactory factory = OaidSourceHelper.getFactory(context);
                    if (factory != null) {
                        factory.reportOAIDException(exception);
                    }
                    notifyCallback(callback, "");
                }
            });
        } catch (Exception ignored) {
            // Thrown by creating or calling the provider; "" is reported so the caller still gets
            // an answer.
            notifyCallback(callback, "");
        }
    }

    @Override
    public String getCached() {
        // The same gate as fetchAsync, so a stored GAID is hidden whenever consent is off.
        if (!OaidHelper.getInstance().isGaidCollectionAllowed()) {
            return "";
        }
        String value = OAIDFactory.gaid;
        return value != null ? value : "";
    }

    @Override
    public String getName() {
        return "GAID";
    }
}
