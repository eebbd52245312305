// Stand-in for the sign-in service's interface (the login module, not part of this library).
package com.taptap.sdk.login.api

import com.taptap.sdk.login.TapTapAccount
import com.taptap.sdk.login.TapTapLoginCallback

interface LoginService {
    /** The logged-in account, or null when nobody is logged in. */
    val currentTapAccount: TapTapAccount?

    fun registerTapLoginCallback(callback: TapTapLoginCallback)
}
