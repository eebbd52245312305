/*
 * A process-wide singleton that registers itself for activity lifecycle callbacks on the app's
 * Application. It keeps a weak reference to the activity currently resumed. init may be called
 * repeatedly: it registers once per Application, and moves the registration when a different
 * Application appears. getResumedActivity reads the reference without locking.
 */
package com.tapsdk.tapad.internal.platform;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the app's resumed activity.
 */
public final class AndroidLifecycleHost implements Application.ActivityLifecycleCallbacks {

    private static final AndroidLifecycleHost INSTANCE = new AndroidLifecycleHost();

    /**
     * Read and written only inside the synchronized init.
     */
    private Application application;
    /**
     * Volatile so threads other than the main thread see each update. The weak reference does not
     * keep a resumed activity alive, and the reference itself is never null even when get()
     * returns null.
     */
    private volatile WeakReference<Activity> resumed = new WeakReference<Activity>(null);

    private AndroidLifecycleHost() {
    }

    public static AndroidLifecycleHost getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        // A context whose application context is not an Application is ignored. The same
        // Application again does nothing, so callbacks are never registered twice.
        if (!(applicationContext instanceof Application) || applicationContext == application) {
            return;
        }
        // Moves the registration off the previous Application before taking the new one.
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        application = (Application) applicationContext;
        application.registerActivityLifecycleCallbacks(this);
    }

    /**
     * The resumed activity, or null.
     */
    public Activity getResumedActivity() {
        return resumed.get();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = new WeakReference<Activity>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Compared by identity, so a pause from a different activity does not clear the one being
        // tracked.
        if (resumed.get() == activity) {
            resumed = new WeakReference<Activity>(null);
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
