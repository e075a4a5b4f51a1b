/*
 * Holds four strings, bban, countryCode, key and bic, behind private accessors only. It carries no
 * Simple XML annotations, so it declares no XML attribute or element names of its own, and its
 * only constructor leaves every field null.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

/**
 * This class defines the content of a SbanData Attribute.
 *
 */
@SuppressWarnings(value = { "unused" })
public class SbanData {

    private String bban;
    private String countryCode;
    private String key;
    private String bic;


    /**
     * Default Constructor
     */
    public SbanData() {
    }

    /**
     * Getter
     * @return : bban
     */
    private String getBban() {
        return bban;
    }

    private void setBban(String bban) {
        this.bban = bban;
    }

    private String getCountryCode() {
        return countryCode;
    }

    private void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private String getKey() {
        return key;
    }

    private void setKey(String key) {
        this.key = key;
    }

    private String getBic() {
        return bic;
    }

    private void setBic(String bic) {
        this.bic = bic;
    }

}
