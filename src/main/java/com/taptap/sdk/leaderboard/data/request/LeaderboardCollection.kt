/*
 * Only PUBLIC exists; its path prefixes the repository's request paths.
 */
package com.taptap.sdk.leaderboard.data.request

/** Which players' scores a request covers; [path] names it in the service's URLs. */
enum class LeaderboardCollection(val path: String) {
    PUBLIC("public"),
}
