/*
 * A handler answers the page by running script through evaluateJavascript.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge

/** The web page a request came from; the web view bridge hands it in. */
interface JSContext {
    fun evaluateJavascript(script: String)
}
