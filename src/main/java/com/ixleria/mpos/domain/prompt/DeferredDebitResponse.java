/*
 * Holds the user's answer to a deferred-debit question as one flag, alongside the message bytes
 * passed to DongleMessage.
 */
package com.ixleria.mpos.domain.prompt;

import com.ixleria.mpos.domain.DongleMessage;

/**
 * The user's answer to a DeferredDebitPrompt.
 */
public class DeferredDebitResponse extends DongleMessage {

	private boolean accepted;

	/**
	 * Leaves accepted false until setAccepted runs.
	 */
	public DeferredDebitResponse() {
		super();
	}

	public DeferredDebitResponse(byte[] message, boolean accepted) {
		super(message);
		this.accepted = accepted;
	}

	public boolean isAccepted() {
		return accepted;
	}

	public void setAccepted(boolean accepted) {
		this.accepted = accepted;
	}
}
