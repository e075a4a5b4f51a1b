package com.sylavex.common.client.controller;

import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Interact with the Sylavex POS
 * 
 */
public abstract class NepClient extends Thread {

	/**
	 * Status string shared by every error response built here.
	 */
	private static final String ERROR_STATUS = "Error";

	/**
	 * Builds a response holding only the error status and the given codes; every other field is
	 * null, false or 0.
	 */
	protected static TransactionResponse errorResponse(List<Integer> statusCodes) {
		return new TransactionResponse(ERROR_STATUS, statusCodes, null, null, null, null, null, null, null, null, null, null, null, false,
				0, null, null, null, null, null, null, null, null, null, null, null);
	}

	/**
	 * Wraps a single status code in a one-element list, for example 5 becomes [5].
	 */
	protected final TransactionResponse errorResponse(int statusCode) {
		List<Integer> codes = new ArrayList<Integer>(1);
		codes.add(Integer.valueOf(statusCode));
		return errorResponse(codes);
	}

	/**
	 * Public and initially null, so any subclass that reports through it has to handle an unset
	 * callback.
	 */
	public UICallback callback = null;

	/**
	 * Stop the current transaction.
	 */
	public abstract void abort();

	/**
	 * Fetch the list of local transactions.
	 */
	public abstract void fetchLocalTransactionList();

	/**
	 * Retrieve the terminal information.
	 */
	public abstract void getTerminalInformation();

	/**
	 * Get the version of the current processus.
	 * 
	 * @return Version of the current processus.
	 */
	public abstract String getVersion();

	/**
	 * Perform a login.
	 * 
	 * @param loginRequest
	 *            Object used to transmit the info on POS login.
	 */
	public abstract void login(LoginRequest loginRequest);

	/**
	 * Perform a logoff.
	 */
	public abstract void logoff();

	/**
	 * Perform a transaction.
	 * 
	 * @param transactionRequest
	 *            Object containing information on the desired transactions
	 */
	public abstract void startTransaction(TransactionRequest transactionRequest);

	/**
	 * Perform a UI request.
	 * 
	 * @param uiRequest
	 *            Object containing the information on the desired transactions.
	 */
	public abstract String startUIRequest(UIRequest uiRequest);

}
