/*
 * Lists content formats: unknown, plain text or HTML; private helpers look up a constant by name
 * or copy all constants.
 */
package com.sylavex;

public enum ContentFormat {

    /**
     * Unable to determine format.
     */
    UNKNOWN,

    /**
     * Plain text.
     */
    TEXT,

    /**
     * HTML.
     */
    HTML;

    private static ContentFormat fromName(String name) {
        return valueOf(ContentFormat.class, name);
    }

    private static ContentFormat[] copyValues() {
        return values().clone();
    }
}
