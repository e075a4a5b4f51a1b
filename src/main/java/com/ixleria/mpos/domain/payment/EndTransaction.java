/*
 * Dongle message that closes a transaction. It carries one flag telling whether the configuration
 * must be refreshed.
 */
package com.ixleria.mpos.domain.payment;

import com.ixleria.mpos.domain.DongleMessage;

public class EndTransaction extends DongleMessage {

	private boolean refreshConfigurationNeeded;

	public boolean isRefreshConfigurationNeeded() {
		return refreshConfigurationNeeded;
	}

	public void setRefreshConfigurationNeeded(boolean refreshConfigurationNeeded) {
		this.refreshConfigurationNeeded = refreshConfigurationNeeded;
	}

	/**
	 * Leaves refreshConfigurationNeeded at false.
	 */
	public EndTransaction(byte[] message) {
		super(message);
	}

	public EndTransaction(byte[] message, boolean refreshConfigurationNeeded) {
		super(message);
		this.refreshConfigurationNeeded = refreshConfigurationNeeded;
	}

	public EndTransaction() {
		super();
	}

}
