/*
 * Robolectric tests of the cloud-save API under the SDK's login state: archives are created,
 * listed, read, updated and deleted. All answers come through one request callback, which puts
 * each argument into results, and next() takes them in order with a five-second wait. Calls made
 * without a logged-in player go to the callback registered with registerCloudSaveCallback, which
 * feeds codes, and not to the request callback. The before-method logs out, re-initializes and
 * registers that callback, so each test starts with no player.
 */
package com.taptap.sdk.cloudsave

import com.taptap.sdk.cloudsave.internal.TapCloudSaveRequestCallback
import com.taptap.sdk.initializer.api.TapTapSdk
import com.taptap.sdk.initializer.api.option.TapTapSdkOptions
import com.taptap.sdk.login.TapTapLogin
import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TapTapCloudSaveTest {
    private val app = RuntimeEnvironment.getApplication()
    private val codes = LinkedBlockingQueue<Int>()
    private val results = LinkedBlockingQueue<Any>()
    private val callback = object : TapCloudSaveRequestCallback {
        override fun onArchiveCreated(archive: ArchiveData) = results.put(archive)
        override fun onArchiveUpdated(archive: ArchiveData) = results.put(archive)
        override fun onArchiveDeleted(archive: ArchiveData) = results.put(archive)
        override fun onArchiveListResult(archives: List<ArchiveData>) = results.put(archives)
        override fun onArchiveDataResult(data: ByteArray) = results.put(data)
        override fun onArchiveCoverResult(cover: ByteArray) = results.put(cover)
        override fun onRequestError(code: Int, message: String) = results.put(code to message)
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T> next(): T = results.poll(5, SECONDS) as T

    private fun file(name: String, vararg bytes: Byte) =
        File(app.filesDir, name).apply { writeBytes(bytes) }.path

    @Before
    fun start() {
        TapTapLogin.logout()
        TapTapSdk.init(app, TapTapSdkOptions("client", "secret"))
        TapTapCloudSave.registerCloudSaveCallback { codes.put(it) }
    }

    @Test
    fun archivesAreCreatedListedReadUpdatedAndDeleted() {
        TapTapLogin.login("player")
        TapTapCloudSave.createArchive(
            ArchiveMetadata("a", "first", "x", 10), file("a", 1, 2), file("cover", 7), callback
        )
        val a = next<ArchiveData>()
        TapTapCloudSave.createArchive(ArchiveMetadata("b", "second", "y", 20), file("b", 3), null, callback)
        val b = next<ArchiveData>()
        // saveSize 2 and coverSize 1 are the byte counts of the save and cover files written
        // above.
        assertEquals(listOf("a", "first", "x", 10, 2, 1), a.run { listOf(name, summary, extra, playtime, saveSize, coverSize) })

        TapTapCloudSave.getArchiveList(callback)
        assertEquals(listOf(a, b), next())
        TapTapLogin.login("player-b")
        TapTapCloudSave.getArchiveList(callback)
        // Archives belong to a player: another login sees an empty list.
        assertEquals(emptyList<ArchiveData>(), next())
        TapTapLogin.login("player")
        // Reading needs both the uuid and the fileId of the archive.
        TapTapCloudSave.getArchiveData(a.uuid, a.fileId, callback)
        assertArrayEquals(byteArrayOf(1, 2), next())
        TapTapCloudSave.getArchiveCover(a.uuid, a.fileId, callback)
        assertArrayEquals(byteArrayOf(7), next())

        TapTapCloudSave.updateArchive(
            a.uuid, ArchiveMetadata("a2", "later", "z", 30), file("a", 5, 6, 7), null, callback
        )
        val updated = next<ArchiveData>()
        assertEquals(listOf(a.uuid, "a2", 3, 1), updated.run { listOf(uuid, name, saveSize, coverSize) })
        // An update keeps the uuid but issues a new fileId. The cover size stays 1 even though a
        // null cover was passed, so the old cover is kept.
        assertNotEquals(a.fileId, updated.fileId)
        TapTapCloudSave.getArchiveData(a.uuid, updated.fileId, callback)
        assertArrayEquals(byteArrayOf(5, 6, 7), next())

        TapTapCloudSave.deleteArchive(b.uuid, callback)
        // deleteArchive answers with the deleted archive, which equals the one created earlier.
        assertEquals(b, next())
        TapTapCloudSave.getArchiveList(callback)
        assertEquals(listOf(updated), next())
        // No code reaches the global callback while a player is logged in.
        assertNull(codes.poll())
    }

    @Test
    fun requestsWithoutLoginHear300001AndReachNoRequestCallback() {
        TapTapCloudSave.getArchiveList(callback)
        assertEquals(300001, codes.poll(5, SECONDS))
        TapTapLogin.login("player")
        // Logging in and then out leaves no player, so the create below is refused like the list
        // above.
        TapTapLogin.logout()
        TapTapCloudSave.createArchive(ArchiveMetadata("a", "", "", 0), file("a", 1), null, callback)
        assertEquals(300001, codes.poll(5, SECONDS))
        // A short poll confirms that nothing reached the request callback.
        assertNull(results.poll(200, MILLISECONDS))
    }

    @Test
    fun backEndErrorsReachOnRequestErrorWithCodeAndMessage() {
        TapTapLogin.login("player")
        TapTapCloudSave.getArchiveData("missing", "f", callback)
        // The back-end's 404 message arrives with a prefix that depends on the operation.
        assertEquals(404 to "获取存档失败: archive not found", next())
        TapTapCloudSave.deleteArchive("missing", callback)
        assertEquals(404 to "删除存档失败: archive not found", next())
        TapTapCloudSave.createArchive(ArchiveMetadata("b", "", "", 0), file("b", 3), null, callback)
        val b = next<ArchiveData>()
        // This archive was created with a null cover, so reading its cover fails with 404.
        TapTapCloudSave.getArchiveCover(b.uuid, b.fileId, callback)
        assertEquals(404 to "获取封面失败: cover not found", next())
    }
}
