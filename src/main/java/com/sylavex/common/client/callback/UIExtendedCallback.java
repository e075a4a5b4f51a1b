package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.GetDataResponse;
import com.sylavex.common.client.model.SylavexResponse;

/**
 * Interface to be implemented by an Android component in order to customize the user interface of the transactions.
 */
public interface UIExtendedCallback extends UICallback {

	/**
	 * Get the result of a reconciliation.
	 *
	 * @param response
	 *            Response of the POS.
	 */
	void getReconciliationEnded(GetDataResponse response);

	/**
	 * Get the list of all available reconciliation in the terminal.
	 *
	 * @param response
	 *            Response of the POS.
	 */
	void getReconciliationListEnded(GetDataResponse response);

	/**
	 * Get the result of a transaction.
	 *
	 * @param response
	 *            Response of the POS.
	 */
	void getTransactionEnded(GetDataResponse response);

	/**
	 * Get the list of all available transactions in the terminal.
	 *
	 * @param response
	 *            Response of the POS.
	 */
	void getTransactionListEnded(GetDataResponse response);

	/**
	 * Get the result of a notification sending.
	 *
	 * @param response
	 *            Response of the POS.
	 */
	void sendNotificationEnded(SylavexResponse response);
}
