package com.garnotec.nexo

/**
 * Handler for the parsing
 */
internal interface ParseHandler {
    /**
     * Invoked at the end of a tag
     *
     * @param tag The tag
     * @param attributes The nullable tag's attributes
     * @param value The nullable tag's value
     */
    fun onEndParseTag(tag: String, attributes: Map<String, String>?, value: String?)

    /**
     * Invoked when an error is occurred
     */
    fun onErrorOccurred()

    /**
     * Invoked at the end of XML document
     */
    fun onEndParseDocument()
}
