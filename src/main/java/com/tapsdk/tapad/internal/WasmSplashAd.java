/*
 * Builds and shows a full-screen splash view for one ad: title, description and, if the init
 * config holds one, the splash logo on a coloured frame, with a Skip button at the top end. The
 * view is built once through view(), which both show and getSplashView use. The first time it is
 * attached to a window, it reports "show", tells the listener, and starts a countdown on a
 * main-thread handler that lowers remaining once a second. The countdown ends with time_over, or
 * Skip ends it early with skip. end and destroyView cancel pending ticks and detach the view, and
 * dispose also clears the cached view.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.TapSplashAd;
import com.tapsdk.tapad.internal.runtime.AdData;

/**
 * A splash ad: the title and description on a solid background, the media's splash logo under
 * them, and a Skip button counting down. Shown once its view is attached to a window.
 */
public final class WasmSplashAd extends WasmAd implements TapSplashAd {

    /**
     * The number the Skip label starts from, and the number of one-second ticks before time_over.
     */
    static final int COUNTDOWN_SECONDS = 5;
    private static final int BACKGROUND = 0xFF1E88E5;

    /**
     * Ticks run on the main thread, where the Skip button's text may be set. destroyView clears
     * every pending tick at once through removeCallbacksAndMessages(null).
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdInteractionListener listener;
    private View view;
    /**
     * The countdown and the Skip label both read this field. Each tick lowers it by one.
     */
    private int remaining = COUNTDOWN_SECONDS;
    /**
     * Makes the show report, the listener calls and the countdown start only on the first attach,
     * so re-attaching the view does not repeat them.
     */
    private boolean shown;

    WasmSplashAd(Context context, AdData data) {
        super(context, data);
    }

    @Override
    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void show(Activity activity) {
        // The view goes into the activity's content frame. A null activity passes a null
        // container, which ends at once with onAdTimeOver.
        show(activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content));
    }

    /**
     * An ad that is not valid shows nothing and ends at once with onAdTimeOver.
     */
    @Override
    public void show(ViewGroup container) {
        // The container's context is used only if the view is not built yet. A view already made
        // by getSplashView is reused with the context it was built with.
        View splash = container == null ? null : view(container.getContext());
        if (splash == null) {
            if (listener != null) {
                listener.onAdTimeOver();
            }
            return;
        }
        // ViewGroup.addView throws when the child already has a parent, which is possible after an
        // earlier show or after the host placed the getSplashView result.
        detach(splash);
        container.addView(splash, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public long getExpirationTimestamp() {
        // An ad without data, such as the fallback ad, reports 0.
        return data == null ? 0 : data.expireAt;
    }

    /**
     * The view, built once; null for an ad that is not valid.
     */
    @Override
    public View getSplashView(Activity activity) {
        // With no activity, the view is built on the ad's own context.
        return view(activity == null ? context : activity);
    }

    private View view(Context ui) {
        // Once built, the cached view is returned without checking isValid again. An invalid ad
        // with no view gets null on every call.
        if (view == null && isValid()) {
            view = build(ui);
        }
        return view;
    }

    @Override
    public void destroyView() {
        // Cancels every pending countdown tick, so no time_over arrives after the view is torn
        // down.
        handler.removeCallbacksAndMessages(null);
        detach(view);
    }

    @Override
    public void dispose() {
        // The superclass is disposed first, then the ticks stop and the view is detached. Clearing
        // view last means the next view() call would build a new one.
        super.dispose();
        destroyView();
        view = null;
    }

    private View build(Context ui) {
        FrameLayout root = new FrameLayout(ui);
        root.setBackgroundColor(BACKGROUND);
        LinearLayout content = new LinearLayout(ui);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.addView(text(ui, data.title, 24));
        content.addView(text(ui, data.description, 16));
        // The logo is read from the init config when the view is built. Without a config or a
        // logo, only the two texts are shown.
        TapAdConfig config = AdnRuntimeBootstrap.getInstance().getConfig();
        Bitmap logo = config == null ? null : config.splashLogoBitmap;
        if (logo != null) {
            ImageView logoView = new ImageView(ui);
            logoView.setImageBitmap(logo);
            content.addView(logoView);
        }
        root.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Declared final so the countdown runnable can update its label, which starts as "Skip 5".
        // Pressing it ends the ad as skipped, not timed out.
        final Button skip = button(ui, skipLabel(), v -> end(false));
        root.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        // The Button handles its own clicks, so this runs for taps elsewhere on the frame. The
        // listener hears onAdClick before click() runs.
        root.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick();
            }
            click(v.getContext());
        });
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {

            @Override
            public void onViewAttachedToWindow(View v) {
                if (shown) {
                    return;
                }
                shown = true;
                report("show");
                if (listener != null) {
                    listener.onAdShow();
                    listener.onAdValidShow();
                }
                // ticks at whole seconds from the show, so the countdown does not drift
                final long start = SystemClock.uptimeMillis();
                // The first tick is posted one second after the show.
                handler.postAtTime(new Runnable() {

                    @Override
                    public void run() {
                        // Trace: remaining starts at 5. The tick at start+1000 lowers it to 4,
                        // sets "Skip 4", and posts the next tick at start+(5-4+1)*1000 =
                        // start+2000. The label runs 4, 3, 2, 1, and the tick at start+5000
                        // reaches 0 and calls end(true).
                        if (--remaining <= 0) {
                            end(true);
                            return;
                        }
                        skip.setText(skipLabel());
                        // Tick times are absolute from start, not delays from now, so a late tick
                        // does not push later ones back.
                        handler.postAtTime(this, start + (COUNTDOWN_SECONDS - remaining + 1) * 1000L);
                    }
                }, start + 1000);
            }

            // Detaching alone does not stop the countdown. Only destroyView, which end and dispose
            // call, does.
            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        return root;
    }

    private String skipLabel() {
        return "Skip " + remaining;
    }

    private void end(boolean timeOver) {
        // The ticks are cancelled and the view is detached before the report and the listener
        // call, so no tick can follow the end.
        destroyView();
        report(timeOver ? "time_over" : "skip");
        if (listener != null) {
            if (timeOver) {
                listener.onAdTimeOver();
            } else {
                listener.onAdSkip();
            }
        }
    }
}
