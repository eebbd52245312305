package com.tapsdk.tapad.internal.runtime;

import java.util.HashMap;
import java.util.Map;

/**
 * One ad as the core returns it, for every format; fields a format does not use stay unset.
 */
public class AdData {

    public static final int INTERACTION_LANDING_PAGE = 1;
    public static final int INTERACTION_DEEP_LINK = 2;
    public static final int INTERACTION_DOWNLOAD = 3;

    public String adId;
    public int format;
    public long spaceId;
    public String requestId;
    public String title;
    public String description;
    /** INTERACTION_* */
    public int interactionType;
    /** The landing page URL, the deep link, or the APK's download URL. */
    public String interactionTarget;
    public long price;
    /** Wall-clock time (System.currentTimeMillis) after which the ad may not be shown. */
    public long expireAt;
    public Map<String, Object> mediaExtraInfo = new HashMap<String, Object>();
    /** Reward ads (and video feed ads): the video to play. */
    public String videoUrl;
    public String rewardName;
    public int rewardAmount;
}
