/*
 * Smart card failure built by SmartCardRemoteServiceError from the CARD_READER_NOT_FOUND code.
 */
package com.telbelia.smartcard.internal;

public class SmartCardReaderNotFoundException extends SmartCardException {

    public SmartCardReaderNotFoundException(String detailMessage) {
        super(detailMessage);
    }

    public SmartCardReaderNotFoundException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
