/*
 * Wraps android.util.Log so that a null message is logged as an empty string; logInfo and logError
 * log under the SdkKit tag.
 */
package com.taptap.sdk.kit.internal

import android.util.Log

private const val TAG = "SdkKit"

object TapLogger {
    fun logi(tag: String, msg: String?) {
        Log.i(tag, msg.orEmpty())
    }

    fun loge(tag: String, msg: String?, throwable: Throwable? = null) {
        Log.e(tag, msg.orEmpty(), throwable)
    }
}

fun logInfo(msg: String) = TapLogger.logi(TAG, msg)

fun logError(msg: String, throwable: Throwable? = null) = TapLogger.loge(TAG, msg, throwable)
