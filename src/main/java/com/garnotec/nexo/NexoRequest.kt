package com.garnotec.nexo

/**
 * Represent a nexo request to be send to the EPT
 */
abstract class NexoRequest<T : NexoResponse> {
    /**
     * The parser for this request
     *
     * @see Parser
     */
    abstract val responseParser: Parser<T>

    /**
     * The string formatted request
     */
    abstract val stringRequest: String
}
