/*
 * Each function writes one log line. Start and success go to the info log, and a failure goes to
 * the error log with its code and message, which print as null when unknown.
 */
package com.taptap.sdk.cloudsave.internal.track

import com.taptap.sdk.kit.internal.logError
import com.taptap.sdk.kit.internal.logInfo

/** Writes each cloud save call's start and outcome to the library's log, paired by session id. */
internal object CloudSaveTracker {
    fun trackInit() = logInfo("cloudsave init")

    fun trackStart(api: String, sessionId: String) = logInfo("cloudsave $api start [$sessionId]")

    fun trackSuccess(api: String, sessionId: String) = logInfo("cloudsave $api success [$sessionId]")

    fun trackFail(api: String, sessionId: String, code: Int?, msg: String?) =
        logError("cloudsave $api fail [$sessionId] code=$code msg=$msg")
}
