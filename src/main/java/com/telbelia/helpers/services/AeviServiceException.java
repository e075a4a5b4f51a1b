package com.telbelia.helpers.services;

/**
 * Base exception thrown in case of various integration errors.
 */
public class AeviServiceException extends RuntimeException {

    /**
     * Unchecked, so callers of service methods are not forced to catch it.
     */
    public AeviServiceException(String detailMessage) {
        super(detailMessage);
    }

    public AeviServiceException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
