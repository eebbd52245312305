/*
 * Pairs each failure kind with the integer code callers receive; LeaderboardError carries that
 * kind together with a readable message.
 */
package com.taptap.sdk.leaderboard.data.error

/** The kinds of failure a leaderboard request reports, with the code callers receive. */
enum class LeaderboardErrorCode(val clientCode: Int) {
    UNKNOWN(300000),
    NOT_LOGGED_IN(300001),
    NETWORK_ERROR(300002),
    SERVER_ERROR(300003),
    INVALID_RESPONSE(300004),
}

data class LeaderboardError(val errorCode: LeaderboardErrorCode, val message: String)
