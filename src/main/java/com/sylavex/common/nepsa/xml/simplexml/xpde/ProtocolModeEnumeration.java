/*
 * Lists the protocol modes, each paired with the string used for it in messages; lookups go by
 * constant name or by that string.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public enum ProtocolModeEnumeration {
  /**
   * For integration tests
   */
  INTEGRATION("Integration"),
  QUALIFICATION("Qualification"),
  /**
   * For production
   */
  PRODUCTION("Production");

  private final String value;

  ProtocolModeEnumeration(final String value) {
    this.value = value;
  }

  /**
   * Throws IllegalArgumentException for an unknown constant name.
   */
  private static ProtocolModeEnumeration fromName(final String name) {
    return ProtocolModeEnumeration.valueOf(ProtocolModeEnumeration.class, name);
  }

  private static ProtocolModeEnumeration[] getValues() {
    return ProtocolModeEnumeration.values().clone();
  }

  /**
   * Scans for the paired string, case-sensitive, and returns null when none matches: "Production"
   * gives PRODUCTION, but "PRODUCTION" gives null.
   */
  private static ProtocolModeEnumeration fromValue(final String value) {
    for (ProtocolModeEnumeration e : ProtocolModeEnumeration.values().clone()) {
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
