package com.sylavex.common.client.model;

/**
 * History of a transaction on Merchant terminal
 *
 */
public class Transaction {
	/* Basic information */
	private String identifier          = "-1";          ///< Identifier of the transaction to be used to request a receipt

	/**
	 * The date is kept as text; nothing here parses or checks its ISO 8601 form.
	 */
	private String dateTime;          ///< The date of the transaction at ISO 8601 with local timezone

	private String type;          ///< Debit, Reversal or Refund

	private String status;          ///< Status of the transaction : Success, Cancelled, ...

	private String detailedStatus;          ///< Eventually more detailed status (an EMV response code like 00 or Z3 for example) or an error

	private String reconciliationStatus;    ///< Status of the transaction in the reconciliation process : Ready, Processing, Sent...


	/* Financial data */
	private long amountInCents;    ///< The amount in cents/pennies (must be an integer)

	private String amountAlpha;        ///< The amount, in the format "1234,56 EUR"

	private Currency currency;        ///< Details about the currency used for this transaction

	private String scheme;                  ///< The scheme of the card

	/* Merchant user information */
	private String terminalSerialNumber;          ///< Serial number of the terminal where the transaction was done

	private String userLogin;          ///< The login of the Sylavex user who did the transaction ; for internal use !

	/* Receipts */
	private String customerTicket;           ///< URL of HTML ticket sent to the final user (customer)

	private String handwrittenTicket;        ///< URL of HTML ticket sent to the merchant


	public String getAmountAlpha() {
		return amountAlpha;
	}

	public long getAmountInCents() {
		return amountInCents;
	}

	public Currency getCurrency() {
		return currency;
	}

	public String getCustomerTicket() {
		return customerTicket;
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDetailedStatus() {
		return detailedStatus;
	}

	public String getHandwrittenTicket() {
		return handwrittenTicket;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getReconciliationStatus() {
		return reconciliationStatus;
	}

	public String getScheme() {
		return scheme;
	}

	public String getStatus() {
		return status;
	}

	public String getTerminalSerialNumber() {
		return terminalSerialNumber;
	}

	public String getType() {
		return type;
	}

	public String getUserLogin() {
		return userLogin;
	}

	public void setAmountAlpha(String amountAlpha) {
		this.amountAlpha = amountAlpha;
	}

	public void setAmountInCents(long amountInCents) {
		this.amountInCents = amountInCents;
	}

	public void setCurrency(Currency currency) {
		this.currency = currency;
	}

	public void setCustomerTicket(String customerTicket) {
		this.customerTicket = customerTicket;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDetailedStatus(String detailedStatus) {
		this.detailedStatus = detailedStatus;
	}

	public void setHandwrittenTicket(String handwrittenTicket) {
		this.handwrittenTicket = handwrittenTicket;
	}

	/**
	 * Null and the empty string both become "-1", the same value as the field's default, so
	 * getIdentifier never returns null or "".
	 */
	public void setIdentifier(String identifier) {
		this.identifier = identifier;
		// The null test must come before isEmpty, or a null identifier throws.
		if((null == identifier) || (identifier.isEmpty())){
			this.identifier = "-1";
		}
	}

	public void setReconciliationStatus(String reconciliationStatus) {
		this.reconciliationStatus = reconciliationStatus;
	}

	public void setScheme(String scheme) {
		this.scheme = scheme;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTerminalSerialNumber(String terminalSerialNumber) {
		this.terminalSerialNumber = terminalSerialNumber;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserLogin(String userLogin) {
		this.userLogin = userLogin;
	}
}
