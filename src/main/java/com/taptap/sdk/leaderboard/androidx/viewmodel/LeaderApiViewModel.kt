/*
 * Runs leaderboard requests as coroutines in viewModelScope and reports each outcome to that
 * call's own callback, so all of this work is cancelled when the ViewModel is cleared. Each read
 * call builds a query map that drops blank values, asks the repository for the data, and for list
 * results turns nullable fields into non-null defaults. Any failure goes through BizErrorConverter
 * and reaches the caller as a client code and message. Errors passed to submit take a separate
 * path: they go into a shared flow that the init collector sends to every globally registered
 * leaderboard callback.
 */
package com.taptap.sdk.leaderboard.androidx.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.taptap.sdk.leaderboard.BizErrorConverter
import com.taptap.sdk.leaderboard.androidx.TapTapLeaderboard
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.error.LeaderboardError
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse
import com.taptap.sdk.leaderboard.data.response.LeaderboardScoresResponse2
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.profile.androidx.TapTapProfile
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.launch
import java.util.HashMap

class LeaderApiViewModel(
    private val baseUrl: String,
    private val repository: LeaderboardRepository,
) : ViewModel() {
    // 将失败的原因提交
    private val event = MutableSharedFlow<LeaderboardError>()

    /**
     * The flow keeps no replay, so an error reaches the callbacks only if it is emitted while this
     * collector is subscribed.
     */
    init {
        viewModelScope.launch {
            event.collect {
                // The registered list is read again for each error, so a callback added later
                // still gets errors emitted after that.
                TapTapLeaderboard.registeredLeaderboardCallbacks.forEach { callback ->
                    callback.onLeaderboardResult(it.errorCode.clientCode, it.message)
                }
            }
        }
    }

    /**
     * 查询当前玩家的排行榜分数
     */
    fun loadCurrentPlayerLeaderboardScore(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        callback: ITapTapLeaderboardResponseCallback<UserScoreResponse>,
    ) {
        // Each call starts its own coroutine, and calls do not wait for one another. If the
        // ViewModel is cleared first, the callback may never be invoked.
        viewModelScope.launch {
            try {
                // 构建查询参数
                val queryParams = buildQueryMap(
                    "leaderboard_id" to leaderboardId,
                    "period_token" to periodToken
                )

                // A null or empty periodToken is left out of the query. For example, ("lb1", "")
                // gives {leaderboard_id=lb1}.
                val response = repository.loadCurrentPlayerLeaderboardScore(
                    leaderboardCollection,
                    queryParams
                )
                // This call sits inside the try, so an exception thrown by onSuccess is caught
                // below and also reported through onFailure.
                callback.onSuccess(response)
            } catch (e: Throwable) {
                // Once the ViewModel is cleared, ensureActive passes the cancellation on unanswered.
                // Any other failure, network or parsing, becomes a client error code and message,
                // so callers never see the raw exception.
                ensureActive()
                val error = BizErrorConverter.convert(e)
                callback.onFailure(error.errorCode.clientCode, error.message)
            }
        }
    }

    /**
     * 加载排行榜分数列表
     */
    fun loadLeaderboardScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        nextPageToken: String?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>,
    ) {
        // Only this request passes baseUrl to the repository.
        viewModelScope.launch {
            try {
                // 构建查询参数
                val queryParams = buildQueryMap(
                    "leaderboard_id" to leaderboardId,
                    "period_token" to periodToken,
                    "continuation_token" to nextPageToken
                )
                // 发起请求, 获取排行榜列表
                val response: LeaderboardScoresResponse2 = repository.loadLeaderboardScores(
                    baseUrl,
                    leaderboardCollection,
                    queryParams
                )
                // A null scores field becomes an empty list and a null continuation token becomes
                // "", so callers get non-null values.
                callback.onSuccess(
                    LeaderboardScoresResponse(
                        response.leaderboard,
                        response.scores ?: emptyList(),
                        response.nextContinuationToken ?: ""
                    )
                )
            } catch (e: Throwable) {
                ensureActive()
                val error = BizErrorConverter.convert(e)
                callback.onFailure(error.errorCode.clientCode, error.message)
            }
        }
    }

    /**
     * 加载玩家相关分数
     */
    fun loadPlayerCenteredScores(
        leaderboardId: String,
        leaderboardCollection: LeaderboardCollection,
        periodToken: String?,
        maxCount: Int?,
        callback: ITapTapLeaderboardResponseCallback<LeaderboardScoresResponse>,
    ) {
        // A maxCount of 0 is still sent as "0", because only null or empty strings are dropped.
        viewModelScope.launch {
            try {
                // 构建查询参数
                val queryParams = buildQueryMap(
                    "leaderboard_id" to leaderboardId,
                    "period_token" to periodToken,
                    "max_results" to maxCount?.toString()
                )

                // 发起请求, 获取排行榜列表
                val response: LeaderboardScoresResponse2 = repository.loadPlayerCenteredScores(
                    leaderboardCollection,
                    queryParams
                )
                // This uses the same null-to-default mapping as loadLeaderboardScores.
                callback.onSuccess(
                    LeaderboardScoresResponse(
                        response.leaderboard,
                        response.scores ?: emptyList(),
                        response.nextContinuationToken ?: ""
                    )
                )
            } catch (e: Throwable) {
                ensureActive()
                val error = BizErrorConverter.convert(e)
                callback.onFailure(error.errorCode.clientCode, error.message)
            }
        }
    }

    /**
     * 显示玩家详情
     */
    fun showProfile(openId: String, unionId: String) {
        // This runs synchronously on the calling thread and has no coroutine or callback.
        TapTapProfile.showProfile(openId, unionId)
    }

    /**
     * 构建查询参数的 Map, 忽略空值
     */
    private fun buildQueryMap(vararg params: Pair<String, String?>): Map<String, String> {
        // A HashMap does not keep parameter order. If a key repeats, the last non-empty value
        // wins: ("a" to "1", "a" to "2") gives {a=2}.
        val map = HashMap<String, String>()
        params.forEach { (key, value) ->
            if (!value.isNullOrEmpty()) {
                map[key] = value
            }
        }
        return map
    }

    // 将失败原因通过 flow 分发给已注册的回调
    fun submit(leaderboardError: LeaderboardError) {
        // The emit happens in a new coroutine, so callers do not suspend while it waits for the
        // collector.
        viewModelScope.launch {
            event.emit(leaderboardError)
        }
    }

    /**
     * 提交排行榜分数
     */
    fun submitScores(
        scores: List<SubmitScoresRequest.ScoreItem>,
        callback: ITapTapLeaderboardResponseCallback<SubmitScoresResponse>,
    ) {
        // The score list goes to the repository unchanged, and an empty list is still sent.
        viewModelScope.launch {
            try {
                // 发起请求, 提交分数
                val response = repository.submitScores(
                    scores
                )
                callback.onSuccess(response)
            } catch (e: Throwable) {
                ensureActive()
                val error = BizErrorConverter.convert(e)
                callback.onFailure(error.errorCode.clientCode, error.message)
            }
        }
    }
}
