package com.garnotec.nexo

/**
 * Allow the parsing from a string response
 */
abstract class Parser<T : NexoResponse> {
    /**
     * Parse the string response. When the parsing will be done, [parserCompletionHandler] will be called
     *
     * @param responseString String response to parser
     * @param parserCompletionHandler Completion handler
     */
    abstract fun parse(responseString: String, parserCompletionHandler: ParserCompletionHandler<in T>)
}
