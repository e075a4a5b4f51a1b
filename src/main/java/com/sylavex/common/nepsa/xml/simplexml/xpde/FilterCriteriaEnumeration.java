/*
 * Names the comparison, ordering and grouping operators a filter can apply, and pairs each one
 * with the text used for it. toString returns that text. fromValue maps text back to a constant by
 * scanning the constants in declaration order.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public enum FilterCriteriaEnumeration {

    EQUALS("equals"),
    IN("in"),
    CONTAINS("contains"),
    STARTS_WITH("startsWith"),
    MATCH_BEGINING("matchBegining"),
    GREATER("greater"),
    GREATER_OR_EQUAL("greaterOrEqual"),
    LESS("less"),
    LESS_OR_EQUAL("lessOrEqual"),
    MIN("min"),
    MAX("max"),
    DIFFERENT("different"),
    ASC_ORDER("ascOrder "),
    DESC_ORDER("descOrder"),
    GROUP("group"),
    EQUALS_AFTER_GROUP("equalsAfterGroup"),
    DIFFERENT_AFTER_GROUP("differentAfterGroup"),
    IN_AFTER_GROUP("inAfterGroup");

    /**
     * Takes the constant name, such as "STARTS_WITH", rather than its text "startsWith", and
     * throws when nothing matches.
     */
    private static FilterCriteriaEnumeration fromName(String name) {
        return Enum.valueOf(FilterCriteriaEnumeration.class, name);
    }

    private static FilterCriteriaEnumeration[] getValues() {
        return FilterCriteriaEnumeration.values().clone();
    }

    /**
     * Compares with equals, so case and spaces must match exactly: "greaterOrEqual" gives
     * GREATER_OR_EQUAL, while unmatched text or null gives null rather than an exception.
     */
    private static FilterCriteriaEnumeration fromValue(String stringValue) {
        for (FilterCriteriaEnumeration enumElement : FilterCriteriaEnumeration.values().clone()) {
            if (enumElement.getValue().equals(stringValue)) {
                return enumElement;
            }
        }

        return null;
    }

    private final String value;

    FilterCriteriaEnumeration(java.lang.String valueWithoutComplement) {
        this.value = valueWithoutComplement;
    }

    private String getValue() {
        return this.value;
    }

    @Override
    @SuppressWarnings("unused")
    public final String toString() {
        // Returns the paired text instead of the constant name, so LESS_OR_EQUAL prints as
        // "lessOrEqual".
        return this.value;
    }
}
