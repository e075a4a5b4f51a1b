package com.garnotec.nexo

/**
 * Completion handler for the parsing
 */
interface ParserCompletionHandler<T : NexoResponse> {
    /**
     * Called when the parsing is finished successfully
     *
     * @param response The parsed response
     */
    fun onSuccess(response: T)

    /**
     * Called on error
     */
    fun onError()
}
