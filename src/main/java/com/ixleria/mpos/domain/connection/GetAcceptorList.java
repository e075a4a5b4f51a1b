/*
 * A request whose only field is the session token; the no-argument constructor leaves it null
 * until setToken is called.
 */
package com.ixleria.mpos.domain.connection;

import com.ixleria.mpos.domain.Message;

/**
 * Asks the acceptors of the logged-in user.
 */
public class GetAcceptorList extends Message {

	private String token;

	public GetAcceptorList() {
	}

	public GetAcceptorList(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
