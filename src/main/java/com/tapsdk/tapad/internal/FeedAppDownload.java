/*
 * Downloads an ad's APK with DownloadManager and reports progress. start enqueues the request,
 * registers a package-added receiver and schedules poll. poll reads the row every 500 ms and
 * reports a pause or a percent change. On success it reports 100 and completion and opens the
 * installer. A failed or missing row ends the watch. downloadId is -1 whenever no download is
 * tracked.
 */
package com.tapsdk.tapad.internal;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.tapsdk.tapad.TapAppDownloadListener;
import com.tapsdk.tapad.internal.runtime.AdData;
import com.tapsdk.tapad.log.TapADLogger;

/**
 * The APK download of an app download ad, through Android's DownloadManager: progress is polled,
 * the finished APK is handed to the installer, and the package's arrival is reported. Main thread
 * only.
 */
final class FeedAppDownload {

    private static final String APK_MIME = "application/vnd.android.package-archive";
    /**
     * Polled twice a second, so progress reaches the listener at most that often.
     */
    private static final long POLL_MS = 500;

    private final Context appContext;
    private final AdData ad;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TapAppDownloadListener listener;
    /**
     * -1 means no tracked download; start, cancel and setListener all test for it.
     */
    private long downloadId = -1;
    /**
     * -1 makes the first poll report its percent even when that percent is 0.
     */
    private int lastPercent = -1;
    private boolean paused;
    private BroadcastReceiver packageReceiver;

    /**
     * A single Runnable instance, so removeCallbacks removes exactly what postDelayed posted; a
     * new method reference each time would not match.
     */
    private final Runnable poll = this::poll;

    FeedAppDownload(Context context, AdData ad) {
        this.appContext = context.getApplicationContext();
        this.ad = ad;
    }

    /** The listener hears idle at once when no download runs. */
    void setListener(TapAppDownloadListener listener) {
        this.listener = listener;
        if (listener != null && downloadId == -1) {
            listener.onIdle();
        }
    }

    void start() {
        // A second start while a download is tracked does nothing.
        if (downloadId != -1) {
            return;
        }
        try {
            // A bad URI or missing external storage throws here; the catch reports an error and
            // leaves downloadId at -1.
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ad.interactionTarget))
                    .setTitle(ad.complianceInfo != null ? ad.complianceInfo.getAppName() : ad.title)
                    .setMimeType(APK_MIME)
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
                    .setDestinationInExternalFilesDir(appContext, Environment.DIRECTORY_DOWNLOADS,
                            (ad.packageName != null ? ad.packageName : ad.adId) + ".apk");
            // The file is named after the package, or the ad id when no package is known, plus
            // ".apk".
            downloadId = manager().enqueue(request);
        } catch (RuntimeException e) {
            TapADLogger.e("cannot download " + ad.interactionTarget, e);
            if (listener != null) {
                listener.onDownloadError();
            }
            return;
        }
        // Resets per-download state so a new download starts reporting from scratch.
        lastPercent = -1;
        paused = false;
        watchInstall();
        if (listener != null) {
            listener.onDownloadStart();
        }
        // The first poll runs 500 ms after the start is announced.
        handler.postDelayed(poll, POLL_MS);
    }

    void cancel() {
        if (downloadId == -1) {
            return;
        }
        // DownloadManager.remove stops the download and deletes its file before the state is
        // cleared and idle is reported.
        manager().remove(downloadId);
        finish();
        if (listener != null) {
            listener.onIdle();
        }
    }

    /** Stops watching; a download under way goes on in DownloadManager. */
    void release() {
        handler.removeCallbacks(poll);
        unwatchInstall();
        listener = null;
    }

    private void poll() {
        int status = -1;
        long soFar = 0;
        long total = 0;
        // A null cursor or an empty row leaves status at -1.
        Cursor cursor = manager().query(new DownloadManager.Query().setFilterById(downloadId));
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    status = cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS));
                    soFar = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                }
            } finally {
                cursor.close();
            }
        }
        // Read once, so every callback in this pass goes to the same listener even if one of them
        // calls release.
        TapAppDownloadListener l = listener;
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // The id is saved before being cleared, so install can still find the file while start
            // is free to begin a new download.
            long id = downloadId;
            downloadId = -1;
            handler.removeCallbacks(poll);
            if (l != null) {
                l.onUpdateDownloadProgress(100);
                l.onDownloadComplete();
            }
            // The package receiver stays registered, so onInstalled can still follow the
            // installer.
            install(id);
            return;
        }
        // -1 means the row was gone, for example removed outside this class, and is treated like a
        // failure.
        if (status == DownloadManager.STATUS_FAILED || status == -1) {
            finish();
            if (l != null) {
                l.onDownloadError();
            }
            return;
        }
        // A pause is told once, when it starts, as the progress is told once per change.
        boolean pausedBefore = paused;
        paused = status == DownloadManager.STATUS_PAUSED;
        if (l != null) {
            if (paused && !pausedBefore) {
                l.onDownloadPause();
            }
            // For example, 30 of 120 MB gives 25; an unknown total gives 0. The multiplication is
            // done in long.
            int percent = total > 0 ? (int) (soFar * 100 / total) : 0;
            if (percent != lastPercent) {
                lastPercent = percent;
                l.onUpdateDownloadProgress(percent);
            }
        }
        // Re-posts itself while the download is pending, running or paused.
        handler.postDelayed(poll, POLL_MS);
    }

    private void install(long id) {
        try {
            // DownloadManager gives a content URI; FLAG_GRANT_READ_URI_PERMISSION lets the
            // installer read it, and NEW_TASK is needed to start from the application context.
            Uri apk = manager().getUriForDownloadedFile(id);
            if (apk != null) {
                appContext.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(apk, APK_MIME)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION));
            }
        } catch (RuntimeException e) {
            TapADLogger.e("cannot install " + ad.packageName, e);
        }
    }

    private void watchInstall() {
        // Registers at most one receiver; with no package name, the install is never watched and
        // onInstalled never fires.
        if (packageReceiver != null || ad.packageName == null) {
            return;
        }
        packageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // ACTION_PACKAGE_ADDED carries "package:<name>", so the scheme-specific part is
                // the package name.
                if (data != null && ad.packageName.equals(data.getSchemeSpecificPart())) {
                    // Unregisters on the first match, so onInstalled fires once.
                    unwatchInstall();
                    if (listener != null) {
                        listener.onInstalled();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        appContext.registerReceiver(packageReceiver, filter);
    }

    private void unwatchInstall() {
        if (packageReceiver != null) {
            appContext.unregisterReceiver(packageReceiver);
            packageReceiver = null;
        }
    }

    /**
     * Clears state without telling the listener; callers decide between idle and error.
     */
    private void finish() {
        downloadId = -1;
        handler.removeCallbacks(poll);
        unwatchInstall();
    }

    private DownloadManager manager() {
        return (DownloadManager) appContext.getSystemService(Context.DOWNLOAD_SERVICE);
    }
}
