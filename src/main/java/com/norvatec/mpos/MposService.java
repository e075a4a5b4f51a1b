/*
 * Wraps the Mpos payment engine for a host activity. The host calls login, debitProxy, cancelProxy
 * or logout, each forwarded to Mpos, and Mpos answers through the IMpos methods here. Those
 * methods turn the raw maps into typed results for the IMposService callback. Prompts are shown by
 * MposServiceActivity, which is started on demand and driven by local broadcasts; its started and
 * stopped events set activityStarted and the latch that the display threads wait on. A sliding
 * session of nbTimeSession seconds decides whether a debit or cancel goes out at once or waits
 * behind a re-login that loginProxyResult replays.
 */
package com.norvatec.mpos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.norvatec.mpos.bean.service.LoginResult;
import com.norvatec.mpos.bean.service.LogoutResult;
import com.norvatec.mpos.bean.service.TransactionResult;
import com.norvatec.mpos.bean.soap.Transaction;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

public class MposService implements IMpos {

	private IMposService callback;

	/**
	 * Created last in the constructor with this service as its listener, so its answers arrive in
	 * the IMpos methods below.
	 */
	private Mpos mposExt;

	private Activity activity;

	/**
	 * True between the activity's started and stopped broadcasts; the display threads launch the
	 * activity only while it is false.
	 */
	private Boolean activityStarted = false;

	private Logger logger;

	/**
	 * Login, pinCode and merchantId are kept so an expired session or an extendedCode 9 result can
	 * log in again without the host; getLogoutResult clears them.
	 */
	private String login;

	private String pinCode;

	/**
	 * Reference of the current debit or cancel, already padded or generated; it is copied into a
	 * successful TransactionResult.
	 */
	private String ref;

	/**
	 * Explicit intent for MposServiceActivity carrying the skin extras; the same intent is reused
	 * on every launch.
	 */
	private Intent uiRequestIntent;

	private MposService self;

	/**
	 * Current operation: -1 before any call, 1 login, 2 debit, 3 cancel, 4 logout. receiveMessage
	 * shows the amount prompt only for 2 and 3.
	 */
	private int processId;

	/**
	 * Amount in cents, as formatAmount divides it by 100; shown in prompts and reported on
	 * success.
	 */
	private int amount;

	// Operation to replay after a re-login: 1 = debit, 2 = cancel
	private int retryLast;

	/**
	 * Time of the last successful login or of the last debit or cancel sent. A null value skips
	 * the session check, so the next operation goes straight out.
	 */
	private Date logDate;

	// Session duration in seconds
	private int nbTimeSession;

	/**
	 * French messages; only key 399_b is read, to replace the label of a 399 response.
	 */
	private ResourceBundle codeMsg;

	private String merchantId;

