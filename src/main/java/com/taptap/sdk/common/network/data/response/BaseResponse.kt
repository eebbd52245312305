package com.taptap.sdk.common.network.data.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * The back end's answer: [data] holds the result when [success], else the error.
 */
@Serializable
data class BaseResponse(val success: Boolean, val data: JsonElement? = null)
