/*
 * Reads ANDROID_ID from Settings.Secure; a null from the system becomes an empty string, never
 * null.
 */
package com.taptap.sdk.kit.internal.identifier

import android.content.Context
import android.provider.Settings

object TapIdentifierUtil {
    /** The device's Android id, empty when the system has none. */
    fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}
