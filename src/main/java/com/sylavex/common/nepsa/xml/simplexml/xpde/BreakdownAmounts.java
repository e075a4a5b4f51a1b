package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.math.BigDecimal;

/**
 * Carries no annotations. Every accessor is private.
 */
public class BreakdownAmounts {
    private String amountAlpha;
    private BigDecimal amount;
    private String label;

    private String getLabel() {
        return this.label;
    }

    private void setLabel(String str) {
        this.label = str;
    }

    private void setAmount(BigDecimal bigDecimal) {
        this.amount = bigDecimal;
    }

    private BigDecimal getAmount() {
        return this.amount;
    }

    private void setAmountAlpha(String str) {
        this.amountAlpha = str;
    }

    private String getAmountAlpha() {
        return this.amountAlpha;
    }
}
