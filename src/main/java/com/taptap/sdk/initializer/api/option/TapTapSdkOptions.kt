package com.taptap.sdk.initializer.api.option

import java.util.Locale

/**
 * The app's credentials from the developer console and the language the modules answer in.
 */
data class TapTapSdkOptions(
    val clientId: String,
    val clientToken: String,
    val preferredLanguage: Locale = Locale.getDefault(),
)
