package com.norvatec.mpos.bean;

/**
 * An mPOS error: a code from ErrorDefinition and its message.
 */
public class MError extends Exception {

	private static final long serialVersionUID = 1L;

	private final String code;

	public MError(String code, String message) {
		super(message);
		this.code = code;
	}

	public String getCode() {
		return this.code;
	}
}
