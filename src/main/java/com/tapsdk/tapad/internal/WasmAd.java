/*
 * The shared base of the ad classes, around the core's AdData, which is null for a fallback-only
 * ad. Every accessor and report checks data first, so a fallback ad reports nothing, pays 0 and
 * cannot click. dispose only sets a flag; isValid and whenShown read it. Subclasses build their
 * views with text, button and detach.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;

import java.util.HashMap;
import java.util.Map;

/**
 * What every ad class shares: the core's ad data (null for a fallback-only ad), validity, price,
 * extra info, notices to the core, and the click that runs the conversion.
 */
public abstract class WasmAd {

    protected final Context context;
    /** Null for a fallback-only ad. */
    protected final AdData data;
    /**
     * Volatile because the attach watcher reads it on the main thread while dispose may be called
     * from another thread.
     */
    protected volatile boolean disposed;

    protected WasmAd(Context context, AdData data) {
        this.context = context;
        this.data = data;
    }

    public boolean isValid() {
        // Expiry is in epoch milliseconds and is strict: at exactly expireAt the ad is already
        // invalid.
        return data != null && !disposed && System.currentTimeMillis() < data.expireAt;
    }

    public long getPrice() {
        return data == null ? 0 : data.price;
    }

    public Map<String, Object> getMediaExtraInfo() {
        // A fallback ad gets a new empty map on every call; otherwise the core's own map is
        // returned.
        return data == null ? new HashMap<String, Object>() : data.mediaExtraInfo;
    }

    public void sendWinNotification(Map<String, Object> extra) {
        if (data != null) {
            AdnRuntimeCoreBridge.reportWin(data, extra);
        }
    }

    public void sendLossNotification(Map<String, Object> extra) {
        if (data != null) {
            // A loss is reported by request id alone, not with the whole ad data.
            AdnRuntimeCoreBridge.reportLoadLoss(data.requestId, extra);
        }
    }

    public void dispose() {
        disposed = true;
    }

    protected void report(String event) {
        if (data != null) {
            AdnRuntimeCoreBridge.reportEvent(data, event);
        }
    }

    /**
     * Reports the click and runs the conversion (the preJump hook, then the landing page or deep
     * link).
     */
    protected void click(Context from) {
        if (data != null) {
            report("click");
            // The click is reported before the conversion runs.
            DirichletRuntime.getInstance().convert(from, data);
        }
    }

    /**
     * Runs onShow each time the view is put on screen (now, when it already is), until the ad is
     * disposed; returns the watcher it added to the view.
     */
    protected View.OnAttachStateChangeListener whenShown(View view, final Runnable onShow) {
        View.OnAttachStateChangeListener watcher = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (!disposed) {
                    onShow.run();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        view.addOnAttachStateChangeListener(watcher);
        // A view that is already attached gets no attach callback for its current stay, so onShow
        // runs at once.
        if (view.isAttachedToWindow()) {
            onShow.run();
        }
        return watcher;
    }

    protected static TextView text(Context context, String text, float sizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(sizeSp);
        view.setTextColor(Color.WHITE);
        return view;
    }

    protected static Button button(Context context, String label, View.OnClickListener onClick) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(onClick);
        return button;
    }

    protected static void detach(View view) {
        // A view with no parent, or a null view, is left as it is.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
