// Stand-in for com.fenlalio.smartsdk.MyPOSPayment of the renamed myPOS Smart SDK (closed, not served by any registry).
package com.fenlalio.smartsdk;

public class MyPOSPayment extends MyPOSRequest {

    private MyPOSPayment(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getProductAmount() { return amount(); }

    public static class Builder extends MyPOSRequest.Builder<Builder> {
        @Override
        Builder self() {
            return this;
        }

        public Builder productAmount(double productAmount) {
            amount = productAmount;
            return this;
        }

        public MyPOSPayment build() {
            check("payment");
            return new MyPOSPayment(this);
        }
    }
}
