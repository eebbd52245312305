package com.tapsdk.tapad;

import static com.tapsdk.tapad.SdkTesting.await;
import static com.tapsdk.tapad.SdkTesting.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.runtime.StandInAdCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapAdFormatsTest {

    private final List<String> heard = Collections.synchronizedList(new ArrayList<>());
    private final List<Object> ads = new ArrayList<>();
    private Activity activity;
    private TapAdNative adNative;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTesting.initSdk(activity);
        TapAdSdk.preJump(null);
        adNative = TapAdManager.get().createAdNative(activity);
    }

    private static AdRequest request(long spaceId) {
        return new AdRequest.Builder().withSpaceId(spaceId).build();
    }

    /** Records the listener's calls as "name" strings; the loaded ad goes to ads. */
    private final class Listener implements TapAdNative.SplashAdListener, TapAdNative.BannerAdListener,
            TapAdNative.InterstitialAdListener, TapAdNative.RewardVideoAdListener, TapSplashAd.AdInteractionListener,
            TapBannerAd.BannerInteractionListener, TapInterstitialAd.InterstitialAdInteractionListener,
            TapRewardVideoAd.RewardAdInteractionListener {
        public void onError(int code, String message) { heard.add("error " + code + " " + message); }
        public void onSplashAdLoad(TapSplashAd ad) { ads.add(ad); }
        public void onBannerAdLoad(TapBannerAd ad) { ads.add(ad); }
        public void onInterstitialAdLoad(TapInterstitialAd ad) { ads.add(ad); }
        public void onRewardVideoAdLoad(TapRewardVideoAd ad) { ads.add(ad); }
        public void onRewardVideoCached(TapRewardVideoAd ad) { heard.add("cached"); }
        public void onAdShow() { heard.add("show"); }
        public void onAdValidShow() { heard.add("validShow"); }
        public void onAdSkip() { heard.add("skip"); }
        public void onAdClick() { heard.add("click"); }
        public void onAdTimeOver() { heard.add("timeOver"); }
        public void onAdClose() { heard.add("close"); }
        public void onAdError() { heard.add("showError"); }
        public void onAdShow(TapRewardVideoAd ad) { heard.add("show"); }
        public void onAdClick(TapRewardVideoAd ad) { heard.add("click"); }
        public void onVideoComplete(TapRewardVideoAd ad) { heard.add("complete"); }
        public void onVideoError(TapRewardVideoAd ad) { heard.add("videoError"); }
        public void onAdClose(TapRewardVideoAd ad) { heard.add("close"); }
        public void onSkippedVideo(TapRewardVideoAd ad) { heard.add("skipped"); }
        public void onAdValidShow(TapRewardVideoAd ad) { heard.add("validShow"); }
        public void onRewardVerify(TapRewardVideoAd ad, boolean verify, int amount, String name, int code, String msg) {
            heard.add("reward " + verify + " " + amount + " " + name);
        }
    }

    private <T> T loaded() throws InterruptedException {
        await(() -> !ads.isEmpty());
        heard.clear();
        return (T) ads.remove(0);
    }

    private void assertOpened(String uri) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    @Test
    public void splashShowsConvertsOnClickAndEndsBySkipOrCountdown() throws Exception {
        Listener listener = new Listener();
        adNative.loadSplashAd(request(3), listener);
        TapSplashAd ad = loaded();
        ad.setSplashInteractionListener(listener);
        ad.show(activity);
        View view = ad.getSplashView(activity);
        assertTrue(view.isAttachedToWindow());
        view.performClick();
        assertOpened("https://example.com/ad/3");
        find(view, "Skip").performClick();
        assertEquals(List.of("show", "validShow", "click", "skip"), heard);
        assertNull(view.getParent());

        adNative.loadSplashAd(request(3), listener);
        TapSplashAd second = loaded();
        second.setSplashInteractionListener(listener);
        second.show(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("show", "validShow", "timeOver"), heard);
        assertNull(second.getSplashView(activity).getParent());
    }

    @Test
    public void bannerShowsConvertsAfterThePreJumpHookAndCloses() throws Exception {
        Listener listener = new Listener();
        adNative.loadBannerAd(request(4), listener);
        TapBannerAd ad = loaded();
        ad.setBannerInteractionListener(listener);
        ad.show(activity, 320, 50);
        View view = ad.getBannerView();
        assertEquals((int) (320 * activity.getResources().getDisplayMetrics().density), view.getLayoutParams().width);
        List<String> asked = new ArrayList<>();
        TapAdSdk.preJump((context, type, target) -> asked.add(target) && asked.size() > 1);
        view.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        view.performClick();
        assertOpened("standin://ad/4");
        assertEquals(List.of("standin://ad/4", "standin://ad/4"), asked);
        find(view, "Close").performClick();
        assertEquals(List.of("show", "validShow", "click", "click", "close"), heard);
        assertNull(view.getParent());

        ad.sendWinNotification(null);
        adNative.sendLossNotification("session-1", null);
        await(() -> StandInAdCore.started.received.contains("loss:session-1")
                && StandInAdCore.started.received.contains("win:" + ad.getMediaExtraInfo().get("request_id") + "-0"));
    }

    @Test
    public void interstitialShowsInDialogAndInvalidSpaceIdAnswersOnError() throws Exception {
        Listener listener = new Listener();
        adNative.loadInterstitialAd(request(5), listener);
        TapInterstitialAd ad = loaded();
        assertEquals(105, ad.getPrice());
        ad.setInteractionListener(listener);
        ad.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        root.performClick();
        assertOpened("https://example.com/ad/5");
        find(root, "Close").performClick();
        assertFalse(dialog.isShowing());
        ad.dispose();
        ad.show(activity);
        assertEquals(List.of("show", "validShow", "click", "close", "showError"), heard);
        adNative.loadInterstitialAd(request(0), listener);
        heard.clear();
        await(() -> !heard.isEmpty());
        ErrorCodeEnum code = ErrorCodeEnum.INVALID_SPACE_ID;
        assertEquals(List.of("error " + code.getCode() + " " + code.getDesc()), heard);
    }

    private VideoView showReward(Listener listener) throws Exception {
        adNative.loadRewardVideoAd(request(5), listener);
        await(() -> heard.contains("cached"));
        TapRewardVideoAd ad = loaded();
        ad.setRewardAdInteractionListener(listener);
        ad.showRewardVideoAd(activity);
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        return (VideoView) ((ViewGroup) content.getChildAt(0)).getChildAt(1);
    }

    @Test
    public void rewardVideoCompletionVerifiesTheRewardAndEarlyCloseSkips() throws Exception {
        Listener listener = new Listener();
        VideoView video = showReward(listener);
        assertEquals("https://example.com/ad/5.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        await(() -> heard.size() == 4);
        find((View) video.getParent(), "Close").performClick();
        assertEquals(List.of("show", "validShow", "complete", "reward true 6 coin", "close"), heard);

        video = showReward(listener);
        find((View) video.getParent(), "Close").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show", "validShow", "skipped", "close"), heard);
    }

    @Test
    public void rewardLoadFailureIsReportedOnce() throws Exception {
        TapAdSdk.putMediaGlobalSettings("broken", "{not json");
        try {
            adNative.loadRewardVideoAd(request(5), new Listener());
        } finally {
            TapAdSdk.putMediaGlobalSettings("broken", null);
        }
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("error " + ErrorCodeEnum.INTERNAL_ERROR.getCode() + " Reward Core load failed"), heard);
    }
}
