/*
 * Drives the ad, login, cloud save and leaderboard APIs end to end under Robolectric and prints
 * each result. Every listener puts its answer, or an error string, into one queue. next() then
 * takes those answers one at a time while it pumps the main looper, so each call is followed by
 * the next() that reads its own result. The ad SDK must finish reading the OAID before a banner is
 * loaded.
 */
package com.tapsdk.example

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.widget.TextView
import com.tapsdk.tapad.AdRequest
import com.tapsdk.tapad.TapAdConfig
import com.tapsdk.tapad.TapAdCustomController
import com.tapsdk.tapad.TapAdManager
import com.tapsdk.tapad.TapAdNative
import com.tapsdk.tapad.TapAdSdk
import com.tapsdk.tapad.TapBannerAd
import com.tapsdk.tapad.internal.oaid.OaidHelper
import com.taptap.sdk.cloudsave.ArchiveData
import com.taptap.sdk.cloudsave.ArchiveMetadata
import com.taptap.sdk.cloudsave.TapTapCloudSave
import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.initializer.api.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.leaderboard.androidx.viewmodel.LeaderApiViewModel
import com.taptap.sdk.leaderboard.callback.ITapTapLeaderboardResponseCallback
import com.taptap.sdk.leaderboard.data.request.LeaderboardCollection
import com.taptap.sdk.leaderboard.data.request.SubmitScoresRequest
import com.taptap.sdk.leaderboard.data.response.SubmitScoresResponse
import com.taptap.sdk.leaderboard.data.response.UserScoreResponse
import com.taptap.sdk.leaderboard.repository.LeaderboardRepository
import com.taptap.sdk.leaderboard.server.LeaderboardServer
import com.taptap.sdk.login.TapTapLogin
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import oaidproviders.OaidProviders
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * An app using the library, run under Robolectric: the stand-ins of stubs/ are its device and servers.
 * Run it with `mvn -B -q -Pexample test`.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleApp {
    /**
     * One activity, built and brought to the resumed state by Robolectric, serves as the context
     * for every SDK call and as the host for the banner.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Holds answers in the order the listeners delivered them; next() takes one per call.
     */
    private val answers = LinkedBlockingQueue<Any>()

    /** Waits until done, running what the library posted to the main thread meanwhile. */
    private fun await(done: () -> Boolean) {
        // 500 rounds of about 10 ms each give roughly five seconds, plus the time spent idling,
        // before the error at the end is thrown.
        repeat(500) {
            if (done()) return
            // Under Robolectric the main looper runs posted tasks only when idled, so listeners
            // that the library posts there would never fire without this.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        error("timed out")
    }

    private fun next(): Any {
        var answer: Any? = null
        // poll() removes at most one answer per round and also stores it, so a single answer is
        // never consumed twice.
        await { answers.poll()?.also { answer = it } != null }
        // Cannot be null here, because await returns only after the poll has stored a value.
        return answer!!
    }

    @Test
    fun run() {
        // The device: OAID providers. The ad SDK reads them during its init.
        OaidProviders.install(activity.application)
        // Media id 1001 and a 64-character key made by repetition; the empty anonymous controller
        // keeps the defaults of TapAdCustomController.
        TapAdSdk.init(activity, TapAdConfig.Builder().withMediaId(1001).withMediaKey("k".repeat(64))
            .withCustomController(object : TapAdCustomController() {}).build())
        // The OAID is read asynchronously during init, so this waits until it is non-empty before
        // printing it or loading ads.
        await { OaidHelper.getInstance().oaid.isNotEmpty() }
        println("OAID: ${OaidHelper.getInstance().oaid}")

        val adNative = TapAdManager.get().createAdNative(activity)
        adNative.loadBannerAd(AdRequest.Builder().withSpaceId(7).build(), object : TapAdNative.BannerAdListener {
            override fun onBannerAdLoad(ad: TapBannerAd) = answers.put(ad)
            override fun onError(code: Int, message: String) = answers.put("ad error $code $message")
        })
        // If the load failed, the answer is the error string and this cast throws
        // ClassCastException.
        val banner = next() as TapBannerAd
        // Shows 320 by 50 dp, anchored at the bottom of the activity's content.
        banner.show(activity, 320, 50)
        // The banner's root is a LinearLayout whose first child is the title TextView added by
        // WasmBannerAd.build.
        val title = ((banner.bannerView as ViewGroup).getChildAt(0) as TextView).text
        // Runs the root's click listener, which reports the click and starts the conversion;
        // Robolectric records any activity that was started.
        banner.bannerView.performClick()
        println("Banner ad shown: \"$title\", price ${banner.price}; its click opens " +
            shadowOf(activity).nextStartedActivity?.data)

        TapTapSdk.init(activity, TapTapSdkOptions("example-client", "example-token"))
        TapTapLogin.login("player-1")
        // Writes a small save file under the app's private files directory; createArchive reads it
        // from this path.
        val save = File(activity.filesDir, "slot1.sav").apply { writeText("level=3;gold=120") }
        val cloud = object : TapCloudSaveRequestCallback {
            override fun onArchiveCreated(archive: ArchiveData) = answers.put(archive)
            override fun onArchiveUpdated(archive: ArchiveData) = answers.put(archive)
            override fun onArchiveDeleted(archive: ArchiveData) = answers.put(archive)
            override fun onArchiveListResult(archives: List<ArchiveData>) = answers.put(archives)
            override fun onArchiveDataResult(data: ByteArray) = answers.put(data)
            override fun onArchiveCoverResult(cover: ByteArray) = answers.put(cover)
            override fun onRequestError(code: Int, message: String) = answers.put("cloud error $code $message")
        }
        // The created archive arrives through onArchiveCreated, or an error string arrives through
        // onRequestError.
        TapTapCloudSave.createArchive(ArchiveMetadata("Slot 1", "Level 3", "", 95), save.path, null, cloud)
        println("Cloud save created: ${next()}")
        TapTapCloudSave.getArchiveList(cloud)
        println("Cloud saves listed: ${next()}")

        // use closes the server when the block ends, after both leaderboard calls have been
        // answered.
        LeaderboardServer(mapOf("speed" to "Speed run")).use { server ->
            val leaderboard = LeaderApiViewModel(server.baseUrl, LeaderboardRepository(server.baseUrl))
            leaderboard.submitScores(listOf(SubmitScoresRequest.ScoreItem("speed", 4200)), respond<SubmitScoresResponse>())
            println("Score submitted: ${next()}")
            leaderboard.loadCurrentPlayerLeaderboardScore("speed", LeaderboardCollection.PUBLIC, null, respond<UserScoreResponse>())
            println("Leaderboard score read: ${next()}")
        }
    }

    /**
     * Builds a fresh callback for each call that feeds the shared queue; a failure becomes a
     * string, so next() returns either kind of answer.
     */
    private fun <T> respond() = object : ITapTapLeaderboardResponseCallback<T> {
        override fun onSuccess(data: T) = answers.put(data as Any)
        override fun onFailure(code: Int, message: String) = answers.put("leaderboard error $code $message")
    }
}
