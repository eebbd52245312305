/*
 * Tests OaidHelper and its parts: the source chain that ranks OAID providers, each source,
 * OaidValidator and OAIDCrypto. OaidProviders and AnalyticsLibrary install provider values one at
 * a time. Each check builds a fresh OaidHelper through its private constructor, prefetches, and
 * waits until the expected value wins. Provider values, the GAID attempt flag and the consent flag
 * are static and shared across the process, so setUp resets them before every test. getOaid
 * prefers a developer value, then the sources in rank order, and consent gates the GAID when it is
 * read as well as when it is fetched.
 */
package com.tapsdk.tapad.internal.oaid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.oaid.sources.GaidSource;
import com.tapsdk.tapad.internal.oaid.sources.HostAppOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.ManufacturerOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.MsaOaidSource;
import com.tapsdk.tapad.internal.oaid.sources.TapDbOaidSource;
import com.tapsdk.tapad.internal.storage.SafeSP;
import com.tapsdk.tapad.oaid.impl.GmsImpl;
import com.tapsdk.tapad.oaid.impl.OAIDCrypto;
import com.tapsdk.tapad.oaid.impl.OAIDFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import javax.crypto.SecretKey;

import oaidproviders.AnalyticsLibrary;
import oaidproviders.OaidProviders;

@RunWith(RobolectricTestRunner.class)
public class OaidHelperTest {

