/*
 * Each card type constant carries a display string. parseCardType looks a constant up by its name,
 * such as VISA, and throws IllegalArgumentException when none matches. fromValue matches the
 * display string exactly, such as "Visa", and returns null when nothing matches.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public enum CardTypeEnumeration {
    VISA("Visa"),
    MASTERCARD("Mastercard"),
    JCB("Jcb"),
    AMEX("Amex");
    
    private final String value;

    private CardTypeEnumeration(String value) {
        this.value = value;
    }

    private static CardTypeEnumeration parseCardType(String value) {
        return Enum.valueOf(CardTypeEnumeration.class, value);
    }

    private static CardTypeEnumeration[] listAll() {
        return values().clone();
    }

    private static CardTypeEnumeration fromValue(String str) {
        for (CardTypeEnumeration cardTypeEnumeration : values().clone()) {
            if (cardTypeEnumeration.value.equals(str)) {
                return cardTypeEnumeration;
            }
        }
        return null;
    }

    private String getValue() {
        return this.value;
    }
}
