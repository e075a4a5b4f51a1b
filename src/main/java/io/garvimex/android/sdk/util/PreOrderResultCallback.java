package io.garvimex.android.sdk.util;

import io.garvimex.android.sdk.PreOrder;

/**
 * This callback is used to get the created PreOrder
 */
public interface PreOrderResultCallback {
	/**
	 * The callback status
	 *
	 * @param preOrder The pre order created.
	 */
	void callback(PreOrder preOrder);

}
