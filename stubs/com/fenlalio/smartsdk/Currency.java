// Stand-in for com.fenlalio.smartsdk.Currency of the renamed myPOS Smart SDK (closed, not served by any registry).
package com.fenlalio.smartsdk;

public enum Currency {
    BGN("975"),
    CHF("756"),
    CZK("203"),
    DKK("208"),
    EUR("978"),
    GBP("826"),
    HRK("191"),
    HUF("348"),
    ISK("352"),
    NOK("578"),
    PLN("985"),
    RON("946"),
    SEK("752"),
    USD("840");

    private final String code;

    Currency(String code) {
        this.code = code;
    }

    /** ISO 4217 numeric code. */
    public String getCode() {
        return code;
    }
}
