/*
 * Wraps one core feed ad and serves both feed styles. registerViewForInteraction wires the media's
 * own views to click, creative-click, close and show callbacks, while render builds a generated
 * column and reports through the render listener. Clicks from either path go through interact,
 * which converts at once or, for a download ad, opens the download window that leads to
 * confirmDownload. The player is built lazily by video(Context) from settings kept in fields, so
 * settings made before it exists still apply. firstShow makes the show report and the valid-show
 * callbacks happen once across both paths.
 */
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tapsdk.tapad.ComplianceInfo;
import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.TapFeedAd;
import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.feed.FeedOption;
import com.tapsdk.tapad.feed.VideoOption;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.model.entities.ImageInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A feed ad from the core, used either natively (the media's own views, registered through
 * registerViewForInteraction) or as an express ad (render builds its view). A video ad plays in a
 * FeedVideoPlayer, an app download ad downloads through FeedAppDownload. Main thread only.
 */
public final class WasmFeedAd extends WasmAd implements TapFeedAd {

    /** Read by the video player. */
    VideoAdListener videoListener;
    /**
     * Set by each native registration and cleared by dispose; the click, show and window handlers
     * read the field when the event comes, so the latest registration's listener also serves views
     * wired earlier.
     */
    private AdInteractionListener interactionListener;
    private ExpressRenderListener renderListener;
    /** Read only through its getter: nothing sets it. */
    private AdClickPassiveListener adClickPassiveListener;
    /**
     * When true, a download ad's click only reports; the download then starts only when
     * confirmDownload is called.
     */
    private boolean selfDoubleWindow;
    /**
     * When true, auto play stays off whatever videoOption says; see applyVideoOption.
     */
    private boolean videoSelfController;
    /**
     * Kept so a player made later gets the same setting.
     */
    private boolean volumeVisible = true;
    private VideoOption videoOption = new VideoOption.Builder().build();
    /**
     * Null until video(Context) first builds it, and always null for an ad without a video URL.
     */
    private FeedVideoPlayer video;
    /**
     * Non-null only for download ads; interact and the download methods branch on it.
     */
    private final FeedAppDownload download;
    /**
     * At most one open at a time, since showDownloadWindow closes the old one first; null when
     * none is open.
     */
    private Dialog downloadWindow;
    private View expressView;
    /**
     * Shared by the native and express show watchers, so an ad shown both ways still counts one
     * first show.
     */
    private boolean shown;
    /** The show watcher of each view the last native registration watches. */
    private final Map<View, View.OnAttachStateChangeListener> showWatchers = new HashMap<>();

    public WasmFeedAd(Context context, AdData data) {
        super(context, data);
        // data must not be null here, since its interactionType is read; every other ad converts
        // through a plain click.
        download = data.interactionType == AdData.INTERACTION_DOWNLOAD ? new FeedAppDownload(context, data) : null;
    }

    @Override
    public AdClickPassiveListener getAdClickPassiveListener() {
        return adClickPassiveListener;
    }

    @Override
    public String getTitle() {
        return data.title;
    }

    @Override
    public String getDescription() {
        return data.description;
    }

    @Override
    public String getIconUrl() {
        return data.iconUrl;
    }

    @Override
    public List<ImageInfo> getImageInfoList() {
        // A copy, so the caller may change the list without touching the ad data.
        return new ArrayList<ImageInfo>(data.images);
    }

    @Override
    public int getImageMode() {
        return data.imageMode;
    }

    @Override
    public int getInteractionType() {
        return data.interactionType;
    }

    @Override
    public float getScore() {
        return data.score;
    }

    @Override
    public String getApkSize() {
        // Bytes to megabytes with one decimal, in the US locale so the separator is a dot: 5242880
        // / 1048576 = 5.0 gives "5.0MB"; a size of zero or less gives an empty string.
        return data.apkSizeBytes <= 0 ? "" : String.format(Locale.US, "%.1fMB", data.apkSizeBytes / 1048576f);
    }

    @Override
    public long getApkSizeBytes() {
        return data.apkSizeBytes;
    }

    @Override
    public ComplianceInfo getComplianceInfo() {
        return data.complianceInfo;
    }

