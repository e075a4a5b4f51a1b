package com.garnotec.nexo.utils

import android.annotation.SuppressLint
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Shared formatter; SimpleDateFormat is not thread-safe, so calls from the background
 * pool are synchronized on it.
 */
@SuppressLint("SimpleDateFormat")
private val simpleDateFormat = SimpleDateFormat(DATE_FORMAT, Locale.ROOT)

internal fun dateNow(): String = Calendar
    .getInstance()
    .let { synchronized(simpleDateFormat) { simpleDateFormat.format(it.time) } }
