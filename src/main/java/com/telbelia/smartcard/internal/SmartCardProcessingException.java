/*
 * Smart card failure for processing errors, built from CCID_PROCESSING_ERROR, CARD_LOCKED and
 * CARD_FORBIDDEN.
 */
package com.telbelia.smartcard.internal;

public class SmartCardProcessingException extends SmartCardException {

    public SmartCardProcessingException(String detailMessage) {
        super(detailMessage);
    }

    public SmartCardProcessingException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
