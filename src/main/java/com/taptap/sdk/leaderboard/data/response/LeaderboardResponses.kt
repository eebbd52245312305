/*
 * Holds the shapes the leaderboard service returns and the page type handed to callers. The
 * service's page, LeaderboardScoresResponse2, makes scores and the token optional, so a body
 * without them decodes with nulls. LeaderboardScoresResponse makes both non-null, so turning one
 * into the other needs a value for each, such as an empty list and an empty token for the last
 * page.
 */
package com.taptap.sdk.leaderboard.data.response

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Both fields are required: a body missing id or name fails to decode, which BizErrorConverter
 * reports as INVALID_RESPONSE.
 */
@Serializable
data class Leaderboard(val id: String, val name: String)

/** A player as the leaderboard shows them; the ids open their profile. */
@Serializable
data class LeaderboardUser(
    @SerialName("open_id") val openId: String,
    @SerialName("union_id") val unionId: String,
    val name: String,
)

/** One entry of a leaderboard: [rank] starts at 1. */
@Serializable
data class LeaderboardScore(val rank: Int, val score: Long, val user: LeaderboardUser)

/** A page of scores as callers get it; an empty [nextContinuationToken] means the last page. */
data class LeaderboardScoresResponse(
    val leaderboard: Leaderboard,
    val scores: List<LeaderboardScore>,
    val nextContinuationToken: String,
)

/** A page of scores as the service sends it. */
@Serializable
data class LeaderboardScoresResponse2(
    val leaderboard: Leaderboard,
    val scores: List<LeaderboardScore>? = null,
    @SerialName("next_continuation_token") val nextContinuationToken: String? = null,
)

/** The current player's entry, null when they have no score yet. */
@Serializable
data class UserScoreResponse(
    val leaderboard: Leaderboard,
    @SerialName("current_user_score") val currentUserScore: LeaderboardScore? = null,
)

/** The player's standing on each leaderboard a submission named. */
@Serializable
data class SubmitScoresResponse(val items: List<UserScoreResponse>)
