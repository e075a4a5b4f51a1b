/*
 * Builds and reads a flat text message made of fields written one after another as "[name]value"
 * in the public data string. setField checks the name and value, escapes the value so that '['
 * never appears inside it, and appends both. getFieldAt and getFieldNameAt rely on every '[' in
 * data opening a field name. Reading a value undoes the escaping in unescape and picks UTF-8 or
 * ISO-8859-1 decoding from the field name. Fields are never removed or replaced, so a repeated
 * name gives several occurrences, reached by index.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;

public final class NepMessage {
    /**
     * setField and getFieldAt check the literal 32, which equals this limit.
     */
    private static final int MAX_FIELD_NAME_SIZE = 32;
    private static final int MAX_FIELD_VALUE_SIZE = 8388608;
    private static final char FIELD_START_SEP = '[';
    private static final String FIELD_START_SEP_STR = "[";
    private static final char FIELD_END_SEP = ']';
    private static final String FIELD_END_SEP_STR = "]";
    private static final char ESCAPE_SEP = '/';
    private static final String ESCAPE_SEP_STR = "/";
    private static final char ESCAPED_OPEN_BRACE = '{';
    private static final char ESCAPED_CLOSE_BRACE = '}';
    private static final String ESCAPE_DOUBLE_SLASH = "//";
    private static final String ESCAPED_OPEN = "/{";
    private static final String ESCAPED_CLOSE = "/}";
    /**
     * Whole encoded message; it is public, so callers may read or replace it directly, and each
     * successful setField call appends to it.
     */
    public String data = "";

    /**
     * Reverses the escapes by walking the string's ISO-8859-1 bytes with a read index and a
     * lagging write index. A '/' is dropped and the byte after it is kept, with '{' turned into
     * '[' and '}' into ']'; for example "a/{b//c" becomes "a[b/c". Each char maps to one
     * ISO-8859-1 byte, so valueLen is also the byte count.
     */
    private static String unescape(final String value, final boolean pltf) {
        final int valueLen = value.length();
        byte[] buffer;
        try {
            buffer = value.getBytes("ISO-8859-1");
        } catch (final UnsupportedEncodingException e) {
            buffer = value.getBytes();
        }

        int index = 0;

        int collapseIndex = 0;
        while (index < valueLen) {
            if (buffer[index] == ESCAPE_SEP) {
                // The pre-increment skips the escape byte, so only the following byte is copied
                // below; a "//" pair therefore collapses to one '/'.
                if (buffer[++index] == ESCAPED_OPEN_BRACE) {
                    buffer[index] = FIELD_START_SEP;
                } else if (buffer[index] == ESCAPED_CLOSE_BRACE) {
                    buffer[index] = FIELD_END_SEP;
                }
            }

            // After an escape has been consumed, the write index trails the read index by one for
            // each escape, so the later bytes are shifted left.
            if (index != collapseIndex) {
                buffer[collapseIndex] = buffer[index];
            }
            ++index;
            ++collapseIndex;
        }
        try {
            // With pltf set, the bytes (one per original char) are decoded as UTF-8, so multi-byte
            // sequences stored char by char are rebuilt; otherwise the chars come back unchanged.
            return pltf ? new String(buffer, 0, collapseIndex, "UTF-8") : new String(buffer, 0, collapseIndex, "ISO-8859-1");
        } catch (final UnsupportedEncodingException e) {
            return new String(buffer, 0, collapseIndex);
        }
    }

    /**
     * Reports whether the ISO-8859-1 bytes of the input hold any of three specific byte values;
     * getFieldAt uses this to keep the TEXT field in ISO-8859-1 when one is present.
     */
    private static boolean hasAccentedChars(final String input) {
        // check for accent
        try {
            final byte[] bytes = input.getBytes(StandardCharsets.ISO_8859_1);
            for (final byte b : bytes) {
                if (b == -32 || b == -24 || b == -23) {
                    return true;
                }
            }
        } catch (final Exception e) {
        }
        return false;
    }


    /**
     * Append a field name and its escaped value to the message data.
     *
     * @param fieldName  key-name of the field
     * @param fieldValue value of the field
     * @return 1 if everything was ok or -1 otherwise
     */
    public final int setField(final String fieldName, final String fieldValue) {
        // Each failed check logs and returns -1 before data is touched, so a rejected field leaves
        // the message unchanged.
        if (fieldName == null) {
            SylavexLogger.sylavexLogger.severe("NepMessage::clear()" + " setNepField field == null");
            return -1;
        }
        if (fieldName.length() > 32) {
            SylavexLogger.sylavexLogger.severe("NepMessage::clear()" + " strlen(field) > MAX_FIELD_NAME_SIZE");
            return -1;
        }
        if (fieldName.contains(FIELD_START_SEP_STR)) {
            SylavexLogger.sylavexLogger.severe("NepMessage::clear()" + " strchr(field, FIELD_START_SEP) != null");
            return -1;
        }
        if (fieldName.contains("]")) {
            SylavexLogger.sylavexLogger.severe("NepMessage::clear()" + " strchr(field, FIELD_END_SEP) != null");
            return -1;
        }

        final String finalField = FIELD_START_SEP_STR + fieldName + FIELD_END_SEP_STR;
        if (fieldValue == null) {
            SylavexLogger.sylavexLogger.severe("NepMessage::clear()" + " setNepField value == null for " + fieldName);
            return -1;
        }
        if (fieldValue.length() > 8388608) {
            SylavexLogger.sylavexLogger.severe("NepMessage::clear()" + " strlen(value) > MAX_FIELD_VALUE_SIZE");
            return -1;
        }

        // Slashes are doubled before the brackets are escaped; in the other order, the slash added
        // by "/{" would itself be doubled. Example: "a[b/c" becomes "a/{b//c".
        String finalValue = fieldValue.replace(ESCAPE_SEP_STR, ESCAPE_DOUBLE_SLASH);
        finalValue = finalValue.replace(FIELD_START_SEP_STR, ESCAPED_OPEN);
        finalValue = finalValue.replace(FIELD_END_SEP_STR, ESCAPED_CLOSE);
        // No separator follows the value; the next field's '[' marks where this value ends.
        this.data += finalField;
        this.data += finalValue;
        return 1;
    }

    /**
     * Returns the name of the field at the given position, or null if there is none.
     */
    public final String getFieldNameAt(final int index) {
        // Counts '[' characters up to the (index+1)th one; escaped values hold no '[', so each one
        // opens a name. With data "[A]1[B]2" and index 1, start ends at 5 and the name runs to the
        // ']' at 6, giving "B".
        int start = 0;
        for (int i = 0; i <= index; ++i) {
            start = this.data.indexOf(FIELD_START_SEP_STR, start);
            if (start < 0) {
                return null;
            }
            ++start;
        }
        final int end = this.data.indexOf(FIELD_END_SEP_STR, start);
        return (end < 0) ? null : this.data.substring(start, end);
    }

    /**
     * Reads the first occurrence of the field.
     */
    public final String getField(final String fieldName) {
        return this.getFieldAt(fieldName, 0);
    }

    public final String getFieldAt(final String fieldName, final int index) {
        // Applies the same name checks as setField, but returns null instead of logging.
        if (fieldName == null) {
            return null;
        }
        if (fieldName.length() > 32) {
            return null;
        }
        if (fieldName.contains(FIELD_START_SEP_STR)) {
            return null;
        }
        if (fieldName.contains(FIELD_END_SEP_STR)) {
            return null;
        }

        final String finalField = FIELD_START_SEP_STR + fieldName + FIELD_END_SEP_STR;

        int start = 0;
        // index counts occurrences of the same name: each pass searches for "[name]" past the end
        // of the previous match, so index 1 returns the second value stored under that name. The
        // closing ']' in the pattern keeps "A" from matching "[AB]".
        for (int i = 0; i <= index; ++i) {
            final int pos = this.data.indexOf(finalField, start);
            if (pos < 0) return null;
            start = pos + finalField.length();
        }

        // The value runs up to the next '[' or to the end of data; it cannot contain '[' because
        // setField escaped it.
        final int end = this.data.indexOf(FIELD_START_SEP_STR, start);
        String value;
        if (end < 0) { // no following field
            value = this.data.substring(start); // get substr from start until the end.
        } else {
            value = this.data.substring(start, end); // get substr from start to end's index.
        }

        // These four names are always decoded as UTF-8. TEXT is decoded as UTF-8 only when none of
        // the checked bytes appear, and every other name stays ISO-8859-1.
        boolean pltf = false;
        switch (fieldName) {
            case "MERCHANT_LABEL":
            case "SMS_TICKET":
            case "MERCHANT_TICKET":
            case "HOLDER_TICKET":
                pltf = true;
                break;
            case "TEXT":
                pltf = !hasAccentedChars(value);
                break;
        }
        return unescape(value, pltf);
    }
}
