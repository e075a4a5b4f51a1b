/*
 * Lists four status outcomes, each pairing a constant name with the display text held in value.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * This enumeration defines the possible results of a status
 *
 */
@SuppressWarnings(value = { "unused" })
public enum ResultEnumeration {
    SUCCESS("Success"),
    REFUSED("Refused"),
    ERROR("Error"),
    INTERMEDIATE("Intermediate");

    /**
     * Value
     */
    public final String value;

    /**
     * Default Constructor
     * @param aValue : value
     */
    ResultEnumeration(String aValue) {
        this.value = aValue;
    }

    // Matches the constant name, so parse("REFUSED") gives REFUSED while parse("Refused") throws
    // IllegalArgumentException.
    private static ResultEnumeration parse(String value) {
        return Enum.valueOf (ResultEnumeration.class, value);
    }

    // Matches the display text exactly and case-sensitively: fromValue("Refused") gives REFUSED,
    // and an unknown or null input gives null.
    private static ResultEnumeration fromValue(String value) {
        for (ResultEnumeration type : ResultEnumeration.values()) {
            if (type.value.equals(value)) {
                return type;
            }
        }
        return null;
    }

    private static ResultEnumeration[] copyValues() {
        return values().clone();
    }

    /**
     * Getter
     * @return : value
     */
    public final String getValue() {
        return this.value;
    }
}
