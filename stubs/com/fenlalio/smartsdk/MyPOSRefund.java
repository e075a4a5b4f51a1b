// Stand-in for com.fenlalio.smartsdk.MyPOSRefund of the renamed myPOS Smart SDK (closed, not served by any registry).
package com.fenlalio.smartsdk;

public class MyPOSRefund extends MyPOSRequest {

    private MyPOSRefund(Builder builder) {
        super(builder);
    }

    public static Builder builder() {
        return new Builder();
    }

    public double getRefundAmount() { return amount(); }

    public static class Builder extends MyPOSRequest.Builder<Builder> {
        @Override
        Builder self() {
            return this;
        }

        public Builder refundAmount(double refundAmount) {
            amount = refundAmount;
            return this;
        }

        public MyPOSRefund build() {
            check("refund");
            return new MyPOSRefund(this);
        }
    }
}
