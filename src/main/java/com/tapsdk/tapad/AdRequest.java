/*
 * An immutable request for ad space spaceId, tagged with a random UUID. build() and
 * snapshotForLoadAttempt() both go through the one private constructor, so every instance gets a
 * new id.
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

import java.util.UUID;

/**
 * One ad request: the ad space to fill and the id of this load attempt.
 */
@KeepForSdk
public final class AdRequest {

    public final long spaceId;

    public final String requestId;

    private AdRequest(long spaceId) {
        this.spaceId = spaceId;
        // A random UUID string is drawn per instance, so two requests for the same space never
        // share an id.
        this.requestId = UUID.randomUUID().toString();
    }

    /**
     * A copy of this request with a fresh requestId, so each load attempt is told apart.
     */
    public AdRequest snapshotForLoadAttempt() {
        return new AdRequest(spaceId);
    }

    @KeepForSdk
    public static final class Builder {

        /**
         * Stays 0 when withSpaceId is never called.
         */
        private long spaceId;

        public Builder withSpaceId(long spaceId) {
            this.spaceId = spaceId;
            return this;
        }

        public AdRequest build() {
            return new AdRequest(spaceId);
        }
    }
}
