package com.telbelia.payment;

import com.telbelia.helpers.services.AeviServiceException;

/**
 * Thrown when an intent does not carry the data of the request or result read from it.
 */
public class AeviRequestDataMissingException extends AeviServiceException {

    public AeviRequestDataMissingException(String detailMessage) {
        super(detailMessage);
    }
}
