/*
 * Request message carrying a token, an acceptor string and a CardReader description. It is either
 * built in one call through the three-argument constructor or built empty and then filled through
 * the setters.
 */
package com.ixleria.mpos.domain.dongle;

import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.payment.CardReader;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

public class RefreshDongle extends Message {

	private String token;
	private String acceptor;
	private CardReader cardReader;

	public String getAcceptor() {
		return acceptor;
	}

	public void setAcceptor(String acceptor) {
		this.acceptor = acceptor;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public CardReader getCardReader() {
		return cardReader;
	}

	public void setCardReader(CardReader cardReader) {
		this.cardReader = cardReader;
	}

	public RefreshDongle(String token, String acceptor, CardReader cardReader) {
		this.token = token;
		this.acceptor = acceptor;
		this.cardReader = cardReader;
	}

	public RefreshDongle() {
		super();
	}

	@Override
	public String toString() {
		// Reflection lists every field, the token included, as ShortClassName[field=value,...].
		// The nested CardReader is printed through its own reflective toString.
		return ToStringBuilder.reflectionToString(this,
				ToStringStyle.SHORT_PREFIX_STYLE);
	}

}
