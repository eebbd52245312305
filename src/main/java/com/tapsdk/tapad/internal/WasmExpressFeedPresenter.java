/*
 * Express feed loader: it only fixes the core format as the express one, so loading, pause, resume
 * and dispose all come from WasmFeedPresenter.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.internal.runtime.AdCore;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads express feed ads.
 */
public final class WasmExpressFeedPresenter extends WasmFeedPresenter {

    public WasmExpressFeedPresenter(Context context, AdRequest request) {
        super(context, request, AdCore.FORMAT_EXPRESS_FEED);
    }

    /** No core: an empty feed. */
    public static List<TapFeedAd> fallbackOnly(Context context) {
        // A new list on each call, so a caller may add to it without touching anyone else's.
        return new ArrayList<TapFeedAd>();
    }
}
