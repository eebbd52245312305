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

/**
 * A feed ad's video: a VideoView with a worded volume toggle over it. Main thread only.
 */
final class FeedVideoPlayer {

    /** What the player tells its ad. */
    interface Events {
        void onPrepared();

        void onStart();

        void onPause();

        void onVolume(boolean open);

        void onError(int code, String message);
    }

    final FrameLayout view;
    private final VideoView videoView;
    private final TextView volumeToggle;
    private final Events events;
    private MediaPlayer player;
    private boolean prepared;
    private boolean playing;
    private boolean muted;
    private boolean autoPlay = true;
    private boolean resumeOnResume;

    FeedVideoPlayer(Context context, String url, Events events) {
        this.events = events;
        view = new FrameLayout(context);
        videoView = new VideoView(context);
        view.addView(videoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        volumeToggle = new TextView(context);
        volumeToggle.setTextColor(Color.WHITE);
        volumeToggle.setBackgroundColor(0x80000000);
        volumeToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMuted(!muted);
            }
        });
        view.addView(volumeToggle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        showVolume();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                player = mp;
                prepared = true;
                applyVolume();
                FeedVideoPlayer.this.events.onPrepared();
                if (autoPlay) {
                    start();
                }
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playing = false;
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                playing = false;
                FeedVideoPlayer.this.events.onError(what, "video error " + what + "/" + extra);
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(url));
    }

    /** Whether the video starts by itself once prepared. */
    void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    void start() {
        videoView.start();
        playing = true;
        resumeOnResume = false;
        events.onStart();
    }

    void stop() {
        if (playing) {
            videoView.pause();
            playing = false;
            events.onPause();
        }
    }

    void setMuted(boolean muted) {
        this.muted = muted;
        applyVolume();
        showVolume();
        events.onVolume(!muted);
    }

    void setVolumeVisible(boolean visible) {
        volumeToggle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** The host paused: stop, and remember to play again on resume. */
    void pause() {
        if (playing) {
            stop();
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
        prepared = false;
        player = null;
        videoView.stopPlayback();
        WasmAd.detach(view);
    }

    private void applyVolume() {
        if (prepared && player != null) {
            float volume = muted ? 0f : 1f;
            player.setVolume(volume, volume);
        }
    }

    private void showVolume() {
        volumeToggle.setText(muted ? "Sound off" : "Sound on");
    }
}
