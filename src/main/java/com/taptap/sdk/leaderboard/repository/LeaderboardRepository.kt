/*
 * Sends leaderboard requests with HttpURLConnection and decodes the answers with TapJson. Each
 * public call names a path and a query; request builds the URL, calls send and decodes into the
 * caller's type, all on the IO dispatcher. send names the logged-in player in headers, posts a
 * body when it is given one, and throws on any status outside 200 to 299.
 */
package com.taptap.sdk.leaderboard.repository

import com.taptap.sdk.kit.internal.json.TapJson
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse2
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.login.api.LoginService
import com.taptap.sdk.servicemanager.ServiceManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.Serializable

/** Nobody is logged in, so no player can be named. */
class NotLoggedInException : IllegalStateException("no player is logged in")

/** The service answered with an error; the message is the service's when it sent one. */
class LeaderboardServiceException(message: String) : Exception(message)

/** The service's error body. */
@Serializable
internal class ServiceError(val message: String = "")

/**
 * The leaderboard service's HTTP client. Every request names the logged-in player in the
 * X-Player-* headers and runs on the IO dispatcher.
 */
class LeaderboardRepository(private val baseUrl: String) {

    /**
     * This is the only call with a body, so send uses POST; no query string is added.
     */
    suspend fun submitScores(scores: List<SubmitScoresRequest.ScoreItem>): SubmitScoresResponse =
        request(baseUrl, "scores", emptyMap(), TapJson.json.encodeToString(SubmitScoresRequest(scores)))

    /**
     * Uses its baseUrl argument, which shadows the repository's property, as the base of this
     * request.
     */
    suspend fun loadLeaderboardScores(
        baseUrl: String,
        collection: LeaderboardCollection,
        query: Map<String, String>,
    ): LeaderboardScoresResponse2 = request(baseUrl, "${collection.path}/scores", query)

    suspend fun loadCurrentPlayerLeaderboardScore(
        collection: LeaderboardCollection,
        query: Map<String, String>,
    ): UserScoreResponse = request(baseUrl, "${collection.path}/player-score", query)

    suspend fun loadPlayerCenteredScores(
        collection: LeaderboardCollection,
        query: Map<String, String>,
    ): LeaderboardScoresResponse2 = request(baseUrl, "${collection.path}/player-centered", query)

    private suspend inline fun <reified T> request(
        base: String,
        path: String,
        query: Map<String, String>,
        body: String? = null,
    ): T = withContext(Dispatchers.IO) {
        // Keys and values are form-encoded in map order: limit 10 and token "a b" give
        // limit=10&token=a+b.
        val queryString = query.entries.joinToString("&") { (key, value) -> "${encode(key)}=${encode(value)}" }
        // Trailing slashes are stripped so that one slash joins base and path: "b//" and "scores"
        // give "b/scores"; an empty query adds no "?".
        val url = base.trimEnd('/') + "/" + path + if (queryString.isEmpty()) "" else "?$queryString"
        // A body that doesn't fit T throws SerializationException, which is reported as
        // INVALID_RESPONSE.
        TapJson.json.decodeFromString<T>(send(url, body))
    }

    private fun send(url: String, body: String?): String {
        // The player is checked before any connection opens, so with no login service or no
        // account nothing is sent.
        val player = ServiceManager.getService(LoginService::class.java)?.currentTapAccount
            ?: throw NotLoggedInException()
        val connection = URL(url).openConnection() as HttpURLConnection
        try {
            // A timeout throws SocketTimeoutException, an IOException, which BizErrorConverter
            // reports as NETWORK_ERROR.
            connection.connectTimeout = TIMEOUT_MS
            connection.readTimeout = TIMEOUT_MS
            // Values are URL-encoded so that any name fits in a header: "a b" is sent as a+b.
            connection.setRequestProperty("X-Player-Open-Id", encode(player.openId))
            connection.setRequestProperty("X-Player-Union-Id", encode(player.unionId))
            connection.setRequestProperty("X-Player-Name", encode(player.name))
            if (body != null) {
                connection.requestMethod = "POST"
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                connection.outputStream.use { it.write(body.toByteArray()) }
            }
            val status = connection.responseCode
            if (status in 200..299) return connection.inputStream.use { it.readBytes().decodeToString() }
            val error = connection.errorStream?.use { it.readBytes().decodeToString() }
            val message = error?.let { runCatching { TapJson.json.decodeFromString<ServiceError>(it).message }.getOrNull() }
            // An unreadable or empty message falls back to the status: a 503 with an empty message
            // throws HTTP 503.
            throw LeaderboardServiceException(message?.ifEmpty { null } ?: "HTTP $status")
        } finally {
            // Runs after the early return and after every throw.
            connection.disconnect()
        }
    }

    private fun encode(value: String) = URLEncoder.encode(value, "UTF-8")

    private companion object {
        const val TIMEOUT_MS = 15_000
    }
}
