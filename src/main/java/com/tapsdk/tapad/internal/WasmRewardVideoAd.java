/*
 * Shows the reward ad and follows its video. The presenter calls cacheVideo off the main thread,
 * and showRewardVideoAd plays the cached file if the copy is already there, or streams the URL
 * otherwise. The first completion calls onVideoComplete and asks the core through verifyReward,
 * whose answer becomes onRewardVerify; closing before completion reports a skip. dispose dismisses
 * the dialog and deletes the cached file.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.widget.LinearLayout;
import android.widget.VideoView;

import com.tapsdk.tapad.TapRewardVideoAd;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.AdnRuntimeCoreBridge;
import com.tapsdk.tapad.log.TapADLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * A reward video ad: the video (its cached copy, once made) full screen in a dialog, with the title
 * (a click on it converts) and a Close button. The video's end earns the reward, checked by the core.
 */
public final class WasmRewardVideoAd extends WasmAd implements TapRewardVideoAd {

    private RewardAdInteractionListener listener;
    private Dialog dialog;
    /**
     * Set on the first completion: it decides whether close reports a skip and keeps a second
     * completion from verifying again.
     */
    private boolean completed;
    /** The video's copy in the app's cache, once cacheVideo made it. */
    private volatile File cachedVideo;

    WasmRewardVideoAd(Context context, AdData data) {
        super(context, data);
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Shows nothing for an ad that is not valid.
     */
    @Override
    public void showRewardVideoAd(Activity activity) {
        // dialog is never reset to null, so an ad shows at most once.
        if (activity == null || !isValid() || dialog != null) {
            return;
        }
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(text(activity, data.title, 18));
        // Only the title, the first child, converts on click.
        root.getChildAt(0).setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdClick(this);
            }
            click(v.getContext());
        });
        VideoView video = new VideoView(activity);
        video.setOnCompletionListener(player -> complete());
        // Returning true marks the error as handled, so VideoView shows no error dialog of its own
        // and calls no completion.
        video.setOnErrorListener((player, what, extra) -> {
            if (listener != null) {
                listener.onVideoError(this);
            }
            return true;
        });
        // Zero height with weight 1 lets the video fill the space the title and the button leave.
        root.addView(video, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(button(activity, "Close", v -> close()));
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(root);
        dialog.setCancelable(false);
        dialog.show();
        // Read once into a local because the IO thread may set the field; a copy not finished by
        // now is not used.
        File cached = cachedVideo;
        video.setVideoURI(cached != null ? Uri.fromFile(cached) : Uri.parse(data.videoUrl));
        video.start();
        report("show");
        if (listener != null) {
            listener.onAdShow(this);
            listener.onAdValidShow(this);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        if (dialog != null) {
            dialog.dismiss();
        }
        if (cachedVideo != null) {
            cachedVideo.delete();
        }
    }

    /**
     * Copies the ad's video into the app's cache; blocking, so not on the main thread. False when
     * the video can't be had.
     */
    boolean cacheVideo() {
        File file = null;
        try {
            // A unique temp file in the cache directory, so two ads never write to the same copy.
            file = File.createTempFile("reward", ".mp4", context.getCacheDir());
            try (InputStream in = new URL(data.videoUrl).openStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // Set only after the whole stream is written and both streams are closed, so a show
            // never plays a partial file.
            cachedVideo = file;
            return true;
        } catch (IOException e) {
            TapADLogger.e("cannot cache the video " + data.videoUrl, e);
            // A partial copy is deleted on failure.
            if (file != null) {
                file.delete();
            }
            return false;
        }
    }

    private void complete() {
        if (completed) {
            return;
        }
        completed = true;
        if (listener != null) {
            listener.onVideoComplete(this);
        }
        AdnRuntimeCoreBridge.verifyReward(data, new AdnRuntimeCoreBridge.Result<Boolean>() {

            @Override
            public void onResult(Boolean verified) {
                if (listener != null) {
                    // A verified reward gives the ad's amount, an unverified one gives 0; neither
                    // carries an error code.
                    listener.onRewardVerify(WasmRewardVideoAd.this, verified, verified ? data.rewardAmount : 0,
                            data.rewardName, 0, null);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (listener != null) {
                    // A core error counts as not verified and passes its code and message on.
                    listener.onRewardVerify(WasmRewardVideoAd.this, false, 0, data.rewardName, code, message);
                }
            }
        });
    }

    /**
     * Before the video's end: onSkippedVideo first, and no reward.
     */
    private void close() {
        // dialog is set here because Close exists only in a shown dialog.
        dialog.dismiss();
        if (!completed) {
            report("skip");
            if (listener != null) {
                listener.onSkippedVideo(this);
            }
        }
        // close is reported after any skip, in both cases.
        report("close");
        if (listener != null) {
            listener.onAdClose(this);
        }
    }
}
