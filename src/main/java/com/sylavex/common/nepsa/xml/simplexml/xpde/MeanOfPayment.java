package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * Writes protectedContent, then complementaryData, then entryMode as child elements. All other
 * fields are attributes.
 */
@Order(elements = {"protectedContent", "complementaryData", "entryMode"})
public class MeanOfPayment {
    // Optional child element; null when absent.
    @Element(required = false)
    public MeanOfPaymentComplementaryData complementaryData;

    // Kept as a string; no date format is checked.
    @Attribute(required = false)
    public String expirationDate;

    // Public setter but private getter; other classes can write the PAN and read it only through
    // the public field.
    @Attribute(required = false)
    public String accountIdentifier;

    @Attribute(required = false)
    private String effectiveDate;

    @Attribute(required = false)
    private String holderName;

    // Public setter but private getter; other classes read the type only through the public field.
    @Attribute(required = false)
    public String type;

    // Private, with only private accessors, so only XML binding fills or reads it.
    @Element(required = false)
    private String protectedContent;

    // Kept as a free string, not as EntryModeEnumeration, so any text is accepted.
    @Element(required = false)
    public String entryMode;

    // Either the PAN or a PAN surrogate; see getIdentifier. Other classes can read it but have no
    // public setter.
    @Attribute(required = false)
    public String identifier;

    @Attribute(required = false)
    private String alias;
    
    // Public getter but private setter; other classes read it through the getter and set it only
    // through the field.
    @Attribute(required = false)
    public String maskedAccountIdentifier;

    /**
    * @see MeanOfPayment#protectedContent
    */
    @SuppressWarnings("unused")
    private String getProtectedContent() {
        return MeanOfPayment.this.protectedContent;
    }

    /**
    * @see MeanOfPayment#protectedContent
    */
    @SuppressWarnings("unused")
    private void setProtectedContent(String protectedContent) {
        this.protectedContent = protectedContent;
    }

    /**
    * @see MeanOfPayment#entryMode
    */
    @SuppressWarnings("unused")
    private String getEntryMode() {
        return MeanOfPayment.this.entryMode;
    }

    /**
    * @see MeanOfPayment#identifier
    */
    @SuppressWarnings("unused")
    private void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
    * @see MeanOfPayment#alias
    */
    @SuppressWarnings("unused")
    private String getAlias() {
        return MeanOfPayment.this.alias;
    }

    /**
    * @see MeanOfPayment#alias
    */
    @SuppressWarnings("unused")
    private void setAlias(String alias) {
        this.alias = alias;
    }

    /**
    * @see MeanOfPayment#accountIdentifier
    */
    @SuppressWarnings("unused")
    private String getAccountIdentifier() {
        return MeanOfPayment.this.accountIdentifier;
    }

    /**
    * @see MeanOfPayment#maskedAccountIdentifier
    */
    @SuppressWarnings("unused")
    private void setMaskedAccountIdentifier(String maskedAccountIdentifier) {
        this.maskedAccountIdentifier = maskedAccountIdentifier;
    }

    /**
    * @see MeanOfPayment#holderName
    */
    @SuppressWarnings("unused")
    private String getHolderName() {
        return MeanOfPayment.this.holderName;
    }

    /**
    * @see MeanOfPayment#holderName
    */
    @SuppressWarnings("unused")
    private void setHolderName(String holderName) {
        this.holderName = holderName;
    }

    /**
    * @see MeanOfPayment#effectiveDate
    */
    @SuppressWarnings("unused")
    private String getEffectiveDate() {
        return MeanOfPayment.this.effectiveDate;
    }

    /**
    * @see MeanOfPayment#effectiveDate
    */
    @SuppressWarnings("unused")
    private void setEffectiveDate(String effectiveDate) {
        this.effectiveDate = effectiveDate;
    }

    /**
    * @see MeanOfPayment#type
    */
    @SuppressWarnings("unused")
    private String getType() {
        return MeanOfPayment.this.type;
    }

    public final MeanOfPaymentComplementaryData getComplementaryData() {
        return this.complementaryData;
    }

    public final void setComplementaryData(MeanOfPaymentComplementaryData complementaryData) {
        this.complementaryData = complementaryData;
    }

    public final void setEntryMode(String entryMode) {
        this.entryMode = entryMode;
    }

    /**
     * PAN or PAN surrogate.
     *
     * @return The value of identifier.
     */
    public final String getIdentifier() {
        return this.identifier;
    }

    /**
     * This field contains the card number (PAN).
     *
     * @param accountIdentifier The value of accountIdentifier.
     */
    public final void setAccountIdentifier(String accountIdentifier) {
        this.accountIdentifier = accountIdentifier;
    }

    /**
     * This field contains the masked card number.
     *
     * @return the value of maskedAccountIdentifier
     */
    public final String getMaskedAccountIdentifier() {
        return this.maskedAccountIdentifier;
    }
    
    /**
     * This field is used to indicate the expiration date of the card.
     *
     * @param expirationDate The value of expirationDate.
     */
    public final void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    /**
     * This field is used to indicate the expiration date of the card.
     *
     * @return The value of expirationDate.
     */
    public final String getExpirationDate() {
        return this.expirationDate;
    }

    /**
     * This field is used to define the payment mean type.
     *
     * @param type The value of type.
     */
    public final void setType(String type) {
        this.type = type;
    }
}
