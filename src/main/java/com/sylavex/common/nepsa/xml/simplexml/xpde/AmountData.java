/*
 * Maps an amount's optional attributes for the Simple XML framework, with Simple converting
 * numeric attribute text to and from BigDecimal. The numeric amount and its text form amountAlpha
 * are separate fields, and nothing here keeps them consistent. currencyNumerical is private, but
 * Simple still maps it through reflection.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.math.BigDecimal;

import org.simpleframework.xml.Attribute;

public class AmountData {
    @Attribute(required = false)
    public BigDecimal amount;

    @Attribute(required = false)
    public String amountAlpha;

    @Attribute(required = false)
    public String currencyAlpha;

    @Attribute(required = false)
    public BigDecimal currencyFraction;

    /**
     * Only the private accessors below touch this field, so outside code cannot reach it except
     * through XML.
     */
    @Attribute(required = false)
    private BigDecimal currencyNumerical;

    private void setAmountAlpha(String amountAlpha) {
        this.amountAlpha = amountAlpha;
    }

    private void setCurrencyNumerical(BigDecimal currencyNumerical) {
        this.currencyNumerical = currencyNumerical;
    }

    private BigDecimal getCurrencyNumerical() {
        return this.currencyNumerical;
    }

    public final BigDecimal getAmount() {
        return this.amount;
    }

    public final void setCurrencyAlpha(String currencyAlpha) {
        this.currencyAlpha = currencyAlpha;
    }

    public final void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public final String getAmountAlpha() {
        return this.amountAlpha;
    }

    public final void setCurrencyFraction(BigDecimal currencyFraction) {
        this.currencyFraction = currencyFraction;
    }

    public final String getCurrencyAlpha() {
        return this.currencyAlpha;
    }

    public final BigDecimal getCurrencyFraction() {
        return this.currencyFraction;
    }
}
