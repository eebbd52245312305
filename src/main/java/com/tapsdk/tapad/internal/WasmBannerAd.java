/*
 * A banner built lazily as a LinearLayout with the title, a Close button and a click on the whole
 * strip. show places it at the bottom of the activity's content; getBannerView hands it out for
 * the app's own layout. Each attach reports a show. dispose detaches and drops the view, and
 * because it also makes the ad invalid, nothing is rebuilt afterwards.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tapsdk.tapad.TapBannerAd;
import com.tapsdk.tapad.internal.runtime.AdData;

/**
 * A banner ad: the title on a solid strip with a Close button, at the bottom of the activity.
 */
public final class WasmBannerAd extends WasmAd implements TapBannerAd {

    private static final int BACKGROUND = 0xFF37474F;

    private BannerInteractionListener listener;
    /**
     * Built once and reused across show calls; cleared only by dispose.
     */
    private View view;

    WasmBannerAd(Context context, AdData data) {
        super(context, data);
    }

    @Override
    public void setBannerInteractionListener(BannerInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds the banner, widthDp by heightDp, to the activity's content; an ad that is not valid shows
     * nothing.
     */
    @Override
    public void show(Activity activity, int widthDp, int heightDp) {
        if (activity == null || !isValid()) {
            return;
        }
        if (view == null) {
            view = build(activity);
        }
        // A View can have only one parent and addView throws otherwise, so the view is first
        // removed from wherever it was.
        detach(view);
        // Sizes are in dp, so 320 by 50 at density 2.0 becomes 640 by 100 pixels.
        float density = activity.getResources().getDisplayMetrics().density;
        // The content root is a FrameLayout, so FrameLayout params with gravity place the banner
        // at the bottom centre.
        ViewGroup content = activity.findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams((int) (widthDp * density),
                (int) (heightDp * density), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    /**
     * The banner's view, built on first use; null for an ad that is not valid.
     */
    @Override
    public View getBannerView() {
        if (view == null && isValid()) {
            // Built with the ad's context, since no activity is given here.
            view = build(context);
        }
        return view;
    }

    @Override
    public void dispose() {
        super.dispose();
        // Drops the view, and since the ad is now invalid, getBannerView and show build nothing
        // new.
        detach(view);
        view = null;
    }

    private View build(Context ui) {
        LinearLayout root = new LinearLayout(ui);
        root.setBackgroundColor(BACKGROUND);
        root.setGravity(Gravity.CENTER_VERTICAL);
        root.addView(text(ui, data.title, 16), new LinearLayout.LayoutParams(0,
                ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        // Close only detaches and reports; it does not dispose, so a later show can put the banner
        // back.
        root.addView(button(ui, "Close", v -> {
            detach(view);
            report("close");
            if (listener != null) {
                listener.onAdClose();
            }
        }));
        // The listener hears the click before the conversion starts.
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
            click(v.getContext());
        });
        // Each time the banner goes on screen, by show or in the app's own layout.
        whenShown(root, () -> {
            // Both show events go out on every attach, not just the first one.
            report("show");
            if (listener != null) {
                listener.onAdShow();
                listener.onAdValidShow();
            }
        });
        return root;
    }
}
