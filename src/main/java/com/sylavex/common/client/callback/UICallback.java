package com.sylavex.common.client.callback;

import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionResponse;

/**
 * Interface to be implemented by an Android component in order to show the user interface of the
 * transactions and to receive the results of the requests.
 */
public interface UICallback {

	/**
	 * Show a UI request (message, question, menu or entry) to the user.
	 *
	 * @param uiRequest
	 *            The request to show.
	 * @return The answer of the user (the chosen button, entry or menu item), null when there is none.
	 */
	String postUIRequest(UIRequest uiRequest);

	/**
	 * Get the result of a transaction.
	 *
	 * @param response
	 *            Response of the POS.
	 */
	void transactionEnded(TransactionResponse response);

	/**
	 * Get the result of a login.
	 *
	 * @param response
	 *            Response of the POS.
	 */
	void loginEnded(LoginResponse response);

	/**
	 * Get the information of the terminal.
	 *
	 * @param terminalInformation
	 *            Information of the terminal.
	 */
	void getTerminalInformationEnded(TerminalInformation terminalInformation);

	/**
	 * Get the number of local transactions fetched.
	 *
	 * @param nbLocalIds
	 *            Number of local transactions.
	 */
	void fetchLocalTransactionListEnded(int nbLocalIds);
}
