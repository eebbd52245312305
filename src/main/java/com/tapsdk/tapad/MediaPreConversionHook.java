package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * Set through TapAdSdk.preJump: called on the main thread before every conversion (an ad click that
 * opens a landing page or deep link, or starts a download).
 */
@KeepForSdk
public interface MediaPreConversionHook {

    /**
     * @param interactionType the ad's interaction type (landing page 1, deep link 2, download 3)
     * @param target          the URL, deep link or download URL
     * @return false to stop the conversion
     */
    boolean onPreConversion(Context context, int interactionType, String target);
}
