/*
 * Service exception, extending AeviServiceException, that carries only a message and no cause.
 */
package com.telbelia.payment;

import com.telbelia.helpers.services.AeviServiceException;

public class PaymentServicesNotInstalledException extends AeviServiceException {

    public PaymentServicesNotInstalledException(String message) {
        super(message);
    }
}
