/*
 * Raw chunk of a file sent as a dongle message, where last marks the final chunk. This class
 * offers no setters, so both values are fixed by the constructor.
 */
package com.ixleria.mpos.domain.file;

import com.ixleria.mpos.domain.DongleMessage;

public class FileDongleMessage extends DongleMessage {

	byte[] message;
	boolean last;

	public FileDongleMessage(byte[] message,boolean last) {
		super(message);
		this.message = message;
		this.last = last;
	}

	/**
	 * Leaves message null and last false.
	 */
	public FileDongleMessage() {
		super();
	}

	@Override
	public byte[] getMessage() {
		return message;
	}

	public boolean isLast() {
		return last;
	}
}