    /** The express view once rendered; otherwise the media view: a video ad's player, else null. */
    @Override
    public View getAdView() {
        // The video(context) call may build the player here, with the ad's own context rather than
        // an activity.
        return expressView != null ? expressView : video(context) == null ? null : video.view;
    }

    // ---- native

    @Override
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           List<View> showViews, List<View> closeViews, List<View> otherViews,
                                           AdInteractionListener listener) {
        // No activity given, so the handlers use the container's context.
        registerViewForInteraction(null, container, clickViews, creativeViews, showViews, closeViews,
                otherViews, listener);
    }

    @Override
    public void registerViewForInteraction(Activity activity, final ViewGroup container, List<View> clickViews,
                                           List<View> creativeViews, List<View> showViews, List<View> closeViews,
                                           List<View> otherViews, AdInteractionListener listener) {
        interactionListener = listener;
        // The context for conversion and the download window; container must not be null when
        // activity is.
        final Context from = activity != null ? activity : container.getContext();
        // A null list counts as empty; setOnClickListener replaces any earlier listener, so a view
        // registered twice keeps only the last wiring.
        for (View view : nonNull(clickViews)) {
            view.setOnClickListener(v -> {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(v, this);
                }
                interact(from);
            });
        }
        for (View view : nonNull(creativeViews)) {
            view.setOnClickListener(v -> {
                if (interactionListener != null) {
                    interactionListener.onAdCreativeClick(v, this);
                }
                interact(from);
            });
        }
        for (View view : nonNull(closeViews)) {
            view.setOnClickListener(v -> {
                // Close hides the whole container, then reports close, which also stops the video.
                container.setVisibility(View.GONE);
                close();
            });
        }
        // A view watched by the last registration keeps its watcher; the others' watchers go.
        Map<View, View.OnAttachStateChangeListener> previous = new HashMap<>(showWatchers);
        showWatchers.clear();
        // With no show views given, the container itself is watched.
        for (View view : nonNull(showViews).isEmpty() ? Collections.<View>singletonList(container) : showViews) {
            // Reusing the old watcher keeps a view registered again from being watched twice and
            // reporting each show twice.
            View.OnAttachStateChangeListener watcher = previous.remove(view);
            showWatchers.put(view, watcher != null ? watcher : whenShown(view, () -> {
                // onAdShow comes on every show; onDistinctAdShow and onAdValidView only on the
                // ad's first show, through firstShow.
                if (interactionListener != null) {
                    interactionListener.onAdShow(this);
                    if (firstShow()) {
                        interactionListener.onDistinctAdShow(this);
                        interactionListener.onAdValidView(this);
                    }
                }
            }));
        }
        // Views dropped since the last registration stop reporting shows.
        for (Map.Entry<View, View.OnAttachStateChangeListener> old : previous.entrySet()) {
            old.getKey().removeOnAttachStateChangeListener(old.getValue());
        }
    }

    // ---- express

    @Override
    public void setExpressRenderListener(ExpressRenderListener listener) {
        renderListener = listener;
    }

    @Override
    public void render(FeedOption option) {
        render(context, option);
    }

    @Override
    public void render(Activity activity, FeedOption option) {
        render((Context) activity, option);
    }

    private void render(final Context from, FeedOption option) {
        // Nothing is built on failure: disposed is checked first and gives DISPOSED, then a null
        // context gives ACTIVITY_NULL, and any other invalid ad AD_EXPIRED; no view exists, so
        // onRenderFail gets null.
        if (!isValid() || from == null) {
            ErrorCodeEnum error = disposed ? ErrorCodeEnum.DISPOSED
                    : from == null ? ErrorCodeEnum.ACTIVITY_NULL : ErrorCodeEnum.AD_EXPIRED;
            if (renderListener != null) {
                renderListener.onRenderFail(null, this, error.getCode(), error.getDesc());
            }
            return;
        }
        // Applied before the player is built or reused below, so the option's video settings reach
        // it.
        if (option != null && option.getVideoOption() != null) {
            setVideoOption(option.getVideoOption());
        }
        detach(expressView);
        final LinearLayout root = column(from, 8);
        root.addView(text(from, data.title, 16));
        root.addView(text(from, data.description, 13));
        // A view can have only one parent, so the single player is detached from any earlier
        // render or media container before being added here at a fixed 180dp height.
        if (video(from) != null) {
            detach(video.view);
            root.addView(video.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(from, 180)));
        }
        // Close takes the whole express view out, reports close, which stops the video, and then
        // tells the render listener.
        root.addView(button(from, "Close", v -> {
            detach(root);
            close();
            if (renderListener != null) {
                renderListener.onAdClosed(root);
            }
        }));
        root.setOnClickListener(v -> {
            if (renderListener != null) {
                renderListener.onAdClicked(root);
            }
            interact(from);
        });
        // A missing option or a size of zero or less means full width and content height; widthDp
        // 300 at density 2.0 gives 600 px.
        int width = option == null || option.getWidthDp() <= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : dp(from, option.getWidthDp());
        int height = option == null || option.getHeightDp() <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : dp(from, option.getHeightDp());
        root.setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // This watcher is not kept in showWatchers, so a later native registration never removes
        // it.
        whenShown(root, () -> {
            if (renderListener != null) {
                renderListener.onAdShow(root);
                if (firstShow()) {
                    renderListener.onAdValidShow(root);
                }
            }
        });
        // Set before onRenderSuccess, so getAdView already returns the new view inside that
        // callback.
        expressView = root;
        if (renderListener != null) {
            renderListener.onRenderSuccess(root);
        }
    }

    // ---- video

    @Override
    public void setVideoAdListener(VideoAdListener listener) {
        videoListener = listener;
    }

    @Override
    public void setVideoPlaySelfController(boolean selfController) {
        // Changes an existing player at once; a player made later reads the field when it is
        // built.
        videoSelfController = selfController;
        applyVideoOption();
    }

    @Override
    public void setVideoOption(VideoOption videoOption) {
        // A null option is ignored and the previous one kept.
        if (videoOption != null) {
            this.videoOption = videoOption;
            applyVideoOption();
            if (video != null) {
                // An existing player takes the option's mute either way, while a new one is only
                // ever muted, never unmuted, at creation.
                video.setMuted(videoOption.isMute());
            }
        }
    }

    @Override
    public void setVolumeVisible(boolean visible) {
        volumeVisible = visible;
        if (video != null) {
            video.setVolumeVisible(visible);
        }
    }

    @Override
    public void openVideoVolume() {
        // Builds the player if needed, so the volume can be set before any render; for an ad
        // without video nothing happens.
        if (video(context) != null) {
            video.setMuted(false);
        }
    }

    @Override
    public void closeVideoVolume() {
        if (video(context) != null) {
            video.setMuted(true);
        }
    }

    @Override
    public void startVideoPlay() {
        // Checked first so that an existing player is not started again after dispose released it.
        if (!disposed && video(context) != null) {
            video.start();
        }
    }

    @Override
    public void stopVideoPlay() {
        if (video != null) {
            video.stop();
        }
    }

    /**
     * Called by the presenter's pause; unlike the public video calls, it never builds a player.
     */
    void pauseVideo() {
        if (video != null) {
            video.pause();
        }
    }

    void resumeVideo() {
        // A disposed ad's player was released, so it is not resumed.
        if (video != null && !disposed) {
            video.resume();
        }
    }

    /** The player of a video ad, made with the first context that needs it; null for other ads. */
    private FeedVideoPlayer video(Context from) {
        // One player per ad, shared by native and express views; none is built after dispose.
        if (video == null && data.videoUrl != null && !disposed) {
            video = new FeedVideoPlayer(from, this);
            // The stored auto play, volume visibility and mute settings are applied, so calls made
            // before the player existed still count.
            applyVideoOption();
            video.setVolumeVisible(volumeVisible);
            if (videoOption.isMute()) {
                video.setMuted(true);
            }
        }
        return video;
    }

    private void applyVideoOption() {
        if (video != null) {
            // Auto play only when the option asks and the media has not taken control: autoPlay
            // true with selfController true gives false.
            video.setAutoPlay(videoOption.isAutoPlay() && !videoSelfController);
        }
    }

    // ---- download

    @Override
    public void setIsSelfDoubleWindow(boolean isHideInnerWebView) {
        selfDoubleWindow = isHideInnerWebView;
    }

    @Override
    public void setDownloadListener(TapAppDownloadListener downloadListener) {
        // Ignored for ads that don't download.
        if (download != null) {
            download.setListener(downloadListener);
        }
    }

    /** Starts the APK download, after the media's pre-conversion hook. */
    @Override
    public void confirmDownload() {
        if (download != null && !disposed) {
            // The start is handed over as a callback, so runConversion decides whether and when
            // the download begins; disposed or non-download ads do nothing.
            DirichletRuntime.getInstance().runConversion(context, data, download::start);
        }
    }

    @Override
    public void cancelDownload() {
        if (download != null) {
            download.cancel();
        }
    }

    @Override
    public void closeDownloadFloatingDialog() {
        // Does nothing when no window is open; clearing the field lets a later window be tracked
        // on its own.
        if (downloadWindow != null) {
            downloadWindow.dismiss();
            downloadWindow = null;
        }
    }

    /** The download window: the app's compliance info, with Download and Cancel. */
    private void showDownloadWindow(Context from) {
        // Closing any open window first means repeated clicks leave one window.
        closeDownloadFloatingDialog();
        LinearLayout layout = column(from, 16);
        ComplianceInfo info = data.complianceInfo;
        // Without compliance info the window holds only the two buttons.
        if (info != null) {
            layout.addView(text(from, info.getAppName(), 18));
            layout.addView(text(from, "Developer: " + info.getDeveloperName(), 13));
            layout.addView(text(from, "Version: " + info.getAppVersion(), 13));
            layout.addView(link(from, "Permissions", info.getPermissionUrl()));
            layout.addView(link(from, "Privacy policy", info.getPrivacyUrl()));
        }
        // Closes the window before starting, then tells the listener and goes through
        // confirmDownload, so a disposed ad still starts nothing.
        layout.addView(button(from, "Download", v -> {
            closeDownloadFloatingDialog();
            if (interactionListener != null) {
                interactionListener.onDownloadWindowConfirm(this);
            }
            confirmDownload();
        }));
        layout.addView(button(from, "Cancel", v -> closeDownloadFloatingDialog()));
        downloadWindow = new Dialog(from);
        downloadWindow.setContentView(layout);
        downloadWindow.show();
    }

    private static TextView link(final Context from, String label, final String url) {
        TextView view = text(from, label, 13);
        view.setTextColor(Color.CYAN);
        view.setOnClickListener(v -> DirichletRuntime.open(from, url));
        return view;
    }

    // ---- shared

    /** A click on the ad: a download ad opens the download window, others convert. */
    private void interact(Context from) {
        // Views still wired to a disposed ad ignore clicks.
        if (disposed) {
            return;
        }
        // Plain ads convert at once; a download ad only reports the click here and waits for the
        // window's Download or a confirmDownload call.
        if (download == null) {
            click(from);
            return;
        }
        report("click");
        if (!selfDoubleWindow) {
            showDownloadWindow(from);
        }
    }

    /**
     * True exactly once per ad, reporting show at that moment.
     */
    private boolean firstShow() {
        if (shown) {
            return false;
        }
        shown = true;
        report("show");
        return true;
    }

    /**
     * Both the native and the express close paths end here.
     */
    private void close() {
        report("close");
        stopVideoPlay();
    }

    @Override
    public void dispose() {
        // Repeat calls do nothing.
        if (disposed) {
            return;
        }
        super.dispose();
        closeDownloadFloatingDialog();
        if (download != null) {
            download.release();
        }
        if (video != null) {
            video.release();
        }
        detach(expressView);
        expressView = null;
        // the render listener stays to hear that a later render fails
        interactionListener = null;
        videoListener = null;
    }

    /**
     * A vertical dark gray column with the same padding, in dp, on all four sides.
     */
    private static LinearLayout column(Context context, int paddingDp) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.DKGRAY);
        int padding = dp(context, paddingDp);
        layout.setPadding(padding, padding, padding, padding);
        return layout;
    }

    private static List<View> nonNull(List<View> views) {
        return views == null ? Collections.<View>emptyList() : views;
    }

    private static int dp(Context context, int dp) {
        // dp to pixels, rounded: 8dp at density 2.75 gives 22.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
