package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext

/** One call from a web page: its JSON [data] and the page to answer. */
class JS2NativeRequest(val data: String, val jsContext: JSContext)
