package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.c3net.C3NetException;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.concurrency.JC3ApiC3LockClient;
import com.alnolix.fr.jc3api.concurrency.JC3ApiC3LockServer;
import com.alnolix.fr.jc3api.json.JsonBarcodeSettings;
import com.alnolix.fr.jc3api.json.JsonBuilder;
import com.alnolix.fr.jc3api.json.JsonEnums;
import com.alnolix.fr.jc3api.json.JsonOperationResult;
import com.alnolix.fr.jc3api.json.JsonOperationResultBatteryLevel;
import com.alnolix.fr.jc3api.json.JsonParser;
import com.alnolix.fr.jc3api.json.JsonResponse;
import com.alnolix.fr.jc3api.json.JsonResponseBatteryLevel;
import com.alnolix.fr.jc3api.json.JsonResponseError;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrListener;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;
import com.alnolix.fr.jc3api.pclapi.PclApiException;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsIpCompanion;

import java.io.UnsupportedEncodingException;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The <code>JC3ApiInterface2</code> abstract class is the version 2 of the JC3API interface
 * It offers new main interface methods and internal routines to (weakly) coordinate several instances of JC3API running simultaneously on the same device
 * 
 * @see JC3ApiInterface
 * 
 */
public abstract class JC3ApiInterface2 extends JC3ApiInterface
{

	/***********************************/

	/**
	 * The Class CallbacksDecorator
	 * Wraps non-extended POS callbacks to measure their execution time
	 * 
	 * @see JC3ApiCallbacksExt
	 */
	class CallbacksDecorator implements JC3ApiCallbacks
	{

		private JC3ApiCallbacks callbacks_;

		CallbacksDecorator(JC3ApiCallbacks cbs)
		{
			callbacks_ = cbs;

			callbacksDelay_ = null; // reset callbacks delay
		}

		@Override
		public void display(String lines, int cler)
		{
			if (callbacks_ != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				callbacks_.display(lines, cler);
				long timeout = (cler == 1 ? CB_TIMEOUT_NONE : CB_TIMEOUT_DISPLAY);
				updateCallbacksDelay("display", t1, timeout);
			}
		}

		@Override
		public boolean keyAvailable()
		{
			if (callbacks_ != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				boolean avail = callbacks_.keyAvailable();
				updateCallbacksDelay("keyAvailable", t1, CB_TIMEOUT_POLLING);
				return avail;
			}
			return false;
		}

		@Override
		public int getKey()
		{
			if (callbacks_ != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				int key = callbacks_.getKey();
				updateCallbacksDelay("getKey", t1, CB_TIMEOUT_POLLING);
				return key;
			}
			// Returned when no POS callbacks are set; the constant is kept as it stands.
			return 67;
		}

		@Override
		public int getString(StringBuffer data, int len, String label)
		{
			if (callbacks_ != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				int status = callbacks_.getString(data, len, label);
				updateCallbacksDelay("getString", t1, CB_TIMEOUT_INPUT);
				return status;
			}
			// Status returned when no POS callbacks are set; the extended callbacks below use the
			// same value when no extended implementation is available or the result is not an
			// Integer.
			return 65;
		}

		@Override
		public int getSecurity()
		{
			if (callbacks_ != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				int status = callbacks_.getSecurity();
				updateCallbacksDelay("getSecurity", t1, CB_TIMEOUT_INPUT);
				return status;
			}
			return 65;
		}

		@Override
		public int getSalesConfirmation()
		{
			if (callbacks_ != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				int conf = callbacks_.getSalesConfirmation();
				updateCallbacksDelay("getSalesConfirmation", t1, CB_TIMEOUT_INPUT);
				return conf;
			}
			return 65;
		}

		@Override
		public void printTicket(String msg)
		{
			if (callbacks_ != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				callbacks_.printTicket(msg);
				updateCallbacksDelay("printTicket", t1, CB_TIMEOUT_PRINT);
			}
		}

	};

	/***********************************/

	/**
	 * The Class CallbacksExtDecorator
	 * Wraps extended POS callbacks (invoked via reflection) to measure their execution time
	 * 
	 * @see JC3ApiCallbacksExt
	 */
	class CallbacksExtDecorator extends JC3ApiCallbacksExt
	{

		private JC3ApiCallbacks callbacks_;

		private CallbacksDecorator callbacksDecorator_;

		CallbacksExtDecorator(JC3ApiCallbacks cbs)
		{
			callbacks_ = cbs;

			callbacksDelay_ = null; // reset callbacks delay

			// The base extended callbacks object could very well be the same as
			// the non-extended
			// one
			// so keep a non-extended decorator to provide correct version
			// transparency
			callbacksDecorator_ = new CallbacksDecorator(cbs);
		}

		@Override
		public void display(String lines, int cler)
		{
			callbacksDecorator_.display(lines, cler);
		}

		@Override
		public boolean keyAvailable()
		{
			return callbacksDecorator_.keyAvailable();
		}

		@Override
		public int getKey()
		{
			return callbacksDecorator_.getKey();
		}

		@Override
		public int getString(StringBuffer data, int len, String label)
		{
			return callbacksDecorator_.getString(data, len, label);
		}

		@Override
		public int getSecurity()
		{
			return callbacksDecorator_.getSecurity();
		}

		@Override
		public int getSalesConfirmation()
		{
			return callbacksDecorator_.getSalesConfirmation();
		}

		@Override
		public void printTicket(String msg)
		{
			callbacksDecorator_.printTicket(msg);
		}

		@Override
		public int getMenu(IntBuffer entry, String header, String footer, int[] tabValues, String[] tabChoices)
		{
			if (JC3ApiUtils.isCallbacksExtended(callbacks_))
			{
				long t1 = JC3ApiUtils.GetTick();
				Object oStatus = JC3ApiUtils.invokeCallbacksExtended(
					(JC3ApiCallbacksExt) callbacks_,
					JC3ApiCallbacksExtMethods.getMenu(),
					new Object[]{entry, header, footer, tabValues, tabChoices},
					logger_);
				updateCallbacksDelay("getMenu", t1, CB_TIMEOUT_INPUT);
				// The result is only used when the reflective call returns an Integer; null or any
				// other type falls through to the default status.
				if (oStatus != null && oStatus.getClass().isAssignableFrom(Integer.class)) { return (Integer) oStatus; }
			}
			return 65;
		}

		@Override
		public int getCashback(LongBuffer cashback, long amount)
		{
			if (JC3ApiUtils.isCallbacksExtended(callbacks_))
			{
				long t1 = JC3ApiUtils.GetTick();
				Object oStatus = JC3ApiUtils.invokeCallbacksExtended(
					(JC3ApiCallbacksExt) callbacks_,
					JC3ApiCallbacksExtMethods.getCashback(),
					new Object[]{cashback, amount},
					logger_);
				updateCallbacksDelay("getCashback", t1, CB_TIMEOUT_INPUT);
				if (oStatus != null && oStatus.getClass().isAssignableFrom(Integer.class)) { return (Integer) oStatus; }
			}
			return 65;
		}

