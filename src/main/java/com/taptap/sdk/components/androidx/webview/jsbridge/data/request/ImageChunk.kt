/*
 * An immutable record of a chunked image; reduce applies a change and returns the next record.
 */
package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import java.io.File
import java.util.Base64

/** The chunks of one image received so far: base64 text by chunk index. */
data class ImageChunk(
    val totalChunks: Int,
    val mimeType: String,
    val saveAlbum: Boolean,
    val receivedChunks: Map<Int, String> = emptyMap(),
) {
    val receivedCount: Int get() = receivedChunks.size

    /**
     * With totalChunks 3 and chunks 0 and 2 received, this is [1]; an index outside 0 until
     * totalChunks counts in receivedCount but not here.
     */
    val missingChunkIndices: List<Int> get() = (0 until totalChunks).filter { it !in receivedChunks }

    /**
     * A zero or negative totalChunks is never complete.
     */
    val isComplete: Boolean get() = totalChunks > 0 && missingChunkIndices.isEmpty()

    fun reduce(change: ImageChunk.() -> ImageChunk): ImageChunk = change()

    /** Joins the chunks in index order and writes the decoded bytes to [file]. */
    fun decodeToFile(file: File) {
        val base64 = receivedChunks.toSortedMap().values.joinToString("")
        file.writeBytes(Base64.getDecoder().decode(base64))
    }
}
