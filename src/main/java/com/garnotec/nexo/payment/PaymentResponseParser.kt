/*
 * Turns a Payment response XML string into a PaymentNexoResponse. The handler keeps the
 * TransactionID and TimeStamp attributes of POITransactionID, while the base handler gathers the
 * result fields. At document end it calls onSuccess only when the result and both attributes are
 * present, and onError otherwise.
 */
package com.garnotec.nexo.payment

import com.garnotec.nexo.DefaultAbstractParseHandler
import com.garnotec.nexo.Parser
import com.garnotec.nexo.ParserCompletionHandler
import com.garnotec.nexo.utils.logError
import com.garnotec.nexo.utils.parseResponse

object PaymentResponseParser : Parser<PaymentNexoResponse>() {

    private const val TAG_POI_TRANSACTION_ID = "POITransactionID"
    private const val ATTRIBUTE_POI_TRANSACTION_ID = "TransactionID"
    private const val ATTRIBUTE_POI_TIME_STAMP = "TimeStamp"

    override fun parse(responseString: String, parserCompletionHandler: ParserCompletionHandler<in PaymentNexoResponse>) {
        parseResponse(responseString, object : DefaultAbstractParseHandler() {
            var poiTransactionId: String? = null
            var timeStamp: String? = null
            override fun onEndParseTag(tag: String, attributes: Map<String, String>?, value: String?) {
                // This lets the base handler see every tag as well.
                super.onEndParseTag(tag, attributes, value)
                if (tag == TAG_POI_TRANSACTION_ID) {
                    // The map is cleared right after this call, so the values are copied out now;
                    // a missing attribute stays null and leads to onError.
                    poiTransactionId = attributes!![ATTRIBUTE_POI_TRANSACTION_ID]
                    timeStamp = attributes[ATTRIBUTE_POI_TIME_STAMP]
                }
            }

            override fun onEndParseDocument() {
                if (result != null && poiTransactionId != null && timeStamp != null) {
                    parserCompletionHandler.onSuccess(PaymentNexoResponse(result!!, errorCondition, additionalResponse, poiTransactionId!!, timeStamp!!))
                } else {
                    logError("Result or POI TransactionID or POI TimeStamp is missing")
                    parserCompletionHandler.onError()
                }
            }

            // A failure in XML reading skips onEndParseDocument, so the error is reported here
            // instead.
            override fun onErrorOccurred() {
                parserCompletionHandler.onError()
            }
        })
    }
}
