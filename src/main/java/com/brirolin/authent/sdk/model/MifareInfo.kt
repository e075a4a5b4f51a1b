package com.brirolin.authent.sdk.model

/**
 * Result of a badge identification by the remote user service (JSON read by Gson): the MIFARE
 * identifier of the badge and the user it belongs to, if any.
 */
data class MifareInfo(
    val mifareId: String? = null,
    val user: User? = null,
)
