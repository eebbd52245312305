/*
 * Checks that MainThreadHandler runs both a posted and a delayed runnable on the main looper,
 * recording the looper each one ran on.
 */
package com.lorradex.mainthread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainThreadHandlerTest {

    @Test
    public void postAndPostDelayedRunOnTheMainLooper() {
        List<Looper> ran = Collections.synchronizedList(new ArrayList<>());
        MainThreadHandler.getInstance().post(() -> ran.add(Looper.myLooper()));
        MainThreadHandler.getInstance().postDelayed(() -> ran.add(Looper.myLooper()), 10);
        // Advancing the main looper by 10 ms runs the immediate post and then the one delayed by
        // 10 ms, in that order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertEquals(Arrays.asList(Looper.getMainLooper(), Looper.getMainLooper()), ran);
    }
}