		@Override
		public int getDiscount(LongBuffer discount, Map<String, String> details)
		{
			if (JC3ApiUtils.isCallbacksExtended(callbacks_))
			{
				long t1 = JC3ApiUtils.GetTick();
				Object oStatus = JC3ApiUtils.invokeCallbacksExtended(
					(JC3ApiCallbacksExt) callbacks_,
					JC3ApiCallbacksExtMethods.getDiscount(),
					new Object[]{discount, details},
					logger_);
				updateCallbacksDelay("getDiscount", t1, CB_TIMEOUT_INPUT);
				if (oStatus != null && oStatus.getClass().isAssignableFrom(Integer.class)) { return (Integer) oStatus; }
			}
			return 65;
		}

		@Override
		public int getFinalAmount(LongBuffer finalAmount, String initialAmount, String currencyCode)
		{
			if (JC3ApiUtils.isCallbacksExtended(callbacks_))
			{
				long t1 = JC3ApiUtils.GetTick();
				Object oStatus = JC3ApiUtils.invokeCallbacksExtended(
					(JC3ApiCallbacksExt) callbacks_,
					JC3ApiCallbacksExtMethods.getFinalAmount(),
					new Object[]{finalAmount, initialAmount, currencyCode},
					logger_);
				updateCallbacksDelay("getFinalAmount", t1, CB_TIMEOUT_INPUT);
				if (oStatus != null && oStatus.getClass().isAssignableFrom(Integer.class)) { return (Integer) oStatus; }
			}
			return 65;
		}

		@Override
		public void displayImage(byte[] imageData, String imageType)
		{
			if (JC3ApiUtils.isCallbacksExtended(callbacks_))
			{
				long t1 = JC3ApiUtils.GetTick();
				JC3ApiUtils.invokeCallbacksExtended(
					(JC3ApiCallbacksExt) callbacks_,
					JC3ApiCallbacksExtMethods.displayImage(),
					new Object[]{imageData, imageType},
					logger_);
				updateCallbacksDelay("displayImage", t1, CB_TIMEOUT_DISPLAY);
			}
		}

		@Override
		public void clearScreen()
		{
			if (JC3ApiUtils.isCallbacksExtended(callbacks_))
			{
				long t1 = JC3ApiUtils.GetTick();
				JC3ApiUtils.invokeCallbacksExtended(
					(JC3ApiCallbacksExt) callbacks_,
					JC3ApiCallbacksExtMethods.clearScreen(),
					null,
					logger_);
				updateCallbacksDelay("clearScreen", t1, CB_TIMEOUT_DISPLAY);
			}
		}

		@Override
		public void barcodeEvent(String barcode, JC3ApiConstants.C3BarcodeSymbologies symbology)
		{
			// This flag is set before dispatching, so a barcode counts as scanned even if no
			// handler is available to process it.
			barcodeScanned_ = true;
			// A PCL listener set through processC3BcrOpenJson takes precedence over the extended
			// POS callback.
			if (barcodeListener_ == null)
			{
				if (JC3ApiUtils.isCallbacksExtended(callbacks_))
				{
					long t1 = JC3ApiUtils.GetTick();
					JC3ApiUtils.invokeCallbacksExtended(
						(JC3ApiCallbacksExt) callbacks_,
						JC3ApiCallbacksExtMethods.barcodeEvent(),
						new Object[]{barcode, symbology},
						logger_);
					updateCallbacksDelay("barcodeEvent", t1, CB_TIMEOUT_BARCODE);
				}
				else
					logger_.warn("User did not provide any means to process barcode events !");
			}
			else
			{
				// Call the PCL barcode listener
				try
				{
					byte[] data = JC3ApiUtils.string2Bytes(barcode);
					// The symbology is converted to its PCL form so that the PCL listener receives
					// the same value and label it would get from a PCL reader.
					PclApiBcrSettings.Symbologies pclSymbology = JC3ApiConstants.C3BarcodeSymbologies.toPCLSymbology(symbology);
					long t1 = JC3ApiUtils.GetTick();
					barcodeListener_.onBarCodeReceived(data, pclSymbology.getValue(), pclSymbology.getLabel());
					updateCallbacksDelay("onBarCodeReceived", t1, CB_TIMEOUT_BARCODE);
				}
				catch (UnsupportedEncodingException e)
				{
					logger_.warn("Failed to decode barcode data !");
				}
			}
		}

	};

	/***********************************/

	protected static final Object pclInterfaceLock_ = new Object();

	protected static final Object c3NetInterfaceLock_ = new Object();

	protected static final Object c3LockServerLock_ = new Object();

	/**
	 * These static links are shared by every instance in the JVM. They are read and replaced only
	 * while holding the matching static lock object above.
	 */
	protected static PclApiInterface pclApiInterface_ = null;

	protected static PclUtilsInterface pclUtilsInterface_ = null;

	protected static C3NetInterface c3NetInterface_ = null;

	protected static JC3ApiC3LockServer c3LockServer_ = null;

	protected JC3ApiC3LockClient c3LockClient_ = null;

	protected String c3LockName_ = null;

	protected boolean c3Locked_ = false;

	protected boolean barcodeScanned_ = false;

	protected PclApiBcrListener barcodeListener_ = null;

	protected Map<String, Long> callbacksDelay_;

	protected long operationDelay_; // ms

	protected long preprocessingDelay_; // ms

	protected long postprocessingDelay_; // ms

	/**
	 * CB_TIMEOUT_NONE disables the too-long warning in updateCallbacksDelay. The other timeouts
	 * are per-call limits in milliseconds.
	 */
	protected static long CB_TIMEOUT_NONE = 0; // No timeout check on relevant

	// callbacks execution time

	protected static long CB_TIMEOUT_DISPLAY = 1500; // ms

	protected static long CB_TIMEOUT_POLLING = 500; // ms

	protected static long CB_TIMEOUT_BARCODE = 1500; // ms

	protected static long CB_TIMEOUT_INPUT = 150000; // ms

	protected static long CB_TIMEOUT_PRINT = 20000; // ms

	/**
	 * Instantiates a new jC3API interface2.
	 * 
	 * @param cbs
	 *        the POS callbacks to be used
	 * @param params
	 *        the parameters context to be used
	 * @param logger
	 *        the logger to be used
	 */
	public JC3ApiInterface2(JC3ApiCallbacks cbs, JC3ApiParams params, Logger logger)
	{
		super(cbs, params, logger);
	}

	/**
	 * Instantiates a new jC3API interface2.
	 * Internal logger will be used
	 * 
	 * @param cbs
	 *        the POS callbacks to be used
	 * @param params
	 *        the parameters context to be used
	 */
	public JC3ApiInterface2(JC3ApiCallbacks cbs, JC3ApiParams params)
	{
		super(cbs, params);
	}

