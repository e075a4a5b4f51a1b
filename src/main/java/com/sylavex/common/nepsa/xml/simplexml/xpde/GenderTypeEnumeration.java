/*
 * Lists three gender values, each paired with a capitalised text such as "Man", which fromValue
 * matches against.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public enum GenderTypeEnumeration {
    MAN("Man"),
    WOMAN("Woman"),
    UNSPECIFIED("Unspecified");

    /**
     * Takes the constant name, such as "UNSPECIFIED", and throws IllegalArgumentException when
     * nothing matches.
     */
    private static GenderTypeEnumeration fromName(String name) {
        return Enum.valueOf(GenderTypeEnumeration.class, name);
    }

    private static GenderTypeEnumeration[] getValues() {
        return GenderTypeEnumeration.values().clone();
    }

    /**
     * Compares exactly, so "Woman" yields WOMAN, but "woman" or null yields null.
     */
    private static GenderTypeEnumeration fromValue(String stringValue) {
        for (GenderTypeEnumeration enumElement : GenderTypeEnumeration.values().clone()) {
            if (enumElement.getValue().equals(stringValue)) {
                return enumElement;
            }
        }

        return null;
    }

    private final String value;

    GenderTypeEnumeration(String valueWithoutComplement) {
        this.value = valueWithoutComplement;
    }

    private String getValue() {
        return this.value;
    }
}
