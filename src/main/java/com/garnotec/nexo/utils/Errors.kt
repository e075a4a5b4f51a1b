/*
 * Holds messages for failing to read a response's length header or body.
 */
package com.garnotec.nexo.utils

const val ERROR_READING_LENGTH = "Unable to read length header response from input Stream"
const val ERROR_READING_BODY = "Unable to read body response from input Stream"
