/*
 * Response to a refresh that holds a restart flag, an updated CardReader and an array of
 * currencies. Each field is plain state, set by a constructor or setter and read back unchanged.
 */
package com.ixleria.mpos.domain.dongle;

import com.ixleria.mpos.domain.connection.MposCurrency;
import com.ixleria.mpos.domain.payment.CardReader;
import com.ixleria.mpos.domain.response.ResponseMessage;

public class RefreshDongleResponse extends ResponseMessage {

	/**
	 * Defaults to false, so a response built with the no-arg constructor reports that no restart
	 * is needed.
	 */
	private boolean restartNeeded;
	private CardReader cardReader;
	private MposCurrency[] currencies;
	

	public MposCurrency[] getCurrencies() {
		return currencies;
	}

	public void setCurrencies(MposCurrency[] currencies) {
		this.currencies = currencies;
	}

	public boolean isRestartNeeded() {
		return restartNeeded;
	}

	public void setRestartNeeded(boolean restartNeeded) {
		this.restartNeeded = restartNeeded;
	}

	public CardReader getCardReader() {
		return cardReader;
	}

	public void setCardReader(CardReader cardReader) {
		this.cardReader = cardReader;
	}

	/**
	 * Sets only the flag, so cardReader and currencies stay null, and readers of this response
	 * must allow for both.
	 */
	public RefreshDongleResponse(boolean restartNeeded) {
		this.restartNeeded = restartNeeded;
	}
	
	public RefreshDongleResponse(CardReader cardReader, boolean restartNeeded, MposCurrency[] currencies) {
		this.restartNeeded = restartNeeded;
		this.cardReader = cardReader;
		this.currencies = currencies;
	}

	public RefreshDongleResponse() {
	}

}
