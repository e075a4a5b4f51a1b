/*
 * Turns a login reply string into a LoginNexoResponse by running parseResponse with a handler
 * whose callbacks report either success or error to the caller.
 */
package com.garnotec.nexo.login

import com.garnotec.nexo.DefaultAbstractParseHandler
import com.garnotec.nexo.Parser
import com.garnotec.nexo.ParserCompletionHandler
import com.garnotec.nexo.utils.parseResponse

internal object LoginResponseParser : Parser<LoginNexoResponse>() {
    override fun parse(
        responseString: String,
        parserCompletionHandler: ParserCompletionHandler<in LoginNexoResponse>,
    ) {
        parseResponse(responseString, object : DefaultAbstractParseHandler() {
            override fun onEndParseDocument() {
                // If the reply had no result, the caller gets an error rather than a response,
                // because LoginNexoResponse requires a non-null result.
                if (result == null) {
                    parserCompletionHandler.onError()
                } else {
                    parserCompletionHandler.onSuccess(LoginNexoResponse(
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
