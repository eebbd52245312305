package com.taptap.sdk.cloudsave

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A stored save: its metadata, the id of its current file (needed to read data and cover), sizes
 * in bytes and times in seconds since the epoch.
 */
@Serializable
data class ArchiveData(
    val uuid: String,
    @SerialName("file_id") val fileId: String,
    val name: String,
    val summary: String,
    val extra: String,
    val playtime: Int,
    @SerialName("save_size") val saveSize: Int,
    @SerialName("cover_size") val coverSize: Int,
    @SerialName("created_time") val createdTime: Long,
    @SerialName("modified_time") val modifiedTime: Long,
)
