/*
 * It is a fun interface, so a Kotlin lambda can serve as one.
 */
package com.taptap.sdk.leaderboard.callback

/** Told of leaderboard errors that no single request's callback receives. */
fun interface TapTapLeaderboardCallback {
    fun onLeaderboardResult(code: Int, message: String)
}