	/**
	 * This method is invoked by {@link #processC3Cmde(JC3ApiC3Cmde)} to process the C3 command.
	 * It is implemented by the concrete interfaces.
	 * <p>
	 * <code>doProcessC3Cmde()</code> is not supposed to be called directly (for internal and implementation use only).
	 * </p>
	 * 
	 * @param c3cmde
	 *        the C3 command to process
	 * @return null if something is wrong and the C3 response otherwise
	 */
	public abstract JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3cmde);

	/**
	 * Same as {@link JC3ApiInterface#processC3Cmde(JC3ApiC3Cmde)} but handles special treatments if newer POS callbacks are
	 * used.
	 * It does exactly the same processing of POS callbacks but add calls to optional passerelles ("re-routings") in
	 * order
	 * to let the (advanced) programmer the possibility to monitor and steering some other remote systems.
	 * Internal optional passerelles handled so far are:
	 * <ul>
	 * <li>barcode reading</li>
	 * </ul>
	 * Start C3NET and PCL links if requested.
	 * 
	 * @see JC3ApiInterface#processC3Cmde(JC3ApiC3Cmde)
	 * 
	 */
	@Override
	public JC3ApiC3Rspn processC3Cmde(JC3ApiC3Cmde c3cmde)
	{
		// Every per-command measure is reset here, so the duration log line only reflects this
		// call; the decorators below also clear callbacksDelay_ when they are built.
		operationDelay_ = 0;
		JC3ApiC3Rspn c3rspn = null;
		CallbacksDecorator callbacksDecorator = null;
		CallbacksExtDecorator callbacksExtDecorator = null;

		callbacksDelay_ = null;
		c3rspnError_ = null;

		// Select either classic or extended callbacks ... but Barcode read
		// C3API command requires
		// ability to send field "T" (c3barcodeTimeout) to C3API, so should go
		// to C3API in any case
		if (barcodeListener_ == null && !JC3ApiUtils.isCallbacksExtended(callbacks_))
		{
			callbacksDecorator = new CallbacksDecorator(callbacks_);
			callbacks_ = callbacksDecorator;
		}
		else
		// extended decorator cumulate all calls
		{
			callbacksExtDecorator = new CallbacksExtDecorator(callbacks_);
			callbacks_ = callbacksExtDecorator;
		}

		try
		{
			// c3cmde is dereferenced here before the null check below, so a null command ends in
			// the Throwable catch and yields an internal-exception response.
			if (!checkBatteryLevelIfRequested(c3cmde.getcTermNum())) return c3rspnError_;
			// On a false return c3rspnError_ holds the response built by buildC3RspnInternalError,
			// and the finally block still runs post-processing and restores callbacks_.
			if (!processC3CmdePreProcessing(c3cmde)) return c3rspnError_;
			if (c3cmde != null)
			{
				long t1 = JC3ApiUtils.GetTick();
				c3rspn = doProcessC3Cmde(c3cmde);
				long t2 = JC3ApiUtils.GetTick();
				operationDelay_ = t2 - t1;
			}
		}
		catch (Throwable e)
		{
			logger_.error("Internal Exception : ", e);
			if (e instanceof IllegalArgumentException)
				c3rspn = buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_INVALID_CONFIG_PARAMETER);
			else
				c3rspn = buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_INTERNAL_EXCEPTION);
		}
		finally
		{
			// Exactly one of the two decorators is non-null here, so this restores the callbacks
			// object the caller originally supplied.
			callbacks_ = (callbacksDecorator != null ? callbacksDecorator.callbacks_ : callbacksExtDecorator.callbacks_);
			// Post-processing stops C3NET/PCL as configured and releases the C3 lock on every
			// path, including early returns and exceptions.
			processC3CmdePostProcessing(c3rspn);
			logger_.info("C3 durations : preproc [" + preprocessingDelay_ + " ms] - C3 [" + operationDelay_ + " ms] - CB ["
					+ getOverallCallbacksDelay() + " ms] - postproc [" + postprocessingDelay_ + " ms]");
		}
		return c3rspn;
	}

	/**
	 * No C3 operation to be executed. This is a pure <code>noop()</code> for existing JC3APi transport interface like OIO
	 * or Emulation. So simply execute pre/post processings like a real C3 command for correct C3NET and PCL links
	 * effective opening/closing.
	 * 
	 * @return true, if successful
	 * 
	 * @see JC3ApiInterface#processC3Noop()
	 */
	@Override
	public boolean processC3Noop()
	{
		boolean status = false;
		try
		{
			// Passing null skips command validation, TPV replacement and locking, so only the
			// C3NET/PCL start logic runs.
			if (processC3CmdePreProcessing(null))
			{
				status = true;
			}
		}
		finally
		{
			// a failed post-processing also discards any pending exception
			if (!processC3CmdePostProcessing(null))
			{
				return false;
			}
		}
		return status;
	}

	@Override
	public boolean processC3IsPclConnected()
	{
		synchronized (pclInterfaceLock_)
		{
			return (pclApiInterface_ != null ? pclApiInterface_.pclServiceConnected() : false);
		}
	}

	protected void updateCallbacksDelay(String cbMethodName, long t1, long timeout)
	{
		// Delays accumulate per callback name across every call made during one command. For
		// example, three getKey calls of 10, 20 and 30 ms are stored as 60.
		if (callbacksDelay_ == null) callbacksDelay_ = new HashMap<String, Long>();
		Long overallDelay = callbacksDelay_.get(cbMethodName);
		if (overallDelay == null) overallDelay = new Long(0);
		long delay = JC3ApiUtils.GetTick() - t1;
		overallDelay = new Long(overallDelay.longValue() + delay);
		callbacksDelay_.put(cbMethodName, overallDelay);
		// The timeout is checked against a single call's delay, not the accumulated total. A
		// display with cler == 1 uses CB_TIMEOUT_NONE, so it is never reported.
		if (timeout != CB_TIMEOUT_NONE && delay > timeout) logger_
				.warn("POS CALLBACK `" + cbMethodName + "' TOOK TOO LONG ! (" + delay + " ms)");
	}

	protected long getOverallCallbacksDelay()
	{
		if (callbacksDelay_ == null) return 0;
		long overallCbDelay = 0;
		StringBuilder cbDelays = new StringBuilder();
		// Names are sorted so the logged breakdown has a stable order, since HashMap iteration
		// order is unspecified.
		String[] cbNames = callbacksDelay_.keySet().toArray(new String[0]);
		Arrays.sort(cbNames);
		for (String k : cbNames)
		{
			long delay = callbacksDelay_.get(k).longValue();
			overallCbDelay += delay;
			if (cbDelays.length() > 0) cbDelays.append(" - ");
			cbDelays.append(k + " [" + delay + " ms]");
		}
		if (cbDelays.length() > 0) logger_.info("CB durations : " + cbDelays.toString());
		return overallCbDelay;
	}

	@Override
	public boolean processC3BcrOpen(String termNum, int timeout, PclApiBcrSettings barcodeSettings,
			PclApiBcrListener barcodeListener)
	{
		// PCL methods routed to C3API
		if (params_.isPclMethodsToC3Api()) return processC3BcrOpenJson(termNum, timeout, barcodeSettings, barcodeListener);

		boolean status = false;

		if (!checkBatteryLevelIfRequested(termNum)) return status;

		// The caller's start flags are saved, then overridden so that only PCL is started, and
		// restored afterwards. params_ is instance state, so concurrent use of one instance would
		// see the overridden values.
		boolean c3NetStartBefore = params_.isC3NetStartBefore();
		boolean pclStartBefore = params_.isPclStartBefore();

		// Force PCL to start regardless of TPV
		// parameters
		params_.setC3NetStartBefore(false);
		params_.setPclStartBefore(true);

		if (startC3NetAndPclIfRequested(this, params_, logger_))
		{
			synchronized (pclInterfaceLock_)
			{
				if (pclApiInterface_ != null)
				{
					logger_.info("Opening PCL barcode reader ...");
					status = pclApiInterface_.pclServiceBcrOpen(timeout, barcodeSettings, barcodeListener);
					// On success PCL is left running so the reader stays open; it is stopped only
					// when opening fails.
					if (!status)
						stopC3NetAndPclIfRequested(params_, logger_); // work
																		// is
																		// finished
																		// in
																		// this
																		// case
				}
			}
		}

		params_.setC3NetStartBefore(c3NetStartBefore); // restore
		params_.setPclStartBefore(pclStartBefore); // restore

		return status;
	}

	protected boolean processC3BcrOpenJson(String termNum, int timeout, PclApiBcrSettings barcodeSettings,
			PclApiBcrListener barcodeListener)
	{
		boolean status = false;

		// Without a listener or extended callbacks, a scanned barcode would have nowhere to go, so
		// no command is sent.
		if (barcodeListener == null && !JC3ApiUtils.isCallbacksExtended(callbacks_))
		{
			logger_.warn("Cannot open barcode - user did not provide any means to process barcode events !");
		}
		else
		{
			barcodeScanned_ = false;
			barcodeListener_ = barcodeListener;

			// scale the PCL timeout down to the C3API unit
			int timeoutC3Api = (timeout > 0 ? timeout / 100 : timeout);
			JC3ApiC3Cmde c3cmde = buildC3CmdeJson(
				termNum,
				null,
				new JsonBuilder(logger_)
						.buildJsonCommandBarcodeRead(timeoutC3Api, JsonBarcodeSettings.fromPCLSettings(barcodeSettings)));
			JC3ApiC3Rspn c3rspn = processC3Cmde(c3cmde);
			if (c3rspn == null)
			{
				status = false;
			}
			else if (c3rspn.getcC3ErrorInt() == 310)
			{
				// Timeout waiting for barcode ... but may have been
				// scanned !
				if (c3rspn.getcResponseCodeInt() != 17
						&& c3rspn.getcResponseCodeInt() == -1)
				{
					if (barcodeListener != null) barcodeListener.onBarCodeClosed();
				}
				status = barcodeScanned_;
			}
			else if (c3rspn.getcC3ErrorInt() == 0)
			{
				status = true;
			}
		}
		return status;
	}

	@Override
	public boolean processC3BcrConfigure(String termNum, PclApiBcrSettings barcodeSettings)
	{
		if (barcodeSettings == null)
		{
			logger_.error("Cannot configure barcode reader without settings !");
			return false;
		}

		// PCL methods routed to C3API
		if (params_.isPclMethodsToC3Api()) return processC3BcrConfigureJson(termNum, barcodeSettings);

		boolean status = false;

		// A timeout of -1 with a null listener opens the reader with the new settings, then closes
		// it straight away.
		if (processC3BcrOpen(termNum, -1, barcodeSettings, null))
		{
			// Just reconfigure barcode settings
			processC3BcrClose(termNum);
			status = true; // close result is ignored
		}
		return status;
	}

	protected boolean processC3BcrConfigureJson(String termNum, PclApiBcrSettings barcodeSettings)
	{
		boolean status = false;

		JC3ApiC3Cmde c3cmde = buildC3CmdeJson(
			termNum,
			null,
			new JsonBuilder(logger_).buildJsonCommandBarcodeConfigure(JsonBarcodeSettings.fromPCLSettings(barcodeSettings)));
		JC3ApiC3Rspn c3rspn = processC3Cmde(c3cmde);
		if (c3rspn != null && c3rspn.getcC3ErrorInt() == 0)
		{
			status = true;
		}
		return status;
	}

	@Override
	public boolean processC3BcrClose(String termNum)
	{
		// PCL methods routed to C3API
		if (params_.isPclMethodsToC3Api())
		{
			// Under C3API routing the reader is not kept open between calls, so there is nothing
			// to close.
			return true; // ignored
		}

		boolean status = false;

		boolean statusC3 = false;
		boolean statusPcl = false;

		boolean c3NetStartBefore = params_.isC3NetStartBefore();
		boolean pclStartBefore = params_.isPclStartBefore();

		// Force PCL to start regardless of TPV
		// parameters
		params_.setC3NetStartBefore(false);
		params_.setPclStartBefore(true);

		if (startC3NetAndPclIfRequested(this, params_, logger_))
		{
			synchronized (pclInterfaceLock_)
			{
				if (pclApiInterface_ != null)
				{
					logger_.info("Closing PCL barcode reader ...");
					statusPcl = pclApiInterface_.pclServiceBcrClose();
					statusC3 = stopC3NetAndPclIfRequested(params_, logger_);
				}
			}
		}

		params_.setC3NetStartBefore(c3NetStartBefore); // restore
		params_.setPclStartBefore(pclStartBefore); // restore

		status = statusPcl && statusC3;
		return status;

	}

	@Override
	public boolean processC3BcrStartScan(String termNum)
	{
		// PCL methods routed to C3API
		if (params_.isPclMethodsToC3Api()) return false;
		else
			{
			boolean status = false;

			synchronized (pclInterfaceLock_)
			{
				if (pclApiInterface_ != null)
				{
					logger_.info("Starting scan on PCL barcode reader ...");
					status = pclApiInterface_.pclServiceBcrStartScan();
				}
			}
			return status;
		}
	}

	@Override
	public boolean processC3BcrStopScan(String termNum)
	{
		// PCL methods routed to C3API
		if (params_.isPclMethodsToC3Api()) return false;
		else
			{
			boolean status = false;

			synchronized (pclInterfaceLock_)
			{
				if (pclApiInterface_ != null)
				{
					logger_.info("Stopping scan on PCL barcode reader ...");
					status = pclApiInterface_.pclServiceBcrStopScan();
				}
			}
			return status;
		}
	}

	@Override
	public int processC3GetBatteryLevel(String termNum)
	{
		// PCL methods routed to C3API
		if (params_.isPclMethodsToC3Api()) return processC3GetBatteryLevelJson(termNum);

		int status = -1;

		boolean c3NetStartBefore = params_.isC3NetStartBefore();
		boolean pclStartBefore = params_.isPclStartBefore();

		// Force PCL to start regardless of TPV
		// parameters
		params_.setC3NetStartBefore(false);
		params_.setPclStartBefore(true);

		if (startC3NetAndPclIfRequested(this, params_, logger_))
		{
			synchronized (pclInterfaceLock_)
			{
				if (pclApiInterface_ != null)
				{
					logger_.info("Getting battery level ...");
					status = pclApiInterface_.getBatteryLevel();
					stopC3NetAndPclIfRequested(params_, logger_);
				}
			}
		}

		params_.setC3NetStartBefore(c3NetStartBefore); // restore
		params_.setPclStartBefore(pclStartBefore); // restore

		return status;
	}

	protected int processC3GetBatteryLevelJson(String termNum)
	{
		int status = -1;

		// PCL parameter `pclBatteryLevelMin' forced to 0 (to avoid
		// re-looping
		// recursively with battery check)
		String batteryLevelMin = params_.getBatteryLevelMin();
		params_.setBatteryLevelMin("0");

		JC3ApiC3Cmde c3cmde = buildC3CmdeJson(termNum, null, new JsonBuilder(logger_).buildJsonCommandBatteryLevel());
		JC3ApiC3Rspn c3rspn = processC3Cmde(c3cmde);
		if (c3rspn != null && c3rspn.getcC3ErrorInt() == 0
				&& c3rspn.getJson() != null)
		{
			JsonResponse jsonResp = JsonParser.parseJsonResponse(c3rspn.getJson(), logger_);
			if (jsonResp == null || jsonResp.getOperation() == null || jsonResp.getOperation().getName() == null)
			{
				logger_.error("Failed to parse Battery level JSON response");
			}
			else if (jsonResp.getOperation().getName() == JsonEnums.Operations.ERROR && jsonResp instanceof JsonResponseError)
			{
				JsonOperationResult opResult = ((JsonResponseError) jsonResp).getOperationResult();
				if (opResult != null && opResult.getStatusInfo() != null)
					logger_.error("Battery level operation failed : " + opResult.getStatusInfo());
			}
			else if (jsonResp.getOperation().getName() == JsonEnums.Operations.BATTERY_LEVEL
					&& jsonResp instanceof JsonResponseBatteryLevel)
			{
				if (jsonResp.getOperationResult() != null)
				{
					if (jsonResp.getOperationResult().getStatus() != JsonEnums.OperationStatuses.SUCCESS)
						logger_.warn("Battery level operation failed");
					if (jsonResp.getOperationResult().getStatusInfo() != null)
						logger_.warn("Status Info : " + jsonResp.getOperationResult().getStatusInfo());
					if (jsonResp.getOperationResult().getStatus() == JsonEnums.OperationStatuses.SUCCESS)
					{
						JsonOperationResultBatteryLevel opResult = (JsonOperationResultBatteryLevel) ((JsonResponseBatteryLevel) jsonResp)
								.getOperationResult();
						// The level is returned only on SUCCESS; every other path leaves -1, which
						// callers treat as unknown.
						int	level		= opResult.getBatteryLevel();
						boolean	charging	= opResult.getBatteryCharging();
						status = level;
						logger_.info(String.format("Battery level : %d %% (in charge : %s)", level, Boolean.toString(charging)));
					}
				}
			}
			else
				logger_.error("Unexpected JSON response received");
		}

		params_.setBatteryLevelMin(batteryLevelMin); // restore original PCL
														// param value
		return status;
	}

	@Override
	public boolean processC3GetTerminalComponents(String termNum, String options)
	{
		// PCL methods routed to C3API
		if (params_.isPclMethodsToC3Api())
		{
			logger_.warn(
				"Operation " + JC3ApiConstants.C3Operations.C3_OPERATION_GET_TERMINAL_COMPONENTS.getLabel() + " not yet implemented in C3API");
			return false;
		}

		boolean status = false;

		if (!checkBatteryLevelIfRequested(termNum)) return status;

		boolean c3NetStartBefore = params_.isC3NetStartBefore();
		boolean pclStartBefore = params_.isPclStartBefore();

		// Force PCL to start regardless of TPV
		// parameters
		params_.setC3NetStartBefore(false);
		params_.setPclStartBefore(true);

		if (startC3NetAndPclIfRequested(this, params_, logger_))
		{
			synchronized (pclInterfaceLock_)
			{
				boolean statusPcl = false;
				if (pclApiInterface_ != null)
				{
					logger_.info("Getting terminal components ...");
					statusPcl = pclApiInterface_.getTerminalComponents(options);
					boolean statusC3 = stopC3NetAndPclIfRequested(params_, logger_);
					// The result is true only if both the PCL call and the stop succeed.
					status = statusPcl && statusC3;
				}
			}
		}

		params_.setC3NetStartBefore(c3NetStartBefore); // restore
		params_.setPclStartBefore(pclStartBefore); // restore

		return status;
	}

	/**
	 * This method takes care of C3 command preprocessings to start PCL and C3 TCP/IP layers communications and
	 * automatic
	 * reconnection. This depends on controlling parameters defined at instantiation.
	 * 
	 * @param c3cmde
	 *        the C3 command to be processed
	 * @return true, if successfully done and false otherwise
	 */
	protected boolean processC3CmdePreProcessing(JC3ApiC3Cmde c3cmde)
	{
		long t1 = JC3ApiUtils.GetTick();
		preprocessingDelay_ = 0;

		try
		{
			if (c3cmde != null)
			{
				// The command type must match the extended-mode setting, so a mismatch is rejected
				// before any lock is taken or any link is started.
				if (!params_.isC3ApiExtended() && c3cmde instanceof JC3ApiC3CmdeExt)
				{
					logger_.warn("C3API extended protocol is not enabled but a JC3ApiC3CmdeExt object is provided");
					buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
					return false; // signals internal error
				}
				else if (params_.isC3ApiExtended() && !(c3cmde instanceof JC3ApiC3CmdeExt))
				{
					logger_.warn("C3API extended protocol is enabled -> please provide a JC3ApiC3CmdeExt object");
					buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
					return false; // signals internal error
				}

				// note : don't override already defined operation in case
				// it is an extended operation
				// providing a different operation name (and amount) as field
				// `O' in C3CMDE
				if (c3Operation_ == null) c3Operation_ = JC3ApiConstants.C3Operations.findOperation(c3cmde);

				String opName = (c3Operation_ != null ? c3Operation_.getLabel() : c3cmde.getcOperation());
				String logMsg = "Processing " + getInterfaceName() + " `" + opName + "' operation";
				// The amount is appended to the log only when both the amount and the currency are
				// numeric.
				if (c3Operation_ != null && c3Operation_.isPaymentOperation() && JC3ApiUtils.isN(c3cmde.getcAmount())
						&& JC3ApiUtils.isN(c3cmde.getcCurrency()))
				{
					String amount = JC3ApiUtils.formatAmountNum(c3cmde.getcAmount(), c3cmde.getcCurrency(), true, false);
					if (amount != null) logMsg = logMsg + " (amount : " + amount + ")";
				}
				logger_.info(JC3ApiVersion.getVersions());
				logger_.info(logMsg + " ...");

				JC3ApiUtils.replaceTpvInC3Cmde(c3cmde, params_, logger_);

				// Locking follows TPV replacement because the lock name is built from the terminal
				// number in the command.
				if (!lockC3(c3cmde, params_, logger_))
				{
					buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_C3_LOCK_FAILED);
					return false; // signals internal error
				}
			}

			if (!startC3NetAndPclIfRequested(this, params_, logger_)) return false;

			// Add the terminal address to the command when it is known
			if (c3cmde != null && terminalIpAddress_ != null && terminalTcpPort_ != null)
			{
				logger_.info("Adding Terminal address `" + terminalIpAddress_ + ":" + terminalTcpPort_ + "' to c3cmde tag B");
				c3cmde.setFFUTerminalIpAddress(terminalIpAddress_, terminalTcpPort_);
			}

			if (c3cmde != null) c3cmde.dumpToLog(logger_);
		}
		finally
		{
			long t2 = JC3ApiUtils.GetTick();
			preprocessingDelay_ = t2 - t1;
		}
		return true;
	}

	protected boolean processC3CmdePostProcessing(JC3ApiC3Rspn c3rspn)
	{
		long t1 = JC3ApiUtils.GetTick();
		postprocessingDelay_ = 0;
		boolean status = false;
		boolean statusC3 = false;
		boolean statusPcl = false;
		try
		{
			if (c3rspn != null) c3rspn.dumpToLog(logger_);
			// The links are stopped before the lock is released, so another process gets the lock
			// only after this one has released the device.
			statusC3 = stopC3NetAndPclIfRequested(params_, logger_);
			statusPcl = unlockC3();
			c3Operation_ = null;
		}
		finally
		{
			long t2 = JC3ApiUtils.GetTick();
			postprocessingDelay_ = t2 - t1;
		}
		status = statusC3 && statusPcl;
		return status;
	}

	/**
	 * Stops PCL and C3NET layers.
	 * 
	 * @param jc3ApiLogger
	 *        the logger to use
	 * @return true, if successful
	 */
	protected static boolean stopC3NetAndPcl(Logger jc3ApiLogger)
	{
		// New params with both stop flags set force a full shutdown, whatever the caller's
		// configuration.
		JC3ApiParams params = new JC3ApiParams();
		params.setC3NetStopAfter(true);
		params.setPclStopAfter(true);
		return stopC3NetAndPclIfRequested(params, jc3ApiLogger);
	}

	protected static boolean selectPclCompanion(JC3ApiInterface jc3Api, JC3ApiParams params, Logger logger)
	{
		if (pclUtilsInterface_ == null) pclUtilsInterface_ = jc3Api.getPclUtilsInterface();
		String pclMediaType = params.getPclMediaType();

		// With no configured media type, the companion already activated is verified. Its media
		// type is then written into params, so a failed verification falls through to reselection
		// by that type.
		if (pclMediaType == null)
		{
			StringBuffer newCompanionName = new StringBuffer();
			PclUtilsInterface.PclMediaTypes[] mt = new PclUtilsInterface.PclMediaTypes[1];
			if (pclUtilsInterface_.pclUtilsGetActivatedCompanion(newCompanionName, mt))
			{
				boolean ok = false;
				String companionName = newCompanionName.toString();
				switch (mt[0])
				{
				case USB:
					ok = pclUtilsInterface_.pclUtilsIsUsbCompanionActivated(companionName);
					break;

				case RS232:
					ok = pclUtilsInterface_.pclUtilsIsRs232CompanionActivated(companionName);
					break;

				case BLUETOOTH:
					ok = pclUtilsInterface_.pclUtilsIsBtCompanionActivated(companionName);
					break;

				case IP:
					PclUtilsIpCompanion ipCompanion = pclUtilsInterface_.pclUtilsIpCompanionFromPclFormat(companionName);
					ok = pclUtilsInterface_.pclUtilsIsIpCompanionActivated(ipCompanion);
					break;
				}
				// If mt[0] were left null, the switch above would throw a NullPointerException
				// before this line is reached.
				pclMediaType = mt[0].getPclMediaTypeStr();
				params.setPclMediaType(pclMediaType);
				if (ok)
				{
					logger.info(
						"PCL MEDIA " + pclMediaType + " : companion `" + companionName + "' well activated (verification OK)");
					return true;
				}
				else
					logger.warn(
						"PCL companion `" + companionName + "' does not seem to be activated anymore ! Trying to reselect ...");
			}
			else
			{
				logger.error("Cannot start PCL link ! No PCL companion is specified / activated");
				return false;
			}
		}

		if (pclMediaType.equals("USB"))
		{
			String pclMediaUsbComPort = params.getPclMediaUsbComPort();
			String pclMediaUsbName = params.getPclMediaUsbName();
			if (pclMediaUsbComPort == null && pclMediaUsbName == null)
			{
				logger.info("PCL MEDIA USB : selecting USB companion ...");
				if (!pclUtilsInterface_.pclUtilsHasOneUsbCompanionActivated())
				{
					if (!pclUtilsInterface_.pclUtilsSelectUsbCompanion()) return false;
				}
			}
			else if (pclMediaUsbComPort != null)
			{
				logger.info("PCL MEDIA USB : selecting USB companion COM port `" + pclMediaUsbComPort + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateUsbCompanionByPort(pclMediaUsbComPort)) return false;
			}
			else if (pclMediaUsbName != null)
			{
				logger.info("PCL MEDIA USB : selecting USB companion `" + pclMediaUsbName + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateUsbCompanionByName(pclMediaUsbName)) return false;
			}
		}
		else if (pclMediaType.equals("RS"))
		{
			String pclMediaRs232ComPort = params.getPclMediaRs232ComPort();
			String pclMediaRs232Name = params.getPclMediaRs232Name();
			if (pclMediaRs232ComPort == null && pclMediaRs232Name == null)
			{
				logger.info("PCL MEDIA RS232 : selecting RS232 companion ...");
				if (!pclUtilsInterface_.pclUtilsHasOneRs232CompanionActivated())
				{
					if (!pclUtilsInterface_.pclUtilsSelectRs232Companion()) return false;
				}
			}
			else if (pclMediaRs232ComPort != null)
			{
				logger.info("PCL MEDIA RS232 : selecting RS232 companion COM port `" + pclMediaRs232ComPort + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateRs232CompanionByPort(pclMediaRs232ComPort)) return false;
			}
			else if (pclMediaRs232Name != null)
			{
				logger.info("PCL MEDIA RS232 : selecting RS232 companion `" + pclMediaRs232Name + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateRs232CompanionByName(pclMediaRs232Name)) return false;
			}
		}
		else if (pclMediaType.equals("BT"))
		{
			String pclMediaBluetoothAddress = params.getPclMediaBluetoothAddress();
			String pclMediaBluetoothName = params.getPclMediaBluetoothName();
			if (pclMediaBluetoothAddress == null && pclMediaBluetoothName == null)
			{
				logger.info("PCL MEDIA BLUETOOTH : selecting BT companion ...");
				if (!pclUtilsInterface_.pclUtilsHasOneBtCompanionActivated())
				{
					if (!pclUtilsInterface_.pclUtilsSelectBtCompanion()) return false;
				}
			}
			else if (pclMediaBluetoothAddress != null)
			{
				logger.info("PCL MEDIA BLUETOOTH : selecting BT companion address `" + pclMediaBluetoothAddress + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateBtCompanionByAddress(pclMediaBluetoothAddress)) return false;
			}
			else if (pclMediaBluetoothName != null)
			{
				logger.info("PCL MEDIA BLUETOOTH : selecting BT companion `" + pclMediaBluetoothName + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateBtCompanionByName(pclMediaBluetoothName)) return false;
			}
		}
		else if (pclMediaType.equals("IP"))
		{
			String pclMediaIpAddressIp = params.getPclMediaIpAddressIp();
			String pclMediaIpAddressMac = params.getPclMediaIpAddressMac();
			String pclMediaIpName = params.getPclMediaIpName();
			if (pclMediaIpAddressIp == null && pclMediaIpAddressMac == null && pclMediaIpName == null)
			{
				logger.info("PCL MEDIA IP : selecting IP companion ...");
				if (!pclUtilsInterface_.pclUtilsHasOneIpCompanionActivated())
				{
					if (!pclUtilsInterface_.pclUtilsSelectIpCompanion()) return false;
				}
			}
			else if (pclMediaIpAddressIp != null)
			{
				logger.info("PCL MEDIA IP : selecting IP companion IP address `" + pclMediaIpAddressIp + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateIpCompanionByIpAddress(pclMediaIpAddressIp)) return false;
			}
			else if (pclMediaIpAddressMac != null)
			{
				logger.info("PCL MEDIA IP : selecting IP companion MAC address `" + pclMediaIpAddressMac + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateIpCompanionByMacAddress(pclMediaIpAddressMac)) return false;
			}
			else if (pclMediaIpName != null)
			{
				logger.info("PCL MEDIA IP : selecting IP companion `" + pclMediaIpName + "' ...");
				if (!pclUtilsInterface_.pclUtilsActivateIpCompanionByName(pclMediaIpName)) return false;
			}
		}
		else
			return false;
		return true;
	}

	protected static void applyPclIpAddressIfNeeded(JC3ApiInterface jc3Api, JC3ApiParams params, Logger logger)
	{
		if (pclUtilsInterface_ == null) return; // no PCL utils available

		// This applies only to the IP media type and only to non-PCL operations.
		if (params.getPclMediaType() == null || !params.getPclMediaType().equals("IP") || jc3Api.c3Operation_ == null
				|| jc3Api.c3Operation_.isPCLOperation()) return;

		// Propagate the PCL IP address either
		// to the Terminal address
		// or to the C3NET address
		PclUtilsIpCompanion ipCompanion = pclUtilsInterface_.pclUtilsGetCurrentIpCompanionActivated();
		if (ipCompanion == null)
		{
			logger.error("No IP companion activated ?");
			return;
		}
		if (ipCompanion.getDeviceIpAddress() == null)
		{
			logger.warn("No IP address available for current PCL IP companion ?");
			return;
		}
		// When C3NET is started before, the terminal IP is replaced by the PCL device IP;
		// otherwise the IP inside the C3NET address string is replaced.
		if (params.isC3NetStartBefore())
		{
			logger.info("Checking P9 Terminal IP address matches with PCL IP address ...");
			if (jc3Api.terminalIpAddress_ != null && !jc3Api.terminalIpAddress_.equals(ipCompanion.getDeviceIpAddress()))
			{
				logger.warn("P9 Terminal IP address `" + jc3Api.terminalIpAddress_ + "' redefined with PCL IP `"
						+ ipCompanion.getDeviceIpAddress() + "' !");
				jc3Api.terminalIpAddress_ = ipCompanion.getDeviceIpAddress(); // change
																				// the
																				// target
																				// POS
																				// address
																				// on
																				// the
																				// fly
			}
		}
		else
		{
			logger.info("Checking C3NET IP address matches with PCL IP address ...");
			String c3NetIpAddress = params.getC3NetIpAddress();
			if (c3NetIpAddress != null && !JC3ApiUtils.isLocalHost(c3NetIpAddress))
				if (!c3NetIpAddress.equals(ipCompanion.getDeviceIpAddress()))
				{
					String c3NetAddress = params.getC3NetAddress();
					// This is a plain text replace, so every occurrence of the old IP in the
					// address string is substituted.
					String newC3NetAddress = c3NetAddress.replace(c3NetIpAddress, ipCompanion.getDeviceIpAddress());
					params.setC3NetAddress(newC3NetAddress); // change the target C3NET
															// address on the fly !
					logger.warn("C3NET IP address `" + c3NetAddress + "' redefined with PCL IP `" + params.getC3NetAddress()
							+ "' !");
				}
		}
	}

	protected boolean checkBatteryLevelIfRequested(String termNum)
	{
		String batteryLevelMin = params_.getBatteryLevelMin();
		int levelMin = -1;
		// A missing or non-numeric minimum leaves levelMin at -1, and zero also skips the check.
		if (JC3ApiUtils.isN(batteryLevelMin)) levelMin = Integer.parseInt(batteryLevelMin);
		if (levelMin > 0)
		{
			// If OK then battery level sufficient to continue
			logger_.info("Required level of battery : " + levelMin + " %");
			// Check battery
			boolean c3NetStopAfter = params_.isC3NetStopAfter();
			boolean pclStopAfter = params_.isPclStopAfter();
			// The stop flags are cleared so the battery query leaves the links open for the
			// command that follows. processC3GetBatteryLevel still forces PCL to start.
			params_.setC3NetStopAfter(false); // force C3NET / PCL to stay opened
			params_.setPclStopAfter(false);
			int level = processC3GetBatteryLevel(termNum);
			params_.setC3NetStopAfter(c3NetStopAfter); // restore original TPV
														// parameters
			params_.setPclStopAfter(pclStopAfter);
			// An unknown level (-1) also fails the check, and both links are then shut down.
			if (level == -1 || level < levelMin)
			{
				if (level != -1) logger_.error("Unsufficient level of battery ! (" + level + " % < " + levelMin + " %)");
				stopC3NetAndPcl(logger_);
				// Set the error response
				buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_BATTERY_LEVEL_TOO_LOW);
				return false;
			}
			else
				logger_.info("Battery level OK (" + level + " % >= " + levelMin + " %)");
		}
		return true;
	}

	/**
	 * Starts C3NET and PCL layers if parameters defined at instantiation says so.
	 * 
	 * @param jc3Api
	 *        the JC3 API object requesting (if needed) PCL service startup
	 * @param params
	 *        the parameters context to be used
	 * @param logger
	 *        the logger to use
	 * @return true if successfully done and false otherwise
	 */
	protected static boolean startC3NetAndPclIfRequested(JC3ApiInterface jc3Api, JC3ApiParams params, Logger logger)
	{
		if (params.isPclStartBefore())
		{
			synchronized (pclInterfaceLock_)
			{
				// The PCL interface is created lazily once and shared statically until a stop
				// clears it.
				if (pclApiInterface_ == null) pclApiInterface_ = jc3Api.getPclApiInterface();
				if (pclApiInterface_ != null)
				{
					// A companion is selected and the service started only when it is not already
					// connected, so calls in a row reuse the open link.
					if (!pclApiInterface_.pclServiceConnected())
					{
						if (!selectPclCompanion(jc3Api, params, logger))
						{
							logger.error("PCL SELECT companion failed");
							stopC3NetAndPcl(logger); // work is finished in this
														// case
							jc3Api.buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_PCL_DEVICE_SELECTION_FAILED);
							return false;
						}
						try
						{
							pclApiInterface_.pclServiceStart();
						}
						catch (PclApiException e)
						{
							logger.error("PCL START Exception : " + e);
							stopC3NetAndPcl(logger); // work is finished in this
														// case
							jc3Api.buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_PCL_START_FAILED);
							return false;
						}
					}
					applyPclIpAddressIfNeeded(jc3Api, params, logger);
				}
			}
		}

		if (params.isC3NetStartBefore())
		{
			boolean c3NetStartFailed = false;
			synchronized (c3NetInterfaceLock_)
			{
				if (c3NetInterface_ == null) c3NetInterface_ = jc3Api.getC3NetInterface();
				if (c3NetInterface_ != null)
				{
					try
					{
						// A non-numeric start delay throws NumberFormatException, which propagates
						// to the caller.
						long delay = Long.parseLong(params.getC3NetStartDelay());
						c3NetInterface_.c3NetStart(delay);
					}
					catch (C3NetException e)
					{
						logger.error("C3NET START Exception : " + e);
						c3NetStartFailed = true;
					}
				}
			}
			if (c3NetStartFailed)
			{
				stopC3NetAndPcl(logger); // stop both C3NET and PCL
				jc3Api.buildC3RspnInternalError(JC3ApiConstants.C3AgentErrors.C3_AGENT_ERROR_C3_START_FAILED);
				return false;
			}
		}
		return true;
	}

	/**
	 * Stops C3NET and PCL layers if parameters defined at instantiation says so.
	 * 
	 * @param params
	 *        the parameters context to be used
	 * @param logger
	 *        the logger to use
	 * @return true, if successful
	 */
	protected static boolean stopC3NetAndPclIfRequested(JC3ApiParams params, Logger logger)
	{
		boolean status = true;
		boolean onWindows = JC3ApiUtils.isOsWindows();
		// On Windows, stopping PCL while C3NET stays up forces C3NET down as well, because of the
		// log's reason about system handles.
		boolean force = (onWindows && !params.isC3NetStopAfter() && c3NetInterface_ != null && params.isPclStopAfter()
				&& pclApiInterface_ != null);
		if (force)
		{
			if (logger != null) logger.warn("Forcing C3NET stop to release PCL system handles !");
		}
		synchronized (c3NetInterfaceLock_)
		{
			if ((force || params.isC3NetStopAfter()) && c3NetInterface_ != null)
			{
				try
				{
					long delay = Long.parseLong(params.getC3NetStopDelay());
					c3NetInterface_.c3NetStop(delay);
				}
				catch (C3NetException e)
				{
					if (logger != null) logger.error("C3NET STOP Exception : " + e);
					// not raised but logged because we want to go on with PCL
					status = false;
				}
				// The reference is dropped even when the stop fails, so the next start creates a
				// new interface.
				c3NetInterface_ = null;
			}
		}

		synchronized (pclInterfaceLock_)
		{
			if (params.isPclStopAfter() && pclApiInterface_ != null)
			{
				try
				{
					pclApiInterface_.pclServiceStop();
				}
				catch (PclApiException e)
				{
					if (logger != null) logger.error("PCL STOP Exception : " + e);
					status = false;
				}
				pclApiInterface_ = null;
				// The utils interface is cleared together with PCL so companion selection fetches
				// a fresh one.
				pclUtilsInterface_ = null;
			}
		}

		return status;
	}

	/**
	 * Lock some C3 resources for concurrency support and if configured so.
	 * <p>
	 * Locking is done through a TCP lock server, started here if none is running yet.
	 * </p>
	 * 
	 * @param c3cmde
	 *        the c3cmde
	 * @param params
	 *        the params
	 * @param logger
	 *        the logger
	 * @return true if success and false otherwise. May return false when timeout occurs because operation is requested
	 *         at
	 *         the same time by another process and lock wait timeout is reached
	 */
	protected boolean lockC3(JC3ApiC3Cmde c3cmde, JC3ApiParams params, Logger logger)
	{
		boolean ok = false;
		long timeout = Long.parseLong(params.getConcurrencyWaitingForDeviceTimeout());
		// A waiting timeout of 0 turns concurrency locking off; a non-numeric value throws here.
		if (timeout == 0) return true;

		int tcpPort = Integer.parseInt(params.getConcurrencyTcpPort());

		if (c3LockClient_ == null)
		{
			c3LockClient_ = new JC3ApiC3LockClient(tcpPort, logger_);
		}

		boolean serverAlive = false;

		// The lock is held so that only one instance in this JVM starts the static lock server.
		synchronized (c3LockServerLock_)
		{
			if (c3LockServer_ != null || c3LockClient_.isServerAlive())
			{
				serverAlive = true;
			}
			else
			{
				c3LockServer_ = JC3ApiC3LockServer.getInstance(logger, tcpPort);
				c3LockServer_.start();

				// wait until server is ready with exponential backoff (up to 3 retries)
				long	backoff	= 500; // ms
				for ( int i = 0 ; i < 3 && !serverAlive ; i++ )
				{
					if (c3LockClient_.isServerAlive())
					{
						serverAlive = true;
						break;
					}

					logger_.warn("LOCK server not yet ready, sleeping " + backoff + "ms before retry " + (i + 1) + "/3...");

					try
					{
						Thread.sleep(backoff);
						backoff *= 2; // double the delay for next retry
					}
					catch (InterruptedException e)
					{
						// ignore interruption
					}
				}
			}
		}

		if (!serverAlive)
		{
			logger_.warn("Failed to establish connection with LOCK server");
			// The client and server are torn down so the next command retries from scratch.
			unlockC3();
			stopC3LockServer(logger_);
		}
		else
		{
			// The lock is per terminal number, so commands for different terminals do not block
			// each other.
			c3LockName_ = "TPV_" + c3cmde.getcTermNum();
			if (c3LockClient_.lock(c3LockName_, timeout))
			{
				ok = true;
				c3Locked_ = true;
			}
		}
		return ok;
	}

	protected boolean unlockC3()
	{
		boolean ok = true;
		if (c3LockClient_ != null)
		{
			if (c3Locked_)
			{
				ok = c3LockClient_.unlock(c3LockName_);
				c3Locked_ = false;
			}
			// The client is disconnected and dropped on every unlock, and a new one is created at
			// the next lockC3.
			c3LockClient_.disconnect();
			c3LockClient_ = null;
		}
		return ok;
	}

	protected static boolean stopC3LockServer(Logger logger)
	{
		boolean status = true;
		synchronized (c3LockServerLock_)
		{
			if (c3LockServer_ != null)
			{
				try
				{
					c3LockServer_.stopServer();
					c3LockServer_.join();
				}
				catch (Exception e)
				{
					if (logger != null) logger.error("C3LOCK STOP Exception : " + e);
					status = false;
				}
				c3LockServer_ = null;
				// The singleton is released so that getInstance can build a new server later.
				JC3ApiC3LockServer.releaseInstance();
			}
		}
		return status;
	}

}
