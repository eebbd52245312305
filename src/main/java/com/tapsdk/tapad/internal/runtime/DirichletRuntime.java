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
     * Asks the hook, then runs the conversion. False when the hook stopped it.
     */
    public boolean runConversion(Context context, AdData ad, Runnable conversion) {
        MediaPreConversionHook hook = mediaPreConversionHook;
        if (hook != null && !hook.onPreConversion(context, ad.interactionType, ad.interactionTarget)) {
            return false;
        }
        conversion.run();
        return true;
    }

    /**
     * Opens the ad's landing page or deep link with an ACTION_VIEW intent. False when the hook
     * stopped it or nothing could open the target.
     */
    public boolean convert(final Context context, final AdData ad) {
        final boolean[] opened = new boolean[1];
        runConversion(context, ad, () -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(ad.interactionTarget));
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
                opened[0] = true;
            } catch (RuntimeException e) {
                TapADLogger.e("cannot open " + ad.interactionTarget, e);
            }
        });
        return opened[0];
    }
}