	/**
	 * Registers the three activity receivers, builds the Mpos parameters and the activity intent,
	 * then creates Mpos. Each skin value must be a String or a Float as cast, or a
	 * ClassCastException is thrown; missing ones are simply not added.
	 */
	public MposService(HashMap<String, Object> parameters, Activity activity, IMposService callback)
			throws Exception {

		this.logger = Logger.getLogger("WinPayment");

		this.callback = callback;
		processId = -1;
		this.self = this;
		this.retryLast = 0;
		this.nbTimeSession = 28800;
		this.activity = activity;

		LocalBroadcastManager
				.getInstance(activity)
				.registerReceiver(
						receiveStartEvent,
						new IntentFilter(
								"MposServiceActivity_event_started"));

		LocalBroadcastManager
				.getInstance(activity)
				.registerReceiver(
						receiveStopEvent,
						new IntentFilter("MposServiceActivity_event_stoped"));

		LocalBroadcastManager.getInstance(activity).registerReceiver(
				receiveUiRequestEvent,
				new IntentFilter("MposServiceActivity_event_uiRequest"));

		HashMap<String, Object> mposParam = new HashMap<String, Object>();
		mposParam.put("profil", parameters.get("profil"));
		mposParam.put("smsMode", 0);

		// A debug key copies its value into all three trace flags; without it only spDebug is set,
		// to false.
		if (parameters.containsKey("debug") == true) {
			mposParam.put("proxyDebug", parameters.get("debug"));
			mposParam.put("spDebug", parameters.get("debug"));
			mposParam.put("showSoapTrace", parameters.get("debug"));
		} else
			mposParam.put("spDebug", false);

		mposParam.put("version", "2.0.0");
		mposParam.put("apiModeId", parameters.get("apiModeId"));
		mposParam.put("terminalIp", parameters.get("terminalIp"));

		uiRequestIntent = new Intent(activity.getApplicationContext(),
				MposServiceActivity.class);

		addSkin("backgroundColor", (String) parameters.get("backgroundColor"));
		addSkin("msgFont", (String) parameters.get("msgFont"));
		addSkin("msgFontSize", (Float) parameters.get("msgFontSize"));
		addSkin("msgFontColor", (String) parameters.get("msgFontColor"));
		addSkin("requestTitleFont", (String) parameters.get("requestTitleFont"));
		addSkin("requestTitleFontSize",
				(Float) parameters.get("requestTitleFontSize"));
		addSkin("requestTitleFontColor",
				(String) parameters.get("requestTitleFontColor"));
		addSkin("requestButtonFont",
				(String) parameters.get("requestButtonFont"));
		addSkin("requestButtonFontSize",
				(Float) parameters.get("requestButtonFontSize"));
		addSkin("requestButtonFontColor",
				(String) parameters.get("requestButtonFontColor"));
		addSkin("requestButtonBorderWidth",
				(Float) parameters.get("requestButtonBorderWidth"));
		addSkin("requestButtonCornerRadius",
				(Float) parameters.get("requestButtonCornerRadius"));
		addSkin("requestButtonBorderColor",
				(String) parameters.get("requestButtonBorderColor"));
		addSkin("requestButtonBackgroundColor",
				(String) parameters.get("requestButtonBackgroundColor"));
		addSkin("requestChoiceFont",
				(String) parameters.get("requestChoiceFont"));
		addSkin("requestChoiceFontSize",
				(Float) parameters.get("requestChoiceFontSize"));
		addSkin("requestChoiceFontColor",
				(String) parameters.get("requestChoiceFontColor"));
		addSkin("requestChoiceCheckColor",
				(String) parameters.get("requestChoiceCheckColor"));
		addSkin("requestChoiceCellColor",
				(String) parameters.get("requestChoiceCellColor"));
		addSkin("requestChoiceBorderWidth",
				(Float) parameters.get("requestChoiceBorderWidth"));
		addSkin("requestChoiceBorderColor",
				(String) parameters.get("requestChoiceBorderColor"));
		addSkin("transactionTitleFont",
				(String) parameters.get("transactionTitleFont"));
		addSkin("transactionTitleFontSize",
				(Float) parameters.get("transactionTitleFontSize"));
		addSkin("transactionTitleFontColor",
				(String) parameters.get("transactionTitleFontColor"));
		addSkin("transactionAmountFont",
				(String) parameters.get("transactionAmountFont"));
		addSkin("transactionAmountFontSize",
				(Float) parameters.get("transactionAmountFontSize"));
		addSkin("transactionAmountFontColor",
				(String) parameters.get("transactionAmountFontColor"));
		addSkin("transactionMsgFont",
				(String) parameters.get("transactionMsgFont"));
		addSkin("transactionMsgFontSize",
				(Float) parameters.get("transactionMsgFontSize"));
		addSkin("transactionMsgFontColor",
				(String) parameters.get("transactionMsgFontColor"));

		codeMsg = ResourceBundle.getBundle("code", new Locale("fr", "FR"));

		this.mposExt = new Mpos(mposParam, activity, this.self);

	}

	/**
	 * Unregisters the receivers. LocalBroadcastManager holds them, and through them this service,
	 * until then, so the host calls this when it drops the service.
	 */
	public void release() {
		LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(
				receiveStartEvent);
		LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(
				receiveStopEvent);
		LocalBroadcastManager.getInstance(this.activity).unregisterReceiver(
				receiveUiRequestEvent);
	}

