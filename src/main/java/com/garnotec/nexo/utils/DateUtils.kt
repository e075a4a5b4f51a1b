package com.garnotec.nexo.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shared formatter; SimpleDateFormat is not thread-safe, so concurrent calls from the background
 * pool can interleave.
 */
@SuppressLint("SimpleDateFormat")
private val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.ROOT)

internal fun dateNow(): String = Calendar
    .getInstance()
    .let { simpleDateFormat.format(it.time) }
