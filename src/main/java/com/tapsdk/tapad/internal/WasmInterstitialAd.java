/*
 * Builds the interstitial dialog on each show, reports show and calls onAdShow and onAdValidShow
 * right after the dialog appears. The Close button reports close, a click on the layout converts
 * through click, and dispose also dismisses the dialog.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.tapsdk.tapad.TapInterstitialAd;
import com.tapsdk.tapad.internal.runtime.AdData;

/**
 * An interstitial ad: a full-screen dialog over the activity with the title, the description and a
 * Close button.
 */
public final class WasmInterstitialAd extends WasmAd implements TapInterstitialAd {

    private InterstitialAdInteractionListener listener;
    private Dialog dialog;

    WasmInterstitialAd(Context context, AdData data) {
        super(context, data);
    }

    @Override
    public void setInteractionListener(InterstitialAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * An ad that is not valid (or no activity) gives onAdError.
     */
    @Override
    public void show(Activity activity) {
        // Nothing is built when the activity is missing or the ad is not valid.
        if (activity == null || !isValid()) {
            if (listener != null) {
                listener.onAdError();
            }
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.addView(text(activity, data.title, 24));
        root.addView(text(activity, data.description, 16));
        root.addView(button(activity, "Close", v -> {
            dismiss();
            report("close");
            if (listener != null) {
                listener.onAdClose();
            }
        }));
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
            click(v.getContext());
        });
        // A second show replaces the earlier dialog, so the field only ever holds one.
        dismiss();
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        // Back cannot dismiss it; only Close or dispose can.
        dialog.setCancelable(false);
        dialog.show();
        report("show");
        if (listener != null) {
            listener.onAdShow();
            // Every show, not only the first, reports show and both callbacks.
            listener.onAdValidShow();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        dismiss();
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