	private void addSkin(String key, String value) {
		if (value != null)
			uiRequestIntent.putExtra(key, value);
	}

	private void addSkin(String key, Float value) {
		if (value != null)
			uiRequestIntent.putExtra(key, value);
	}

	/**
	 * Stores the credentials for later re-logins and marks the login process. The empty message
	 * brings the activity up before the request goes out, and the answer comes to
	 * loginProxyResult.
	 */
	public void login(String merchantId,final String log, final String pinCode) {

		this.merchantId = merchantId;
		this.login = log;
		this.pinCode = pinCode;
		this.processId = 1;

		this.showMessage("");
		this.mposExt.loginProxy(merchantId, login, pinCode);

	}

	/**
	 * The answer may come to logoutProxyResult or getLogoutResult; only the latter clears the
	 * stored session and credentials.
	 */
	public void logout() {
		this.processId = 4;

		this.mposExt.logoutProxy();
	}

	public void debitProxy(String ref, int amount) {

		this.amount = amount;
		// A ref of 1 to 11 characters becomes 12: "C", then zero padding, then the ref, so "123"
		// gives "C00000000123". A null, empty or longer ref is replaced by a generated 12-digit
		// hex ref without the C.
		if (null == ref || ref.length() == 0 || ref.length() > 11) {
			ref = generateRef(new Date());
		} else {
			ref = "C"
					+ "00000000000".substring(0, 11 - ref.length())
					+ ref;
		}
		this.ref = ref;
		this.processId = 2;

		// Goes out at once when no session is recorded or logDate plus nbTimeSession seconds has
		// not passed, and restarts that window. Otherwise it marks a debit replay and logs in
		// again, and loginProxyResult sends the debit once that login succeeds. For example, a
		// debit 8 h 1 min after logDate takes the re-login path.
		if (null == this.logDate
				|| new Date().after(this.dateAdd(this.logDate,
						this.nbTimeSession)) == false) {
			this.logDate = new Date();
			this.showMessage("");
			mposExt.requestDebitTransactionProxy(this.ref, this.amount);

		} else {
			this.retryLast = 1;
			this.login(merchantId, this.login, this.pinCode);
		}

	}

	/**
	 * Unlike debitProxy, a null ref keeps the previous this.ref, a ref of 12 or more characters is
	 * kept as is, and an empty one becomes "C00000000000". A replayed cancel comes back here with
	 * the stored 12-character ref, which passes unchanged, and the fresh logDate lets it go out at
	 * once.
	 */
	public void cancelProxy(final String ref, final int amount) {

		this.amount = amount;

		if (null != ref) {
			if (ref.length() < 12) {
				this.ref = "C"
						+ "00000000000".substring(0, 11 - ref.length())
						+ ref;
			} else {

				this.ref = ref;
			}
		}
		this.processId = 3;

		if (null == this.logDate
				|| new Date().after(this.dateAdd(this.logDate,
						this.nbTimeSession)) == false) {
			this.logDate = new Date();
			this.showMessage("");
			mposExt.requestCancelTransactionProxy(this.ref, this.amount);

		} else {
			this.retryLast = 2;
			this.login(merchantId, this.login, this.pinCode);
		}

	}

