package io.garvimex.android.sdk.util;

import io.garvimex.android.sdk.UploadResultOrders;

/**
 * This callback is used to have the result block status offline validation by Cashless API
 */
public interface UploadResultOrdersCallback {
	/**
	 * The callback status
	 *
	 * @param uploadResultOrders The result after uploading orders result created.
	 */
	void callback(UploadResultOrders uploadResultOrders);

}
