package com.alnolix.fr.jc3api;

import java.util.Currency;

/**
 * A minimal interface for the JC3Api interfaces.
 * 
 */
public interface JC3ApiInterfaceLite
{
	/**
	 * Initialization operation.
	 * @param param Initialization data. 
	 * @return The JC3ApiC3RspnLite instance which represents the response data 
	 *  as provided by the C3 dll (if the response data is not available or if 
	 *  an error occurs, returns null).
	 */
	JC3ApiC3RspnLite initialize(String param);

	/**
	 * Get the C3 Dll version.
	 * @param componentName The name of the component.
	 * @return The JC3ApiC3RspnLite instance which represents the response data 
	 *  as provided by the C3 dll (if the response data is not available or if 
	 *  an error occurs, returns null).
	 */
	JC3ApiC3RspnLite getVersion(String componentName);
	
	/**
	 * Purchase operation.
	 * 
	 * @param amount The requested amount.
	 * @param currency The currency of the amount.
	 * @param label The purchase label.
	 * @param trxRef The transaction reference.
	 * @param extra Extra parameters.
	 * @return The JC3ApiC3RspnLite instance which represents the response data 
	 *  as provided by the C3 dll (if the response data is not available or if 
	 *  an error occurs, returns null).
	 */
	JC3ApiC3RspnLite purchase(
			String label, long amount, Currency currency, 
			String trxRef, String extra);

	/**
	 * Cancellation operation.
	 * 
	 * @param amount The requested amount.
	 * @param currency The currency of the amount.
	 * @param label The purchase label.
	 * @param trxRef The transaction reference.
	 * @param extra Extra parameters.
	 * @return The JC3ApiC3RspnLite instance which represents the response data 
	 *  as provided by the C3 dll (if the response data is not available or if 
	 *  an error occurs, returns null).
	 */
	JC3ApiC3RspnLite cancel(
			String label, long amount, Currency currency, 
			String trxRef, String extra);	

	/**
	 * Refund operation.
	 * 
	 * @param amount The requested amount.
	 * @param currency The currency of the amount.
	 * @param label The purchase label.
	 * @param trxRef The transaction reference.
	 * @param extra Extra parameters.
	 * @return The JC3ApiC3RspnLite instance which represents the response data 
	 *  as provided by the C3 dll (if the response data is not available or if 
	 *  an error occurs, returns null).
	 */
	JC3ApiC3RspnLite refund(
			String label, long amount, Currency currency, 
			String trxRef, String extra);	

	/**
	 * @return The corresponding full interface.
	 */
	JC3ApiInterface getFullInterface();
}
