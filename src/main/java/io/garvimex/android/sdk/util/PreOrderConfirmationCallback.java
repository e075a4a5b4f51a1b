package io.garvimex.android.sdk.util;

import io.garvimex.android.sdk.CashlessError;

/**
 * This callback is used to have the confirmation of PreOrder processing
 */
public interface PreOrderConfirmationCallback {
	/**
	 * Pay callback contains the pay error with the exception coming from the Cashless API if any otherwise it will be null in case of of success.
	 *
	 * @param payError The cashless error with the detailed message coming from the cashless engine if error is null the payment is a success
	 */
	void callback(CashlessError payError);
}
