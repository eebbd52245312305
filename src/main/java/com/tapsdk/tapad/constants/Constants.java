/*
 * Groups public string keys and int codes into nested holder classes for personalization, bidding
 * map keys and bidding loss reasons.
 */
package com.tapsdk.tapad.constants;

import com.tapsdk.tapad.internal.annotation.KeepForSdk;

@KeepForSdk
public class Constants {


    /** 个性化相关的常量 */
    @KeepForSdk
    public static class Personalization {
        public static final String PERSONAL_ADS_TYPE = "personal_ads_type";
        /**
         * The allow and limit values are the strings "1" and "0", not ints or booleans.
         */
        public static final String PERSONAL_ADS_TYPE_ALLOW = "1";
        public static final String PERSONAL_ADS_TYPE_LIMIT = "0";
    }

    @KeepForSdk
    public static class Bidding {
        public static final String ADN_ID = "adn_id";
        public static final String SPACE_ID = "space_id";
        public static final String WIN_PRICE = "win_price";
        public static final String HIGHEST_LOSS_PRICE = "highest_loss_price";
        public static final String EXPECT_COST_PRICE = "expect_cost_price";
        public static final String LOSS_REASON = "lose_reason";
        public static final String REQ_UUID = "req_uuid";
        public static final String REQUEST_ID = "request_id";
    }

    @KeepForSdk
    public static class BiddingLossReason {
        /**
         * Reason codes are not consecutive (1 and 2, then 101, then 10001), so compare against
         * these constants rather than ranges.
         */
        public static final int NOT_COMPETITION = 101;
        public static final int LOW_PRICE = 1;
        public static final int NO_AD = 2;
        public static final int OTHER = 10001;
    }

}
