/*
 * Dongle message reporting the end of a payment. It carries the outcome status, transaction type
 * and ids, whether a signature is needed, whether a ticket may be sent, the receipt text and a
 * Response. The raw bytes go only to the superclass. The receipt is set only by the two-argument
 * constructor, since there is no setter for it.
 */
package com.ixleria.mpos.domain.payment;

import com.ixleria.mpos.domain.DongleMessage;
import com.ixleria.mpos.domain.response.Response;
import com.ixleria.mpos.domain.response.ResponseCode;

public class EndPayment extends DongleMessage {

	private String bankTransactionNumber;
	private boolean signatureRequired;
	private MposTransactionStatus status;
	private String transactionId;
	private MposTransactionType type;
	/**
	 * Each instance starts with a SUCCESS response, so a caller reporting anything else must
	 * replace it through setResponse.
	 */
	private Response response = new Response(
			ResponseCode.SUCCESS.name());
	/**
	 * Defaults to true, unlike signatureRequired, which defaults to false.
	 */
	private boolean sendTicketEnabled = true;
	private String receipt;

	public EndPayment() {
		super();
	}

	public EndPayment(byte[] message, String receipt) {
		super(message);
		this.receipt = receipt;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

	public boolean isSignatureRequired() {
		return signatureRequired;
	}

	public void setSignatureRequired(boolean signatureRequired) {
		this.signatureRequired = signatureRequired;
	}

	public String getReceipt() {
		return receipt;
	}

	public MposTransactionType getType() {
		return type;
	}

	public void setType(MposTransactionType type) {
		this.type = type;
	}

	public MposTransactionStatus getStatus() {
		return status;
	}

	public void setStatus(MposTransactionStatus status) {
		this.status = status;
	}

	public String getTransactionId() {
		return transactionId;
	}

	public void setTransactionId(String transactionId) {
		this.transactionId = transactionId;
	}

	public boolean isSendTicketEnabled() {
		return sendTicketEnabled;
	}

	public void setSendTicketEnabled(boolean sendTicketEnabled) {
		this.sendTicketEnabled = sendTicketEnabled;
	}

	public String getBankTransactionNumber() {
		return bankTransactionNumber;
	}

	public void setBankTransactionNumber(String bankTransactionNumber) {
		this.bankTransactionNumber = bankTransactionNumber;
	}

}
