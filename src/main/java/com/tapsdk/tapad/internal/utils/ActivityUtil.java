/*
 * Finds an activity for a context by walking ContextWrapper base contexts, and falls back to the
 * activity that AndroidLifecycleHost reports as resumed.
 */
package com.tapsdk.tapad.internal.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.tapsdk.tapad.internal.platform.AndroidLifecycleHost;

public final class ActivityUtil {

    private ActivityUtil() {
    }

    /**
     * The activity the context is or wraps; otherwise the resumed activity (or null).
     */
    public static Activity getActivity(Context context) {
        // A context that is not a ContextWrapper, or a chain that ends in a plain base context,
        // drops to the fallback.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return AndroidLifecycleHost.getInstance().getResumedActivity();
    }
}
