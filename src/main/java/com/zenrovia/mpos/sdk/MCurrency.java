/*
 * Holds one currency as plain fields with getters and setters. Nothing is validated, and each
 * field starts as null or 0 until it is set.
 */
package com.zenrovia.mpos.sdk;

/**
 * A currency of the SDK's API: label, ISO 4217 alphabetic and numeric codes, number of decimals
 * (exponent) and symbol.
 */
public class MCurrency {

    private String label;
    private String alphaCode;
    /**
     * The numeric code is held as a String, so a code with leading zeros keeps them.
     */
    private String code;
    /**
     * The number of decimals: with 2, an amount of 1050 in minor units is 10.50.
     */
    private int exponent;
    private String symbol;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getAlphaCode() {
        return alphaCode;
    }

    public void setAlphaCode(String alphaCode) {
        this.alphaCode = alphaCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getExponent() {
        return exponent;
    }

    public void setExponent(int exponent) {
        this.exponent = exponent;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
