/*
 * Coroutine helpers for cloud save: a lazily created scope backed by a single-thread executor,
 * plus launchers for background and main-thread work. Each launcher passes its own dispatcher (IO
 * or Main) to launch, which replaces the scope's dispatcher for that coroutine.
 */
package com.taptap.sdk.cloudsave.internal.extensions

import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal val cloudSaveScope by lazy {
    CoroutineScope(Executors.newSingleThreadExecutor {
        Thread("tap_achievement")
    }.asCoroutineDispatcher())
}

internal suspend fun dispatchMain(block: suspend () -> Unit) =
    withContext(Dispatchers.Main) { block() }

internal fun runAsync(block: suspend () -> Unit): Job {
    return cloudSaveScope.launch(Dispatchers.IO) { block() }
}

internal fun runOnMain(block: suspend () -> Unit): Job {
    return runOnMainWithDelay(0L, block)
}

internal fun runOnMainWithDelay(delayMillis: Long = 0, block: suspend () -> Unit): Job {
    return cloudSaveScope.launch(Dispatchers.Main) {
        // delay(0) returns at once, so runOnMain simply runs block on Main.
        delay(delayMillis)
        block()
    }
}
