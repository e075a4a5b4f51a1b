/*
 * An immutable login outcome: the reply's result code, plus an optional error condition and
 * optional extra response text.
 */
package com.garnotec.nexo.login

import com.garnotec.nexo.NexoResponse
import com.garnotec.nexo.api.ErrorCondition
import com.garnotec.nexo.api.NexoResponseResult

data class LoginNexoResponse(
    override val result: NexoResponseResult,
    override val errorCondition: ErrorCondition?,
    override val additionalResponse: String?,
) : NexoResponse(result, errorCondition, additionalResponse)
