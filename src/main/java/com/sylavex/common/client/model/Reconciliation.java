package com.sylavex.common.client.model;

/**
 * Attributes of a reconciliation returned by Sylavex
 *
 */
public class Reconciliation {
	/* Basic info */
	private String identifier;          ///< Identifier of the reconciliation to be used to request a report

	/**
	 * Every field of this class is a String as received, counts and amounts included, and nothing
	 * is parsed or checked.
	 */
	private String dateTime;          ///< The date of the capture at ISO 8601 with local timezone

	private String status;          ///< The status of the capture

	/* Debits statistics */
	private String debitCount;          ///< The number of debit transactions

	/**
	 * The amount text uses a comma as the decimal separator, so a Locale.ROOT number parse fails
	 * on it; keep it as display text or parse it with a matching format.
	 */
	private String debitAmountAlpha;    ///< The total amount of debit, in the format "1234,56 EUR"

	/* Reversals statistics */
	private String reversalCount;          ///< The number of reversal transactions

	private String reversalAmountAlpha;    ///< The total amount of reversal, in the format "1234,56 EUR"

	/* Refunds statistics */
	private String refundCount;          ///< The number of refund transactions

	private String refundAmountAlpha;    ///< The total amount of refund, in the format "1234,56 EUR"

	/* Corresponding reports */
	private String report;          ///< The details report URL (if a report is available)

	/**
	 * All fields start as null until the setters fill them; no setter checks its value.
	 */
	public Reconciliation() {
	}

	public String getDateTime() {
		return dateTime;
	}

	public String getDebitAmountAlpha() {
		return debitAmountAlpha;
	}

	public String getDebitCount() {
		return debitCount;
	}

	public String getIdentifier() {
		return identifier;
	}

	public String getRefundAmountAlpha() {
		return refundAmountAlpha;
	}

	public String getRefundCount() {
		return refundCount;
	}

	public String getReport() {
		return report;
	}

	public String getReversalAmountAlpha() {
		return reversalAmountAlpha;
	}

	public String getReversalCount() {
		return reversalCount;
	}

	public String getStatus() {
		return status;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public void setDebitAmountAlpha(String debitAmountAlpha) {
		this.debitAmountAlpha = debitAmountAlpha;
	}

	public void setDebitCount(String debitCount) {
		this.debitCount = debitCount;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public void setRefundAmountAlpha(String refundAmountAlpha) {
		this.refundAmountAlpha = refundAmountAlpha;
	}

	public void setRefundCount(String refundCount) {
		this.refundCount = refundCount;
	}

	public void setReport(String report) {
		this.report = report;
	}

	public void setReversalAmountAlpha(String reversalAmountAlpha) {
		this.reversalAmountAlpha = reversalAmountAlpha;
	}

	public void setReversalCount(String reversalCount) {
		this.reversalCount = reversalCount;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
