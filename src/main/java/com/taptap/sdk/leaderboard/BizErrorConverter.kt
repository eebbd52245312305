/*
 * Maps a thrown exception to a LeaderboardError by its type; an exception of no listed type
 * becomes UNKNOWN.
 */
package com.taptap.sdk.leaderboard

import com.taptap.sdk.leaderboard.data.error.LeaderboardError
import com.taptap.sdk.leaderboard.data.error.LeaderboardErrorCode
import com.taptap.sdk.leaderboard.repository.LeaderboardServiceException
import com.taptap.sdk.leaderboard.repository.NotLoggedInException
import java.io.IOException
import kotlinx.serialization.SerializationException

/** Turns what a leaderboard request threw into the code and message its caller gets. */
object BizErrorConverter {
    fun convert(e: Throwable): LeaderboardError {
        // The first matching branch wins; for example, a SocketTimeoutException is an IOException
        // and becomes NETWORK_ERROR.
        val code = when (e) {
            is NotLoggedInException -> LeaderboardErrorCode.NOT_LOGGED_IN
            is LeaderboardServiceException -> LeaderboardErrorCode.SERVER_ERROR
            is SerializationException -> LeaderboardErrorCode.INVALID_RESPONSE
            is IOException -> LeaderboardErrorCode.NETWORK_ERROR
            else -> LeaderboardErrorCode.UNKNOWN
        }
        // A null message falls back to toString, which names the exception class.
        return LeaderboardError(code, e.message ?: e.toString())
    }
}
