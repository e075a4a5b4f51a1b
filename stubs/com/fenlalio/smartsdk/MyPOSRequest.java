// Stand-in: what the payment and refund requests of the renamed myPOS Smart SDK (MyPOSPayment, MyPOSRefund; closed,
// not served by any registry) have in common: the amount, currency, foreign transaction id and fixed pinpad, and
// the intent that MyPOSAPI sends the terminal's payment app for them.
package com.fenlalio.smartsdk;

import android.content.Intent;

abstract class MyPOSRequest {
    private final double amount;
    private final Currency currency;
    private final String foreignTransactionId;
    private final boolean fixedPinpad;

    MyPOSRequest(Builder<?> builder) {
        amount = builder.amount;
        currency = builder.currency;
        foreignTransactionId = builder.foreignTransactionId;
        fixedPinpad = builder.fixedPinpad;
    }

    double amount() { return amount; }
    public Currency getCurrency() { return currency; }
    public String getForeignTransactionId() { return foreignTransactionId; }
    public boolean isFixedPinpad() { return fixedPinpad; }

    Intent intent(String action) {
        Intent intent = new Intent(action);
        intent.putExtra("amount", amount);
        intent.putExtra("currency", currency.getCode());
        intent.putExtra("foreign_transaction_id", foreignTransactionId);
        intent.putExtra("fixed_pinpad", fixedPinpad);
        return intent;
    }

    abstract static class Builder<B extends Builder<B>> {
        double amount;
        private Currency currency;
        private String foreignTransactionId;
        private boolean fixedPinpad;

        abstract B self();

        public B currency(Currency currency) {
            this.currency = currency;
            return self();
        }

        public B foreignTransactionId(String foreignTransactionId) {
            this.foreignTransactionId = foreignTransactionId;
            return self();
        }

        public B fixedPinpad(boolean fixedPinpad) {
            this.fixedPinpad = fixedPinpad;
            return self();
        }

        void check(String what) {
            if (amount <= 0 || currency == null) {
                throw new IllegalArgumentException("a " + what + " needs a positive amount and a currency");
            }
        }
    }
}
