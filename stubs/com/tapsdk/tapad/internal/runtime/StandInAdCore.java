/*
 * Stand-in for the ad core (in the product a WebAssembly module with the ad server behind it; neither
 * can be had). It answers each load from the request itself, takes win and loss notices, events,
 * reward checks and user actions, and keeps what it received so that a run can read it. Reward ads
 * name a placeholder video file that it writes at start.
 * Registered for ServiceLoader in stubs/META-INF/services.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.TapAdConfig;
import com.tapsdk.tapad.UserAction;
import com.tapsdk.tapad.constants.Constants;
import com.tapsdk.tapad.constants.ErrorCodeEnum;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class StandInAdCore implements AdCore {

    /** The last started stand-in, for a run to read. */
    public static volatile StandInAdCore started;

    private static final long TTL_MS = 30 * 60 * 1000L;

    public volatile TapAdConfig config;
    /** The placeholder video that reward ads name, written under the app's files directory at start. */
    public volatile File video;
    /** Each load's request and env, in order. */
    public final List<AdRequest> requests = new CopyOnWriteArrayList<AdRequest>();
    public final List<JSONObject> envs = new CopyOnWriteArrayList<JSONObject>();
    /** "win:adId", "loss:sessionId", "event:adId" (e.g. "show:..."), "reward:adId". */
    public final List<String> received = new CopyOnWriteArrayList<String>();
    public final List<UserAction> userActions = new CopyOnWriteArrayList<UserAction>();

    private final Map<String, AdData> issued = new ConcurrentHashMap<String, AdData>();
    private final Set<String> rewarded = ConcurrentHashMap.newKeySet();

    @Override
    public void start(Context context, TapAdConfig config) throws AdCoreException, IOException {
        if (config.mMediaId <= 0) {
            throw new AdCoreException(ErrorCodeEnum.INVALID_MEDIA_ID);
        }
        this.config = config;
        video = new File(context.getFilesDir(), "standin-video.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write("stand-in video".getBytes(StandardCharsets.UTF_8));
        }
        started = this;
    }

    @Override
    public List<AdData> load(int format, AdRequest request, JSONObject env) throws AdCoreException {
        requests.add(request);
        envs.add(env);
        if (request.spaceId <= 0) {
            throw new AdCoreException(ErrorCodeEnum.INVALID_SPACE_ID);
        }
        if (format == FORMAT_NATIVE_FEED || format == FORMAT_EXPRESS_FEED) {
            return StandInFeedAds.feed(this, format, request);
        }
        List<AdData> ads = new ArrayList<AdData>();
        ads.add(issue(newAd(format, request, 0)));
        return ads;
    }

    /** An ad for the request: even space ids open a deep link, odd ones a landing page. */
    AdData newAd(int format, AdRequest request, int index) {
        AdData ad = new AdData();
        ad.adId = request.requestId + "-" + index;
        ad.requestId = request.requestId;
        ad.title = "Ad " + request.spaceId + "-" + index;
        ad.description = "Stand-in ad for space " + request.spaceId;
        boolean deepLink = request.spaceId % 2 == 0;
        ad.interactionType = deepLink ? AdData.INTERACTION_DEEP_LINK : AdData.INTERACTION_LANDING_PAGE;
        ad.interactionTarget = (deepLink ? "standin://ad/" : "https://example.com/ad/") + request.spaceId;
        ad.price = 100 + request.spaceId % 1000;
        ad.expireAt = System.currentTimeMillis() + TTL_MS;
        ad.mediaExtraInfo.put(Constants.Bidding.SPACE_ID, request.spaceId);
        ad.mediaExtraInfo.put(Constants.Bidding.REQUEST_ID, request.requestId);
        if (format == FORMAT_REWARD) {
            ad.videoUrl = video.toURI().toString();
            ad.rewardName = "coin";
            ad.rewardAmount = (int) (request.spaceId % 100) + 1;
        }
        return ad;
    }

    AdData issue(AdData ad) {
        issued.put(ad.adId, ad);
        return ad;
    }

    @Override
    public void notifyWin(AdData ad, Map<String, Object> extra) {
        received.add("win:" + ad.adId);
    }

    @Override
    public void notifyLoss(String sessionId, Map<String, Object> extra) {
        received.add("loss:" + sessionId);
    }

    @Override
    public void onEvent(AdData ad, String event) {
        received.add(event + ":" + ad.adId);
    }

    /** Granted once per ad this core issued. */
    @Override
    public boolean verifyReward(AdData ad) throws AdCoreException {
        if (!issued.containsKey(ad.adId)) {
            throw new AdCoreException(ErrorCodeEnum.INVALID_PARAMETER);
        }
        boolean granted = rewarded.add(ad.adId);
        received.add("reward:" + ad.adId + ":" + granted);
        return granted;
    }

    @Override
    public void uploadUserActions(List<UserAction> actions) throws AdCoreException {
        if (actions.isEmpty()) {
            throw new AdCoreException(ErrorCodeEnum.INVALID_PARAMETER);
        }
        for (UserAction action : actions) {
            if (action == null || action.actionType <= 0) {
                throw new AdCoreException(ErrorCodeEnum.INVALID_PARAMETER);
            }
        }
        userActions.addAll(actions);
    }
}
