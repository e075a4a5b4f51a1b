/*
 * Runs work on a shared pool of six background threads or posts it to the Android main looper;
 * once shutDownThreads has run, the pool rejects new tasks.
 */
package com.garnotec.nexo.utils

import android.os.Handler
import android.os.Looper
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

private val executorService: ExecutorService = Executors.newFixedThreadPool(6)
private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

internal fun runOnBackground(block: () -> Unit) {
    executorService.execute { block() }
}

internal fun runOnMain(block: () -> Unit) {
    mainThreadHandler.post { block() }
}

internal fun shutDownThreads() {
    executorService.shutdown()
}
