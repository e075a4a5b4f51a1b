/*
 * Carries a message header as XML attributes bound by Simple XML. Of the nine attributes,
 * protocolVersion, messageType and serviceSequenceNumber are required, and the other six may be
 * absent. Every value is kept as a plain string, so no check is made against this package's
 * enumerations for modes or message types. Some fields are public, and the final public accessors
 * stop subclasses from overriding them. The three optional identifiers are private with private
 * accessors; Simple XML still reaches them by reflection on the annotated fields.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;

public class MessageHeader {

    /**
     * Required: reading a header without this attribute fails.
     */
    @Attribute
    public String protocolVersion;

    @Attribute(required = false)
    public String protocolMode;

    /**
     * Stored as free text; nothing here limits it to the values of MessageTypeEnumeration.
     */
    @Attribute
    public String messageType;

    @Attribute(required = false)
    public String subMessageType;

    /**
     * Held as a string, so leading zeros and formatting are kept exactly as read.
     */
    @Attribute
    public String serviceSequenceNumber;

    @Attribute(required = false)
    public String merchantIdentifier;

    @Attribute(required = false)
    private String terminalIdentifier;

    @Attribute(required = false)
    private String paymentSystemIdentifier;

    @Attribute(required = false)
    private String extendedIdentifier;


    private String getProtocolVersion() {
        return protocolVersion;
    }

    private String getProtocolMode() {
        return protocolMode;
    }

    private String getSubMessageType() {
        return subMessageType;
    }

    private String getServiceSequenceNumber() {
        return serviceSequenceNumber;
    }

    private String getTerminalIdentifier() {
        return terminalIdentifier;
    }

    private void setTerminalIdentifier(String terminalIdentifier) {
        this.terminalIdentifier = terminalIdentifier;
    }

    private String getPaymentSystemIdentifier() {
        return paymentSystemIdentifier;
    }

    private void setPaymentSystemIdentifier(String paymentSystemIdentifier) {
        this.paymentSystemIdentifier = paymentSystemIdentifier;
    }

    private String getExtendedIdentifier() {
        return extendedIdentifier;
    }

    private void setExtendedIdentifier(String extendedIdentifier) {
        this.extendedIdentifier = extendedIdentifier;
    }

    public final String getMessageType() {
        return this.messageType;
    }

    public final void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public final String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    public final void setProtocolMode(String protocolMode) {
        this.protocolMode = protocolMode;
    }

    public final void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public final void setSubMessageType(final String subMessageType) {
        this.subMessageType = subMessageType;
    }

    public final void setServiceSequenceNumber(final String serviceSequenceNumber) {
        this.serviceSequenceNumber = serviceSequenceNumber;
    }

    public final void setMerchantIdentifier(final String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }
}