	private BroadcastReceiver receiveStartEvent = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			receiveStartEvent();
		}
	};

	/**
	 * Opens the latch, so a display thread waiting for the activity can send its broadcast.
	 */
	private void receiveStartEvent() {
		this.activityStarted = true;
		latch.countDown();
	}

	private BroadcastReceiver receiveStopEvent = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			receiveStopEvent();
		}
	};

	/**
	 * A fresh latch makes the next display thread wait again until the relaunched activity reports
	 * it is up.
	 */
	private void receiveStopEvent() {
		this.activityStarted = false;
		latch = new CountDownLatch(1);
	}

	private BroadcastReceiver receiveUiRequestEvent = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			// The activity's answer to a choice request returns to Mpos in the response extra.
			receiveUiRequestEvent((String) intent.getExtras().get("response"));
		}
	};

	/**
	 * Starts closed; the started event opens it, and the stopped event replaces it.
	 */
	public CountDownLatch latch = new CountDownLatch(1);
	
	private void receiveUiRequestEvent(String response) {
		this.mposExt.sendResponse(response);
		
	}

	/**
	 * Runs on its own thread because latch.await blocks until the started event. If the activity
	 * is not up, it is launched with the skin intent first. An interrupted wait is ignored and the
	 * broadcast is still sent.
	 */
	private void showMessage(final String msg) {
		new Thread() {
			public void run() {

				synchronized (activityStarted) {
					if (activityStarted == false) {
						activity.startActivity(uiRequestIntent);
						try
						{
							latch.await();
						}
						catch (Exception ex)
						{
							
						}
					}

					Intent i = new Intent("MposServiceActivity_event_showMessage");
					i.putExtra("msg", msg);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
				}

			}
		}.start();
	}

	/**
	 * Same launch-and-wait as showMessage. msgId tells the activity which kind of request it
	 * shows, and the choices travel as a string list.
	 */
	private void showUiRequest(final int msgId,final String msg, final String[] responseToChoices) {

		new Thread() {
			public void run() {

				synchronized (activityStarted) {
					if (activityStarted == false) {
						activity.startActivity(uiRequestIntent);
						try
						{
							latch.await();
						}
						catch (Exception ex)
						{
							
						}
					}

					Intent i = new Intent("MposServiceActivity_event_showUiRequest");
					i.putExtra("msgId", msgId);
					i.putExtra("msg", msg);
					i.putStringArrayListExtra("responseToChoices",
							new ArrayList<String>(Arrays
									.asList(responseToChoices)));
					LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
				}

			}
		}.start();
	}

	/**
	 * Same launch-and-wait as showMessage; sends the prompt with its code and the amount already
	 * formatted.
	 */
	private void showPromptMsgProxy(final String msg, final String code, final String amount) {

		new Thread() {
			public void run() {

				synchronized (activityStarted) {
					if (activityStarted == false) {
						activity.startActivity(uiRequestIntent);
						try
						{
							latch.await();
						}
						catch (Exception ex)
						{
							
						}
					}

					Intent i = new Intent("MposServiceActivity_event_showPromptMsgProxy");
					i.putExtra("code", code);
					i.putExtra("msg", msg);
					i.putExtra("amount", amount);
					LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
				}
			}
		}.start();
	}

	/**
	 * Asks the activity to close only if it reported being started; each reported result ends with
	 * this.
	 */
	private void sendCloseActitivty() {
		new Thread() {
			public void run() {
				synchronized (activityStarted) {
					if (activityStarted == true) {
						Intent i = new Intent("MposServiceActivity_event_close");
						LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
					}
				}

			}
		}.start();
	}

	// Last 10 hex digits of the timestamp followed by 2 random hex digits
	private String generateRef(Date date) {

		String hexaDate = Long.toString(date.getTime(), 16);
		// Math.random() * 255, floored, gives 0 to 254, so one or two hex digits; for example, 10
		// gives "a", which is padded to "0a".
		String random = Long.toString((long) Math.floor(Math.random() * 255 + 0), 16);

		return hexaDate.substring(hexaDate.length() - 10)
				+ "00".substring(0, 2 - random.length()) + random;
	}

	/**
	 * For example, 1250 cents is formatted French style as 12,50 with the euro sign.
	 */
	private String formatAmount(int amount) {

		NumberFormat amountFormat = NumberFormat
				.getCurrencyInstance(new Locale("fr", "FR"));
		return amountFormat.format((double) amount / 100);

	}

	/**
	 * Adds add seconds to date; with nbTimeSession's 28800 that is 8 hours later.
	 */
	private Date dateAdd(Date date, int add) {

		Calendar cal = new GregorianCalendar();
		cal.setTime(date);
		cal.add(Calendar.SECOND, add);

		return cal.getTime();
	}

	/**
	 * On "000" it restarts the session and, if a debit or cancel is waiting, replays it with the
	 * stored ref and amount without reporting the login. On failure it clears the session, and the
	 * host gets only a failed LoginResult, even when a debit or cancel triggered the login.
	 */
	@Override
	public void loginProxyResult(HashMap<String, Object> parameters) {

		logger.info("loginProxyResult - " + parameters.get("responseCode")
				+ " - "
				+ (parameters.get("responseLabel") != null ? parameters
						.get("responseLabel") : ""));
		
		LoginResult loginResult = new LoginResult();
		loginResult.setResponseCode((String) parameters.get("responseCode"));
		loginResult.setResponseLabel((String) parameters.get("responseLabel"));
		
		if("000".equals(loginResult.getResponseCode()))
		{

			this.logDate = new Date();

			// retryLast -1 makes a second extendedCode 9 get reported instead of looping. The
			// debit is sent directly, because debitProxy would replace the stored 12-character ref
			// with a generated one.
			if (this.retryLast == 1) {
				this.retryLast = -1;
				this.processId = 2;
				this.showMessage("");
				mposExt.requestDebitTransactionProxy(this.ref, this.amount);
				return;
			} else if (this.retryLast == 2) {
				this.retryLast = -1;
				this.cancelProxy(this.ref, this.amount);
				return;
			}
		}
		else
		{
			this.logDate = null;
		}

		
		// Reached on failure or on a plain login: clears the replay mark, reports, and closes the
		// activity.
		this.retryLast = 0;
		this.callback.loginResult(loginResult);
		this.sendCloseActitivty();

	}

	/**
	 * Reports and closes the activity but leaves logDate and the credentials in place, unlike
	 * getLogoutResult.
	 */
	@Override
	public void logoutProxyResult(HashMap<String, Object> parameters) {

		LogoutResult logoutResult = new LogoutResult();
		logoutResult.setResponseCode((String) parameters.get("responseCode"));
		logoutResult.setResponseLabel((String) parameters.get("responseLabel"));
		
		this.callback.logoutResult(logoutResult);
		this.sendCloseActitivty();

	}

	@Override
	public void debitTransactionResultProxy(HashMap<String, Object> parameters) {

		logger.info("debitTransactionResultProxy - " + parameters.get("responseCode")
				+ " - "
				+ (parameters.get("responseLabel") != null ? parameters
						.get("responseLabel") : ""));

		// extendedCode 9 triggers a re-login and a replay of the debit, and no result is reported
		// for this attempt, unless this attempt is itself a replay. The cast assumes the value is
		// an Integer.
		if (parameters.get("extendedCode") != null
				&& (Integer) parameters.get("extendedCode") == 9
				&& this.retryLast != -1) {

			this.retryLast = 1;
			this.login(merchantId, this.login, this.pinCode);

		} else {
			
			// The result is built from the response codes; the ref and amount are filled in below
			// from this service's own fields, not from the response.
			TransactionResult transactionResult = new TransactionResult();
			transactionResult.setResponseCode((String) parameters.get("responseCode"));
			transactionResult.setResponseLabel((String) parameters.get("responseLabel"));
			
			
			if("000".equals(transactionResult.getResponseCode()))
			{

				// Tickets are read from the Transaction object stored under the transaction key.
				Transaction tr = (Transaction) parameters.get("transaction");
				
				transactionResult.setRef(this.ref);
				transactionResult.setAmount(this.amount);
				transactionResult.setCustomerTicket(tr.getCustomerTicket());
				transactionResult.setHandWrittenTicket(tr.getHandWrittenTicket());
				transactionResult.setSmsTicket(tr.getSmsTicket());
			}
			else if("399".equals(transactionResult.getResponseCode()))
			{
				// The received label is replaced by the bundle's 399_b text.
				transactionResult.setResponseLabel(codeMsg.getString("399_b"));
			}

			
			this.retryLast = 0;
			this.callback.debitProxyResult(transactionResult);
			this.sendCloseActitivty();
		}

	}

	/**
	 * Mirrors debitTransactionResultProxy, with 2 as the replay mark and cancelProxyResult as the
	 * callback.
	 */
	@Override
	public void cancelTransactionResultProxy(HashMap<String, Object> parameters) {

		logger.info("cancelTransactionResultProxy - " + parameters.get("responseCode")
				+ " - "
				+ (parameters.get("responseLabel") != null ? parameters
						.get("responseLabel") : ""));

		if (parameters.get("extendedCode") != null
				&& (Integer) parameters.get("extendedCode") == 9
				&& this.retryLast != -1) {

			this.retryLast = 2;
			this.login(merchantId, this.login, this.pinCode);

		} else {
			
			TransactionResult transactionResult = new TransactionResult();
			transactionResult.setResponseCode((String) parameters.get("responseCode"));
			transactionResult.setResponseLabel((String) parameters.get("responseLabel"));
			
			
			
			if("000".equals(transactionResult.getResponseCode()))
			{

				Transaction tr = (Transaction) parameters.get("transaction");
				
				transactionResult.setRef(this.ref);
				transactionResult.setAmount(this.amount);
				transactionResult.setCustomerTicket(tr.getCustomerTicket());
				transactionResult.setHandWrittenTicket(tr.getHandWrittenTicket());
				transactionResult.setSmsTicket(tr.getSmsTicket());
				
			}
			else if("399".equals(transactionResult.getResponseCode()))
			{
				transactionResult.setResponseLabel(codeMsg.getString("399_b"));
			}

			this.retryLast = 0;
			this.callback.cancelProxyResult(transactionResult);
			this.sendCloseActitivty();

		}

	}

	/**
	 * Type 1 or 2 is passed on as the request's msgId. For type 3, msgId becomes the prompt code
	 * with the current amount formatted. Other types are dropped.
	 */
	@Override
	public void receiveRequest(int type, String message, String msgId, String[] responseToChoices) {

		if (type == 0) {
			this.showMessage(message);
		} else if (type == 1) {
			this.showUiRequest(1,message, responseToChoices);
		} else if (type == 2) {
			this.showUiRequest(2,message, responseToChoices);
		} else if (type == 3) {
			this.showPromptMsgProxy( message,msgId,
					this.formatAmount(this.amount));
		}

	}

	@Override
	public void receiveMessage(String message, String code) {
		// During a debit or cancel every message becomes an amount prompt, and one containing
		// "INSEREZ CARTE" gets code "0" instead of the received one. Otherwise a plain message is
		// shown.
		if(this.processId == 2 || this.processId == 3)
			this.showPromptMsgProxy(message, message.contains("INSEREZ CARTE") ? "0" :code, this.formatAmount(this.amount));
		else
			this.showMessage(message);
	}

	/**
	 * Upstream events are ignored.
	 */
	@Override
	public void upstreamEvent(int event) {

	}

	/**
	 * Reports the logout, then clears the session and credentials without closing the activity.
	 * With logDate null, a later debit or cancel goes out without a session check. retryLast -1
	 * makes an extendedCode 9 result get reported instead of retried, until a reported result
	 * resets the mark to 0.
	 */
	@Override
	public void getLogoutResult(HashMap<String, Object> parameters) {
		logger.info("logoutProxyResult - " + parameters.get("responseCode")
				+ " - "
				+ (parameters.get("responseLabel") != null ? parameters
						.get("responseLabel") : ""));
		
		LogoutResult logoutResult = new LogoutResult();
		logoutResult.setResponseCode((String) parameters.get("responseCode"));
		logoutResult.setResponseLabel((String) parameters.get("responseLabel"));
		this.callback.logoutResult(logoutResult);
		
		this.logDate = null;
		this.merchantId=null;
		this.login=null;
		this.pinCode=null;
		this.retryLast = -1;

	}

	/**
	 * These results are not used by this service; the methods are left empty.
	 */
	@Override
	public void emailResult(HashMap<String, Object> parameters) {

	}

	@Override
	public void getTransactionResult(HashMap<String, Object> parameters) {
		
	}

	@Override
	public void getTransactionsResult(HashMap<String, Object> parameters) {
		
	}

	@Override
	public void loginResult(HashMap<String, Object> parameters) {
		
	}

	@Override
	public void reportErrorResult(HashMap<String, Object> parameters) {
		
	}

	@Override
	public void sendEmailTicketResult(HashMap<String, Object> parameters) {
		
	}

	@Override
	public void sendSmsTicketResult(HashMap<String, Object> parameters) {
		
	}

}
