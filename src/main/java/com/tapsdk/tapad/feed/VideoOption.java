/*
 * An immutable pair of playback flags, copied from the Builder. An untouched builder yields
 * autoplay on and mute off.
 */
package com.tapsdk.tapad.feed;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * How a feed ad's video plays: autoplay (default on) and mute (default off).
 */
@KeepForSdk
public final class VideoOption {

    private final boolean autoPlay;
    private final boolean mute;

    /**
     * Reads the builder once, so later builder calls do not affect an option already built.
     */
    private VideoOption(Builder builder) {
        this.autoPlay = builder.autoPlay;
        this.mute = builder.mute;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public boolean isMute() {
        return mute;
    }

    @KeepForSdk
    public static final class Builder {
        private boolean autoPlay = true;
        private boolean mute;

        public Builder setAutoPlay(boolean autoPlay) {
            this.autoPlay = autoPlay;
            return this;
        }

        public Builder setMute(boolean mute) {
            this.mute = mute;
            return this;
        }

        public VideoOption build() {
            return new VideoOption(this);
        }
    }
}
