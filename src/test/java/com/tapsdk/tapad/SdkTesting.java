package com.tapsdk.tapad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tapsdk.tapad.internal.runtime.StandInAdCore;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Init as an app does, and waits for answers posted to the main looper. */
final class SdkTesting {

    static TapAdConfig config(String mediaKey) {
        return new TapAdConfig.Builder().withMediaId(1001).withMediaKey(mediaKey).build();
    }

    static String key(int length) {
        return new String(new char[length]).replace('\0', 'k');
    }

    /** INITIALIZED is process wide and the test classloader is shared: start each test from scratch. */
    static void resetSdk() throws Exception {
        Field initialized = TapAdSdk.class.getDeclaredField("INITIALIZED");
        initialized.setAccessible(true);
        ((AtomicBoolean) initialized.get(null)).set(false);
    }

    /** Inits and waits for the host setup: GUID stored, core started. */
    static void initSdk(Context context) throws Exception {
        resetSdk();
        TapAdSdk.init(context, config(key(64)));
        assertTrue(TapAdSdk.isInitialized());
        await(() -> context.getSharedPreferences("tap_cache", 0).getString("guid", null) != null
                && StandInAdCore.started != null);
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 500);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The view showing text that starts with the prefix. */
    static View find(View root, String prefix) {
        if (root instanceof TextView && ((TextView) root).getText().toString().startsWith(prefix)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), prefix);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
