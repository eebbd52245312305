package com.lorradex.background;

import android.os.HandlerThread;

/**
 * The process-wide background looper thread, started on first use.
 */
public final class BackgroundThread extends HandlerThread {

    private static BackgroundThread sInstance;

    private BackgroundThread() {
        super("BackgroundThread");
    }

    public static synchronized BackgroundThread getInstance() {
        if (sInstance == null) {
            sInstance = new BackgroundThread();
            sInstance.start();
        }
        return sInstance;
    }
}
