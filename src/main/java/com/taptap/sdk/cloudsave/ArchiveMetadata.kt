package com.taptap.sdk.cloudsave

import kotlinx.serialization.Serializable

/** What the player sees of a save; [playtime] in seconds. */
@Serializable
data class ArchiveMetadata(
    val name: String,
    val summary: String,
    val extra: String,
    val playtime: Int,
)
