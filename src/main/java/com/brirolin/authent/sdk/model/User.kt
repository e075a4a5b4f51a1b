package com.brirolin.authent.sdk.model

/**
 * A user of the authentication service, as sent by the remote user service (JSON read by Gson).
 */
data class User(
    val UUID: String? = null,
    val isConnected: Boolean = false,
    val name: String? = null,
    val id: String? = null,
    val firstName: String? = null,
    val lastName: String? = null,
    val mail: String? = null,
)
