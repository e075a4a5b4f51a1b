package com.telbelia.payment;

import com.telbelia.helpers.services.AeviServiceException;

/**
 * Thrown when an amount given to a request is not valid.
 */
public class InvalidAmountException extends AeviServiceException {

    public InvalidAmountException(String detailMessage) {
        super(detailMessage);
    }
}
