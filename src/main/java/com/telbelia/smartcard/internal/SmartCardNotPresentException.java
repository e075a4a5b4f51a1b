/*
 * Smart card failure for a missing card, built by SmartCardRemoteServiceError from the
 * CARD_NOT_PRESENT code.
 */
package com.telbelia.smartcard.internal;

import javax.smartcardio.CardException;
import javax.smartcardio.CardNotPresentException;

public class SmartCardNotPresentException extends SmartCardException {

    public SmartCardNotPresentException(String detailMessage) {
        super(detailMessage);
    }

    public SmartCardNotPresentException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    @Override
    public CardException convertToCardException() {
        return new CardNotPresentException(getMessage(), this);
    }
}
