// Stand-in for the sign-in service's account types (the login module).
package com.taptap.sdk.login

/** A token pair: its key id and the MAC key that signs requests with it. */
data class AccessToken(val kid: String, val macKey: String)

/** The logged-in player: [openId] within this game, [unionId] across the maker's games. */
data class TapTapAccount(
    val openId: String,
    val unionId: String,
    val name: String,
    val accessToken: AccessToken,
    val sdkToken: AccessToken,
)
