/*
 * An immutable set of render options. The Builder fills it, and the private constructor copies the
 * builder's fields.
 */
package com.tapsdk.tapad.feed;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

/**
 * What an express feed ad's render reads: the view's size in dp (0 fills the parent's width or
 * wraps the content's height) and the video option.
 */
@KeepForSdk
public final class FeedOption {

    private final int widthDp;
    private final int heightDp;
    private final VideoOption videoOption;

    /**
     * Copies the values once, so changing the builder afterwards does not alter an option already
     * built.
     */
    private FeedOption(Builder builder) {
        this.widthDp = builder.widthDp;
        this.heightDp = builder.heightDp;
        this.videoOption = builder.videoOption;
    }

    public int getWidthDp() {
        return widthDp;
    }

    public int getHeightDp() {
        return heightDp;
    }

    public VideoOption getVideoOption() {
        return videoOption;
    }

    @KeepForSdk
    public static final class Builder {
        /**
         * Both sizes stay 0 unless setExpressViewSize is called, which per the class doc means
         * fill the parent's width and wrap the content's height.
         */
        private int widthDp;
        private int heightDp;
        /**
         * Stays null unless setVideoOption is called.
         */
        private VideoOption videoOption;

        public Builder setExpressViewSize(int widthDp, int heightDp) {
            this.widthDp = widthDp;
            this.heightDp = heightDp;
            return this;
        }

        public Builder setVideoOption(VideoOption videoOption) {
            this.videoOption = videoOption;
            return this;
        }

        public FeedOption build() {
            return new FeedOption(this);
        }
    }
}
