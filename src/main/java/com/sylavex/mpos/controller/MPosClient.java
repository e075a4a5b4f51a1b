package com.sylavex.mpos.controller;

import android.content.Context;

import com.sylavex.BtSppInterface;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.standalone.controller.StandAloneClient;

import java.util.logging.Logger;

/**
 * Client of an mPOS card reader (Bluetooth or USB) driven by this application: the transaction
 * flow runs here, as in stand-alone mode, and the reader is reached through the NEP library.
 * Like every NepClient it is a thread, to be started before login is called.
 */
public class MPosClient extends StandAloneClient {

	/**
	 * @param callback
	 *            The user interface of the transactions and the receiver of the results.
	 * @param logger
	 *            Logger of the library.
	 * @param enableLogs
	 *            Whether the library logs through the logger.
	 * @param context
	 *            Android context.
	 */
	public MPosClient(UICallback callback, Logger logger, boolean enableLogs, Context context) {
		super(callback, logger, enableLogs, context);
	}

	/**
	 * @param usbUsed
	 *            Whether the reader may be connected through USB (always allowed by the NEP library).
	 * @param sppUsed
	 *            Whether the Bluetooth reader is reached through the serial port profile.
	 */
	public MPosClient(UICallback callback, Logger logger, boolean enableLogs, Context context, boolean usbUsed, boolean sppUsed) {
		this(callback, logger, enableLogs, context);
		BtSppInterface.sppUsed = sppUsed;
	}
}
