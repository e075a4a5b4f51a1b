/*
 * A request for one page of pending transactions, chosen by token, acceptor and terminal id; there
 * is no constructor with arguments, so every field is set through a setter.
 */
package com.ixleria.mpos.domain.history;

import com.ixleria.mpos.domain.Message;

/**
 * Asks a page (start, limit) of the transactions of an acceptor's terminal still pending.
 */
public class ListPendingTransactions extends Message {

	private String token;
	private String acceptor;
	private String terminalId;
	/**
	 * start and limit default to 0 when never set, and any int is stored as given.
	 */
	private int start;
	private int limit;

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

	public String getTerminalId() {
		return terminalId;
	}

	public void setTerminalId(String terminalId) {
		this.terminalId = terminalId;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}
}
