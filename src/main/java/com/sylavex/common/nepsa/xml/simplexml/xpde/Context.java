package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;

/**
 * Request context naming the application, merchant, store and POS. Four inline string lists sit
 * beside the single-value attributes. Each list starts empty, so a missing element leaves an empty
 * list rather than null.
 */
public class Context  {

    /**
     * Inline with this entry name, so each identifier is a repeated element named
     * positiveApplicationIdentifierList, not a wrapped list.
     */
    @ElementList(entry = "positiveApplicationIdentifierList", inline = true, required = false)
    private List<String> positiveApplicationIdentifierList = new ArrayList<String>();

    /**
     * This field is public as well as having a final getter and setter, so callers can bypass the
     * accessors.
     */
    @Attribute(required = false)
    public String applicationIdentifier;

    @ElementList(entry = "negativeApplicationIdentifierList", inline = true, required = false)
    private List<String> negativeApplicationIdentifierList = new ArrayList<String>();

    @ElementList(entry = "positiveMerchantIdentifierList", inline = true, required = false)
    private List<String> positiveMerchantIdentifierList = new ArrayList<String>();

    /**
     * BigDecimal keeps the POS number exactly as written, with no integer range limit. It is null
     * when the attribute is absent.
     */
    @Attribute(required = false)
    public BigDecimal posNumber;

    @ElementList(entry = "negativeMerchantIdentifierList", inline = true, required = false)
    private List<String> negativeMerchantIdentifierList = new ArrayList<String>();

    @Attribute(required = false)
    public String merchantIdentifier;

    @Attribute(required = false)
    public String storeIdentifier;


    /**
     * @see Context#positiveApplicationIdentifierList
     */
    private void setPositiveApplicationIdentifierList(List<String> positiveApplicationIdentifierList) {
        // Private and not annotated, so only this class could call it; Simple XML binds the field
        // directly. Passing null replaces the empty default list with null.
        this.positiveApplicationIdentifierList = positiveApplicationIdentifierList;
    }

    /**
     * @see Context#negativeApplicationIdentifierList
     */
    private void setNegativeApplicationIdentifierList(List<String> negativeApplicationIdentifierList) {
        this.negativeApplicationIdentifierList = negativeApplicationIdentifierList;
    }

    /**
     * @see Context#positiveMerchantIdentifierList
     */
    private void setPositiveMerchantIdentifierList(List<String> positiveMerchantIdentifierList) {
        this.positiveMerchantIdentifierList = positiveMerchantIdentifierList;
    }

    /**
     * @see Context#negativeMerchantIdentifierList
     */
    private void setNegativeMerchantIdentifierList(List<String> negativeMerchantIdentifierList) {
        this.negativeMerchantIdentifierList = negativeMerchantIdentifierList;
    }

    /**
     * @see Context#positiveApplicationIdentifierList
     */
    private List<String> getPositiveApplicationIdentifierList() {
        // Returns the live list, not a copy, so changes through it alter this Context.
        return Context.this.positiveApplicationIdentifierList;
    }

    /**
     * @see Context#negativeApplicationIdentifierList
     */
    private List<String> getNegativeApplicationIdentifierList() {
        return Context.this.negativeApplicationIdentifierList;
    }

    /**
     * @see Context#positiveMerchantIdentifierList
     */
    private List<String> getPositiveMerchantIdentifierList() {
        return Context.this.positiveMerchantIdentifierList;
    }

    /**
     * @see Context#negativeMerchantIdentifierList
     */
    private List<String> getNegativeMerchantIdentifierList() {
        return Context.this.negativeMerchantIdentifierList;
    }

    /**
     * This value contains the application identifier required to address a specific application on a device.
     * @return The value of applicationIdentifier.
     * @uml.property  name="applicationIdentifier"
     */
    public final String getApplicationIdentifier() {
        return this.applicationIdentifier;
    }

    /**
     * This value sets the application identifier required to address a specific application on a device.
     * @param applicationIdentifier  The value of applicationIdentifier.
     * @uml.property  name="applicationIdentifier"
     */
    public final void setApplicationIdentifier(String applicationIdentifier) {
        this.applicationIdentifier = applicationIdentifier;
    }

    /**
     * This value sets the POS number on which the request was initiated.
     * @param posNumber  The value of posNumber.
     * @uml.property  name="posNumber"
     */
    public final void setPosNumber(BigDecimal posNumber) {
        this.posNumber = posNumber;
    }

    /**
     * This value contains the merchant identifier on which the request was initiated.
     * @return The value of merchantIdentifier.
     * @uml.property  name="merchantIdentifier"
     */
    public final String getMerchantIdentifier() {
        return this.merchantIdentifier;
    }

    /**
     * This value sets the merchant identifier on which the request was initiated.
     * @param merchantIdentifier  The value of merchantIdentifier.
     * @uml.property  name="merchantIdentifier"
     */
    public final void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    /**
     * This value contains the store identifier on which the request was initiated.
     * @return The value of storeIdentifier.
     * @uml.property  name="storeIdentifier"
     */
    public final String getStoreIdentifier() {
        return this.storeIdentifier;
    }

    /**
     * This value sets the store identifier on which the request was initiated.
     * @param storeIdentifier  The value of storeIdentifier.
     * @uml.property  name="storeIdentifier"
     */
    public final void setStoreIdentifier(String storeIdentifier) {
        this.storeIdentifier = storeIdentifier;
    }

    /**
     * This value contains the POS number on which the request was initiated.
     * @return The value of posNumber.
     * @uml.property  name="posNumber"
     */
    public final BigDecimal getPosNumber() {
        return this.posNumber;
    }

}
