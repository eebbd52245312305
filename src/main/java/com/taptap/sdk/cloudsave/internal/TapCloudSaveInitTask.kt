/*
 * Cloud save startup task: it loads the native cloud save library, builds a JSON config from the
 * SDK options, cache dir, device id and the logged-in account's token, and passes it to
 * TapCloudSaveRemote.initialize. execute runs tracking, library load, initialization and
 * TapCloudSaveInternal.onInit in that order. A negative initialize result is reported through
 * notifyResult with 300002, and onInit still runs afterward.
 */
package com.taptap.sdk.cloudsave.internal

import android.content.Context
import com.taptap.sdk.cloudsave.internal.track.CloudSaveTracker
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.kit.internal.TapTapKit
import com.taptap.sdk.kit.internal.identifier.TapIdentifierUtil
import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo
import com.taptap.sdk.kit.internal.utils.PlatformXUA
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import com.taptap.sdk.servicemanager.utils.ServiceManagerComponent
import com.taptap.sdk.startup.annotation.Initialize
import com.taptap.sdk.startup.task.InitializeTask

@Initialize(dependsOn = ["com.taptap.sdk.login.LoginInitializeTask"])
class TapCloudSaveInitTask : InitializeTask {
    init {
        ServiceManagerComponent
    }

    /**
     * Looked up on first use; when the service, its account or its token is absent, kid and key
     * are written as JSON null.
     */
    private val loginService: LoginService? by lazy {
        ServiceManager.getService(LoginService::class.java)
    }

    private fun buildSafeJsonConfig(): String {
        // Backslashes become forward slashes, so a path like a\b is written as a/b before JSON
        // escaping.
        val dataDir = TapTapKit.context.cacheDir.resolve("cloudsave")
            .absolutePath
            .replace("\\", "/")

        val kid = loginService?.currentTapAccount?.sdkToken?.kid
        val macKey = loginService?.currentTapAccount?.sdkToken?.macKey

        // 2 when TapTapKit.isRND is set, otherwise 0.
        val region = if (TapTapKit.isRND) 2 else 0

        // trimIndent strips the shared leading indentation; kid and key are quoted and escaped
        // when present, otherwise emitted as the bare literal null.
        return """
        {
            "region": ${region},
            "log_to_console": 1,
            "log_level": 3,
            "data_dir": "${escapeJsonString(dataDir)}",
            "client_id": "${escapeJsonString(TapTapKit.sdkOptions.clientId)}",
            "client_token": "${escapeJsonString(TapTapKit.sdkOptions.clientToken)}",
            "ua": "${escapeJsonString(PlatformXUA.trackUA)}",
            "lang": "${escapeJsonString(TapTapKit.sdkOptions.preferredLanguage.language)}",
            "platform": "Android",
            "device_id": "${TapIdentifierUtil.getDeviceId(TapTapKit.context)}",
            "sdk_artifact": "Android",
            "sdk_module_ver": "4.9.4",
            "sdk_token": {
                "kid": ${if (kid != null) "\"${escapeJsonString(kid)}\"" else "null"},
                "key": ${if (macKey != null) "\"${escapeJsonString(macKey)}\"" else "null"}
            }
        }
        """.trimIndent()
    }

    /**
     * The backslash is replaced first so the backslash added for a quote is not escaped again: a"b
     * becomes a\"b rather than a\\"b.
     */
    private fun escapeJsonString(value: String): String {
        return value
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\t", "\\t")
            .replace("\b", "\\b")
            .replace("\u000C", "\\f")
    }

    private fun initCloudSave() {
        val initConfig = buildSafeJsonConfig()
        // The config holds the client token and the sdk token key, so it is not logged.
        logInfo("cloud save init config built")

        val result = TapCloudSaveRemote.initialize(initConfig)
        if (result < 0) {
            TapCloudSaveInternal.notifyResult(300002)
        }

        logInfo("cloud save init result: $result")
    }

    private fun loadNativeLibrary() {
        try {
            System.loadLibrary("cloudsave_sdk")
        } catch (error: Throwable) {
            // Any Throwable, including UnsatisfiedLinkError, is only logged, so execute still goes
            // on to initCloudSave.
            logError("loadNativeLibrary error", error)
        }
    }

    override fun execute(context: Context, options: TapTapSdkOptions) {
        CloudSaveTracker.trackInit()
        loadNativeLibrary()
        initCloudSave()
        TapCloudSaveInternal.onInit()
    }
}
