// Stand-in for com.fenlalio.smartsdk.MyPOSRefund of the renamed myPOS Smart SDK (closed, not served by any registry).
package com.fenlalio.smartsdk;

public class MyPOSRefund {
    private final double refundAmount;
    private final Currency currency;
    private final String foreignTransactionId;
    private final boolean fixedPinpad;

    private MyPOSRefund(Builder builder) {
        refundAmount = builder.refundAmount;
        currency = builder.currency;
        foreignTransactionId = builder.foreignTransactionId;
        fixedPinpad = builder.fixedPinpad;
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getRefundAmount() { return refundAmount; }
    public Currency getCurrency() { return currency; }
    public String getForeignTransactionId() { return foreignTransactionId; }
    public boolean isFixedPinpad() { return fixedPinpad; }

    public static class Builder {
        private double refundAmount;
        private Currency currency;
        private String foreignTransactionId;
        private boolean fixedPinpad;

        public Builder refundAmount(double refundAmount) {
            this.refundAmount = refundAmount;
            return this;
        }

        public Builder currency(Currency currency) {
            this.currency = currency;
            return this;
        }

        public Builder foreignTransactionId(String foreignTransactionId) {
            this.foreignTransactionId = foreignTransactionId;
            return this;
        }

        public Builder fixedPinpad(boolean fixedPinpad) {
            this.fixedPinpad = fixedPinpad;
            return this;
        }

        public MyPOSRefund build() {
            if (refundAmount <= 0 || currency == null) {
                throw new IllegalArgumentException("a refund needs a positive amount and a currency");
            }
            return new MyPOSRefund(this);
        }
    }
}
