// Stand-in for the leaderboard service (the platform's HTTP back end, which can't be had): a plain
// server on loopback that keeps submitted scores in memory and answers the leaderboard requests
// from them. Each player keeps their best score, higher scores rank first, and there is one period
// only, so period tokens are not looked at. Players are named by the client's X-Player-* headers.
package com.taptap.sdk.leaderboard.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.Leaderboard
import com.taptap.sdk.leaderboard.data.response.LeaderboardScore
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse2
import com.taptap.sdk.leaderboard.data.response.LeaderboardUser
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import java.io.Closeable
import java.net.Inet6Address
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * Serves the leaderboards named in [leaderboards] (id to name) at [baseUrl], [pageSize] entries a
 * page. Requests are answered one at a time on the server's own thread.
 */
class LeaderboardServer(
    private val leaderboards: Map<String, String>,
    private val pageSize: Int = 20,
) : Closeable {
    private class Entry(val user: LeaderboardUser, val score: Long, val order: Long)

    private class Failure(val status: Int, message: String) : Exception(message)

    private val json = Json { ignoreUnknownKeys = true }
    private val entries = mutableMapOf<String, MutableMap<String, Entry>>()
    private var submissions = 0L
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange -> exchange.use { answer(it) } }
        start()
    }

    val baseUrl: String
        get() {
            val address = server.address.address
            val host = if (address is Inet6Address) "[${address.hostAddress}]" else address.hostAddress
            return "http://$host:${server.address.port}"
        }

    override fun close() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange)
        } catch (e: Failure) {
            e.status to buildJsonObject { put("message", e.message) }.toString()
        } catch (e: IllegalArgumentException) {
            400 to buildJsonObject { put("message", e.message) }.toString()
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    private fun route(exchange: HttpExchange): String {
        val header = { name: String ->
            URLDecoder.decode(exchange.requestHeaders.getFirst("X-Player-$name") ?: fail(401, "no player named"), "UTF-8")
        }
        val player = LeaderboardUser(header("Open-Id"), header("Union-Id"), header("Name"))
        val query = (exchange.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val (key, value) = (it.split('=', limit = 2) + "").map { part -> URLDecoder.decode(part, "UTF-8") }
            key to value
        }
        val path = exchange.requestURI.path.trim('/')
        if (path == "scores" && exchange.requestMethod == "POST") {
            val request = json.decodeFromString<SubmitScoresRequest>(exchange.requestBody.readBytes().decodeToString())
            request.scores.forEach { leaderboard(it.leaderboardId) }
            val standings = request.scores.map { item ->
                val board = entries.getOrPut(item.leaderboardId) { mutableMapOf() }
                val best = board[player.openId]
                if (best == null || item.score > best.score) board[player.openId] = Entry(player, item.score, submissions++)
                UserScoreResponse(leaderboard(item.leaderboardId), ranked(item.leaderboardId).find { it.user.openId == player.openId })
            }
            return json.encodeToString(SubmitScoresResponse(standings))
        }
        val id = query["leaderboard_id"] ?: fail(400, "leaderboard_id missing")
        val board = leaderboard(id)
        val ranked = ranked(id)
        return when (path) {
            "public/scores" -> {
                val from = query["continuation_token"]?.let { it.toIntOrNull() ?: fail(400, "bad continuation_token") } ?: 0
                val next = (from + pageSize).takeIf { it < ranked.size }?.toString()
                json.encodeToString(LeaderboardScoresResponse2(board, ranked.drop(from).take(pageSize), next))
            }
            "public/player-score" ->
                json.encodeToString(UserScoreResponse(board, ranked.find { it.user.openId == player.openId }))
            "public/player-centered" -> {
                val count = query["max_results"]?.toIntOrNull() ?: pageSize
                val at = ranked.indexOfFirst { it.user.openId == player.openId }
                val from = (at - (count - 1) / 2).coerceIn(0, maxOf(0, ranked.size - count))
                json.encodeToString(LeaderboardScoresResponse2(board, if (at < 0) emptyList() else ranked.drop(from).take(count)))
            }
            else -> fail(404, "no such request: $path")
        }
    }

    private fun leaderboard(id: String) =
        Leaderboard(id, leaderboards[id] ?: fail(404, "unknown leaderboard: $id"))

    private fun ranked(id: String): List<LeaderboardScore> =
        entries[id].orEmpty().values.sortedWith(compareByDescending<Entry> { it.score }.thenBy { it.order })
            .mapIndexed { index, entry -> LeaderboardScore(index + 1, entry.score, entry.user) }

    private fun fail(status: Int, message: String): Nothing = throw Failure(status, message)
}
