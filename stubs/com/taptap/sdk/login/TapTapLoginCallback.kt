// Stand-in for the sign-in service's login status callback (the login module).
package com.taptap.sdk.login

fun interface TapTapLoginCallback {
    /** [status] is 200001 after a login and 200004 after a logout. */
    fun onLoginStatusChange(status: Int)
}
