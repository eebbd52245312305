/*
 * Each handler names the action it serves and answers from a suspend call, so it may wait on other
 * work before saying whether the request was accepted.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge

import android.content.Context
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.response.JS2NativeResponse

/** Answers one kind of call ([action]) that a web page makes to native code. */
interface JSHandler {
    val action: String
    val context: Context

    suspend fun handle(request: JS2NativeRequest): JS2NativeResponse
}
