/*
 * Holds an immutable set of host settings for the ad SDK, built through the nested Builder and
 * read directly through public final fields. Builder setters only record values and return the
 * same builder for chaining. build copies every recorded value into a new config, so later setter
 * calls do not change configs already built. TapAdManager.initializeHost reads the custom
 * controller and aggregation channel from it to decide where the OAID comes from.
 */
package com.tapsdk.tapad;

import android.graphics.Bitmap;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

@KeepForSdk
public final class TapAdConfig {

    /**
     * String constants for aggregationChannel; the private constructor prevents instances. When
     * the channel equals DIRICHLET, initializeHost does not cache the OAID supplied by the custom
     * controller.
     */
    @KeepForSdk
    public static final class AggregationChannel {
        public static final String DIRICHLET = "dirichlet";
        public static final String TOPON = "topon";
        public static final String TRADPLUS = "tradplus";
        public static final String TOBID = "tobid";

        private AggregationChannel() {
        }
    }

    public final String mMediaKey;

    public final long mMediaId;

    public final String mMediaName;

    public final String mMediaVersion;

    public final String mTapClientId;

    public final String gameChannel;

    public final String aggregationChannel;

    public final String data;

    public final boolean shakeEnabled;

    public final boolean mIsDebug;

    public final Bitmap splashLogoBitmap;

    public final TapAdCustomController mCustomController;

    private TapAdConfig(Builder builder) {
        this.mMediaId = builder.mMediaId;
        this.mMediaName = builder.mMediaName;
        this.mMediaKey = builder.mMediaKey;
        this.mIsDebug = builder.mIsDebug;
        this.mMediaVersion = builder.mMediaVersion;
        this.mTapClientId = builder.mTapClientId;
        // Keeps mCustomController from ever being null: with no controller set, an anonymous
        // TapAdCustomController with an empty body is used, so it behaves only as that type's own
        // implemented members do.
        this.mCustomController = builder.mCustomController == null ? new TapAdCustomController() {
        } : builder.mCustomController;
        this.gameChannel = builder.gameChannel;
        this.aggregationChannel = builder.aggregationChannel;
        this.data = builder.data;
        this.shakeEnabled = builder.shakeEnabled;
        this.splashLogoBitmap = builder.splashLogoBitmap;
    }

    @KeepForSdk
    public static final class Builder {

        private long mMediaId;

        private String mMediaKey;

        private String mMediaName;

        private String mMediaVersion;

        private String mTapClientId;

        private String gameChannel;

        /**
         * Defaults to an empty string rather than null, and stays empty unless
         * withAggregationChannel is called, which stores its argument as given, null included.
         */
        private String aggregationChannel = "";

        private Bitmap splashLogoBitmap;

        private String data = "";

        /**
         * Shake stays on unless shakeEnabled(false) is called; mIsDebug and mMediaId fall back to
         * false and 0, and unset strings and the bitmap stay null.
         */
        private boolean shakeEnabled = true;

        private boolean mIsDebug;

        private TapAdCustomController mCustomController;

        public Builder shakeEnabled(boolean shakeEnabled) {
            this.shakeEnabled = shakeEnabled;
            return this;
        }

        public Builder withMediaId(long mediaId) {
            this.mMediaId = mediaId;
            return this;
        }

        public Builder withMediaKey(String mediaKey) {
            this.mMediaKey = mediaKey;
            return this;
        }

        public Builder withMediaName(String mediaName) {
            this.mMediaName = mediaName;
            return this;
        }

        public Builder withMediaVersion(String mediaVersion) {
            this.mMediaVersion = mediaVersion;
            return this;
        }

        public Builder withTapClientId(String tapClientId) {
            this.mTapClientId = tapClientId;
            return this;
        }

        public Builder enableDebug(boolean enableDebug) {
            this.mIsDebug = enableDebug;
            return this;
        }

        public Builder withCustomController(TapAdCustomController customController) {
            this.mCustomController = customController;
            return this;
        }

        public Builder withGameChannel(String gameChannel) {
            this.gameChannel = gameChannel;
            return this;
        }

        public Builder withAggregationChannel(String aggregationChannel) {
            this.aggregationChannel = aggregationChannel;
            return this;
        }

        public Builder withSplashLogoBitmap(Bitmap splashLogoBitmap) {
            this.splashLogoBitmap = splashLogoBitmap;
            return this;
        }

        public Builder withData(String data) {
            this.data = data;
            return this;
        }

        /**
         * Can be called repeatedly; each call returns a new config from the builder's current
         * state, while the bitmap and controller objects are shared by reference, not copied.
         */
        public TapAdConfig build() {
            return new TapAdConfig(this);
        }
    }
}
