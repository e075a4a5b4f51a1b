/*
 * Abstract base of the smart card failures; each one can be turned into a javax.smartcardio
 * CardException.
 */
package com.telbelia.smartcard.internal;

import com.telbelia.helpers.services.AeviServiceException;

import javax.smartcardio.CardException;

public abstract class SmartCardException extends AeviServiceException {

    public SmartCardException(String detailMessage) {
        super(detailMessage);
    }

    public SmartCardException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    /**
     * The new CardException copies this exception's message and keeps this exception as its cause.
     */
    public CardException convertToCardException() {
        return new CardException(getMessage(), this);
    }

}
