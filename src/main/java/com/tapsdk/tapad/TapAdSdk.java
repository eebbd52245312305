/*
 * Holds the process-wide initialization state for the ad SDK and carries out setup at most once
 * per successful attempt. init validates the config and context, wins a compare-and-set on
 * INITIALIZED, runs a few setup steps on the calling thread, and then queues the host components
 * onto an IO executor. The flag is cleared again if a synchronous step throws or the task cannot
 * be queued, which lets a later call retry. The load entry points in TapAdNativeImpl check
 * isInitialized before doing any work.
 */
package com.tapsdk.tapad;

import android.content.Context;

import com.tapsdk.tapad.internal.AdnRuntimeBootstrap;
import com.tapsdk.tapad.internal.AppContextHolder;
import com.tapsdk.tapad.internal.annotation.KeepForSdk;
import com.tapsdk.tapad.internal.ionia.IoniaIdentityManager;
import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.observability.AdnTelemetryHost;
import com.tapsdk.tapad.internal.platform.AndroidLifecycleHost;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.PublisherSettingsBridge;
import com.tapsdk.tapad.internal.storage.SafeSP;
import com.tapsdk.tapad.internal.utils.AndroidUserAgent;
import com.tapsdk.tapad.internal.utils.AsyncExecutor;
import com.tapsdk.tapad.log.TapADLogger;

import java.util.concurrent.atomic.AtomicBoolean;

@KeepForSdk
public final class TapAdSdk {


    /**
     * Becomes true before the queued host setup has run, so isInitialized can report true while
     * that work is still pending or after parts of it have failed.
     */
    private static final AtomicBoolean INITIALIZED = new AtomicBoolean();

    private TapAdSdk() {

    }

    public static int getVersion() {
        return 50201009;
    }

    public static void init(Context context, TapAdConfig config) {
        // Runs before every check, so a repeated or rejected call still updates the log level.
        configureLogging(config);
        if (INITIALIZED.get()) {
            return;
        }
        // Invalid input is rejected silently: a null config, a media key shorter than 64
        // characters, or a context without an application context leaves the SDK uninitialized and
        // reports nothing.
        if (config == null) {
            return;
        }
        if (config.mMediaKey == null || config.mMediaKey.length() < 64) {
            return;
        }
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        // The earlier get is only a fast exit; this compare-and-set lets just one of several
        // concurrent callers continue.
        if (!INITIALIZED.compareAndSet(false, true)) {
            return;
        }

        Context applicationContext = context.getApplicationContext();
        try {
            // Collection is allowed only when a custom controller exists and permits phone state;
            // with no controller it is disallowed.
            OaidHelper.getInstance().setGaidCollectionAllowed(
                    config.mCustomController != null && config.mCustomController.isCanUsePhoneState());
            AppContextHolder.init(applicationContext);
            AndroidUserAgent.initialize(applicationContext);
            AdnRuntimeBootstrap.getInstance().prepare(applicationContext, config);

            // If the executor refuses the task, the flag is reset so that a later init call can
            // try again.
            if (!AsyncExecutor.tryExecuteIO(() -> initializeAndroidHost(applicationContext, config))) {
                INITIALIZED.set(false);
            }
        } catch (Throwable t) {
            INITIALIZED.set(false);
        }
    }

    // each host component is initialized independently; a failure in one does not stop the others
    private static void initializeAndroidHost(Context context, TapAdConfig config) {
        try {
            SafeSP.initialize(context);
        } catch (Throwable t) {
        }
        try {
            AdnTelemetryHost.initialize(context, config);
        } catch (Throwable t) {
        }
        try {
            TapAdManager.initializeHost(context, config);
        } catch (Throwable t) {
        }
        try {
            IoniaIdentityManager.getInstance().refreshFromPlatformState(context, config.mMediaId);
        } catch (Throwable t) {
        }
        try {
            AndroidLifecycleHost.getInstance().init(context);
        } catch (Throwable t) {
        }
    }

    @KeepForSdk
    public static void putMediaGlobalSettings(String key, String json) {
        // Has no initialization check, so settings can be stored before init.
        PublisherSettingsBridge.put(key, json);
    }

    public static boolean isInitialized() {
        return INITIALIZED.get();
    }

    /**
     * 媒体可通过该方法设置前向连接流程
     */
    public static void preJump(MediaPreConversionHook mediaPreConversionHook) {
        DirichletRuntime.getInstance().setMediaPreConversionHook(mediaPreConversionHook);
    }

    private static void configureLogging(TapAdConfig config) {
        // A null config or a false mIsDebug selects INFO; otherwise DEBUG is selected.
        TapADLogger.setLevel(config == null || !config.mIsDebug
                ? TapADLogger.Level.INFO
                : TapADLogger.Level.DEBUG);
    }

}
