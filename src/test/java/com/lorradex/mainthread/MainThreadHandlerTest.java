package com.lorradex.mainthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lorradex.background.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MainThreadHandlerTest {

    @Test
    public void postAndPostDelayedRunOnTheBackgroundLooper() throws Exception {
        Looper background = BackgroundThread.getInstance().getLooper();
        AtomicReference<Looper> posted = new AtomicReference<>();
        AtomicReference<Looper> delayed = new AtomicReference<>();
        CountDownLatch done = new CountDownLatch(2);
        MainThreadHandler.getInstance().post(() -> {
            posted.set(Looper.myLooper());
            done.countDown();
        });
        MainThreadHandler.getInstance().postDelayed(() -> {
            delayed.set(Looper.myLooper());
            done.countDown();
        }, 10);
        // Robolectric's clock only moves when told to; the delayed work waits for it.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(background, posted.get());
        assertEquals(background, delayed.get());
        assertTrue(background != Looper.getMainLooper());
    }
}
