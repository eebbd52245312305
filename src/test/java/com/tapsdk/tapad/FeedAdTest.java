/*
 * Drives feed ads as a host app would under Robolectric. Each test checks the listener calls,
 * recorded by name in heard, and the platform effects: started intents, visibility, dialogs and
 * DownloadManager requests. Each test starts from a fresh SDK and a fresh TapAdNative. Space 7
 * gives an image ad, a video ad and a download ad at indexes 0 to 2, space 9 gives express ads,
 * and space 0 is refused.
 */
package com.tapsdk.tapad;

import static com.tapsdk.tapad.SdkTesting.await;
import static com.tapsdk.tapad.SdkTesting.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.StandInAdCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {

    /**
     * Holds the names of listener calls in order; JUnit makes a new instance for each test, so the
     * list starts empty every time.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<TapFeedAd> ads = new ArrayList<>();
    private Activity activity;
    private TapAdNative adNative;

    @Before
    public void setUp() throws Exception {
        // A resumed activity, so views can show, dialogs can open and started intents are
        // recorded.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SdkTesting.initSdk(activity);
        // Sets the preJump hook to null; the download test installs its own.
        TapAdSdk.preJump(null);
        adNative = TapAdManager.get().createAdNative(activity);
    }

    /** Loads a native (or express) feed for the space; the ads go to ads, an error to heard. */
    private void load(boolean express, long spaceId) throws InterruptedException {
        AdRequest request = new AdRequest.Builder().withSpaceId(spaceId).build();
        TapAdNative.FeedAdListener listener = new TapAdNative.FeedAdListener() {
            @Override public void onFeedAdLoad(List<TapFeedAd> loaded) { ads.addAll(loaded); }
            @Override public void onError(int code, String message) { heard.add("error " + code); }
        };
        if (express) {
            adNative.loadExpressFeedAd(request, listener);
        } else {
            adNative.loadFeedAd(request, listener);
        }
        // Ends on the first answer of either kind; load is each test's first step, so both lists
        // start empty.
        await(() -> !ads.isEmpty() || !heard.isEmpty());
    }

    /**
     * Records interaction calls by name so that tests can compare their exact order.
     */
    private TapFeedAd.AdInteractionListener interactions() {
        return new TapFeedAd.AdInteractionListener() {
            @Override public void onDistinctAdShow(TapFeedAd ad) { heard.add("distinct"); }
            @Override public void onAdValidView(TapFeedAd ad) { heard.add("valid"); }
            @Override public void onAdShow(TapFeedAd ad) { heard.add("show"); }
            @Override public void onAdClicked(View view, TapFeedAd ad) { heard.add("click"); }
            @Override public void onAdCreativeClick(View view, TapFeedAd ad) { heard.add("creative"); }
            @Override public void onDownloadWindowConfirm(TapFeedAd ad) { heard.add("confirm"); }
        };
    }

    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Takes the next started intent off the shadow's queue, so each intent is seen once; null
        // means none was started.
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    /**
     * Returns Robolectric's record of the first download row, whose size, progress and status the
     * test then sets by hand; it assumes exactly one download exists.
     */
    private static ShadowDownloadManager.ShadowRequest onlyRequest(DownloadManager manager) {
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        return shadowOf(shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
    }

    @Test
    public void nativeAdRegisteredInLayoutReportsShowAndClickWithConversion() throws Exception {
        load(false, 7);
        // Three ads for space 7; the expected title Ad 7-0 matches space 7, index 0.
        assertEquals(3, ads.size());
        TapFeedAd ad = ads.get(0);
        assertEquals("Ad 7-0", ad.getTitle());
        assertEquals(1280, ad.getImageInfoList().get(0).width);
        assertEquals(AdData.INTERACTION_DOWNLOAD, ads.get(2).getInteractionType());
        assertEquals("Example Studio", ads.get(2).getComplianceInfo().getDeveloperName());

        FrameLayout container = new FrameLayout(activity);
        View title = new View(activity);
        View image = new View(activity);
        View close = new View(activity);
        container.addView(title);
        container.addView(image);
        container.addView(close);
        activity.setContentView(container);
        // The two registrations plus the second setContentView must still give one distinct and
        // one valid, though show is heard twice.
        for (int i = 0; i < 2; i++) { // registered again, as a list that rebinds does: one show per showing
            ad.registerViewForInteraction(activity, container, Collections.singletonList(title),
                    Collections.singletonList(image), null, Collections.singletonList(close), null, interactions());
        }
        activity.setContentView(container);
        // The title (a click view) and the image (a creative view) open the same landing page but
        // report click and creative respectively.
        title.performClick();
        assertEquals("android.intent.action.VIEW https://example.com/ad/7", nextStarted());
        image.performClick();
        assertEquals("android.intent.action.VIEW https://example.com/ad/7", nextStarted());
        // The close view hides the container, leaves it in place and reports no listener call.
        close.performClick();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(Arrays.asList("show", "distinct", "valid", "show", "click", "creative"), heard);
        // Ad reports use the load's request_id plus the ad's index: a request_id of r gives r-0
        // for the first ad.
        String id = ad.getMediaExtraInfo().get("request_id") + "-0";
        // Reports reach the core asynchronously, so the test waits for all three; containsAll
        // allows other entries to be present too.
        await(() -> StandInAdCore.started.received.containsAll(Arrays.asList("show:" + id, "click:" + id, "close:" + id)));
    }

    @Test
    public void expressAdRenderedInActivityReportsShowClickAndClose() throws Exception {
        load(true, 9);
        TapFeedAd ad = ads.get(0);
        final View[] rendered = new View[1];
        ad.setExpressRenderListener(new TapFeedAd.ExpressRenderListener() {
            @Override public void onRenderSuccess(View view) { rendered[0] = view; }
            @Override public void onRenderFail(View view, TapFeedAd feedAd, int code, String msg) { heard.add("fail " + code); }
            @Override public void onAdClicked(View view) { heard.add("click"); }
            @Override public void onAdClosed(View view) { heard.add("closed"); }
            @Override public void onAdShow(View view) { heard.add("show"); }
            @Override public void onAdValidShow(View view) { heard.add("valid"); }
        });
        // Render finishes before it returns: rendered[0] is already set by the next line and
        // equals getAdView.
        ad.render(activity, new FeedOption.Builder().setExpressViewSize(300, 0).build());
        assertEquals(rendered[0], ad.getAdView());
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(rendered[0]);
        rendered[0].performClick();
        assertEquals("android.intent.action.VIEW https://example.com/ad/9", nextStarted());
        // The close control is found by its text; clicking it removes the view from root and
        // reports closed.
        find(rendered[0], "Close").performClick();
        assertEquals(0, root.getChildCount());
        assertEquals(Arrays.asList("show", "valid", "click", "closed"), heard);

        // Disposing the native invalidates its ads; the first two are checked.
        adNative.dispose();
        assertFalse(ads.get(0).isValid() || ads.get(1).isValid());
        // Rendering a disposed ad fails with DISPOSED, which is heard fifth, after the live ad's
        // four entries.
        ad.render(activity, null);
        assertEquals("fail " + ErrorCodeEnum.DISPOSED.getCode(), heard.get(4));
    }

    @Test
    public void videoAdAnswersStartStopAndVolume() throws Exception {
        load(false, 7);
        TapFeedAd ad = ads.get(1);
        ad.setVideoAdListener(new TapFeedAd.VideoAdListener() {
            @Override public void onVideoPrepared(TapFeedAd ad) { heard.add("prepared"); }
            @Override public void onVideoVolumeOpen(TapFeedAd ad) { heard.add("volume open"); }
            @Override public void onVideoVolumeClose(TapFeedAd ad) { heard.add("volume close"); }
            @Override public void onVideoStart(TapFeedAd ad) { heard.add("start"); }
            @Override public void onVideoPause(TapFeedAd ad) { heard.add("pause"); }
            @Override public void onVideoError(TapFeedAd ad, int errorCode, String errorMsg) { heard.add("error " + errorCode); }
        });
        // With self-control on, a prepared video waits for startVideoPlay, as the isPlaying checks
        // show.
        ad.setVideoPlaySelfController(true);
        // The first child of the ad view is the VideoView; its shadow exposes the URI and lets the
        // test fire the prepared and error callbacks itself.
        ViewGroup media = (ViewGroup) ad.getAdView();
        VideoView video = (VideoView) media.getChildAt(0);
        assertEquals("https://example.com/ad/7/feed.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(video.isPlaying());
        ad.startVideoPlay();
        assertTrue(video.isPlaying());
        // Pausing and resuming the native reports pause then start, and stopVideoPlay adds another
        // pause.
        adNative.pause();
        adNative.resume();
        ad.stopVideoPlay();
        assertFalse(video.isPlaying());
        // Volume close comes from closeVideoVolume and volume open from the Sound off click;
        // setVolumeVisible(false) must then hide Sound on.
        ad.closeVideoVolume();
        find(media, "Sound off").performClick();
        ad.setVolumeVisible(false);
        assertEquals(View.GONE, find(media, "Sound on").getVisibility());
        // A player error with what 1 is heard as error 1.
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(Arrays.asList("prepared", "start", "pause", "start", "pause", "volume close", "volume open",
                "error 1"), heard);
    }

    @Test
    public void downloadAdConfirmEnqueuesDownloadAfterHook() throws Exception {
        load(false, 7);
        TapFeedAd ad = ads.get(2);
        final List<String> hooked = new ArrayList<>();
        // Records each call as type and target; ArrayList.add returns true, so the hook answers
        // false on its first call and true on every call after.
        TapAdSdk.preJump((context, type, target) -> hooked.add(type + " " + target) && hooked.size() > 1);
        ad.setDownloadListener(new TapAppDownloadListener() {
            @Override public void onIdle() { heard.add("idle"); }
            @Override public void onDownloadStart() { heard.add("start"); }
            @Override public void onDownloadComplete() { heard.add("complete"); }
            @Override public void onDownloadError() { heard.add("error"); }
            @Override public void onInstalled() { heard.add("installed"); }
            @Override public void onUpdateDownloadProgress(int percent) { heard.add("progress " + percent); }
            @Override public void onDownloadPause() { heard.add("pause"); }
        });
        View button = new View(activity);
        ad.registerViewForInteraction(activity, new FrameLayout(activity), Collections.singletonList(button),
                null, null, null, null, interactions());
        // The click reports click and opens a download window; its Download button reports confirm
        // and closes the window.
        button.performClick();
        View window = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertNotNull(find(window, "Stand-in App 7"));
        find(window, "Download").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        // Confirming in the window alone enqueues no request.
        assertEquals(0, shadowOf(manager).getRequestCount());

        // confirmDownload enqueues one request, and by then the hook has been called twice with
        // the same target.
        ad.confirmDownload();
        assertEquals(Arrays.asList("3 https://example.com/ad/7/app.apk", "3 https://example.com/ad/7/app.apk"), hooked);
        assertEquals(1, shadowOf(manager).getRequestCount());
        // 50 of 200 bytes is heard as progress 25 once the looper runs 500 ms forward.
        onlyRequest(manager).setTotalSize(200);
        onlyRequest(manager).setBytesSoFar(50);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        onlyRequest(manager).setStatus(DownloadManager.STATUS_PAUSED);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Cancelling removes the request, and the listener returns to idle.
        ad.cancelDownload();
        assertEquals(0, shadowOf(manager).getRequestCount());
        // A second confirm starts over; a successful status gives progress 100 and then complete.
        ad.confirmDownload();
        onlyRequest(manager).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The package-added broadcast for the ad's package reports installed.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.standin7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("idle", "click", "confirm", "start", "progress 25", "pause", "idle", "start",
                "progress 100", "complete", "installed"), heard);

        // With the flag set, a click must leave no dialog showing; the latest dialog is still the
        // dismissed one unless another opens.
        ad.setIsSelfDoubleWindow(true);
        button.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void loadThatFailsOffTheMainThreadGivesTheFallbackFeed() throws Exception {
        TapAdSdk.putMediaGlobalSettings("ratio", "NaN"); // a number the load's environment can't hold
        TapAdNative.FeedAdListener listener = new TapAdNative.FeedAdListener() {
            @Override public void onFeedAdLoad(List<TapFeedAd> loaded) { heard.add("loaded " + loaded.size()); }
            @Override public void onError(int code, String message) { heard.add("error " + code); }
        };
        AdRequest request = new AdRequest.Builder().withSpaceId(9).build();
        // Both loads start off the main thread; after join, idling the main looper lets the posted
        // answers arrive.
        Thread loader = new Thread(() -> {
            adNative.loadExpressFeedAd(request, listener);
            adNative.loadFeedAd(request, listener);
        });
        loader.start();
        loader.join();
        try {
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            // The setting is global, so finally clears it even if idling throws, keeping it out of
            // later tests.
            TapAdSdk.putMediaGlobalSettings("ratio", null);
        }
        // Both the express load and the native load answer with an empty list, not onError.
        assertEquals(Arrays.asList("loaded 0", "loaded 0"), heard);
    }

    @Test
    public void refusedLoadAnswersError() throws Exception {
        // Space 0 is refused with INVALID_SPACE_ID and starts no activity.
        load(false, 0);
        assertEquals(Arrays.asList("error " + ErrorCodeEnum.INVALID_SPACE_ID.getCode()), heard);
        assertNull(nextStarted());
    }
}
