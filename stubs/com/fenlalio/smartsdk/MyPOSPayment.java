// Stand-in for com.fenlalio.smartsdk.MyPOSPayment of the renamed myPOS Smart SDK (closed, not served by any registry).
package com.fenlalio.smartsdk;

public class MyPOSPayment {
    private final double productAmount;
    private final Currency currency;
    private final String foreignTransactionId;
    private final boolean fixedPinpad;

    private MyPOSPayment(Builder builder) {
        productAmount = builder.productAmount;
        currency = builder.currency;
        foreignTransactionId = builder.foreignTransactionId;
        fixedPinpad = builder.fixedPinpad;
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getProductAmount() { return productAmount; }
    public Currency getCurrency() { return currency; }
    public String getForeignTransactionId() { return foreignTransactionId; }
    public boolean isFixedPinpad() { return fixedPinpad; }

    public static class Builder {
        private double productAmount;
        private Currency currency;
        private String foreignTransactionId;
        private boolean fixedPinpad;

        public Builder productAmount(double productAmount) {
            this.productAmount = productAmount;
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

        public MyPOSPayment build() {
            if (productAmount <= 0 || currency == null) {
                throw new IllegalArgumentException("a payment needs a positive amount and a currency");
            }
            return new MyPOSPayment(this);
        }
    }
}
