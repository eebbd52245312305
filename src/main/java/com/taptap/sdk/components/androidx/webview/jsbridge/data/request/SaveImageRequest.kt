package com.taptap.sdk.components.androidx.webview.jsbridge.data.request

import kotlinx.serialization.Serializable

/** One chunk of an image that a web page asks to save. */
@Serializable
data class SaveImageRequest(
    val imageId: String,
    val chunkIndex: Int,
    val totalChunks: Int,
    val mimeType: String,
    val saveAlbum: Boolean,
    val base64Data: String,
)
