package com.telbelia.helpers;

/**
 * Small string checks used by the SDK.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * @return true when the value is null, empty or only whitespace.
     */
    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static boolean isNotBlank(String value) {
        return !isBlank(value);
    }
}
