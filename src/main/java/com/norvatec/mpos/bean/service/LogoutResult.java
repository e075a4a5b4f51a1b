package com.norvatec.mpos.bean.service;

/**
 * Result of a logout call: "000" is success, any other code comes with its label.
 */
public class LogoutResult {

	private String responseCode;
	private String responseLabel;

	public String getResponseCode() {
		return this.responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseLabel() {
		return this.responseLabel;
	}

	public void setResponseLabel(String responseLabel) {
		this.responseLabel = responseLabel;
	}
}
