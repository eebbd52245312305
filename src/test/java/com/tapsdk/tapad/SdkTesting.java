/*
 * Shared helpers for the ad tests: a config builder, a reflective reset of the SDK's process-wide
 * state, an init that waits for the host setup, a looper-driven wait, a text search over a view
 * tree and a listener that records everything. initSdk calls resetSdk first, so a test that inits
 * through it does not inherit the state an earlier test left.
 */
package com.tapsdk.tapad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.tapad.internal.ionia.IoniaIdentityManager;
import com.tapsdk.tapad.internal.runtime.StandInAdCore;
import com.tapsdk.tapad.internal.runtime.WasmRuntimeController;
import com.tapsdk.tapad.internal.utils.GUIDHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Init as an app does, wait for answers posted to the main looper, record what listeners hear. */
final class SdkTesting {

    /**
     * Builds a key of keyLength 'k' characters, so config(3) uses kkk; the media id is always
     * 1001.
     */
    static TapAdConfig config(int keyLength) {
        String key = new String(new char[keyLength]).replace('\0', 'k');
        return new TapAdConfig.Builder().withMediaId(1001).withMediaKey(key).build();
    }

    /** INITIALIZED, the core and the identity are process wide and the test classloader is shared: start each test from scratch. */
    static void resetSdk() throws Exception {
        // get(null) reads the static field, so no instance is needed.
        Field initialized = TapAdSdk.class.getDeclaredField("INITIALIZED");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
        set(WasmRuntimeController.getInstance(), "core", null);
        set(GUIDHelper.INSTANCE, "guid", null);
        set(IoniaIdentityManager.getInstance(), "mediaId", 0L);
        // Cleared so that initSdk's wait can end only on this test's core start.
        StandInAdCore.started = null;
    }

    /**
     * getDeclaredField looks only at the owner's own class, not its superclasses; a long field
     * takes the boxed 0L, and a missing name throws NoSuchFieldException.
     */
    private static void set(Object owner, String name, Object value) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /** Inits and waits for the host setup: GUID stored, core started. */
    static void initSdk(Context context) throws Exception {
        resetSdk();
        TapAdSdk.init(context, config(64));
        assertTrue(TapAdSdk.isInitialized());
        // Mode 0 is MODE_PRIVATE; the wait ends once tap_cache holds a guid and
        // StandInAdCore.started is set again.
        await(() -> context.getSharedPreferences("tap_cache", 0).getString("guid", null) != null
                && StandInAdCore.started != null);
    }

    /**
     * Checks first, then idles the main looper and sleeps 10 ms each round; a true condition
     * returns at once, and the 501st failing check, after 500 rounds or about 5 s of sleep, fails
     * with timed out.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The view showing text that starts with the prefix. */
    static View find(View root, String prefix) {
        // Searches depth first, checking the root before its children and stopping at the first
        // match; Button subclasses TextView, so buttons match too, and no match gives null.
        View found = root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), prefix);
        }
        return found;
    }

    /** Every listener at once: calls go to heard by name, loaded ads to ads. */
    static final class Recorder implements Callback, TapAdNative.SplashAdListener, TapAdNative.BannerAdListener,
            TapAdNative.InterstitialAdListener, TapAdNative.RewardVideoAdListener, TapSplashAd.AdInteractionListener,
            TapBannerAd.BannerInteractionListener, TapInterstitialAd.InterstitialAdInteractionListener,
            TapRewardVideoAd.RewardAdInteractionListener {
        final List<String> heard = Collections.synchronizedList(new ArrayList<>());
        final List<Object> ads = new ArrayList<>();

        <T> T loaded() throws InterruptedException {
            // Waits for an ad, clears what was heard during loading and removes the ad so that the
            // next call gets the next one; the cast is unchecked, so a wrong T fails at the
            // caller.
            await(() -> !ads.isEmpty());
            heard.clear();
            return (T) ads.remove(0);
        }

        public void onSuccess() { heard.add("ok"); }
        /**
         * Load errors carry a code and a message; onAdError is recorded as showError to keep the
         * two apart.
         */
        public void onError(int code, String message) { heard.add("error " + code + " " + message); }
        public void onSplashAdLoad(TapSplashAd ad) { ads.add(ad); }
        public void onBannerAdLoad(TapBannerAd ad) { ads.add(ad); }
        public void onInterstitialAdLoad(TapInterstitialAd ad) { ads.add(ad); }
        public void onRewardVideoAdLoad(TapRewardVideoAd ad) { ads.add(ad); }
        public void onRewardVideoCached(TapRewardVideoAd ad) { heard.add("cached"); }
        public void onAdShow() { heard.add("show"); }
        public void onAdValidShow() { heard.add("validShow"); }
        public void onAdSkip() { heard.add("skip"); }
        public void onAdClick() { heard.add("click"); }
        public void onAdTimeOver() { heard.add("timeOver"); }
        public void onAdClose() { heard.add("close"); }
        public void onAdError() { heard.add("showError"); }
        /**
         * The reward-video overloads forward to the no-argument ones, so both kinds of ad record
         * the same names.
         */
        public void onAdShow(TapRewardVideoAd ad) { onAdShow(); }
        public void onAdClick(TapRewardVideoAd ad) { onAdClick(); }
        public void onVideoComplete(TapRewardVideoAd ad) { heard.add("complete"); }
        public void onVideoError(TapRewardVideoAd ad) { heard.add("videoError"); }
        public void onAdClose(TapRewardVideoAd ad) { onAdClose(); }
        public void onSkippedVideo(TapRewardVideoAd ad) { heard.add("skipped"); }
        public void onAdValidShow(TapRewardVideoAd ad) { onAdValidShow(); }
        public void onRewardVerify(TapRewardVideoAd ad, boolean verify, int amount, String name, int code, String msg) {
            heard.add("reward " + verify + " " + amount + " " + name);
        }
    }
}
