/*
 * Holds the SMTP host, port, login, password, alias and sender address as plain mutable fields,
 * filled through setters with no checks.
 */
package com.norvatec.mpos.bean;

/**
 * The SMTP server given at login, used to send tickets by e-mail.
 */
public class SmtpParameter {

	private String host;
	/**
	 * Starts at 0 until setPort is called; the value is stored as given, with no range check.
	 */
	private int port;
	private String login;
	private String password;
	private String alias;
	private String sender;

	public String getHost() {
		return this.host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return this.port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public String getLogin() {
		return this.login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPassword() {
		return this.password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getSender() {
		return this.sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}
}
