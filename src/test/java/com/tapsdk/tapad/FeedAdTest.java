package com.tapsdk.tapad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.internal.AdnRuntimeBootstrap;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.WasmExpressFeedPresenter;
import com.tapsdk.tapad.internal.WasmNativeFeedPresenter;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.StandInAdCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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

    private final List<String> heard = new ArrayList<>();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        AppContextHolder.init(app);
        AdnRuntimeBootstrap.getInstance().prepare(app, new TapAdConfig.Builder().withMediaId(1).build());
    }

    private List<TapFeedAd> load(boolean express, long spaceId) throws InterruptedException {
        AdRequest request = new AdRequest.Builder().withSpaceId(spaceId).build();
        final List<List<TapFeedAd>> out = new ArrayList<>();
        TapAdNative.FeedAdListener listener = new TapAdNative.FeedAdListener() {
            @Override
            public void onFeedAdLoad(List<TapFeedAd> ads) {
                out.add(ads);
            }

            @Override
            public void onError(int code, String message) {
                heard.add("error " + code);
            }
        };
        if (express) {
            new WasmExpressFeedPresenter(activity, request).load(listener);
        } else {
            new WasmNativeFeedPresenter(activity, request).load(listener);
        }
        for (int i = 0; i < 500 && out.isEmpty() && heard.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return out.isEmpty() ? null : out.get(0);
    }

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

    private String nextViewIntent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getAction() + " " + intent.getDataString();
    }

    private static View find(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static ShadowDownloadManager.ShadowRequest onlyRequest(DownloadManager manager) {
        Cursor cursor = manager.query(new DownloadManager.Query());
        cursor.moveToFirst();
        return shadowOf(shadowOf(manager).getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
    }

    @Test
    public void nativeAdRegisteredInLayoutReportsShowAndClickWithConversion() throws Exception {
        List<TapFeedAd> ads = load(false, 7);
        assertEquals(3, ads.size());
        TapFeedAd ad = ads.get(0);
        assertEquals("Ad 7-0", ad.getTitle());
        assertEquals(1280, ad.getImageInfoList().get(0).width);
        assertEquals(AdData.INTERACTION_DOWNLOAD, ads.get(2).getInteractionType());
        assertEquals("Example Studio", ads.get(2).getComplianceInfo().getDeveloperName());
        assertEquals("25.0MB", ads.get(2).getApkSize());

        FrameLayout container = new FrameLayout(activity);
        TextView title = new TextView(activity);
        View image = new View(activity);
        View close = new View(activity);
        container.addView(title);
        container.addView(image);
        container.addView(close);
        activity.setContentView(container);
        ad.registerViewForInteraction(activity, container, Collections.<View>singletonList(title),
                Collections.singletonList(image), null, Collections.singletonList(close), null, interactions());
        assertEquals(Arrays.asList("show", "distinct", "valid"), heard);
        title.performClick();
        assertEquals("android.intent.action.VIEW https://example.com/ad/7", nextViewIntent());
        image.performClick();
        assertEquals("android.intent.action.VIEW https://example.com/ad/7", nextViewIntent());
        assertEquals(Arrays.asList("show", "distinct", "valid", "click", "creative"), heard);
        close.performClick();
        assertEquals(View.GONE, container.getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(100);
        String id = ((com.tapsdk.tapad.internal.WasmFeedAd) ad).getMediaExtraInfo().get("request_id") + "-0";
        assertTrue(StandInAdCore.started.received.containsAll(Arrays.asList("show:" + id, "click:" + id, "close:" + id)));
    }

    @Test
    public void expressAdRenderedInActivityReportsShowClickAndClose() throws Exception {
        TapFeedAd ad = load(true, 9).get(0);
        final View[] rendered = new View[1];
        ad.setExpressRenderListener(new TapFeedAd.ExpressRenderListener() {
            @Override public void onRenderSuccess(View view) { rendered[0] = view; }
            @Override public void onRenderFail(View view, TapFeedAd footAd, int code, String msg) { heard.add("fail " + code); }
            @Override public void onAdClicked(View view) { heard.add("click"); }
            @Override public void onAdClosed(View view) { heard.add("closed"); }
            @Override public void onAdShow(View view) { heard.add("show"); }
            @Override public void onAdValidShow(View view) { heard.add("valid"); }
        });
        ad.render(activity, new FeedOption.Builder().setExpressViewSize(300, 0).build());
        assertNotNull(rendered[0]);
        assertEquals(rendered[0], ad.getAdView());
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        root.addView(rendered[0]);
        rendered[0].performClick();
        assertEquals("android.intent.action.VIEW https://example.com/ad/9", nextViewIntent());
        find(rendered[0], "Close").performClick();
        assertEquals(0, root.getChildCount());
        assertEquals(Arrays.asList("show", "valid", "click", "closed"), heard);
    }

    @Test
    public void videoAdAnswersStartStopAndVolume() throws Exception {
        TapFeedAd ad = load(false, 7).get(1);
        ad.setVideoAdListener(new TapFeedAd.VideoAdListener() {
            @Override public void onVideoPrepared(TapFeedAd ad) { heard.add("prepared"); }
            @Override public void onVideoVolumeOpen(TapFeedAd ad) { heard.add("volume open"); }
            @Override public void onVideoVolumeClose(TapFeedAd ad) { heard.add("volume close"); }
            @Override public void onVideoStart(TapFeedAd ad) { heard.add("start"); }
            @Override public void onVideoPause(TapFeedAd ad) { heard.add("pause"); }
            @Override public void onVideoError(TapFeedAd ad, int errorCode, String errorMsg) { heard.add("error " + errorCode); }
        });
        ad.setVideoPlaySelfController(true);
        ViewGroup media = (ViewGroup) ad.getAdView();
        VideoView video = (VideoView) media.getChildAt(0);
        assertEquals("https://example.com/ad/7/feed.mp4", shadowOf(video).getVideoURIString());
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertEquals(Arrays.asList("prepared"), heard);
        ad.startVideoPlay();
        assertTrue(video.isPlaying());
        ad.stopVideoPlay();
        assertFalse(video.isPlaying());
        ad.closeVideoVolume();
        find(media, "Sound off").performClick();
        ad.setVolumeVisible(false);
        assertEquals(View.GONE, find(media, "Sound on").getVisibility());
        shadowOf(video).getOnErrorListener().onError(null, 1, 0);
        assertEquals(Arrays.asList("prepared", "start", "pause", "volume close", "volume open", "error 1"), heard);
    }

    @Test
    public void downloadAdConfirmEnqueuesDownloadAfterHook() throws Exception {
        TapFeedAd ad = load(false, 7).get(2);
        final List<String> hooked = new ArrayList<>();
        com.tapsdk.tapad.internal.runtime.DirichletRuntime.getInstance().setMediaPreConversionHook(new MediaPreConversionHook() {
            @Override
            public boolean onPreConversion(Context context, int interactionType, String target) {
                hooked.add(interactionType + " " + target);
                return hooked.size() > 1;
            }
        });
        ad.setDownloadListener(new TapAppDownloadListener() {
            @Override public void onIdle() { heard.add("idle"); }
            @Override public void onDownloadStart() { heard.add("start"); }
            @Override public void onDownloadComplete() { heard.add("complete"); }
            @Override public void onDownloadError() { heard.add("error"); }
            @Override public void onInstalled() { heard.add("installed"); }
            @Override public void onUpdateDownloadProgress(int percent) { heard.add("progress " + percent); }
        });
        View button = new View(activity);
        activity.setContentView(button);
        ad.registerViewForInteraction(activity, new FrameLayout(activity), Collections.singletonList(button),
                null, null, null, null, interactions());
        button.performClick();
        View window = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        assertNotNull(find(window, "Stand-in App 7"));
        find(window, "Download").performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());

        ad.confirmDownload();
        assertEquals(Arrays.asList("3 https://example.com/ad/7/app.apk", "3 https://example.com/ad/7/app.apk"), hooked);
        assertEquals(1, shadowOf(manager).getRequestCount());
        onlyRequest(manager).setTotalSize(200);
        onlyRequest(manager).setBytesSoFar(50);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        ad.cancelDownload();
        assertEquals(0, shadowOf(manager).getRequestCount());
        ad.confirmDownload();
        onlyRequest(manager).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.standin7")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("idle", "click", "confirm", "start", "progress 25", "idle", "start", "progress 100",
                "complete", "installed"), heard);

        ad.setIsSelfDoubleWindow(true);
        button.performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        com.tapsdk.tapad.internal.runtime.DirichletRuntime.getInstance().setMediaPreConversionHook(null);
    }
}
