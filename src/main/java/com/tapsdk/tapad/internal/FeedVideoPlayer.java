/*
 * Wraps a VideoView in a FrameLayout with a text toggle for sound. Loading starts in the
 * constructor from the ad's video URL. The prepared callback stores the MediaPlayer, applies the
 * mute state and starts playback when autoPlay is set. playing guards stop so a pause is reported
 * once. pause and resume use resumeOnResume to restart only what the host paused. All events go to
 * the ad's video listener, when it has one.
 */
package com.tapsdk.tapad.internal;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tapsdk.tapad.TapFeedAd;

import java.util.function.Consumer;

/**
 * A feed ad's video: a VideoView with a worded volume toggle over it. Main thread only.
 */
final class FeedVideoPlayer {

    final FrameLayout view;
    private final VideoView videoView;
    private final TextView volumeToggle;
    private final WasmFeedAd ad;
    /**
     * Set only once the video is prepared; until then applyVolume does nothing, and the prepared
     * callback applies the stored mute state.
     */
    private MediaPlayer player;
    private boolean playing;
    private boolean muted;
    private boolean autoPlay = true;
    /**
     * Set only by pause, so resume restarts only a video that the host's pause stopped.
     */
    private boolean resumeOnResume;

    FeedVideoPlayer(Context context, WasmFeedAd ad) {
        this.ad = ad;
        view = new FrameLayout(context);
        videoView = new VideoView(context);
        view.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        volumeToggle = new TextView(context);
        volumeToggle.setTextColor(Color.WHITE);
        volumeToggle.setBackgroundColor(0x80000000);
        volumeToggle.setOnClickListener(v -> setMuted(!muted));
        view.addView(volumeToggle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        showVolume();
        // A mute chosen before preparation takes effect here; setAutoPlay must be called before
        // this fires to matter.
        videoView.setOnPreparedListener(mp -> {
            player = mp;
            applyVolume();
            tell(l -> l.onVideoPrepared(ad));
            if (autoPlay) {
                start();
            }
        });
        // Clears playing so a later stop or pause reports no pause.
        videoView.setOnCompletionListener(mp -> playing = false);
        videoView.setOnErrorListener((mp, what, extra) -> {
            playing = false;
            tell(l -> l.onVideoError(ad, what, "video error " + what + "/" + extra));
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            return true;
        });
        // Set after the listeners, so preparation cannot finish before the prepared callback is in
        // place.
        videoView.setVideoURI(Uri.parse(ad.data.videoUrl));
    }

    /** Whether the video starts by itself once prepared. */
    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    void start() {
        videoView.start();
        playing = true;
        // Clears the resume flag, so an explicit start is not repeated by a later resume.
        resumeOnResume = false;
        tell(l -> l.onVideoStart(ad));
    }

    void stop() {
        // A stop while not playing reports nothing.
        if (playing) {
            videoView.pause();
            playing = false;
            tell(l -> l.onVideoPause(ad));
        }
    }

    void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
        showVolume();
        // Reports even when the value did not change, e.g. setMuted(true) twice gives two
        // volume-close events.
        tell(l -> {
            if (muted) {
                l.onVideoVolumeClose(ad);
            } else {
                l.onVideoVolumeOpen(ad);
            }
        });
    }

    void setVolumeVisible(boolean visible) {
        volumeToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The host paused: stop, and remember to play again on resume. */
    void pause() {
        if (playing) {
            stop();
            // Set after stop, which itself never sets this flag.
            resumeOnResume = true;
        }
    }

    void resume() {
        if (resumeOnResume) {
            start();
        }
    }

    void release() {
        playing = false;
        resumeOnResume = false;
        player = null;
        // Stops and releases the video, then takes the frame out of its parent.
        videoView.stopPlayback();
        WasmAd.detach(view);
    }

    private void applyVolume() {
        if (player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private void showVolume() {
        volumeToggle.setText(muted ? "Sound off" : "Sound on");
    }

    /** Tells the ad's video listener, when it has one. */
    private void tell(Consumer<TapFeedAd.VideoAdListener> call) {
        if (ad.videoListener != null) {
            call.accept(ad.videoListener);
        }
    }
}
