/*
 * Holds a label together with an amount as a BigDecimal and as text, through private accessors
 * only. It has no XML annotations, and the two forms of the amount are set separately.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import java.math.BigDecimal;

public class BreakdownAmounts {
    private String amountAlpha;
    private BigDecimal amount;
    private String label;

    private String getLabel() {
        return this.label;
    }

    private void setLabel(String label) {
        this.label = label;
    }

    private void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    private BigDecimal getAmount() {
        return this.amount;
    }

    private void setAmountAlpha(String amountAlpha) {
        this.amountAlpha = amountAlpha;
    }

    private String getAmountAlpha() {
        return this.amountAlpha;
    }
}
