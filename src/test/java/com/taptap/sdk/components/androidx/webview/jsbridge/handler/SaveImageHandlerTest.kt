/*
 * Tests SaveImageHandler's chunked image save. A page sends base64 parts tagged with an image id,
 * an index and a total; the handler keeps them until all parts are in. It then decodes the image,
 * writes <id>.jpg into the app's web_images directory, copies it into MediaStore, and reports
 * through JSContext.evaluateJavascript. Each send runs the handler on Dispatchers.IO and idles the
 * main looper until the call completes, because the handler posts its report there.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.handler

import android.content.ContentUris
import android.content.Context
import android.os.Looper
import android.provider.MediaStore
import com.taptap.sdk.components.androidx.webview.jsbridge.JSContext
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.JS2NativeRequest
import com.taptap.sdk.components.androidx.webview.jsbridge.data.request.SaveImageRequest
import java.io.File
import java.util.Base64
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SaveImageHandlerTest {
    private val app: Context = RuntimeEnvironment.getApplication()
    private val emitted = mutableListOf<String>()
    private val page = object : JSContext {
        override fun evaluateJavascript(script: String) { emitted += script }
    }
    private val handler = SaveImageHandler("saveImage", app)

    /** Sends one chunk; the handler reports on the main looper, so it is idled meanwhile. */
    private fun send(id: String, index: Int, total: Int, data: String) {
        val json = Json.encodeToString(SaveImageRequest(id, index, total, "image/jpeg", true, data))
        val call = CoroutineScope(Dispatchers.IO).async { handler.handle(JS2NativeRequest(json, page)) }
        // Without idling the main looper, a handler waiting for its report to run on the main
        // thread would never complete.
        while (!call.isCompleted) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(5) }
        // Every chunk call returns success, even a bad one; the outcome shows only in the emitted
        // status script.
        assertEquals(true, runBlocking { call.await() }.success)
    }

    private fun status(id: String, success: Boolean, album: Boolean) =
        "javascript:webviewEmit('notifyImageSaveStatusChanged'," +
            "'{\"imageId\":\"$id\",\"success\":$success,\"savedToAlbum\":$album}');"

    @Test
    fun chunksOutOfOrderAndRepeatedSaveTheOriginalImage() {
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val base64 = Base64.getEncoder().encodeToString(bytes)
        // 3000 bytes encode to 4000 base64 characters, so (4000 + 2) / 3 = 1334 gives parts of
        // 1334, 1334 and 1332 characters.
        val parts = base64.chunked((base64.length + 2) / 3)
        send("pic", 2, 3, parts[2])
        send("pic", 0, 3, parts[0])
        send("pic", 2, 3, "AAAA") // a repeat: the first data is kept
        // Nothing is reported until all three indexes have arrived.
        assertEquals(emptyList<String>(), emitted)
        send("pic", 1, 3, parts[1])

        // The file matching the original bytes shows that the repeated index 2 did not replace the
        // first data.
        assertArrayEquals(bytes, File(app.getDir("web_images", Context.MODE_PRIVATE), "pic.jpg").readBytes())
        val gallery = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val copy = app.contentResolver.query(gallery, arrayOf(MediaStore.Images.Media._ID), null, null, null)!!
            .use { assertEquals(1, it.count); it.moveToFirst(); ContentUris.withAppendedId(gallery, it.getLong(0)) }
        assertArrayEquals(bytes, app.contentResolver.openInputStream(copy)!!.use { it.readBytes() })
        assertEquals(listOf(status("pic", true, true)), emitted)
    }

    @Test
    fun badIndexNameOrDataReportFailure() {
        send("a", 3, 3, "AAAA")
        send("../b", 0, 1, "AAAA")
        send("c", 0, 1, "not base64!")
        // Index 3 falls outside 0 to 2, the id contains a path, and the data does not decode; each
        // gets a failed status not saved to the album.
        assertEquals(listOf(status("a", false, false), status("../b", false, false), status("c", false, false)), emitted)
    }
}
