package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

/** The immediate answer to a web page's call: whether it was accepted. */
data class JS2NativeResponse(val success: Boolean)
