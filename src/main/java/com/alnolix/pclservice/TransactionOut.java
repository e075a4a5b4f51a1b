/*
 * Holds the result of a PCL payment transaction. Each field is stored as bytes in ISO-8859-1, and
 * each getter turns it back into a string with the surrounding whitespace trimmed. The setters are
 * package-private, so only code in this package fills the object; cCardType has a setter but no
 * getter.
 */
package com.alnolix.pclservice;

import java.nio.charset.Charset;

/**
 * Output of a PCL payment transaction, as the terminal returns it: fixed C3 fields kept as bytes,
 * read as trimmed strings.
 */
public class TransactionOut {

    /**
     * ISO-8859-1 maps each byte to exactly one char, so stored fields keep their length; a
     * character outside the set becomes '?' when it is stored.
     */
    private static final Charset CHARSET = Charset.forName("ISO-8859-1");

    private byte[] cAmount;
    private byte[] cC3Error;
    private byte[] cCurrencyCode;
    private byte[] cTerminalNumber;
    private byte[] cUserData;
    private byte[] cFFU;
    private byte[] cCardType;

    private static String text(byte[] value) {
        // trim() removes padding spaces and control characters up to U+0020, including NUL, so
        // "00123" followed by two spaces reads back as 00123; a null field stays null.
        return value == null ? null : new String(value, CHARSET).trim();
    }

    private static byte[] bytes(String value) {
        return value == null ? null : value.getBytes(CHARSET);
    }

    public String getAmount() {
        return text(cAmount);
    }

    void setAmount(String amount) {
        cAmount = bytes(amount);
    }

    public String getC3Error() {
        return text(cC3Error);
    }

    void setC3Error(String c3Error) {
        cC3Error = bytes(c3Error);
    }

    public String getCurrencyCode() {
        return text(cCurrencyCode);
    }

    void setCurrencyCode(String currencyCode) {
        cCurrencyCode = bytes(currencyCode);
    }

    public String getTerminalNumber() {
        return text(cTerminalNumber);
    }

    void setTerminalNumber(String terminalNumber) {
        cTerminalNumber = bytes(terminalNumber);
    }

    public String getUserData() {
        return text(cUserData);
    }

    void setUserData(String userData) {
        cUserData = bytes(userData);
    }

    public String getFFU() {
        return text(cFFU);
    }

    void setFFU(String ffu) {
        cFFU = bytes(ffu);
    }

    void setCardType(String cardType) {
        cCardType = bytes(cardType);
    }
}
