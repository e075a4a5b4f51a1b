/*
 * Holds the outcome of a debit or cancel call as plain properties filled through setters and read
 * back by getters; no method checks or derives anything, so a caller decides success by comparing
 * the response code itself.
 */
package com.norvatec.mpos.bean.service;

/**
 * Result of a debit or cancel: "000" is success and then carries the reference, the amount
 * (cents) and the tickets.
 */
public class TransactionResult {

	private String responseCode;
	private String responseLabel;
	private String ref;
	/**
	 * Amount in cents as an int, so 1250 stands for 12.50; it stays 0 until set, which a reader
	 * cannot tell apart from a zero amount.
	 */
	private int amount;
	private String customerTicket;
	private String handWrittenTicket;
	private String smsTicket;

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

	public String getRef() {
		return this.ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}

	public int getAmount() {
		return this.amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public String getCustomerTicket() {
		return this.customerTicket;
	}

	public void setCustomerTicket(String customerTicket) {
		this.customerTicket = customerTicket;
	}

	public String getHandWrittenTicket() {
		return this.handWrittenTicket;
	}

	public void setHandWrittenTicket(String handWrittenTicket) {
		this.handWrittenTicket = handWrittenTicket;
	}

	public String getSmsTicket() {
		return this.smsTicket;
	}

	public void setSmsTicket(String smsTicket) {
		this.smsTicket = smsTicket;
	}
}
