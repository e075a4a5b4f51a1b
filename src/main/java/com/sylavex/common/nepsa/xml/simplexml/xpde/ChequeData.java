/*
 * Holds four plain string values for a cheque: a bic, the cheque number, track data and a country.
 * Unlike the mapped types in this package, the fields carry no XML annotations. Each field has a
 * private getter and setter pair that reads or writes it directly with no checks, so null or empty
 * strings are stored as given.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public class ChequeData {
    private String bic;
    private String chequeNumber;
    private String chequeTrackData;
    private String country;

    /**
     * @see ChequeData#bic
     */
    @SuppressWarnings("unused")
    private String getBic() {
        // ChequeData.this names the current instance here, because the class is top-level and not
        // nested.
        return ChequeData.this.bic;
    }

    /**
     * @see ChequeData#bic
     */
    @SuppressWarnings("unused")
    private void setBic(String bic) {
        // Overwrites any earlier value; no check is made on length or format.
        this.bic = bic;
    }

    /**
     * @see ChequeData#chequeNumber
     */
    @SuppressWarnings("unused")
    private String getChequeNumber() {
        return ChequeData.this.chequeNumber;
    }

    /**
     * @see ChequeData#chequeNumber
     */
    @SuppressWarnings("unused")
    private void setChequeNumber(String chequeNumber) {
        this.chequeNumber = chequeNumber;
    }

    /**
     * @see ChequeData#chequeTrackData
     */
    @SuppressWarnings("unused")
    private String getChequeTrackData() {
        return ChequeData.this.chequeTrackData;
    }

    /**
     * @see ChequeData#chequeTrackData
     */
    @SuppressWarnings("unused")
    private void setChequeTrackData(String chequeTrackData) {
        this.chequeTrackData = chequeTrackData;
    }

    /**
     * @see ChequeData#country
     */
    @SuppressWarnings("unused")
    private String getCountry() {
        return ChequeData.this.country;
    }

    /**
     * @see ChequeData#country
     */
    @SuppressWarnings("unused")
    private void setCountry(String country) {
        this.country = country;
    }

}
