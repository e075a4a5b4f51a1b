/*
 * Smart card failure for initialization errors, built by SmartCardRemoteServiceError from
 * CCID_INITIALIZATION_ERROR.
 */
package com.telbelia.smartcard.internal;

public class SmartCardInitializationException extends SmartCardException {

    public SmartCardInitializationException(String detailMessage) {
        super(detailMessage);
    }

    public SmartCardInitializationException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
