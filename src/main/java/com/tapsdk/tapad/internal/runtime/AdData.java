/*
 * A plain mutable holder for one ad. The core fills the public fields and the SDK's ad classes
 * read them. mediaExtraInfo and images are created empty, so they are not null on a new object.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad as the core returns it, for every format; fields a format does not use stay unset.
 */
public class AdData {

    public static final int INTERACTION_LANDING_PAGE = 1;
    public static final int INTERACTION_DEEP_LINK = 2;
    public static final int INTERACTION_DOWNLOAD = 3;

    public String adId;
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
    /**
     * Created empty with the object, not left null.
     */
    public Map<String, Object> mediaExtraInfo = new HashMap<String, Object>();
    /** Reward ads (and video feed ads): the video to play. */
    public String videoUrl;
    public String rewardName;
    public int rewardAmount;

    // Feed ads
    public static final int IMAGE_MODE_LARGE = 3;
    public static final int IMAGE_MODE_VIDEO = 5;
    public String iconUrl;
    /** IMAGE_MODE_* */
    public int imageMode;
    /**
     * Created empty with the object, not left null.
     */
    public List<ImageInfo> images = new ArrayList<ImageInfo>();
    public float score;
    /** Download ads: the app's package, APK size and compliance info. */
    public String packageName;
    public long apkSizeBytes;
    public ComplianceInfo complianceInfo;
}
