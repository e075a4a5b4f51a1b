/*
 * Lists the mean of payment types, each paired with the string used for it in messages; lookups go
 * either by constant name or by that string.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public enum MeanOfPaymentTypeEnumeration {
  /**
   * Card mean of payment
   */
  CARD("Card"),
  /**
   * Cheque mean of payment
   */
  CHEQUE("Cheque"),
  /**
   * Mobile phone mean of payment
   */
  MOBILE("Mobile"),
  SBAN("SBAN"),
  BBAN("BBAN");

  private final String value;

  MeanOfPaymentTypeEnumeration(final String value) {
    this.value = value;
  }

  /**
   * Matches the constant name, such as "SBAN", and throws IllegalArgumentException for an unknown
   * name.
   */
  private static MeanOfPaymentTypeEnumeration fromName(final String name) {
    return MeanOfPaymentTypeEnumeration.valueOf(MeanOfPaymentTypeEnumeration.class, name);
  }

  private static MeanOfPaymentTypeEnumeration[] getValues() {
    return MeanOfPaymentTypeEnumeration.values().clone();
  }

  /**
   * Scans for the paired string, case-sensitive, and returns null when none matches: "Card" gives
   * CARD, but "card" gives null.
   */
  private static MeanOfPaymentTypeEnumeration fromValue(final String value) {
    for (MeanOfPaymentTypeEnumeration e : MeanOfPaymentTypeEnumeration.values().clone()) {
      if (e.value.equals(value)) {
        return e;
      }
    }
    return null;
  }

  private String getValue() {
    return value;
  }

}
