/*
 * Shared Json settings: unknown keys are skipped when reading, and properties left at their
 * defaults are still written.
 */
package com.taptap.sdk.kit.internal.json

import kotlinx.serialization.json.Json

/**
 * The one Json configuration the modules share: fields a reader does not know are skipped.
 */
object TapJson {
    val json: Json = Json {
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
