/*
 * Wire shapes for back-end JSON: the archive list, an error body with code and message, and the
 * token whose key field maps to macKey.
 */
package com.taptap.sdk.cloudsave.internal.model

import com.taptap.sdk.cloudsave.ArchiveData
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ArchiveListResponse(val saves: List<ArchiveData>)

@Serializable
data class CloudSaveError(val code: Int, val msg: String)

/** The sdk token in the shape the back end takes it, as in the init config's sdk_token. */
@Serializable
data class CloudSaveToken(val kid: String, @SerialName("key") val macKey: String)
