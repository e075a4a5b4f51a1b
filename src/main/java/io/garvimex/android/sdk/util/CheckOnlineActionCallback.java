package io.garvimex.android.sdk.util;

import io.garvimex.android.sdk.CashlessError;
import io.garvimex.android.sdk.tag.ICashlessTag;

/**
 * This callback is used to have the status of Tag   FOR CHECK ONLINE Action
 */
public interface CheckOnlineActionCallback {
	/**
	 * The callback status
	 *
	 * @param cashlessTag The scanned tag
	 * @param error       The error raised can be null in case of success.
	 */
	void callback(ICashlessTag cashlessTag, CashlessError error);

}
