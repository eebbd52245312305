/*
 * Serializes to {"scores":[{"leaderboard_id":"a","score":10}]}; the SerialName maps leaderboardId
 * to the service's key.
 */
package com.taptap.sdk.leaderboard.data.request

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The body of a score submission: the current player's scores, one per leaderboard. */
@Serializable
data class SubmitScoresRequest(val scores: List<ScoreItem>) {
    @Serializable
    data class ScoreItem(@SerialName("leaderboard_id") val leaderboardId: String, val score: Long)
}
