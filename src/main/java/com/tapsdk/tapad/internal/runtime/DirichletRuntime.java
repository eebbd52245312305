/*
 * Installs one process-wide hook and sends every conversion through it. runConversion reads the
 * hook once and lets it veto, and only then runs the given action. convert is the landing-page
 * case, and its action is open, a plain ACTION_VIEW launch of the ad's interaction target. Any
 * thread may set the hook, and the volatile field makes the newest hook visible to the next
 * conversion.
 */
package com.tapsdk.tapad.internal.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tapsdk.tapad.MediaPreConversionHook;
import com.tapsdk.tapad.log.TapADLogger;

/**
 * Runs conversions (an ad click that opens a landing page or deep link, or starts a download): the
 * media's pre-conversion hook first, then the conversion itself.
 */
public final class DirichletRuntime {

    private static final DirichletRuntime INSTANCE = new DirichletRuntime();

    private volatile MediaPreConversionHook mediaPreConversionHook;

    private DirichletRuntime() {
    }

    public static DirichletRuntime getInstance() {
        return INSTANCE;
    }

    public void setMediaPreConversionHook(MediaPreConversionHook hook) {
        this.mediaPreConversionHook = hook;
    }

    /**
     * Asks the hook, then runs the conversion unless the hook stopped it.
     */
    public void runConversion(Context context, AdData ad, Runnable conversion) {
        // The hook is read into a local, so a hook replaced during the call cannot change between
        // the null check and the call; a false answer from the hook skips the action.
        MediaPreConversionHook hook = mediaPreConversionHook;
        if (hook == null || hook.onPreConversion(context, ad.interactionType, ad.interactionTarget)) {
            conversion.run();
        }
    }

    /**
     * Opens the ad's landing page or deep link, unless the hook stopped it.
     */
    public void convert(Context context, AdData ad) {
        runConversion(context, ad, () -> open(context, ad.interactionTarget));
    }

    /**
     * Opens the address with an ACTION_VIEW intent; logs when nothing can open it.
     */
    public static void open(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // A context that is not an activity, such as the application context, cannot start an
        // activity without NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            TapADLogger.e("cannot open " + uri, e);
        }
    }
}
