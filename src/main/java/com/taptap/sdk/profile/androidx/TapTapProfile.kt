/*
 * Opens a player's profile by adding open_id and union_id query parameters to profilePageUrl and
 * starting an ACTION_VIEW intent.
 */
package com.taptap.sdk.profile.androidx

import android.content.Intent
import android.net.Uri
import com.taptap.sdk.kit.internal.TapTapKit

object TapTapProfile {
    /** The player profile page; the app sets the platform's address. */
    @Volatile
    var profilePageUrl: String = "https://profile.invalid/player"

    /** Opens the profile page of the player with these ids in a browser or the app that handles it. */
    fun showProfile(openId: String, unionId: String) {
        val page = Uri.parse(profilePageUrl).buildUpon()
            .appendQueryParameter("open_id", openId)
            .appendQueryParameter("union_id", unionId)
            .build()
        // The application context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        TapTapKit.context.startActivity(
            Intent(Intent.ACTION_VIEW, page).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
