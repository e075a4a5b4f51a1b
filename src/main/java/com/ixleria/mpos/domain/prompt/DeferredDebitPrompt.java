package com.ixleria.mpos.domain.prompt;

import com.ixleria.mpos.domain.DongleMessage;

/**
 * A question the card reader asks the user during a payment; the answer goes back as a
 * DeferredDebitResponse.
 */
public class DeferredDebitPrompt extends DongleMessage {

	public DeferredDebitPrompt() {
		super();
	}

	public DeferredDebitPrompt(byte[] message) {
		super(message);
	}
}
