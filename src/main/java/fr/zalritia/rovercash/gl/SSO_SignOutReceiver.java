/*
 * Receives broadcasts and only logs that one arrived. It takes no other action on the intent.
 */
package fr.zalritia.rovercash.gl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.zalritia.core.logger.Log_Dev;

public class SSO_SignOutReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log_Dev.general.i(getClass(), "onReceive", "something received");
	}
}
