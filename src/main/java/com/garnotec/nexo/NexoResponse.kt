package com.garnotec.nexo

import com.garnotec.nexo.api.ErrorCondition
import com.garnotec.nexo.api.NexoResponseResult

/**
 * Represent a nexo response
 */
abstract class NexoResponse(
    /**
     * The result of the operation
     */
    open val result: NexoResponseResult,
    /**
     * Cause if the result of the operation is error. Null if the result is not [NexoResponseResult.ERROR]
     */
    open val errorCondition: ErrorCondition?,
    /**
     * Additional data that could have been sent
     */
    open val additionalResponse: String?,
) {
}
