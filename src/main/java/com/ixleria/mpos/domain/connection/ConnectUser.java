/*
 * Carries the login and password for a login request as plain fields, set either by the
 * two-argument constructor or by the setters.
 */
package com.ixleria.mpos.domain.connection;

import com.ixleria.mpos.domain.Message;

/**
 * Logs a user in to the mPOS server.
 */
public class ConnectUser extends Message {

	private String login;
	private String password;

	/**
	 * Leaves both fields null until the setters fill them.
	 */
	public ConnectUser() {
	}

	public ConnectUser(String login, String password) {
		this.login = login;
		this.password = password;
	}

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
