/*
 * An immutable logout outcome with the same fields as the login response: the result code, an
 * optional error condition and optional extra text.
 */
package com.garnotec.nexo.logout

import com.garnotec.nexo.NexoResponse
import com.garnotec.nexo.api.ErrorCondition
import com.garnotec.nexo.api.NexoResponseResult

data class LogoutNexoResponse(
    override val result: NexoResponseResult,
    override val errorCondition: ErrorCondition?,
    override val additionalResponse: String?,
) : NexoResponse(result, errorCondition, additionalResponse)
