package com.tapsdk.tapad.internal.oaid;

import android.content.Context;
import android.text.TextUtils;

import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.oaid.sources.GaidSource;
import com.tapsdk.tapad.internal.oaid.sources.HostAppOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.LegacyCacheOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.ManufacturerOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.MsaOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.TapDbOaidSource;
import com.tapsdk.tapad.internal.storage.SafeSP;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;
import com.tapsdk.tapad.oaid.impl.OAIDCrypto;
import com.tapsdk.tapad.oaid.impl.OAIDFactory;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Composes OAID components for MSA, manufacturer, GAID, TapDB, host-app and legacy cache sources.
 *
 * <p>This helper prefetches OAID values in background threads and exposes synchronous getters that
 * return the current best available value from a thread-safe snapshot.
 */
public final class OaidHelper {

    /**
     * providerFetchInProgress allows at most one provider fetch at a time. providerFetchAttempts
     * counts fetches that were actually scheduled, capped at MAX_PROVIDER_FETCH_ATTEMPTS.
     */
    private final AtomicBoolean providerFetchInProgress = new AtomicBoolean(false);
    private final AtomicInteger providerFetchAttempts = new AtomicInteger(0);
    private final AtomicBoolean fallbackFetchInProgress = new AtomicBoolean(false);

    private static final int MAX_PROVIDER_FETCH_ATTEMPTS = 2;
    /**
     * Starts as three empty strings so getters never see null. It is only ever replaced whole
     * through compareAndSet, never changed in place.
     */
    private final AtomicReference<OaidSnapshot> snapshot = new AtomicReference<>(new OaidSnapshot("", "", ""));
    /**
     * volatile so source callbacks on other threads see a consent change at once. It defaults to
     * false, so no GAID is collected until the host allows it.
     */
    private volatile boolean gaidCollectionAllowed = false;

    private final MsaOaidSource msaSource;
    private final ManufacturerOaidSource manufacturerSource;
    private final GaidSource gaidSource;
    private final TapDbOaidSource tapDbSource;
    private final HostAppOaidSource hostAppSource;
    private final LegacyCacheOaidSource legacyCacheSource;
    private final OaidSourceChain sourceChain;
    private final OaidSourceChain providerSourceChain;
    private final OaidSourceChain fallbackSourceChain;

    /**
     * Holder class for lazy initialization of the singleton instance.
     */
    public static final class Holder {
        /**
         * Created on the first getInstance call; class initialization makes this thread-safe
         * without locking.
         */
        static final OaidHelper INSTANCE = new OaidHelper();

        private Holder() {}
    }

    private OaidHelper() {
        msaSource = new MsaOaidSource();
        manufacturerSource = new ManufacturerOaidSource();
        gaidSource = new GaidSource();
        tapDbSource = new TapDbOaidSource();
        hostAppSource = new HostAppOaidSource();
        legacyCacheSource = new LegacyCacheOaidSource();

        // Source order: MSA > manufacturer > gaid > tapdb > hostapp > legacy.
        sourceChain = new OaidSourceChain.Builder()
                .addSource(msaSource)
                .addSource(manufacturerSource)
                .addSource(gaidSource)
                .addSource(tapDbSource)
                .addSource(hostAppSource)
                .addSource(legacyCacheSource)
                .build();

        // These two chains reuse the same source instances as sourceChain, so a value fetched
        // through them is also seen by getBestAvailable.
        providerSourceChain = new OaidSourceChain.Builder()
                .addSource(msaSource)
                .addSource(manufacturerSource)
                .build();

        fallbackSourceChain = new OaidSourceChain.Builder()
                .addSource(gaidSource)
                .addSource(tapDbSource)
                .addSource(hostAppSource)
                .addSource(legacyCacheSource)
                .build();
    }

    public static OaidHelper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Fallback fetch order:
     * GAID -> TapDB -> HostApp -> Legacy cache.
     *
     * <p>Continue only when no OAID is currently available.
     */
    private void prefetchFallbackOaids(Context context) {
        // This also covers a developer OAID, so any available value skips the whole fallback
        // chain.
        boolean needsFallback = TextUtils.isEmpty(getOaid());
        if (!needsFallback) {
            return;
        }

        // Only one fallback fetch at a time. Every exit below must reset the flag, or fallback
        // fetching stops for the rest of the process.
        if (!fallbackFetchInProgress.compareAndSet(false, true)) {
            return;
        }

        boolean scheduled = AsyncExecutor.tryExecuteIO(() -> {
            try {
                // The flag is cleared by the completion callback; the catch covers a throw before
                // that callback is reached.
                fallbackSourceChain.prefetchAll(context, () -> fallbackFetchInProgress.set(false));
            } catch (Throwable ignored) {
                fallbackFetchInProgress.set(false);
            }
        });
        // A rejected task will never run its callback, so the flag has to be cleared here.
        if (!scheduled) {
            fallbackFetchInProgress.set(false);
        }
    }

