/*
 * Implemented by each module's startup class, which TapTapSdk.init creates reflectively through
 * its no-argument constructor.
 */
package com.taptap.sdk.startup.task

import android.content.Context
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions

/**
 * A module's start, run once by the start with the app's options.
 */
interface InitializeTask {
    fun execute(context: Context, options: TapTapSdkOptions)
}
