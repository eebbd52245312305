/*
 * Keeps the app's leaderboard callbacks in a thread-safe list; registering an equal callback twice
 * keeps one entry, and a reader iterates over a snapshot.
 */
package com.taptap.sdk.leaderboard.androidx

import com.taptap.sdk.leaderboard.callback.TapTapLeaderboardCallback
import java.util.concurrent.CopyOnWriteArrayList

object TapTapLeaderboard {
    private val callbacks = CopyOnWriteArrayList<TapTapLeaderboardCallback>()

    /** The registered callbacks, in registration order. */
    val registeredLeaderboardCallbacks: List<TapTapLeaderboardCallback> get() = callbacks

    fun registerLeaderboardCallback(callback: TapTapLeaderboardCallback) {
        callbacks.addIfAbsent(callback)
    }
}
