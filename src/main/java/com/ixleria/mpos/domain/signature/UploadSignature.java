/*
 * A message carrying a token, an acceptor, a transaction id and the signature image bytes, all
 * held as plain mutable fields.
 */
package com.ixleria.mpos.domain.signature;

import com.ixleria.mpos.domain.Message;

/**
 * Sends the customer's signature of a transaction (an image) to the server.
 */
public class UploadSignature extends Message {

	private String token;
	private String acceptor;
	private String transactionId;
	/**
	 * The array is stored and returned as given, with no copy, so changes the caller makes to it
	 * after setting it show up in the message.
	 */
	private byte[] signature;

	public UploadSignature() {
	}

	public UploadSignature(String token, String acceptor, String transactionId, byte[] signature) {
		this.token = token;
		this.acceptor = acceptor;
		this.transactionId = transactionId;
		this.signature = signature;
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

	public byte[] getSignature() {
		return signature;
	}

	public void setSignature(byte[] signature) {
		this.signature = signature;
	}
}
