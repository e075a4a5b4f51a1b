package com.telbelia.helpers.services;

/**
 * Exception to indicate something went wrong with service connection.
 */
public class AeviServiceConnectionException extends AeviServiceException {
    /**
     * Used to wrap a RemoteException from a binder call, keeping it as the cause.
     */
    public AeviServiceConnectionException(String message, Throwable cause) {
        super(message, cause);
    }
}
