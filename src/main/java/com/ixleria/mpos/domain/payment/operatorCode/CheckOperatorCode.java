package com.ixleria.mpos.domain.payment.operatorCode;

import com.ixleria.mpos.domain.Message;

/**
 * Asks the server to check the supervisor (operator) code that a refund or cancellation needs.
 */
public class CheckOperatorCode extends Message {

	private String token;
	private String acceptor;
	private String operatorCode;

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

	public String getOperatorCode() {
		return operatorCode;
	}

	public void setOperatorCode(String operatorCode) {
		this.operatorCode = operatorCode;
	}

	@Override
	public String toString() {
		// The code itself is not printed.
		return "CheckOperatorCode{acceptor=" + acceptor + "}";
	}
}
