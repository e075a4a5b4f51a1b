/*
 * A request to cancel one transaction, identified by the session token, the acceptor and the
 * transaction id; it is built either with the three-argument constructor or with the setters.
 */
package com.ixleria.mpos.domain.payment.cancel;

import com.ixleria.mpos.domain.Message;

/**
 * Asks the server to cancel a transaction.
 */
public class CancelPayment extends Message {

	private String token;
	private String acceptor;
	private String transactionId;

	public CancelPayment() {
	}

	/**
	 * The arguments are stored as given, so null is accepted for any of them, and because all
	 * three are Strings, passing them in the wrong order still compiles.
	 */
	public CancelPayment(String token, String acceptor, String transactionId) {
		this.token = token;
		this.acceptor = acceptor;
		this.transactionId = transactionId;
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
}