    private Application app;
    private final OaidProviders providers = new OaidProviders();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        SafeSP.initialize(app);
        // Process-wide state other tests may leave: provider values, the analytics library, the
        // once-per-process GAID attempt, the consent GaidSource reads from the singleton.
        OAIDFactory.msaOaid = OAIDFactory.gaid = OAIDFactory.manufacturerOaid = null;
        AnalyticsLibrary.stop();
        // Reflection resets the private once-per-process flag, so GaidSource will try to fetch
        // again in this test.
        Field attempted = GaidSource.class.getDeclaredField("PROCESS_FETCH_ATTEMPTED");
        attempted.setAccessible(true);
        ((AtomicBoolean) attempted.get(null)).set(false);
        // Consent starts off; tests that need a GAID turn it on explicitly.
        setConsent(false);
    }

    /** A helper as a new process would have it. */
    private static OaidHelper newHelper() throws Exception {
        // The private constructor gives an empty helper; the getInstance singleton would carry
        // values over from earlier steps.
        Constructor<OaidHelper> constructor = OaidHelper.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }

    private static void setConsent(boolean allowed) {
        OaidHelper.getInstance().setGaidCollectionAllowed(allowed);
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop polls up to 500 times with 10 ms sleeps, about five seconds, and idles the main
        // looper each time because some sources answer there.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A new helper's OAID once prefetched, after the fetches have settled. */
    private OaidHelper assertPrefetched(String expected) throws Exception {
        OaidHelper helper = newHelper();
        helper.prefetchAllOaids(app);
        await(() -> expected.equals(helper.getOaid()));
        // The extra wait and idle let slower, lower-ranked sources finish, so the final assert
        // shows a late answer does not displace the winner.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, helper.getOaid());
        return helper;
    }

    @Test
    public void eachSourceReachesGetOaidInChainOrder() throws Exception {
        // Each step adds a provider ranked above the ones before and starts a new helper.
        String legacy = UUID.randomUUID().toString();
        // The plain legacy entry is the lowest-ranked source, so it wins only while no provider is
        // installed.
        SafeSP.getSP("tap_cache").putString("oaid", legacy); // plain entry of an older version
        assertPrefetched(legacy);
        providers.installHostApp();
        assertPrefetched(providers.hostApp);
        String analytics = AnalyticsLibrary.start();
        assertPrefetched(analytics);
        providers.installGaid(app);
        setConsent(true);
        // This helper is kept to check, at the end of the test, that withdrawing consent hides its
        // GAID.
        OaidHelper gaidHelper = assertPrefetched(providers.gaid);

        providers.installManufacturer();
        providers.installMsa(app);
        OaidHelper helper = newHelper();
        helper.prefetchAllOaids(app);
        // The test waits on both values, since the manufacturer OAID is also exposed on its own
        // getter.
        await(() -> providers.msa.equals(helper.getOaid())
                && providers.manufacturer.equals(helper.getOaidManufacturer()));
        assertEquals(providers.msa, helper.getSnapshot().getMsaOaid());
        assertEquals(providers.manufacturer, helper.getSnapshot().getManufacturerOaid());
        assertEquals(providers.gaid, helper.getGaid());

        helper.setDeveloperOaid(" dev-oaid ");
        // The developer value outranks every source and is trimmed before it is returned.
        assertEquals("dev-oaid", helper.getOaid());
        helper.setDeveloperOaid(null);
        assertEquals(providers.msa, helper.getOaid());
        OAIDFactory.msaOaid = null;
        // Nulling a provider value after the fetch changes getOaid at once, so getOaid follows the
        // provider values on each call.
        assertEquals(providers.manufacturer, helper.getOaid());
        OAIDFactory.manufacturerOaid = null;
        assertEquals(providers.gaid, helper.getOaid());
        // Withdrawn consent hides the GAID already fetched.
        setConsent(false);
        assertEquals("", gaidHelper.getGaid());
        // With the GAID hidden, getOaid falls through to the analytics value.
        assertEquals(analytics, gaidHelper.getOaid());
    }

    @Test
    public void gaidIsNotCollectedWithoutConsent() throws Exception {
        providers.installGaid(app);
        providers.installHostApp();
        assertPrefetched(providers.hostApp);
        setConsent(true);
        // Consent given after the prefetch does not make a GAID appear, because no fetch ran while
        // it was allowed.
        assertEquals("", OaidHelper.getInstance().getGaid());
    }

    @Test
    public void customOaidIsCachedEncryptedAndReadBackAfterClearing() throws Exception {
        SafeSP sp = SafeSP.getSP("tap_cache");
        sp.putString("oaid", "older-plain-oaid");
        OaidHelper helper = newHelper();
        String custom = UUID.randomUUID().toString();
        helper.cacheCustomOaid(custom);
        assertEquals(custom, helper.getOaid());
        // Caching a custom OAID removes the older plain "oaid" entry and stores the value under
        // td_c7, where it does not appear as plain text.
        assertFalse(sp.getAll().containsKey("oaid"));
        assertFalse(String.valueOf(sp.getAll().get("td_c7")).contains(custom));

        helper.setDeveloperOaid("");
        // An empty developer value is returned as it is here. After the prefetch that follows,
        // getOaid again gives the custom value read back from its encrypted entry.
        assertEquals("", helper.getOaid());
        helper.prefetchAllOaids(app);
        await(() -> custom.equals(helper.getOaid()));
    }

    @Test
    public void sourcesGiveEmptyWithoutTheirProvider() {
        // A manufacturer is set and consent is on, so each source gets as far as looking for its
        // provider, and with none installed it still answers "".
        ShadowBuild.setManufacturer("vivo");
        setConsent(true);
        List<String> results = new ArrayList<>();
        OaidSource[] sources = {new MsaOaidSource(), new ManufacturerOaidSource(), new GaidSource(GmsImpl::new),
                new TapDbOaidSource(), new HostAppOaidSource()};
        for (OaidSource source : sources) {
            source.fetchAsync(app, results::add);
        }
        // Some sources answer through the main looper, so it is idled before the results are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("", "", "", "", ""), results);
    }

    @Test
    public void chainRunsOnDoneOnceAllSourcesAnsweredAndPicksFirstCached() {
        List<OaidSource.OaidFetchCallback> late = new ArrayList<>();
        int[] done = {0};
        // The three sources cover the odd cases: the first throws, the second answers twice, and
        // the third holds its callback for later.
        OaidSourceChain chain = new OaidSourceChain.Builder()
                .addSource(source("", callback -> {
                    throw new IllegalStateException("provider crashed");
                }))
                .addSource(source("second", callback -> {
                    callback.onComplete("second");
                    callback.onComplete("second");
                }))
                .addSource(source("third", late::add))
                .build();
        chain.prefetchAll(app, () -> done[0]++);
        // onDone waits while the third source is still pending; the throwing source counts as
        // answered.
        assertEquals(0, done[0]);
        late.get(0).onComplete("third");
        late.get(0).onComplete("third");
        // Duplicate answers are ignored, so onDone runs exactly once.
        assertEquals(1, done[0]);
        // getBestAvailable takes the first non-empty cached value in chain order, skipping the
        // first source's empty value.
        assertEquals("second", chain.getBestAvailable());
    }

    /**
     * The name is the cached value itself, which is enough to tell the sources apart.
     */
    private static OaidSource source(String cached, Consumer<OaidSource.OaidFetchCallback> fetch) {
        return new OaidSource() {
            @Override
            public void fetchAsync(android.content.Context context, OaidFetchCallback callback) {
                fetch.accept(callback);
            }

            @Override
            public String getCached() {
                return cached;
            }

            @Override
            public String getName() {
                return cached;
            }
        };
    }

    @Test
    public void sanitizeDropsBlankAndAllZeroIdentifiers() {
        assertEquals("", OaidValidator.sanitize(null));
        assertEquals("", OaidValidator.sanitize("  "));
        assertEquals("", OaidValidator.sanitize("00000000-0000-0000-0000-000000000000"));
        assertEquals("a0-1", OaidValidator.sanitize(" a0-1 "));
    }

    @Test
    public void cryptoRoundTripsAndRejectsTamperingAndOtherKeys() {
        // The key is derived from a package name, so deriving it again from the same name gives a
        // key that opens the sealed text.
        SecretKey key = OAIDCrypto.deriveKey("com.example.app");
        String sealed = OAIDCrypto.encrypt("oaid-1", key);
        assertEquals("oaid-1", OAIDCrypto.decrypt(sealed, OAIDCrypto.deriveKey("com.example.app")));
        assertNull(OAIDCrypto.decrypt(sealed, OAIDCrypto.deriveKey("com.example.other")));
        char[] chars = sealed.toCharArray();
        // Changing one character of the sealed text makes decrypt return null rather than the
        // plaintext or an exception.
        chars[20] = chars[20] == 'A' ? 'B' : 'A';
        assertNull(OAIDCrypto.decrypt(new String(chars), key));
    }
}
