package com.taptap.sdk.components.androidx.webview.jsbridge.data.response

import kotlinx.serialization.Serializable

/** What the web page is told once an image is saved or has failed. */
@Serializable
data class ImageSaveStatusData(val imageId: String, val success: Boolean, val savedToAlbum: Boolean)