    private void prefetchProviderOaids(Context context) {
        OaidSnapshot currentSnapshot = snapshot.get();

        // A fetch is needed when either provider value is still missing.
        boolean needsFetch = TextUtils.isEmpty(currentSnapshot.getMsaOaid()) ||
                TextUtils.isEmpty(currentSnapshot.getManufacturerOaid());
        if (!needsFetch) {
            return;
        }

        // Provider fetch is capped per process.
        if (providerFetchAttempts.get() >= MAX_PROVIDER_FETCH_ATTEMPTS) {
            return;
        }

        if (!providerFetchInProgress.compareAndSet(false, true)) {
            return;
        }
        // Counted only after winning the flag, so callers turned away by the guard do not use up
        // attempts.
        providerFetchAttempts.incrementAndGet();

        boolean scheduled = AsyncExecutor.tryExecuteIO(() -> {
            try {
                providerSourceChain.prefetchAll(context, () -> {
                    try {
                        // Provider values are copied into the snapshot before the flag is
                        // released. Errors are swallowed so the flag is always cleared.
                        refreshProviderOaids();
                    } catch (Throwable ignored) {
                    }
                    providerFetchInProgress.set(false);
                });
            } catch (Throwable ignored) {
                providerFetchInProgress.set(false);
            }
        });
        if (!scheduled) {
            // A task the executor refused does not count against the cap. Example: one rejection
            // still leaves 2 attempts.
            providerFetchAttempts.decrementAndGet();
            providerFetchInProgress.set(false);
        }
    }

    /**
     * Lock-free update: rebuild from the latest snapshot and retry if another thread swapped it in
     * between. The cached values are read once, before the loop, so retries reuse them.
     */
    private void refreshProviderOaids() {
        final String manufacturerOaid = manufacturerSource.getCached();
        final String msaOaid = msaSource.getCached();
        OaidSnapshot current;
        OaidSnapshot updated;
        do {
            current = snapshot.get();
            updated = current.withProviderOaids(msaOaid, manufacturerOaid);
        } while (!snapshot.compareAndSet(current, updated));
    }

    /**
     * Prefers the application context, so background fetches never hold on to a passed Activity.
     * Returns null when no context is known.
     */
    private Context safeContext(Context context) {
        if (context != null) {
            return context.getApplicationContext();
        }
        if (AppContextHolder.appContext != null) {
            return AppContextHolder.appContext;
        }
        return null;
    }

    /**
     * Same compareAndSet retry pattern as refreshProviderOaids.
     */
    private void updateDeveloperOaid(String oaid) {
        OaidSnapshot currentSnapshot;
        OaidSnapshot updated;
        do {
            currentSnapshot = snapshot.get();
            updated = currentSnapshot.withDeveloperOaid(oaid);
        } while (!snapshot.compareAndSet(currentSnapshot, updated));
    }

    /**
     * Stores a custom OAID with highest priority override.
     *
     * @param oaid the OAID value provided by host app/developer.
     */
    public void cacheCustomOaid(String oaid) {
        // Keep dev OAID in memory and persist encrypted for future sessions.
        oaid = OaidValidator.sanitize(oaid);
        // Applied even when the sanitized value is empty, which clears the in-memory override. The
        // persisted value is left untouched in that case.
        updateDeveloperOaid(oaid);
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        SafeSP safeSP = SafeSP.getSP("tap_cache");
        Context context = AppContextHolder.get();
        if (safeSP == null || context == null) {
            return;
        }

        // The key is derived from the package name. If encryption fails, storage is not changed.
        String encrypted = OAIDCrypto.encrypt(oaid, OAIDCrypto.deriveKey(context.getPackageName()));
        if (encrypted == null) {
            return;
        }
        safeSP.putString("td_c7", encrypted);
        // The plain "oaid" entry is removed only after the encrypted copy has been written.
        safeSP.remove("oaid");
    }

    /**
     * Returns the cached GAID when collection is allowed; empty string otherwise.
     *
     * @return current GAID cache value.
     */
    public String getGaid() {
        return gaidSource.getCached();
    }

    /**
     * Returns the developer OAID if set, otherwise the best available OAID from the source chain.
     *
     * @return best available OAID string.
     */
    public String getOaid() {
        // A developer OAID takes precedence over every fetched source.
        String dev = snapshot.get().getDeveloperOaid();
        if (!dev.isEmpty()) return dev;
        return sourceChain.getBestAvailable();
    }

    /**
     * Returns the manufacturer-specific OAID observed by this helper.
     *
     * @return manufacturer OAID string, or empty.
     */
    public String getOaidManufacturer() {
        return manufacturerSource.getCached();
    }

    public OaidSnapshot getSnapshot() {
        // Pulls in provider values from fetches that finished after the last refresh, so the
        // returned snapshot is current.
        refreshProviderOaids();
        return snapshot.get();
    }

    public boolean isGaidCollectionAllowed() {
        return gaidCollectionAllowed;
    }

    /**
     * Starts asynchronous prefetch for all configured OAID sources.
     *
     * <p>Provider fetch is nonblocking and limited in attempts; fallback GAID/TapDB/HostApp/legacy
     * sources are used when no OAID is available yet.
     */
    public void prefetchAllOaids(Context context) {
        // With no context, nothing is refreshed or fetched.
        final Context ctx = safeContext(context);
        if (ctx == null) {
            return;
        }
        // First synchronously load any cached OAIDs already available in memory
        refreshProviderOaids();

        // Then dispatch the fetches asynchronously so the caller is not blocked.
        prefetchProviderOaids(ctx);
        // Runs after the synchronous refresh, so it is skipped when providers or the developer
        // already supplied an OAID.
        prefetchFallbackOaids(ctx);
    }

    public void setDeveloperOaid(String oaid) {
        // Unlike cacheCustomOaid, this value is kept in memory only and is not persisted.
        updateDeveloperOaid(OaidValidator.sanitize(oaid));
    }

    public void setGaidCollectionAllowed(boolean allowed) {
        gaidCollectionAllowed = allowed;
        // Forwarded to OAIDFactory as well, so its own GAID handling follows the same setting.
        OAIDFactory.setGaidCollectionAllowed(allowed);
    }
}
