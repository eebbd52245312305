/*
 * Holds the context and options that TapTapSdk.init sets; both are lateinit, so reading either
 * before init throws.
 */
package com.taptap.sdk.kit.internal

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

/**
 * What the start hands to every module: the application context and the app's options.
 */
object TapTapKit {
    lateinit var context: Context
    lateinit var sdkOptions: TapTapSdkOptions

    /** Selects the R&D back-end region. */
    var isRND: Boolean = false
}
