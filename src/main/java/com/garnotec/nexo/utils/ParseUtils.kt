/*
 * Walks an XML string with a pull parser and reports each element once, with its name, attributes
 * and last text seen. An element is reported at its own end tag or, if it has children, when its
 * first child starts, so parents come before children. Any exception ends the walk with
 * onErrorOccurred rather than onEndParseDocument.
 */
package com.garnotec.nexo.utils

import com.garnotec.nexo.ParseHandler
import java.io.StringReader
import java.util.HashMap
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

internal fun parseResponse(file: String, parseHandler: ParseHandler) {
    try {
        var rootElement: String? = null
        var rootValue: String? = null
        val rootAttributes = HashMap<String, String>()

        fun endParseTag() {
            // The same attribute map is reused and cleared next, so handlers must copy anything
            // they keep.
            parseHandler.onEndParseTag(rootElement!!, rootAttributes, rootValue)
            rootElement = null
            rootValue = null
            rootAttributes.clear()
        }

        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val xpp = factory.newPullParser()
        xpp.setInput(StringReader(file))
        var eventType = xpp.eventType
        var pendingEndTag = false
        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    // For <A><B x="1"/></A>, starting B reports A with no attributes, B's end
                    // reports x=1, and A's end does nothing.
                    if (pendingEndTag) {
                        endParseTag()
                    }
                    rootElement = xpp.name
                    for (index in 0 until xpp.attributeCount) {
                        rootAttributes[xpp.getAttributeName(index)] = xpp.getAttributeValue(index)
                    }
                    pendingEndTag = true
                }
                XmlPullParser.END_TAG -> {
                    if (pendingEndTag) {
                        pendingEndTag = false
                        endParseTag()
                    }
                }
                XmlPullParser.TEXT -> {
                    rootValue = xpp.text
                }
            }
            eventType = xpp.next()
        }
        parseHandler.onEndParseDocument()
    } catch (throwable: Throwable) {
        logError(throwable.stackTraceToString())
        parseHandler.onErrorOccurred()
    }
}
