package com.ixleria.mpos.domain.prompt;

import com.ixleria.mpos.domain.DongleMessage;

/**
 * A question the card reader asks the user during a payment; the answer goes back as a
 * CancelConfirmationResponse.
 */
public class CancelConfirmationPrompt extends DongleMessage {

	public CancelConfirmationPrompt() {
		super();
	}

	public CancelConfirmationPrompt(byte[] message) {
		super(message);
	}
}
