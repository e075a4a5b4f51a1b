/*
 * A message asking for a transaction's receipt, named by token, acceptor and transaction id, to be
 * sent to an e-mail address, a phone number or both.
 */
package com.ixleria.mpos.domain.ticket;

import com.ixleria.mpos.domain.Message;

/**
 * Asks the server to send the receipt of a transaction by e-mail and/or text message.
 */
public class SendTicket extends Message {

	private String token;
	private String acceptor;
	private String transactionId;
	/**
	 * Either email or phone may be left null; nothing here checks that at least one is set or
	 * checks its format.
	 */
	private String email;
	private String phone;

	public SendTicket() {
	}

	/**
	 * Every argument is stored as given, with no checks.
	 */
	public SendTicket(String token, String acceptor, String transactionId, String email, String phone) {
		this.token = token;
		this.acceptor = acceptor;
		this.transactionId = transactionId;
		this.email = email;
		this.phone = phone;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getAcceptor() {
		return acceptor;
	}

	public void setAcceptor(String acceptor) {
		this.acceptor = acceptor;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
