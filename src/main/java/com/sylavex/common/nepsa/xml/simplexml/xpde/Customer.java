/*
 * Maps a customer element. The identifier and merchantIdentifier fields are attributes,
 * personDetails is an optional child, and meanOfPaymentList and property are repeated children
 * with no wrapping element. The Order annotation fixes the output sequence as means of payment,
 * then properties, then person details. Only personDetails and the means-of-payment list have
 * public accessors; the other members are reached through private ones.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Order;

/**
 * The names listed here are the entry names of the lists and the element name of personDetails, so
 * renaming an entry means updating this list too.
 */
@Order(elements = {"meanOfPaymentList", "property", "personDetails"})
public class Customer {

    // Declared optional, so a customer element without person details is accepted.
    @Element(required = false)
    public PersonDetails personDetails;

    // Each MeanOfPayment is written as its own meanOfPaymentList element directly under customer,
    // so the entry name, not the field name, appears in the XML.
    @ElementList(entry = "meanOfPaymentList", inline = true, required = false)
    public List<MeanOfPayment> meanOfPaymentList = new ArrayList<MeanOfPayment>();

    @Attribute(required = false)
    private String identifier;

    @Attribute(required = false)
    private String merchantIdentifier;

    // Its entry name, property, is the name the Order annotation above refers to.
    @ElementList(entry = "property", inline = true, required = false)
    private List<Property> propertyList = new ArrayList<Property>();

    /**
     * @see Customer#identifier
     */
    @SuppressWarnings("unused")
    private void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * @see Customer#propertyList
     */
    @SuppressWarnings("unused")
    private List<Property> getPropertyList() {
        return Customer.this.propertyList;
    }

    /**
     * @see Customer#merchantIdentifier
     */
    @SuppressWarnings("unused")
    private void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    /**
     * @see Customer#propertyList
     */
    @SuppressWarnings("unused")
    private void setPropertyList(List<Property> propertyList) {
        this.propertyList = propertyList;
    }

    /**
     * @see Customer#personDetails
     */
    @SuppressWarnings("unused")
    private PersonDetails getPersonDetails() {
        return Customer.this.personDetails;
    }


    /**
     * @see Customer#personDetails
     */
    @SuppressWarnings("unused")
    public final void setPersonDetails(PersonDetails personDetails) {
        this.personDetails = personDetails;
    }

    /**
     * @see Customer#identifier
     */
    @SuppressWarnings("unused")
    private String getIdentifier() {
        return Customer.this.identifier;
    }

    /**
     * @see Customer#merchantIdentifier
     */
    @SuppressWarnings("unused")
    private String getMerchantIdentifier() {
        return Customer.this.merchantIdentifier;
    }

    /**
     * @see Customer#meanOfPaymentList
     */
    @SuppressWarnings("unused")
    public final List<MeanOfPayment> getMeanOfPaymentList() {
        // Hands back the live list, so callers can add means of payment in place.
        return Customer.this.meanOfPaymentList;
    }

    /**
     * @see Customer#meanOfPaymentList
     */
    @SuppressWarnings("unused")
    public final void setMeanOfPaymentList(List<MeanOfPayment> meanOfPaymentList) {
        // Stores the caller's list object itself, so later changes the caller makes to it show up
        // here too.
        this.meanOfPaymentList = meanOfPaymentList;
    }
}
