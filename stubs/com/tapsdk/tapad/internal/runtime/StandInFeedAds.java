/*
 * Stand-in for the ad server's feed fill (part of the stand-in ad core, StandInAdCore): a feed load
 * gets an image ad, a video ad and an app download ad, built from the request.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.ArrayList;
import java.util.List;

final class StandInFeedAds {

    private StandInFeedAds() {
    }

    static List<AdData> feed(StandInAdCore core, int format, AdRequest request) {
        String base = "https://example.com/ad/" + request.spaceId + "/";
        List<AdData> ads = new ArrayList<AdData>();
        for (int i = 0; i < 3; i++) {
            AdData ad = core.newAd(format, request, i);
            ad.iconUrl = base + "icon.png";
            ad.images.add(new ImageInfo(base + i + ".jpg", 1280, 720));
            ad.imageMode = AdData.IMAGE_MODE_LARGE;
            ad.score = 4.5f;
            if (i == 1) {
                ad.imageMode = AdData.IMAGE_MODE_VIDEO;
                ad.videoUrl = base + "feed.mp4";
            } else if (i == 2) {
                ad.interactionType = AdData.INTERACTION_DOWNLOAD;
                ad.interactionTarget = base + "app.apk";
                ad.packageName = "com.example.standin" + request.spaceId;
                ad.apkSizeBytes = 25L * 1024 * 1024;
                ad.complianceInfo = new ComplianceInfo("Stand-in App " + request.spaceId, "Example Studio",
                        "1.0." + request.spaceId, base + "permissions", base + "privacy");
            }
            ads.add(core.issue(ad));
        }
        return ads;
    }
}
