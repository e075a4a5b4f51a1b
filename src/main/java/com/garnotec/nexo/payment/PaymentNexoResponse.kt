/*
 * Holds the payment outcome: the common result fields plus the terminal's transaction ID and
 * timestamp, both of which the parser requires.
 */
package com.garnotec.nexo.payment

import com.garnotec.nexo.NexoResponse
import com.garnotec.nexo.api.ErrorCondition
import com.garnotec.nexo.api.NexoResponseResult

data class PaymentNexoResponse(
    override val result: NexoResponseResult,
    override val errorCondition: ErrorCondition?,
    override val additionalResponse: String?,
    val poiTransactionId: String,
    val poiTimeStamp: String
) : NexoResponse(result, errorCondition, additionalResponse)
