/*
 * An immutable record of one user action (type, time, amount, win status), built through the
 * nested Builder. The Builder's setters return the builder so calls can be chained before build().
 */
package com.tapsdk.tapad;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

@KeepForSdk
public class UserAction {

    public final int actionType;
    public final long actionTime;
    public final int amount;
    public final int winStatus;

    /**
     * Copies each primitive field once, so later changes to the builder do not affect an instance
     * already built.
     */
    public UserAction(Builder builder) {
        actionType = builder.actionType;
        actionTime = builder.actionTime;
        amount = builder.amount;
        winStatus = builder.winStatus;
    }

    @KeepForSdk
    public static class Builder {
        /**
         * Unset fields keep Java defaults, so build() with no setters gives zero for all four
         * values.
         */
        private int actionType;

        private long actionTime;

        private int amount;

        private int winStatus;

        public Builder withActionType(int actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder withActionTime(long actionTime) {
            this.actionTime = actionTime;
            return this;
        }

        public Builder withAmount(int amount) {
            this.amount = amount;
            return this;
        }

        public Builder withWinStatus(int winStatus) {
            this.winStatus = winStatus;
            return this;
        }

        public UserAction build() {
            return new UserAction(this);
        }
    }
}
