/*
 * Builds the tracking user agent again on each read; it needs TapTapKit.context, so reading it
 * before TapTapSdk.init throws.
 */
package com.taptap.sdk.kit.internal.utils

import android.os.Build
import com.taptap.sdk.kit.internal.TapTapKit

object PlatformXUA {
    /** The user agent sent with tracking: app package, platform, OS version and device model. */
    val trackUA: String
        get() = "PN=${TapTapKit.context.packageName}&PLT=Android" +
            "&OSV=${Build.VERSION.RELEASE}&M=${Build.MODEL}"
}
