/*
 * Maps a ThreeDSecure element carrying eight optional string attributes and no child elements.
 * Simple XML sets and reads the private fields directly, so the private getters and setters play
 * no part in reading or writing.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

/**
 * This class defines the content of a ThreeDSecure.
 *
 */

@SuppressWarnings(value = { "unused" })
public class ThreeDSecure {

    // Every attribute in this class is optional: an absent one stays null after reading, and a
    // null one is omitted when writing, so a partly filled object produces a shorter element.
    @Attribute(required = false)
    private String threeDSecureStep;

    // Stored as raw text with no URL parsing or validation.
    @Attribute(required = false)
    private String acsURL;

    @Attribute(required = false)
    private String merchantID;

    @Attribute(required = false)
    private String merchantURL;

    // paReq and paRes are held as opaque strings; any encoding they use is neither checked nor
    // changed here.
    @Attribute(required = false)
    private String paReq;

    @Attribute(required = false)
    private String paRes;

    @Attribute(required = false)
    private String userAgentHeader;

    @Attribute(required = false)
    private String acceptHeader;

    /**
     * Empty constructor
     */
    public ThreeDSecure() {
    }

    private String getThreeDSecureStep() {
        return threeDSecureStep;
    }

    private void setThreeDSecureStep(String threeDSecureStep) {
        this.threeDSecureStep = threeDSecureStep;
    }

    private String getAcsURL() {
        return acsURL;
    }

    private void setAcsURL(String acsURL) {
        this.acsURL = acsURL;
    }

    private String getMerchantID() {
        return merchantID;
    }

    private void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    private String getMerchantURL() {
        return merchantURL;
    }

    private void setMerchantURL(String merchantURL) {
        this.merchantURL = merchantURL;
    }

    private String getPaReq() {
        return paReq;
    }

    private void setPaReq(String paReq) {
        this.paReq = paReq;
    }

    private String getPaRes() {
        return paRes;
    }

    private void setPaRes(String paRes) {
        this.paRes = paRes;
    }

    private String getUserAgentHeader() {
        return userAgentHeader;
    }

    private void setUserAgentHeader(String userAgentHeader) {
        this.userAgentHeader = userAgentHeader;
    }

    private String getAcceptHeader() {
        return acceptHeader;
    }

    private void setAcceptHeader(String acceptHeader) {
        this.acceptHeader = acceptHeader;
    }

}
