package com.garnotec.nexo

import com.garnotec.nexo.api.ErrorCondition
import com.garnotec.nexo.api.NexoResponseResult

/**
 * This handler contains tags that are present in all response: the [TAG_RESPONSE] and the [TAG_ADDITIONAL_RESPONSE].
 */
internal abstract class DefaultAbstractParseHandler : ParseHandler {
    /**
     * The result of the operation
     */
    var result: NexoResponseResult? = null

    /**
     * Cause if the result of the operation is error. Null if the result is not [NexoResponseResult.ERROR]
     */
    var errorCondition: ErrorCondition? = null

    /**
     * Additional data that could have been sent
     */
    var additionalResponse: String? = null

    /**
     * Tags other than Response and AdditionalResponse are ignored here and are left to subclasses.
     */
    override fun onEndParseTag(tag: String, attributes: Map<String, String>?, value: String?) {
        when (tag) {
            TAG_RESPONSE -> {
                // A Response tag is expected to carry attributes; null attributes throw here.
                result = NexoResponseResult.fromString(attributes!![ATTRIBUTE_RESULT])
                // Only set when the attribute is present, so a previous errorCondition is kept
                // otherwise.
                attributes[ATTRIBUTE_ERROR_CONDITION]
                    ?.also { errorCondition = ErrorCondition.fromString(it) }
            }

            TAG_ADDITIONAL_RESPONSE -> {
                // Stores the tag's value, which may be null.
                additionalResponse = value
            }
        }
    }

    private companion object {
        private const val TAG_RESPONSE = "Response"
        private const val TAG_ADDITIONAL_RESPONSE = "AdditionalResponse"
        private const val ATTRIBUTE_RESULT = "Result"
        private const val ATTRIBUTE_ERROR_CONDITION = "ErrorCondition"
    }
}
