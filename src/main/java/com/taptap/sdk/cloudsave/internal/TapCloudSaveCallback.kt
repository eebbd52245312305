/*
 * A single-method interface, so Kotlin callers can register a lambda.
 */
package com.taptap.sdk.cloudsave.internal

/** Hears state codes that concern no single request, such as 300001 (not logged in). */
fun interface TapCloudSaveCallback {
    fun onResult(resultCode: Int)
}
