package com.telbelia.payment;

/**
 * An exception that indicates that a payment application cannot be found
 */
public class PaymentApplicationNotInstalledException extends RuntimeException {

    /**
     * Unchecked, so callers need not declare or catch it.
     */
    public PaymentApplicationNotInstalledException(String msg, Throwable e) {
        super(msg, e);
    }

    public PaymentApplicationNotInstalledException() {
        super();
    }
}
