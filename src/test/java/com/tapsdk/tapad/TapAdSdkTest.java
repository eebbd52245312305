/*
 * Robolectric tests that drive the ad SDK through its public entry points. The first part covers
 * init with good and bad configs, global settings, OAID, GUID and user actions, checking what
 * reaches StandInAdCore.started. The second part loads each ad format through a TapAdNative and
 * shows it on a real activity: splash, banner, interstitial and reward video. One
 * SdkTesting.Recorder serves as every load and interaction listener and writes each callback as a
 * string into heard, so the asserts pin the exact order of callbacks. Clicks are checked through
 * the ACTION_VIEW intent the activity started.
 */
package com.tapsdk.tapad;

import static com.tapsdk.tapad.SdkTesting.await;
import static com.tapsdk.tapad.SdkTesting.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.runtime.StandInAdCore;
import com.tapsdk.tapad.internal.utils.GUIDHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TapAdSdkTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SdkTesting.Recorder recorder = new SdkTesting.Recorder();
    /**
     * This is the recorder's own list, so clearing it also resets what the recorder has written so
     * far.
     */
    private final List<String> heard = recorder.heard;
    private Activity activity;
    private TapAdNative adNative;

    @Test
    public void invalidConfigsLeaveSdkUninitializedAndLoadsAnswerNotInitialized() throws Exception {
        // SDK state is process-wide, so the test resets first; otherwise an earlier test's init
        // could leave isInitialized true.
        SdkTesting.resetSdk();
        // Each of the three calls lacks one piece: a null config, config(63), or a null
        // application. In this file, only config(64) together with a non-null application gets the
        // SDK initialized.
        TapAdSdk.init(app, null);
        TapAdSdk.init(app, SdkTesting.config(63));
        TapAdSdk.init(null, SdkTesting.config(64));
        assertFalse(TapAdSdk.isInitialized());

        TapAdManager.get().createAdNative(app).loadRewardVideoAd(request(1), recorder);
        ErrorCodeEnum code = ErrorCodeEnum.NOT_INITIALIZED;
        // No await comes before this assert, so the NOT_INITIALIZED error reaches the recorder
        // before loadRewardVideoAd returns.
        assertEquals(List.of("error " + code.getCode() + " " + code.getDesc()), heard);
    }

    @Test
    public void initRunsHostSetupAndSettingsAndUserActionsReachTheCore() throws Exception {
        SdkTesting.resetSdk();
        // Settings are put before init. The malformed game_level value is refused, and a check
        // further down shows it never reaches the env.
        TapAdSdk.putMediaGlobalSettings("personal_ads_type", "{\"v\":\"0\"}");
        TapAdSdk.putMediaGlobalSettings("game_level", "{oops"); // refused: later loads still work
        OaidHelper.getInstance().setDeveloperOaid("oaid-known-after-init");
        synchronized (GUIDHelper.INSTANCE) { // holds the host setup back: the first load comes before it
            TapAdSdk.init(app, SdkTesting.config(64));
            TapAdManager.get().createAdNative(app).loadBannerAd(request(9), recorder);
        }
        // The banner load was issued while setup was held back, yet it is still answered once the
        // monitor is released.
        recorder.loaded();
        // The last env is read after this call, yet it still carries the earlier value, so the env
        // was built while the load was served.
        OaidHelper.getInstance().setDeveloperOaid(null);
        // The GUID is written to the tap_cache preferences in the background, so the test polls
        // for it before comparing it with the env.
        await(() -> app.getSharedPreferences("tap_cache", 0).getString("guid", null) != null);
        assertEquals(1001, StandInAdCore.started.config.mMediaId);
        // The core keeps every env it was given; the last one is the one used for this load.
        JSONObject env = StandInAdCore.started.envs.get(StandInAdCore.started.envs.size() - 1);
        assertEquals(1001, env.getLong("media_id"));
        assertEquals("oaid-known-after-init", env.getString("oaid"));
        assertEquals("0", env.getJSONObject("settings").getJSONObject("personal_ads_type").getString("v"));
        assertFalse(env.getJSONObject("settings").has("game_level"));
        assertEquals(app.getSharedPreferences("tap_cache", 0).getString("guid", null), env.getString("guid"));

        UserAction action = new UserAction.Builder().withActionType(2).withAmount(30).build();
        TapAdManager.get().uploadUserAction(new UserAction[]{action}, recorder);
        // "ok" is the recorder's success entry for the upload.
        await(() -> heard.contains("ok"));
        assertTrue(StandInAdCore.started.userActions.contains(action));
        TapAdManager.get().uploadUserAction(new UserAction[]{new UserAction.Builder().build()}, recorder);
        // A builder with no fields set is answered with INVALID_PARAMETER, which becomes the
        // second entry after the first upload's "ok".
        await(() -> heard.size() == 2);
        assertTrue(heard.get(1).startsWith("error " + ErrorCodeEnum.INVALID_PARAMETER.getCode()));
    }

    @Test
    public void permissionsAskedOnlyWhenMissingAndOnceInSingleShotForm() throws Exception {
        SdkTesting.initSdk(app);
        Activity first = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdManager.get().requestPermissionIfNecessary(first, true);
        // The first call with the single-shot flag asks for both permissions, because neither is
        // granted yet.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);

        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        TapAdManager.get().requestPermissionIfNecessary(second, true);
        // The single-shot request is not repeated even on a different activity, so the once-only
        // state is not tied to one activity.
        assertNull(shadowOf(second).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // The overload without the flag asks again, but only for the permission still missing;
        // here that is location.
        TapAdManager.get().requestPermissionIfNecessary(second);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                shadowOf(second).getLastRequestedPermission().requestedPermissions);
    }

    /** The ad format tests start from an activity and an initialized SDK. */
    private void initWithActivity() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTesting.initSdk(activity);
        // Clears any pre-jump hook an earlier format test left, so clicks open their target
        // directly.
        TapAdSdk.preJump(null);
        adNative = TapAdManager.get().createAdNative(activity);
    }

    /**
     * Only the space id is set; space 0 is answered with INVALID_SPACE_ID further down.
     */
    private static AdRequest request(long spaceId) {
        return new AdRequest.Builder().withSpaceId(spaceId).build();
    }

    private void assertOpened(String uri) {
        // getNextStartedActivity consumes the intent, so each click is matched against exactly one
        // started activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
    }

    private static ViewGroup dialogView() {
        // The ad's root view is the first child of the latest dialog's content frame.
        return (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void splashShowsConvertsOnClickAndEndsBySkipOrCountdown() throws Exception {
        initWithActivity();
        adNative.loadSplashAd(request(3), recorder);
        TapSplashAd ad = recorder.loaded();
        ad.setSplashInteractionListener(recorder);
        ad.show(activity);
        View view = ad.getSplashView(activity);
        view.performClick();
        assertOpened("https://example.com/ad/3");
        // find locates the button by its text within the ad view.
        find(view, "Skip").performClick();
        assertEquals(List.of("show", "validShow", "click", "skip"), heard);
        // Skipping detaches the splash view from its parent.
        assertNull(view.getParent());

        adNative.loadSplashAd(request(3), recorder);
        TapSplashAd second = recorder.loaded();
        second.setSplashInteractionListener(recorder);
        second.show(activity);
        // Advancing the main looper by five seconds runs the countdown to its end, which ends the
        // ad with timeOver and no skip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("show", "validShow", "timeOver"), heard);
        assertNull(second.getSplashView(activity).getParent());
    }

    @Test
    public void bannerShowsConvertsAfterThePreJumpHookAndCloses() throws Exception {
        initWithActivity();
        adNative.loadBannerAd(request(4), recorder);
        TapBannerAd ad = recorder.loaded();
        ad.setBannerInteractionListener(recorder);
        ad.show(activity, 320, 50);
        View view = ad.getBannerView();
        // The width is converted from dp to px; at density 2.0, for example, 320 becomes 640.
        assertEquals((int) (320 * activity.getResources().getDisplayMetrics().density), view.getLayoutParams().width);
        List<String> asked = new ArrayList<>();
        // The hook adds the target, then allows the jump only from the second ask on: the first
        // click gets false and is blocked, the second gets true.
        TapAdSdk.preJump((context, type, target) -> asked.add(target) && asked.size() > 1);
        view.performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        view.performClick();
        assertOpened("standin://ad/4");
        assertEquals(List.of("standin://ad/4", "standin://ad/4"), asked);
        find(view, "Close").performClick();
        assertNull(view.getParent());
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(ad.getBannerView()); // placed by the app
        assertEquals(List.of("show", "validShow", "click", "click", "close", "show", "validShow"), heard);

        ad.sendWinNotification(null);
        adNative.sendLossNotification("session-1", null);
        List<String> received = StandInAdCore.started.received;
        // Win, loss and show reports reach the core asynchronously, so the test polls until both
        // shows and both notifications are recorded.
        await(() -> received.contains("loss:session-1") && received.stream().anyMatch(s -> s.startsWith("win:"))
                && received.stream().filter(s -> s.startsWith("show:")).count() == 2);
    }

    @Test
    public void interstitialShowsInDialogAndInvalidSpaceIdAnswersOnError() throws Exception {
        initWithActivity();
        adNative.loadInterstitialAd(request(5), recorder);
        TapInterstitialAd ad = recorder.loaded();
        // The price the ad reports for space 5 is 105.
        assertEquals(105, ad.getPrice());
        ad.setInteractionListener(recorder);
        ad.show(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialogView().performClick();
        assertOpened("https://example.com/ad/5");
        find(dialogView(), "Close").performClick();
        assertFalse(dialog.isShowing());
        ad.dispose();
        // Showing a disposed ad gives showError instead of a dialog.
        ad.show(activity);
        assertEquals(List.of("show", "validShow", "click", "close", "showError"), heard);

        heard.clear();
        adNative.loadInterstitialAd(request(0), recorder);
        // Unlike the not-initialized case, this error arrives asynchronously, so the test polls
        // for it.
        await(() -> !heard.isEmpty());
        ErrorCodeEnum code = ErrorCodeEnum.INVALID_SPACE_ID;
        assertEquals(List.of("error " + code.getCode() + " " + code.getDesc()), heard);
    }

    private VideoView showReward() throws Exception {
        adNative.loadRewardVideoAd(request(5), recorder);
        // The video is downloaded before the ad is handed over, so the test waits for "cached"
        // before taking the loaded ad.
        await(() -> heard.contains("cached"));
        TapRewardVideoAd ad = recorder.loaded();
        ad.setRewardAdInteractionListener(recorder);
        ad.showRewardVideoAd(activity);
        // Child 1 of the dialog's ad view is the VideoView that plays the cached file.
        return (VideoView) dialogView().getChildAt(1);
    }

    @Test
    public void rewardVideoCompletionVerifiesTheRewardAndEarlyCloseSkips() throws Exception {
        initWithActivity();
        VideoView video = showReward();
        File cached = new File(Uri.parse(shadowOf(video).getVideoURIString()).getPath());
        assertEquals(app.getCacheDir(), cached.getParentFile());
        // The played file sits in the app cache directory and holds the same bytes as the core's
        // source video.
        assertArrayEquals(Files.readAllBytes(StandInAdCore.started.video.toPath()), Files.readAllBytes(cached.toPath()));
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        // The four entries are show, validShow, complete and reward; close comes only after the
        // Close click.
        await(() -> heard.size() == 4);
        find(dialogView(), "Close").performClick();
        assertEquals(List.of("show", "validShow", "complete", "reward true 6 coin", "close"), heard);

        showReward();
        find(dialogView(), "Close").performClick();
        // An early close reports skipped through the main looper, so the looper is idled before
        // the assert.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("show", "validShow", "skipped", "close"), heard);

        heard.clear();
        assertTrue(StandInAdCore.started.video.delete()); // a video that can't be had
        adNative.loadRewardVideoAd(request(5), recorder);
        await(() -> !heard.isEmpty());
        ErrorCodeEnum code = ErrorCodeEnum.VIDEO_LOAD_FAILED;
        // Without a source video the load fails with VIDEO_LOAD_FAILED and never reaches loaded.
        assertEquals(List.of("error " + code.getCode() + " " + code.getDesc()), heard);
    }
}
