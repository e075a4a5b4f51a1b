package com.sylavex.common.client.model;

/**
 * This contains all types of transactions
 *
 */
public enum TransactionType {
	/**
	 * For a refund request
	 */
	CREDIT,

	/**
	 * For a debit
	 */
	DEBIT,

	/**
	 * To cancel a transaction made on the same day.
	 */
	VOID,

	/**
	 * To duplicate a transaction on the terminal
	 */
	DUPLICATE,

	/**
	 * To generate the terminal hardware report.
	 */
	HARDWARE_REPORT,

	/**
	 * To generate the daily transactions report.
	 */
	SUMMARY_REPORT,

	/**
	 * To generate the daily reconciliation report (not used by most terminal models).
	 */
	RECONCILIATION_REPORT,

	/**
	 * To specify the report type only with ReportRequest.
	 */
	REPORT,

	/**
	 * The capture will request the captureId to a request :
	 * <br/> - will look for these transaction using best match only (not available transactions identifiers in the request)
	 * <br/> - Do not transfer any additional information (no detailed list of transactions)
	 */
	CAPTURE,

	/**
	 * The capture will request :
	 * <br/> - the captureId
	 * <br/> - the list of debit transaction identifiers for which an authorization is available
	 * <br/> - the list of transaction identifiers from the above list to exclude from the reconciliation
	 * <br/> - the number of debit transactions to select
	 * <br/> - the total amount of debit transactions to select
	 * <br/> The capture will perform a reconciliation of the previous available transactions :
	 * <br/> - Server will select the previous transactions
	 * <br/> - If the selected transaction number exceed the indicated number of transactions or the total amount of the indicated amount will fail
	 * <br/> - If the selected transaction list exceed the amount of transactions TID available, will retrieve only the available transactions
	 */
	CAPTURE_MANUAL,

	/**
	 * For a register closure
	 */
	CLOSURE,

	/**
	 * The cash register will not use Sylavex to process payments. instead he will add the payment mean information to the <em>merchantTransactionId</em> field, for afterward matching of the PrivateData only. So we must use the payment mean reception as a 'wallet' transaction.
	 * <p>
	 * For example : 1R;payment mean;payment mean value;serviceId;
	 */
	COMPL_PAYMENT,

	/**
	 * For a VAD debit
	 */
	VAD_DEBIT,

	/**
	 * For a VAD debit
	 * @deprecated replaced by {@link #VAD_DEBIT}
	 */
	@Deprecated
	DEBIT_VAD,

	/**
	 * For a VAD credit
	 */
	VAD_CREDIT,

	/**
	 * For a VAD credit
	 * @deprecated replaced by {@link #VAD_CREDIT}
	 */
	@Deprecated
	CREDIT_VAD,

	/**
	 * For a VAD void
	 */
	VAD_VOID,

	/**
	 * For a VAD void
	 * @deprecated replaced by {@link #VAD_VOID}
	 */
	@Deprecated
	VOID_VAD,

	/**
	 * For a 3x CB debit
	 */
	DEBIT3xCB,

	/**
	 * For a 3x CB void
	 */
	VOID3xCB,

	/**
	 * Asks Sylavex to send the result of the previous request. Useful when a synchronous request did not get a response down to a network problem, the HSM could have sent the accept.
	 */
	LAST_TRANSACTION,

	/**
	 * Asks Sylavex, when a card is seen, its corresponding URL of reconciliation
	 */
	RECONCILIATION,

	/**
	 * For a Quasi-Cash Debit
	 */
	QUASI_CASH,

	/**
	 * For a Quasi-Cash Refund
	 */
	CREDIT_QUASI_CASH,

	/**
	 * A void for Quasi-Cash Refund
	 */
	VOID_QUASI_CASH;

	/**
	 * valueOf needs the exact constant name, including mixed case such as DEBIT3xCB, and throws
	 * for unknown or null names.
	 */
	private static TransactionType fromName(String name) {
		return TransactionType.valueOf(TransactionType.class, name);
	}
}
