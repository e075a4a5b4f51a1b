/*
 * Writes error and debug messages under one shared log tag.
 */
package com.garnotec.nexo.utils

import android.util.Log

private const val LOG_TAG = "GarnoTecNexo"

internal fun logError(message: String) {
    Log.e(LOG_TAG, message)
}

internal fun logDebug(message: String) {
    Log.d(LOG_TAG, message)
}
