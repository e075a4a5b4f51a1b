/*
 * Holds the timestamp pattern that dateNow uses for request TimeStamp attributes.
 */
package com.garnotec.nexo.utils

const val DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZZZZZ"
