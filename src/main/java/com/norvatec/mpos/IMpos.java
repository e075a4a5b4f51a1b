/*
 * Listener through which Mpos reports back to MposService. Each request's answer arrives as a map
 * that MposService reads by keys such as responseCode, responseLabel, extendedCode and
 * transaction. The last three methods carry events and the text to put on screen.
 */
package com.norvatec.mpos;

import java.util.HashMap;

public interface IMpos {

	void loginResult(HashMap<String, Object> parameters);

	void logoutProxyResult(HashMap<String, Object> parameters);

	void debitTransactionResultProxy(HashMap<String, Object> parameters);

	void cancelTransactionResultProxy(HashMap<String, Object> parameters);

	void getTransactionResult(HashMap<String, Object> parameters);

	void getTransactionsResult(HashMap<String, Object> parameters);

	void loginProxyResult(HashMap<String, Object> parameters);

	void sendEmailTicketResult(HashMap<String, Object> parameters);

	void sendSmsTicketResult(HashMap<String, Object> parameters);

	void reportErrorResult(HashMap<String, Object> parameters);

	void getLogoutResult(HashMap<String, Object> parameters);

	void emailResult(HashMap<String, Object> parameters);

	void upstreamEvent(int event);

	void receiveMessage(String message, String code);

	/**
	 * MposService picks the display from type: 0 is a plain message, 1 and 2 are choice requests,
	 * and 3 is the amount prompt.
	 */
	void receiveRequest(int type, String message, String mprompMsg, String resultMap[]);

	
}
