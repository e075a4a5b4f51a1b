/*
 * Turns a logout reply string into a LogoutNexoResponse by running parseResponse with a handler
 * whose callbacks report either success or error to the caller.
 */
package com.garnotec.nexo.logout

import com.garnotec.nexo.DefaultAbstractParseHandler
import com.garnotec.nexo.Parser
import com.garnotec.nexo.ParserCompletionHandler
import com.garnotec.nexo.utils.parseResponse

internal object LogoutResponseParser : Parser<LogoutNexoResponse>() {
    override fun parse(
        responseString: String,
        parserCompletionHandler: ParserCompletionHandler<in LogoutNexoResponse>,
    ) {
        parseResponse(responseString, object : DefaultAbstractParseHandler() {
            override fun onEndParseDocument() {
                // If the reply had no result, the caller gets an error rather than a response,
                // because LogoutNexoResponse requires a non-null result.
                if (result == null) {
                    parserCompletionHandler.onError()
                } else {
                    parserCompletionHandler.onSuccess(LogoutNexoResponse(
                        result = result!!,
                        errorCondition = errorCondition,
                        additionalResponse = additionalResponse,
                    ))
                }
            }

            // Parse failures reach the same onError as a missing result.
            override fun onErrorOccurred() {
                parserCompletionHandler.onError()
            }
        })
    }
}
