/*
 * Helpers for a random UUID session id and for reading a whole file into memory.
 */
package com.taptap.sdk.kit.internal.extensions

import java.io.File
import java.util.UUID

/** A new id that pairs the events of one call. */
fun generateSessionId(): String = UUID.randomUUID().toString()

fun File.toByteArray(): ByteArray = readBytes()
