/*
 * Pairs a card identifier with an epoch-millisecond timestamp.
 */
package com.brirolin.authent.sdk

/**
 * Omitting time stamps the card with the current system time.
 */
data class Card(
    val cardId: String,
    val time: Long = System.currentTimeMillis()
)
