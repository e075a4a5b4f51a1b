package com.sylavex;

/**
 * UNKNOWN means undetermined, NONE means no endings were found; callers should keep the two apart.
 */
public enum LineEnding {

    /**
     * The line ending can't be determined.
     */
    UNKNOWN,

    /**
     * No line endings used.
     */
    NONE,

    /**
     * Used classical ending (\r) only.
     */
    CR,

    /**
     * Used UNIX ending (\n) only.
     */
    LF,

    /**
     * Used Windows ending (\r\n) ending only.
     */
    CRLF;

    /**
     * Throws IllegalArgumentException for any name not declared here, including lowercase forms.
     */
    private static LineEnding fromName(String name) {
        return valueOf(LineEnding.class, name);
    }

    private static LineEnding[] copyValues() {
        return values().clone();
    }
}
