/*
 * Drives LeaderApiViewModel against a loopback LeaderboardServer that pages one entry at a time,
 * switching players through TapTapLogin. TapTapLogin's current account is global, so the order of
 * logins in a test decides who submits and whose standing is asked for. The result helper passes a
 * callback, then runs the main looper until that callback fires. JUnit makes a new instance per
 * test, so every test gets its own empty server.
 */
package com.taptap.sdk.leaderboard.androidx.viewmodel

import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.lifecycle.ViewModelStore
import com.taptap.sdk.initializer.api.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.error.LeaderboardError
import com.taptap.sdk.leaderboard.data.error.LeaderboardErrorCode
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection.PUBLIC
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest.ScoreItem
import com.taptap.sdk.leaderboard.data.response.LeaderboardScore
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.LeaderboardUser
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.leaderboard.server.LeaderboardServer
import com.taptap.sdk.login.TapTapLogin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class LeaderApiViewModelTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Only speed exists, so any other id gets a 404. One entry a page makes two players span two
     * pages, which exercises the continuation token.
     */
    private val server = LeaderboardServer(mapOf("speed" to "Speed run"), pageSize = 1)
    private val model = LeaderApiViewModel(server.baseUrl, LeaderboardRepository(server.baseUrl))

    @Before
    fun start() = TapTapSdk.init(app, TapTapSdkOptions("client", "secret"))

    @After
    fun stop() = server.close()

    /** Makes a request and idles the main looper until its callback gives data or (code, message). */
    private fun <T> result(waitMs: Long = 10_000, request: (ITapTapLeaderboardResponseCallback<T>) -> Unit): Any? {
        // Null means no answer yet, so success data that is null looks the same as a timeout.
        var result: Any? = null
        request(object : ITapTapLeaderboardResponseCallback<T> {
            override fun onSuccess(data: T) { result = data }
            override fun onFailure(code: Int, message: String) { result = code to message }
        })
        val end = System.currentTimeMillis() + waitMs
        // Each pass runs what is queued on the main looper, then sleeps 5 ms so the request thread
        // can progress. After waitMs it gives up and returns null.
        while (result == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return result
    }

    /**
     * T is unchecked here, so a failure's Pair or a timeout's null only shows up where the value
     * is used as T.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> call(request: (ITapTapLeaderboardResponseCallback<T>) -> Unit): T = result(request = request) as T

    @Test
    fun scoresAreSubmittedRankedPagedAndFoundAroundThePlayer() {
        // With no union id, login reuses the open id, hence LeaderboardUser(ann, ann, Ann) below.
        TapTapLogin.login("ann", name = "Ann")
        call<SubmitScoresResponse> { model.submitScores(listOf(ScoreItem("speed", 10)), it) }
        TapTapLogin.login("bob", "bob-u", "Bob")
        val submitted = call<SubmitScoresResponse> { model.submitScores(listOf(ScoreItem("speed", 20)), it) }
        val bob = LeaderboardScore(1, 20, LeaderboardUser("bob", "bob-u", "Bob"))
        assertEquals(bob, submitted.items.single().currentUserScore)

        // A null token starts at entry 0. That page holds Bob only, with next token 1, since 0 + 1
        // < 2 entries.
        val first = call<LeaderboardScoresResponse> { model.loadLeaderboardScores("speed", PUBLIC, null, null, it) }
        val second = call<LeaderboardScoresResponse> {
            model.loadLeaderboardScores("speed", PUBLIC, null, first.nextContinuationToken, it)
        }
        assertEquals(listOf(bob), first.scores)
        assertEquals(listOf(LeaderboardScore(2, 10, LeaderboardUser("ann", "ann", "Ann"))), second.scores)
        // From 1, 1 + 1 is not below 2 entries, so the server sends no token. The client is
        // expected to report that as an empty string, not null.
        assertEquals("", second.nextContinuationToken)

        val own = call<UserScoreResponse> { model.loadCurrentPlayerLeaderboardScore("speed", PUBLIC, null, it) }
        assertEquals(bob, own.currentUserScore)
        TapTapLogin.login("ann", name = "Ann")
        // Ann is at index 1 of 2 and asks for 2. The start is 1 - (2 - 1) / 2 = 1, held within
        // 0..(2 - 2), which gives 0, so Bob comes before her.
        val around = call<LeaderboardScoresResponse> { model.loadPlayerCenteredScores("speed", PUBLIC, null, 2, it) }
        assertEquals(listOf("bob", "ann"), around.scores.map { it.user.openId })
    }

    @Test
    fun failuresGiveTheConvertedCodeAndMessage() {
        // Being logged in lets the request reach the server. Its 404 for an unknown id carries
        // this message, and the client is expected to report it under SERVER_ERROR's code.
        TapTapLogin.login("ann")
        assertEquals(
            LeaderboardErrorCode.SERVER_ERROR.clientCode to "unknown leaderboard: nope",
            result<UserScoreResponse> { model.loadCurrentPlayerLeaderboardScore("nope", PUBLIC, null, it) },
        )
        // A request still running when the view model is cleared is not answered.
        val store = ViewModelStore()
        // This listener with backlog 1 accepts the connection but never answers, so the submit
        // stays in flight.
        ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { silent ->
            val url = "http://localhost:${silent.localPort}/"
            val cleared = LeaderApiViewModel(url, LeaderboardRepository(url)).also { store.put("leaderboard", it) }
            assertNull(result<SubmitScoresResponse>(500) { callback ->
                cleared.submitScores(listOf(ScoreItem("speed", 1)), callback)
                // accept waits for the request's connection. The store is cleared while that
                // connection is open, and only afterwards does use close the socket.
                silent.accept().use { store.clear() }
                silent.close()
            })
        }
        TapTapLogin.logout()
        // After a logout only the code is compared; the message is not pinned.
        assertEquals(
            LeaderboardErrorCode.NOT_LOGGED_IN.clientCode,
            (result<SubmitScoresResponse> { model.submitScores(listOf(ScoreItem("speed", 1)), it) } as Pair<*, *>).first,
        )
    }

    @Test
    fun submittedErrorsReachRegisteredCallbacks() {
        val seen = mutableListOf<Pair<Int, String>>()
        TapTapLeaderboard.registerLeaderboardCallback { code, message -> seen += code to message }
        model.submit(LeaderboardError(LeaderboardErrorCode.NETWORK_ERROR, "offline"))
        // The error reaches the callbacks through the main looper, so the looper must be idled
        // before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(LeaderboardErrorCode.NETWORK_ERROR.clientCode to "offline"), seen)
    }

    @Test
    fun showProfileOpensThePlayersPage() {
        model.showProfile("ann", "ann-u")
        // Robolectric records started activities instead of launching them.
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        val page: Uri = intent.data!!
        assertEquals(listOf("ann", "ann-u"), listOf(page.getQueryParameter("open_id"), page.getQueryParameter("union_id")))
    }
}
