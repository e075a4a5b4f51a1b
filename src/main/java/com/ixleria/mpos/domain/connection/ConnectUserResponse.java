/*
 * Holds the token string returned by a login; the other requests here carry it as their String
 * token field.
 */
package com.ixleria.mpos.domain.connection;

import com.ixleria.mpos.domain.response.ResponseMessage;

/**
 * Reply to a login: the session token.
 */
public class ConnectUserResponse extends ResponseMessage {

	private String token;

	public ConnectUserResponse() {
	}

	public ConnectUserResponse(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
