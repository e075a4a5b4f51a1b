/*
 * Holds mobile device details (country and network codes, a masked number, a location, IMSI and
 * IMEI) as six private strings with private accessors. None of its fields carries a Simple XML
 * annotation, so by default Simple XML maps none of them.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

public class MobileData {


    private String countryCode;
    private String networkCode;
    /**
     * Stored exactly as given; this class applies no masking itself.
     */
    private String maskedMSISDN;
    private String geoLocation;
    private String imsi;
    private String imei;

    private String getCountryCode() {
        return countryCode;
    }

    private void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    private String getNetworkCode() {
        return networkCode;
    }

    private void setNetworkCode(String networkCode) {
        this.networkCode = networkCode;
    }

    private String getMaskedMSISDN() {
        return maskedMSISDN;
    }

    private void setMaskedMSISDN(String maskedMSISDN) {
        this.maskedMSISDN = maskedMSISDN;
    }

    private String getGeoLocation() {
        return geoLocation;
    }

    private void setGeoLocation(String geoLocation) {
        this.geoLocation = geoLocation;
    }

    private String getImsi() {
        return imsi;
    }

    private void setImsi(String imsi) {
        this.imsi = imsi;
    }

    private String getImei() {
        return imei;
    }

    private void setImei(String imei) {
        this.imei = imei;
    }
}
