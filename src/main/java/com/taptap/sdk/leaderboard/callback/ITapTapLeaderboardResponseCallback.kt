/*
 * onSuccess receives the typed result; onFailure receives a code and a message.
 */
package com.taptap.sdk.leaderboard.callback

/** The result of one leaderboard request. */
interface ITapTapLeaderboardResponseCallback<T> {
    fun onSuccess(data: T)

    fun onFailure(code: Int, message: String)
}
