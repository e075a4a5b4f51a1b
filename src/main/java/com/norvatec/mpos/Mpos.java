/*
 * Wraps two payment back ends behind one asynchronous facade for an Android app: a SOAP payment
 * server reached through SoapMposFunc (login, transaction history, SMS, logout, error reports) and
 * a card-terminal proxy client (proxy login, debit, cancel). Each public entry point records its
 * name in appContext and hands the work to a new thread running one of the inner Runnables. That
 * Runnable validates the input, calls the back end and answers through the IMpos callback with a
 * HashMap whose "responseCode" is "000" on success. Proxy operations finish later in the
 * UICallback methods loginEnded, transactionEnded and postUIRequest, which work on the shared
 * transaction field set when the request started. Session fields filled by a successful login are
 * read by later operations, so a login must come first; failures are logged and usually followed
 * by an error report sent by SOAP, then by the primary and backup SMTP servers.
 */
package com.norvatec.mpos;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClient;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.TransactionType;
import com.sylavex.mpos.controller.MPosClient;
import com.norvatec.mpos.bean.AppContext;
import com.norvatec.mpos.bean.SmtpParameter;
import com.norvatec.mpos.bean.soap.ParamDebit;
import com.norvatec.mpos.bean.soap.Report;
import com.norvatec.mpos.bean.soap.TicketTemplate;
import com.norvatec.mpos.bean.soap.Transaction;
import com.norvatec.mpos.tools.EmailUtils;
import com.norvatec.mpos.tools.ErrorDefinition;
import com.norvatec.mpos.tools.MapError;
import com.norvatec.mpos.tools.ReaderLog;
import com.norvatec.mpos.tools.SoapMposFunc;
import com.norvatec.mpos.tools.StringUtils;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Each proxy client built in changeParameters receives this instance as its UICallback, so the
 * proxy client calls loginEnded, transactionEnded and postUIRequest from its own threads rather
 * than the caller's.
 */
public class Mpos implements UICallback, Thread.UncaughtExceptionHandler {
	
	/**
	 * Values of the "apiModeId" parameter: changeParameters builds an MPosClient for 1 and an
	 * AllPosClient for any other value, 2 included.
	 */
	private static int API_MODE_MPOS_CLIENT = 1;
	private static int API_MODE_ALLPOS_CLIENT = 2;
	
	/**
	 * permission to read phone status
	 */
	public static final int PERMISSION_READ_PHONE_STATE = 2;
	
	/**
	 * permission to have corse location
	 */
	public static final int PERMISSION_ACCESS_COARSE_LOCATION = 3;
	
	/**
	 * lock screen. Preventing the phone screen to turn off
	 */
	private WakeLock systemLock = null;
	
	/**
	 * callback
	 */
	private IMpos callback;
	
	/**
	 * proxy client Sylavex
	 */
	private NepClient proxyClient = null;
	
	/**
	 * proxy response
	 */
	private String proxyResponse = null;
	
	/**
	 * payment server url, session and debug mode
	 */
	private String spUrl;
	/**
	 * Session values set by LoginRun and LoginProxyRun once validation passes: the parsed merchant
	 * number, the lower-case "merchant.login" string and the PIN. The SOAP calls and the proxy
	 * requests read them, and LogoutRun clears them.
	 */
	private Integer spMerchantId;
	private String spLogin;
	private String spPincode;
	/**
	 * Taken from the "token" entry of a successful SOAP login response; that entry is removed
	 * before the map reaches the caller.
	 */
	private String spToken;
	/**
	 * Gates the verbose argument logging of the payment-server calls and is passed on to
	 * SoapMposFunc and EmailUtils.
	 */
	private boolean spDebug;
	
	/**
	 * proxy debug mode
	 */
	private boolean proxyDebug;
	
	/**
	 * proxy server url
	 */
	private String proxyCbUrl;
	
	/**
	 * use API mode : Mpos  1 - AllPos 2
	 */
	private int apiMode;
	
	/**
	 * transaction
	 */
	private Transaction transaction;
	
	/**
	 * When non-null, proxy login and transactions skip the Bluetooth check and the address is
	 * passed in the proxy LoginRequest; set by changeParameters or by the four-argument
	 * loginProxy.
	 */
	private String terminalIp;
	
	/**
	 * error report email and smtp servers
	 */
	private String reportEmail;
	/**
	 * First taken from the parameters map, then replaced by the SMTP settings a successful SOAP
	 * login returns; every email path tries smtp first and uses backupSmtp only after a result
	 * other than "000".
	 */
	private SmtpParameter smtp;
	private SmtpParameter backupSmtp;
	
	/**
	 * Null means no answer yet; the host sets it through setPermitReadPhoneState and
	 * waitSendReadPhoneStatePermission polls it.
	 */
	private Boolean permitReadPhoneState;
	
	private Boolean smsSent;
	
	/**
	 * Same three-state answer for the location permission; LoginProxyRun resets it to null before
	 * each request so an earlier answer is not reused.
	 */
	private Boolean permitCorseLocation;
	
	
	/**
	 * codeMsg maps response codes to labels and msgMsg holds progress texts; changeParameters
	 * loads both in the fr_FR locale, and the constructor calls it, so they are set before any
	 * Runnable looks a label up.
	 */
	private ResourceBundle codeMsg;
	private ResourceBundle msgMsg;
	
	/**
	 * Used for system services, for starting the SMS composer, for permission requests and for
	 * posting window changes to the UI thread.
	 */
	private Activity activity;
	
	/**
	 * Error reports take their trace from ReaderLog under this logger's name, so everything logged
	 * here can end up in a report.
	 */
	private Logger logger = Logger.getLogger("WinPayment");
	
	
	

	//-------------------------------------------------------------------------------------------------------------------------------
	// Public :

	/**
	 * application context sent with error reports
	 */
	private AppContext appContext;
	
	/**
	 * constructor
	 * @param parameters
	 * @param activity
	 * @param callback
	 */
	@SuppressWarnings("deprecation")
	public Mpos(HashMap<String, Object> parameters, Activity activity, IMpos callback) 
			throws Exception {
		
		try {
			// Device details are gathered in their own try so that a failure here is only logged
			// and construction carries on.
			appContext = new AppContext();
			appContext.setContextFunc("init");
			appContext.setOs("Android");
			appContext.setVersionOs(getAndroidVersion());
			
			appContext.setBrand(android.os.Build.BRAND);
			appContext.setModel(android.os.Build.MODEL);
		} catch(Exception ex) {
			logger.log(Level.SEVERE, ex.getMessage(), ex);
		}
		
		// Installed before the argument checks, so it stays in place for the whole process even
		// when the constructor then throws; it sends every uncaught exception to
		// handleUncaughtException, which ends the process.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable ex) {
				handleUncaughtException(t, ex);
			}
		});

		
		// Bad arguments are rejected with a thrown Exception instead of a callback, since no
		// usable callback exists yet.
		if(null == parameters)
			throw new Exception("parameters is invalid");		
		
		if(null == activity)
			throw new Exception("activity is invalid");		
		
		if(null == callback)
			throw new Exception("Callback is invalid");
		
		this.callback = callback;
		this.activity = activity;
		
		// Defaults are written into the caller's own map so that the first changeParameters call
		// always finds an API mode and a profile; "PROD" selects the production endpoints.
		if(parameters.get("apiModeId") == null)
			parameters.put("apiModeId", API_MODE_MPOS_CLIENT);
		
		if(parameters.get("showSoapTrace") == null)
			parameters.put("showSoapTrace", false);
		
		if(parameters.get("spDebug") == null)
			parameters.put("spDebug", false);
		
		if(parameters.get("proxyDebug") == null)
			parameters.put("proxyDebug", false);
		
		if(parameters.get("profil") == null)
			parameters.put("profil", "PROD");
		
		changeParameters(parameters);
	}


	/**
	 * change parameters :  version, mode connection, url, sms, debug
	 * @param parameters
	 */
	public void changeParameters(HashMap<String, Object> parameters){
		try{
			logger.info("Change parameters");
			
			//check params
			if(null == parameters)
				throw new Exception("parameters is invalid");
			

			//log off the previous client proxy
			if(null != proxyClient)
			   proxyClient.logoff();
			
			// A key missing from the map keeps its current value, so later calls may pass only the
			// entries that change.
			if(parameters.get("version") != null)
				appContext.setVersionSP((String)parameters.get("version"));
						
			if(parameters.get("reportEmail") != null)
				this.reportEmail = (String)parameters.get("reportEmail");
			
			if(parameters.get("smtp") != null)
				this.smtp = (SmtpParameter)parameters.get("smtp");
			
			if(parameters.get("backupSmtp") != null)
				this.backupSmtp = (SmtpParameter)parameters.get("backupSmtp");
			
			// A value of another type throws ClassCastException, which the catch below turns into
			// a log entry and an error report.
			if(parameters.get("apiModeId") != null)
				this.apiMode = (Integer)parameters.get("apiModeId");

			if(parameters.get("terminalIp") != null)
				this.terminalIp = (String)parameters.get("terminalIp");

			if(parameters.get("showSoapTrace") != null) {
				SoapMposFunc.showSoapTrace = (Boolean)parameters.get("showSoapTrace");
			}
			
			// Compared without regard to case: "INT" or "int" selects the integration payment and
			// proxy endpoints, any other value the production ones, and with no key both URLs keep
			// their previous values.
			if(parameters.get("profil") != null)
				if(((String)parameters.get("profil")).equalsIgnoreCase("INT")) {
					this.spUrl = "https://int-mposws.vendor.example/MPOS2?wsdl"; 
					this.proxyCbUrl = "https://qualif.sylavex.com:443/nepweb/ws?wsdl";
				} else {
					this.spUrl = "https://mposws.vendor.example/MPOS2?wsdl"; 
					this.proxyCbUrl = "https://nepsa1.sylavex.com:443/nepweb/trx?wsdl";
				}

			// The bundles are loaded on every call and handed to SoapMposFunc, EmailUtils and
			// MapError so all of them translate codes with the same French texts.
			Locale currentLocale = new Locale("fr","FR");
			codeMsg = ResourceBundle.getBundle("code", currentLocale);
			SoapMposFunc.init(codeMsg);
			EmailUtils.init(codeMsg);
			msgMsg = ResourceBundle.getBundle("msg", currentLocale);
			MapError.init(codeMsg, msgMsg);
			

			logger.info(" Proxy Url : " + (this.proxyCbUrl==null?"":proxyCbUrl));
			logger.info(" S&P Url : " + (this.spUrl==null?"":spUrl));
			logger.info(" terminalIp : " + (this.terminalIp==null?"":terminalIp));
			logger.info(" apiMode : " + apiMode);
			logger.info(" spDebug : " + spDebug);
			logger.info(" proxyDebug : " + proxyDebug);
			
			
			// A fresh proxy client is built and started on each call; the old one was logged off
			// at the top, so only the client made here receives later requests.
			if(apiMode == API_MODE_MPOS_CLIENT) {
				proxyClient = new MPosClient(this, logger, this.proxyDebug, activity.getApplicationContext(), true, true);
				logger.info(" use api mode Mpos ");
			} else {
				proxyClient = new AllPosClient(this, logger, activity.getApplicationContext(), false);
				logger.info(" use api mode allpos ");
			}
			
			proxyClient.start();
			logger.info(" Change parameters success");
		}
		// catch exceptions
		catch(Exception ex){
			logger.info(" Proxy Logout Run fail!");
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			HashMap<String, Object> result = new HashMap<String, Object>();
			// The report goes out without a callback, so the caller learns nothing of a failed
			// change except through the logs.
			sendErrorReport ();
		}
	}
	
	/**
	 * login to the payment server
	 * 
	 * @param mcode:merchant number, digits only
	 * @param lcode:seller login code
	 * @param lpass:seller password
	 * @param paramsDebit:list of bank debit parameters
	 * @param lastSync:last synch date
	 * @param nbTrans:nb transaction
	 * @param lastUpdateId:last message id
	 * @param ticketTpl:list of ticket templates
	 */
	public void login(String mcode, final String lcode, final String lpass, List<ParamDebit> paramsDebit, Date lastSync, Integer nbTrans, Integer lastUpdateId, List<TicketTemplate> ticketTpl){
		
		// Returns at once; validation and the server call run on a new thread and the outcome
		// arrives only through callback.loginResult.
		logger.info(" S&P Login");
		appContext.setContextFunc("login");
		appContext.setClientId(mcode);
		appContext.setSellerName(lcode);
		
		if(spDebug) {
			logger.info( "  merchantId : " + (mcode==null?"null":mcode) );
			logger.info("  login : " + (lcode==null?"null":lcode) );
			// Only the PIN length is written, for a four-digit PIN "4 (length)", so debug logs
			// never hold the PIN itself.
			logger.info("  pinCode : " + ((lpass==null)?"null":""+lpass.length()+" (length)") );
			logger.info("  paramDebit : " + ((paramsDebit==null)?"null":""+paramsDebit.toString()) );
			logger.info("  lastSync : " + ((lastSync==null)?"null":""+lastSync.toString()) );
			logger.info("  nbTrans : " + ((nbTrans==null)?"null":""+nbTrans) );
			logger.info("  lastMessId : " + ((lastUpdateId==null)?"null":""+lastUpdateId) );
			logger.info("  lastSync : " + ((ticketTpl==null)?"null":""+ticketTpl.toString()) );
		}

		Runnable r = new LoginRun( mcode,  lcode,  lpass,  paramsDebit,  lastSync,  nbTrans,  lastUpdateId,  ticketTpl);
		new Thread(r).start();
	}
	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// Emails :
	
	public void sendEmailTo(String lto, String lsubject, String ltext){
		
		// The address and network checks run on the worker thread, so even a malformed address is
		// reported through callback.emailResult rather than thrown here.
		logger.info(" S&P sendEmailTo");
		appContext.setContextFunc("sendEmailTo");
		if(spDebug) {
			logger.info( "Send email to : " + lto );
			logger.info( "Send email subject : " + lsubject );
			logger.info( "Send email body : " + ltext);
		}

		Runnable r =
			new EmailSenderRun(lto, lsubject, ltext);
		new Thread(r).start();

	}

	/**
	 * send sms ticket
	 * mobile:mobile phone number.
	 * ticket:ticket content.
	 * 
	 * @param mobile
	 * @param mticket
	 * @param smsMode
	 */
	public void sendSmsTicket(String mobile, String mticket, Integer smsMode){
		
		// The outcome of every route, GSM or server, is delivered through
		// callback.sendSmsTicketResult.
		logger.info(" S&P sendSmsTicket");
		appContext.setContextFunc("sendSmsTicket");
		
		if(spDebug) {
			logger.info( "Send sms to : " + mobile );
			logger.info( "Ticket : " + mticket );
			logger.info( "SmsMode : " + smsMode);
		}
		
		Runnable r =
				new SmsTicketSenderRun(this, mobile, mticket, smsMode);
			new Thread(r).start();		
	}

	/**
	 * send sms by gsm network
	 * 
	 * @param mobile
	 * @param ticket
	 * @return
	 */
	private HashMap<String, Object> sendMsgByGsmNetwork(String mobile, String ticket) {
		logger.info(" S&P sendMsgByGsmNetwork");
		
		HashMap<String, Object> result = new HashMap<String, Object>();
		
		// ACTION_SENDTO on an "smsto:" URI opens the device's messaging app with the number and
		// the ticket filled in; the user still has to send it.
		Uri SmsToUri = Uri.parse("smsto:"+ mobile);
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SENDTO, SmsToUri);
		sendIntent.putExtra("sms_body", ticket);
		activity.startActivity(sendIntent);		
		
		logger.info(" S&P sendMsgByGsmNetwork success");
		// "000" means only that the composer was started, not that the message left the phone.
		result.put("responseCode", "000");
		
		return result;
	}
	
	public void sendEmailTicket(String lto, String lsubject, String mticket){

		// The outcome arrives through callback.sendEmailTicketResult once EmailTicketSenderRun has
		// finished.
		logger.info(" S&P sendEmailTicket");
		appContext.setContextFunc("sendEmailTicket");
		
		if(spDebug) {
			logger.info( "Send ticket to : " + lto );
			logger.info( "Send ticket to : " + lsubject );
			logger.info( "Send ticket to : " + mticket );
		}

		Runnable r =
				new EmailTicketSenderRun(lto, lsubject, mticket);
		new Thread(r).start();
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// error report

	public void sendErrorReport() {
		// Used by the internal failure paths: the report is sent but no callback is made.
		sendErrorReport(false);
	}
	
	public void sendErrorReport(boolean isCallback) {
		logger.info("Send error report");
		
		// Only a caller-requested report renames the context; an automatic report keeps the name
		// of the operation that failed, which is what the report then carries.
		if(isCallback)
			appContext.setContextFunc("sendErrorReport");
		
		Runnable r = new ErrorReportRun(isCallback);
		new Thread(r).start();
	}
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// operations :


	/**
	 * get transactions
	 * lastSync:last sync date
	 * nbTrans:nb transactions to return
	 *
	 * @param lastSync:last sync date
	 * @param nbTrans:nb transactions to return
	 */
	
	public void getTransactions(Date lastSync, Integer nbTrans) {
		
		// Needs an earlier SOAP login; without one the worker answers LOGIN_REQUIRED through
		// callback.getTransactionsResult.
		logger.info(" S&P GetTransactions");
		appContext.setContextFunc("getTransactions");
		if(spDebug) {
			logger.info("  lastSync : " + ((lastSync==null)?"null":lastSync.toString()));
			logger.info("  nbTrans : " + ((nbTrans==null)?"null":nbTrans));
		}
		Runnable r =
				new GetTransactionsRun(lastSync, nbTrans);
		new Thread(r).start();				
	}

	
	/**
	 * get transaction
	 *
	 * @param ref
	 * reference transaction.
	 * maximum length of 12 characters. It cannot be null.
	 * @param date
	 * transaction date. Not null
	 * @param amount
	 * transaction amount, positive, whose last two digits are considered decimal. Not null
	 */
	public void getTransaction(String ref, final Date date, final Integer amount) {
		
		// Checks on the worker thread run in order: login, missing values, reference length and
		// amount sign, then the network; the first failing check decides the answer.
		logger.info(" S&P GetTransaction");
		appContext.setContextFunc("getTransaction");
		if(spDebug) {
			logger.info("  merchantId : " + ((spMerchantId==null)?"null":spMerchantId.toString()) );
			logger.info("  ref : " + ((ref==null)?"null":ref.toString()) );
			logger.info("  date : " + ((date==null)?"null":date.toString()) );
			logger.info("  amount : " + ((amount==null)?"null":amount.toString()) );
		}

		Runnable r =
				new GetTransactionRun(ref, date, amount);
		new Thread(r).start();
	}

	
	/**
	 * logout from the payment server
	 */
	public void logout(){
		// Answered through callback.getLogoutResult; when no SOAP login got past validation it
		// answers "000" without a server call.
		logger.info(" S&P Logout");
		appContext.setContextFunc("logout");

		Runnable r = new LogoutRun();
		new Thread(r).start();
	}	
	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// proxy bank :
	
	/**
	 * login debit proxy
	 * merchantId: not null, not empty
	 * login: not null, not empty
	 * pinCode: not null, not empty, size 4 and 8
	 * 
	 * @param merchantId
	 * @param login
	 * @param pinCode
	 * @param terminalIp
	 */		
	public void loginProxy(String merchantId, String login, String pinCode, String terminalIp) {
		
		// Stored before the login so LoginProxyRun and later transactions see it; passing null
		// returns to the Bluetooth connection mode.
		this.terminalIp = terminalIp;
		loginProxy(merchantId, login, pinCode);
	}
	

	public void loginProxy(String merchantId, String login, String pinCode) {

		// Invalid input is answered at once through callback.loginProxyResult from the worker
		// thread; otherwise the answer comes later from loginEnded when the proxy replies.
		logger.info(" Proxy Login");
		appContext.setContextFunc("loginProxy");
		if(proxyDebug) {
			logger.info( " merchantId : " + (merchantId==null?"":merchantId) );
			logger.info( " login : " + (login==null?"":login) );
			logger.info( " pinCode : " + (pinCode==null?0:pinCode.length()) );
			logger.info( " terminalIp : " + (terminalIp==null?"":terminalIp) );
		}
		
		Runnable r =
				new LoginProxyRun(merchantId, login, pinCode);
		new Thread(r).start();
	}	
	
	/**
	 * logout debit proxy
	 */
	public void logoutProxy(){
		
		// The logoff runs on the worker thread and its outcome is sent through
		// callback.logoutProxyResult.
		logger.info(" Proxy Logout");
		appContext.setContextFunc("logoutProxy");

		Runnable r =
				new LogoutProxyRun();
		new Thread(r).start();
	}		
	
	/**
	 * receive login result
	 * @param loginResult
	 */	
	@Override
	public void loginEnded(LoginResponse loginResult) {
		// Called by the proxy client when the login sent by LoginProxyRun completes; failures go
		// through MapError with context 1, while transactionEnded uses 2 for debits and 3 for
		// cancels.
		try{
			logger.info(" Proxy loginEnded");
			
			HashMap<String, Object> result = new HashMap<String, Object>();
			
			if (loginResult.isSuccessful()) {
				logger.info(" Proxy loginEnded with success");
	
				result.put("responseCode", "000");
			} else {
				result = MapError.translateProxyError(loginResult.getExtendedResultList(), 1);
			}
			
			callback.loginProxyResult(result);
		}
		// catch exceptions
		catch (Exception ex) {
			logger.info(" Proxy loginEnded fail!");
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
			result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
			callback.loginResult(result);
			
			//  send error report
			sendErrorReport ();
		}
		
	}
	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// operations :
	
	/**
	 * request debit
	 * @param reference
	 * 		reference transaction.
	 * 		maximum length of 12 characters
	 * @param amount
	 * 		transaction amount, positive, whose last two digits are considered decimal
	 */
	public void requestDebitTransactionProxy(String reference, Integer amount){
		
		// Invalid input is answered right away through debitTransactionResultProxy; a started
		// debit is answered later from transactionEnded. The amount is in cents, so 1250 means
		// 12.50.
		logger.info(" Proxy requestDebitTransactionProxy");
		appContext.setContextFunc("requestDebitTransactionProxy");
		if(proxyDebug) {
			logger.info( "Request debit transaction : ");
			logger.info( "  ref : " + reference );
			logger.info( "  amount : " + amount );
		}

		Runnable r =
				new RequestDebitTransactionProxyRun(reference, amount);
		new Thread(r).start();
				
	}
	
	/**
	 * request cancel
	 * @param reference
	 * 		reference transaction.
	 * 		maximum length of 12 characters
	 * @param amount
	 * 		transaction amount, positive, whose last two digits are considered decimal
	 */	
	public void requestCancelTransactionProxy(String reference, Integer amount){

		// Works like the debit request but starts a VOID, and its answers go through
		// cancelTransactionResultProxy.
		logger.info(" Proxy RequestCancelTransactionProxy");
		appContext.setContextFunc("requestCancelTransactionProxy");
		if(proxyDebug) {
			logger.info( "Request cancel transaction : ");
			logger.info( "  ref : " + reference );
			logger.info( "  amount : " + amount );
		}				

		Runnable r =
				new RequestCancelTransactionProxyRun(reference, amount);
		new Thread(r).start();
		
	}	

	/**
	 * Transaction ended.
	 * 
	 * @param transactionResult
	 *            , the response to the transaction request that just finished
	 */	
	@Override
	public void transactionEnded(TransactionResponse transactionResult) {
		// Works on the single shared transaction field built by the request Runnable; it holds the
		// one transaction in progress, so debit and cancel requests must not overlap.
		try{
			logger.info(" Proxy transactionEnded");
			logger.info("  globalStatus: " + transactionResult.getGlobalStatus());

			// Tickets are copied before the success test, so the caller receives them on the
			// transaction in both outcomes.
			transaction.setHandWrittenTicket(transactionResult.getHandWrittenTicket());
			transaction.setCustomerTicket(transactionResult.getCustomerTicket());
			transaction.setSmsTicket(transactionResult.getSmsTicket());

			if(transactionResult.isSuccessful()){
				logger.info(" Proxy transactionEnded with success!");
				
				HashMap<String, Object> result = new HashMap<String, Object>();
				
				// A success that carries no customer ticket is reported as
				// TRANSACTION_WAITING_STATE with its label instead of "000".
				if(transactionResult.getCustomerTicket() == null) {
					
					logger.info("  getAmount: " + transactionResult.getAmount());
					logger.info("  getMerchantTransactionId: " + (transactionResult.getMerchantTransactionId()==null?"null":transactionResult.getMerchantTransactionId()));
					logger.info("  getMerchantTicket: " + (transactionResult.getMerchantTicket()==null?"null":transactionResult.getMerchantTicket()));
						
					result.put("responseCode", ErrorDefinition.TRANSACTION_WAITING_STATE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.TRANSACTION_WAITING_STATE.getStringCode()));
				} else {
					result.put("responseCode", "000");
				}
				
				result.put("transaction", transaction);				
				
				// Type id 1 is set only by the debit request; any other id, such as 2 from a
				// cancel, goes to the cancel callback.
				if(transaction.getTypeId().equals((short)1))
					callback.debitTransactionResultProxy(result);
				else
					callback.cancelTransactionResultProxy(result);
				
			} else {
				logger.info(" Proxy transactionEnded with error");
				
				// Each extended code is logged for diagnosis; MapError later turns the same list
				// into the responseCode and label.
				if(transactionResult.getExtendedResultList() != null && transactionResult.getExtendedResultList().size() > 0) {
					for (int c : transactionResult.getExtendedResultList()) {
						logger.info(" code : " + c);
					}
				} else 
					logger.info( " code empty list");
				
				if(transaction.getTypeId().equals((short)1)) {
					HashMap<String, Object> result = MapError.translateProxyError(transactionResult.getExtendedResultList(), 2);
					result.put("transaction", transaction);					
					callback.debitTransactionResultProxy(result);
				} else {
					HashMap<String, Object> result = MapError.translateProxyError(transactionResult.getExtendedResultList(), 3);
					result.put("transaction", transaction);
					callback.cancelTransactionResultProxy(result);
				}
			}
		}
		
		catch (Exception ex) {
			logger.info(" Proxy transactionEndedRun fail!");
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			
			HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
			result.put("transaction", transaction);
			
			if(transaction.getTypeId().equals((short)1)) {			
				callback.debitTransactionResultProxy(result);
			} else {
				callback.cancelTransactionResultProxy(result);
			}
			
			//  send error report
			sendErrorReport ();
		}
		finally {
			// In finally so that the wake lock and the keep-screen-on flag taken by keepScreenOn
			// are dropped on every outcome.
			keepScreenOff();	
		}
		
	}
	
	/**
	 * send message
	 * @param msg
	 */
	private void sendMessage(String msg) {
		// Progress texts from the Runnables go out with an empty code, unlike proxy messages which
		// carry their MessageCode.
		callback.receiveMessage(msg, "");
	}
	
	@Override
	public String postUIRequest(UIRequest request) {
		
		// Called by the proxy client during a transaction; the string returned is the user's
		// answer passed back to it.
		logger.info( "Sylavex postUIRequest" );	
		if(proxyDebug) {
			logger.info( "  message : " + request.getMessage() );
			logger.info( "  type : " + request.getActionType().toString() );
			logger.info( "  code : " + (request.getCode()==null?"":request.getCode().toString()) );
			logger.info( "  isAuthenticationNeeded : " + request.isAuthenticationNeeded() );
		}
		
		
		// Plain messages are forwarded and return "" at once; the two payment-accepted codes also
		// record on the transaction whether the customer must sign.
		if(request.getActionType().equals(ActionType.MESSAGE)) {
			if(request.getCode()!=null && request.getCode().equals(MessageCode.PAYMENT_ACCEPTED_WITH_SIGNATURE))
				transaction.setSignRequired(true);

			if(request.getCode()!=null && request.getCode().equals(MessageCode.PAYMENT_ACCEPTED))
			transaction.setSignRequired(false);
			
			callback.receiveMessage(request.getMessage(), (request.getCode()==null?"":request.getCode().toString()));
			
			return "";
		} else {
			// Menus reach the caller as type 1 and every other non-message request as type 2; the
			// label list carries the choices to show.
			int type = 2;
			if(request.getActionType().equals(ActionType.MENU))
				type = 1;

			// The proxy thread blocks here until the caller answers through sendResponse or the
			// request's timeout expires.
			// Reset before the caller is asked so that an answer given to an earlier request is not
			// taken as the answer to this one.
			proxyResponse = null;
			callback.receiveRequest(type, request.getMessage(), (request.getCode()==null?"":request.getCode().toString()), request.getLabelList());
			
			String result = waitForResponse(request.getTimeoutMs());
			
			logger.info( "  receive ui response : " + result );
			return result;
		}		
	}
	
	/**
	 * Called by the host app from its own thread with the user's answer; a waiting proxy thread
	 * sees it at its next poll, within 500 ms.
	 */
	public void sendResponse(String response) {
		proxyResponse = response;
	}	
	

	private String waitForResponse(long timeoutMs) {
		
		try {
			// Polls every 500 ms for timeoutMs / 500 rounds: 30000 ms gives 60 rounds, while under
			// 500 ms gives none and returns at once. No answer, or an interrupt, yields an empty
			// string.
			long timeout = timeoutMs / 500;
			while(proxyResponse == null && timeout > 0) {
				Thread.sleep(500);
				timeout--;
			}
		} catch ( InterruptedException e ) {}
		
		return (proxyResponse==null?"":proxyResponse);
	}	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// upstream :	
	
	private Thread upstreamRunThread = null;
	
	public void upstreamListen() {
		// Reports connectivity to callback.upstreamEvent once a second; a previous poll thread is
		// interrupted first so that only the newest one keeps running.
		logger.info( "upstreamListen" );	

		Runnable r = new UpstreamRun();
		
		if(upstreamRunThread != null)
			upstreamRunThread.interrupt();
		
			upstreamRunThread =new Thread(r);
			upstreamRunThread.start();
		
	}
	
	/**
	 * enable the bluetooth adapter
	 */
	public void enableBluetooth() {
		// Turns the adapter on only when it is off; the state change happens asynchronously in the
		// system.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (!adapter.isEnabled())
			adapter.enable();
	}
	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// Private :
	
	@Override
	public void uncaughtException(Thread t, Throwable ex) {
		// The constructor installs a separate handler that calls handleUncaughtException; this
		// method runs only if the instance itself is registered as a handler, and it reports
		// without ending the process.
		logger.log(Level.SEVERE, ex.getMessage(), ex);
		sendErrorReport();		
	}
	
	/**
	 * is network Available
	 * @return
	 */
	private boolean isNetworkAvailable() {
		// True only when there is an active network and it is connected; the servers themselves
		// are not probed.
		ConnectivityManager connectivityManager  
		   = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}
	
	private boolean isBluethoothAvailable() {
		
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// A device without Bluetooth hardware has no default adapter and counts as unavailable.
		if(bluetoothAdapter == null)
			return false;
		else
			return bluetoothAdapter.isEnabled();
	}
	
	@SuppressLint("MissingPermission")
	public boolean haveGsmNetwork() {
		// Only SIM presence is tested: any SIM state other than absent, locked or unknown
		// included, counts as a GSM network.
		TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		
		return (telephonyManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT);
	}

	
    private void keepScreenOn() {
		// Window flags are changed through runOnUiThread because the window belongs to the UI
		// thread; the partial wake lock keeps the CPU running during the payment.
		logger.info( " keepScreenOn" );	
		
    	Runnable r = new Runnable() {
			   public void run() {
				   
				try {
					activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					// The null check keeps repeated calls to a single held lock, which
					// keepScreenOff releases once.
					if(systemLock == null) {
						PowerManager pm = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
						systemLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Mpos");
						systemLock.acquire();
					}
				} catch(Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		};
		
		activity.runOnUiThread(r);
    }
    
	@SuppressLint("Wakelock")
	private void keepScreenOff() {
		// Clears the flag and releases the lock; setting the field back to null lets the next
		// keepScreenOn acquire a new lock.
		logger.info( " keepScreenOff" );	
		
    	Runnable r = new Runnable() {
			   public void run() {
				   
				try {
					activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					if(systemLock != null) {
						systemLock.release();
						systemLock = null;
					}
				} catch(Exception ex) {
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		};
		
		activity.runOnUiThread(r);
    }
    
	/**
	 * Sends an error report for an uncaught exception, then exits the process.
	 * 
	 * @param t thread
	 * @param ex exception
	 */
	public void handleUncaughtException(Thread t, Throwable ex) 
	{
		// Builds the same report as ErrorReportRun but on the failing thread itself, so sending is
		// attempted before the process exits.
		try {
			
			HashMap<String, Object> result = new HashMap<String, Object>();
	
			logger.log(Level.SEVERE, "---------------- handleUncaughtException -----------------");
			logger.log(Level.SEVERE, ex.getMessage(), ex);
			// Without a network no sending is attempted.
			if(!isNetworkAvailable()) {
				result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
			} else {
				
				Report report = new Report();
				report.setContext(appContext.getContextFunc());							
				report.setBrand(appContext.getBrand());
				report.setModel(appContext.getModel());
				report.setVersionOs(appContext.getVersionOs());
				report.setOs(appContext.getOs());
				report.setVersionSP(appContext.getVersionSP());
				// The client id is sent only when it is all digits, so parseInt never sees letters
				// or an empty string.
				if(appContext.getClientId()!=null && appContext.getClientId().matches("^[0-9]+$"))
					report.setClientId(Integer.parseInt(appContext.getClientId()));
				report.setSellerName(appContext.getSellerName());
				report.setTrace(ReaderLog.getLog(logger.getName()).toString());
				
				// Sending order: SOAP first; on a code other than "000" the primary SMTP; if that
				// also fails and a backup exists, the backup SMTP.
				result = SoapMposFunc.logErrorReport("mpos", "CHANGE_ME", spUrl, report, logger, spDebug);
				if(!result.get("responseCode").equals("000")) {

					logger.info("send report fails by soap try by smtp : " + result.get("responseCode"));
					
					// The HTML body lists the report fields, with the trace's line breaks turned
					// into <br>.
					String msg = 
							"<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><title>Titre</title></head><body>" + 
							"<table><tr><td>Context</td><td>" + report.getContext() + "</td></tr>" + 
							"<tr><td>Version SP</td><td>" + report.getVersionSP() + "</td></tr>" + 
							"<tr><td>Brand</td><td>" + report.getBrand() + "</td></tr>" + 
							"<tr><td>Model</td><td>" + report.getModel() + "</td></tr>" + 
							"<tr><td>Version Os</td><td>" + report.getVersionOs() + "</td></tr>" + 
							"<tr><td>Os</td><td>" + report.getOs() + "</td></tr>" + 
							"<tr><td>Client id</td><td>" + report.getClientId() + "</td></tr>" + 
							"<tr><td>Seller's name</td><td>" + report.getSellerName() + "</td></tr>" + 
							"<tr><td>trace</td><td>" + report.getTrace().replaceAll("\\n", "<br>") + "</td></tr></table>" +
									"</body></html>";
					
					if(smtp != null)
						result = EmailUtils.send(smtp, reportEmail, "Rapport erreur mpos", msg, logger, spDebug);

					if(!result.get("responseCode").equals("000") && backupSmtp != null) {
						logger.info("send report fails by smtp fail: "  + result.get("responseCode"));
						result = EmailUtils.send(backupSmtp, reportEmail, "Rapport erreur mpos", msg, logger, spDebug);
					}
				}
			}			
		} 
		catch(Exception ex2){
			logger.log(Level.SEVERE, ex2.getMessage(), ex2);
		}
		finally{
			// In finally so the process ends with status 1 whether reporting succeeded, failed or
			// threw.
			System.exit(1);
		}		
	}
	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// permissions :
	
	public void setPermitReadPhoneState(Boolean value) {
		// Meant to be called by the host app once the user answers the phone-state permission
		// request.
		permitReadPhoneState = value;
	}
	
	private boolean waitSendReadPhoneStatePermission() {
		
		// Polls every 500 ms and stops when timeout reaches 10, after 11 sleeps or about 5.5 s; no
		// answer by then counts as a refusal.
		int timeout = 0;
		try {
			while(permitReadPhoneState == null) {
				Thread.sleep(500);
				if(timeout == 10)
					break;
				timeout++;
			}
		} catch ( InterruptedException e ) {}
		
		if(permitReadPhoneState == null)
			return false;
		else
			return permitReadPhoneState;		
	}
	
	public void setPermitCorseLocation(Boolean value) {
		permitCorseLocation = value;
	}

	private boolean waitCorseLocationPermission() {
		
		// Polls every 10 ms and stops when timeout reaches 20, after 21 sleeps or about 210 ms; no
		// answer counts as false.
		int timeout = 0;
		try {
			while(permitCorseLocation == null) {
				Thread.sleep(10);
				if(timeout == 20)
					break;
				timeout++;
			}
		} catch ( InterruptedException e ) {}
		
		if(permitCorseLocation == null)
			return false;
		else
			return permitCorseLocation;	
		
	}
	
	
	
	
	
	
	
	//-------------------------------------------------------------------------------------------------------------------------------
	// Runnables :	
	

	private class UpstreamRun implements Runnable {

		UpstreamRun( ) {
		}

		@Override
		public void run() {

			// Event codes: 1 no network, 2 network but Bluetooth off or missing, 0 both available;
			// the network is tested first, so with neither the code is 1.
			while (!Thread.currentThread().isInterrupted()) {

				try {
					
					// permet de tester la connexion à intervalle de 1 seconde
					if(!isNetworkAvailable()) 
						callback.upstreamEvent(1);
					
					else if(!isBluethoothAvailable()) 
						callback.upstreamEvent(2);
					
					else 
						callback.upstreamEvent(0);
					
					Thread.sleep( 1000 );

				} catch (InterruptedException ex) {
					// sleep clears the interrupt flag when it throws, so the flag is set again to
					// make the loop condition end the thread.
					Thread.currentThread().interrupt();
				} catch (Exception ex) {
					// Any other failure is only logged and polling continues on the next round.
					logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	// email
	
	private class EmailSenderRun implements Runnable {

		private String to;
		private String subject;
		private String body;
		
		EmailSenderRun(String to, String subject, String body) {
			this.to = to;
			this.subject = subject;
			this.body = body;
		}

		@Override
		public void run() {
			try {
				if(spDebug) {
					logger.info( " S&P EmailSender Run" );	
				}
				
				HashMap<String, Object> result = new HashMap<String, Object>();
				
				// The network is checked before the address format here, while
				// EmailTicketSenderRun checks the address first, so the same bad input can yield
				// different codes.
				if(!isNetworkAvailable())
				{
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				}
				else if(!StringUtils.isEmail(to)){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				}
				else
				{
					// Without a primary SMTP nothing is sent and INFORMATION_INCOMPLETE is
					// returned, even if a backup is configured.
					if(smtp != null) {
						result = EmailUtils.send(smtp, to, subject, body, logger, (spDebug));
						
						if(!result.get("responseCode").equals("000") && backupSmtp != null) {
							logger.info(" S&P EmailSender fail on first smtp!");
							result = EmailUtils.send(backupSmtp, to, subject, body, logger, (spDebug));
						}
					} else {
						result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
						result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
					}
					
					if(result.get("responseCode").equals("000")) {
						logger.info( " S&P EmailSender success" );	
					} else {
						logger.info( " S&P EmailSender fail!" );	
						logger.info( " \terror : " + result.get("responseCode") );	
					}
				}
				
				// Reached on every path that does not throw, validation failures included.
				callback.emailResult(result);
			}

			// catch exceptions
			catch (Exception ex) {
				logger.info( " S&P EmailSender Run fail!" );	
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				callback.emailResult(result);
				
				//  send error report
				sendErrorReport ();
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	// email ticket

	private class EmailTicketSenderRun implements Runnable {
		
		private String to;
		private String subject;
		private String ticket;
		
		EmailTicketSenderRun(String to, String subject, String ticket) {
			this.to = to;
			this.subject = subject;
			this.ticket = ticket;
		}

		@Override
		public void run() {
			if(spDebug) {
				logger.info( " S&P EmailTicketSenderRun Run" );
			}
			
			try {
				HashMap<String, Object> result = new HashMap<String, Object>();
				
				// The address is checked before the network, so a bad address is reported even
				// when offline.
				if(!StringUtils.isEmail(to)){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				}
				else if(!isNetworkAvailable())
				{
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				}
				else
				{
					if(smtp != null) {
						result = EmailUtils.send(smtp, to, subject, ticket, logger, spDebug);
						
						if(!result.get("responseCode").equals("000") && backupSmtp != null) {
							result = EmailUtils.send(backupSmtp, to, subject, ticket, logger, spDebug);
						}
					} else {
						result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
						result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
					}
				
					if(result.get("responseCode").equals("000")) {
						logger.info( " S&P EmailTicketSenderRun Run success" );				
					} else {
						logger.info( " S&P EmailTicketSenderRun Run fail" );
						logger.info( "  error : " + result.get("responseCode") );
					}
				}
				callback.sendEmailTicketResult(result);
			}
			// catch exceptions
			catch (Exception ex) {
				logger.info( " S&P EmailTicketSenderRun Run faild! " );				
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				// Any exception while sending is answered with SEND_EMAIL_FAILS and followed by an
				// error report without callback.
				result.put("responseCode", ErrorDefinition.SEND_EMAIL_FAILS.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				callback.sendEmailTicketResult(result);

				//  send error report
				sendErrorReport ();
			}
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	// sms
	
	private class SmsTicketSenderRun implements Runnable {

		private String mobile;
		private String ticket;
		private Integer smsMode;
		
		SmsTicketSenderRun(Mpos callback, String to, String text, Integer smsMode) {

			this.mobile = to;
			this.ticket = text;
			this.smsMode = smsMode;

		}
		
		
		@Override
		public void run() {
			
			try {
				if(spDebug) {
					logger.info( " S&P SmsTicketSender Run" );
				}
				
				HashMap<String, Object> result = new HashMap<String, Object>();
				
				// Only the number format is checked up front; the network is not tested, since the
				// GSM route needs no data connection.
				if(!StringUtils.isMobile(mobile)){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				}
				else
				{
					// sms mode: null or 0 via GSM, 1 via the server, 2 via GSM with server fallback
					if(smsMode == null || smsMode == 0) {
						if(haveGsmNetwork()) {
							result = sendMsgByGsmNetwork(mobile, ticket);
						} else {
						   result.put("responseCode", ErrorDefinition.NO_GSM.getStringCode());
						   result.put("responseLabel", codeMsg.getString(ErrorDefinition.NO_GSM.getStringCode()));
						}
					} else {
					
						if(smsMode == 1) {				
							// The server route uses the SOAP session credentials and URL, so it
							// depends on an earlier SOAP login.
							result = SoapMposFunc.sendSms(spLogin, spPincode, spUrl, mobile, ticket, logger, spDebug);
						} else if (smsMode == 2){						
							// Mode 2 uses the phone's own SMS when a SIM is present and the server
							// otherwise.
							if(haveGsmNetwork()) {
							   result = sendMsgByGsmNetwork(mobile, ticket);
							} else {
								result = SoapMposFunc.sendSms(spLogin, spPincode, spUrl, mobile, ticket, logger, spDebug);
							}						
						}
					}
					
					logger.info( " S&P sendMsgByGsmNetwork end" );						
				}
				
				callback.sendSmsTicketResult(result);

			}

			// catch exceptions
			catch (Exception ex) {
				logger.info( " S&P SmsTicketSender Run faild!" );				
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.SEND_SMS_FAILS.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.SEND_SMS_FAILS.getStringCode()));
				callback.sendSmsTicketResult(result);
				
				//  send error report
				sendErrorReport ();
			}
		}
	}	
	
	//---------------------------------------------------------------------------------------------------
	// get transactions
	
	private class GetTransactionsRun implements Runnable {
		
		private Date lastSync;
		private Integer nbTrans;
		
		GetTransactionsRun(Date lastSync, Integer nbTrans) {
			this.lastSync = lastSync;
			this.nbTrans = nbTrans;

		}

		@Override
		public void run() {
				
			try {
				if(spDebug) {
					logger.info( " S&P GetTransactions Run" );
				}
				
				// The progress text is sent before validation, so the caller sees it even when the
				// request is then rejected.
				sendMessage(msgMsg.getString("SYNCH_HIST"));
				
				HashMap<String, Object> result = new HashMap<String, Object>();
				
				// spLogin stays null until a login gets past validation, which makes this the
				// not-logged-in test.
				if(spLogin == null) {
					
					result.put("responseCode", ErrorDefinition.LOGIN_REQUIRED.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.LOGIN_REQUIRED.getStringCode()));
				
				} else if(!isNetworkAvailable()) {
					
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
					
				} else {
					
					// The server returns the map with the code and, on success, a "transactions"
					// list.
					result = SoapMposFunc.getTransactions(spLogin, spPincode, spUrl, lastSync, nbTrans, logger, spDebug);
					
					if(result.get("responseCode").equals("000")) {
						logger.info( " S&P GetTransactions success" );
						result.put("transactions", (List<Transaction>)result.get("transactions"));
					} else {
						logger.info( " S&P GetTransactions fail!" );
						logger.info( "  error : " + result.get("responseCode") );
					}
				}
				
				callback.getTransactionsResult(result);
			}

			// catch exceptions
			catch (Exception ex) {
				logger.info( " S&P GetTransactions Run fail!" );				
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				callback.getTransactionsResult(result);
				
				//  send error report
				sendErrorReport ();
			}
		}
	}

	//---------------------------------------------------------------------------------------------------
	// get transaction
	
	private class GetTransactionRun implements Runnable {
		
		private String ref;
		private Date date;
		private Integer amount;
		
		GetTransactionRun(String ref, Date date, Integer amount) {
			this.ref = ref;
			this.date = date;
			this.amount = amount;
		}

		@Override
		public void run() {
			
			try {
				if(spDebug) {
					logger.info( " S&P GetTransaction Run" );
				}
				
				sendMessage(msgMsg.getString("SYNCH_TRANS"));
				
				HashMap<String, Object> result = new HashMap<String, Object>();
				
				// Same validation order as the debit request: login, missing values, then format
				// (reference at most 12 characters, amount above zero), then network.
				if(spLogin == null){
					result.put("responseCode", ErrorDefinition.LOGIN_REQUIRED.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.LOGIN_REQUIRED.getStringCode()));
				} else if(ref == null) {
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if(date == null){
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if(amount == null){
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if(ref.length() > 12){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(amount <= 0){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!isNetworkAvailable())
				{
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				}	
				else
				{
					// The amount in cents becomes currency units: 1250 gives 12.5; dividing by 100
					// always terminates, so divide without a scale does not throw.
					result = SoapMposFunc.getTransaction(spLogin, spPincode, spUrl, spMerchantId, ref, date, BigDecimal.valueOf(amount).divide(BigDecimal.valueOf(100)), logger, spDebug);

					if(result.get("responseCode").equals("000")) {
						logger.info( " S&P GetTransaction success" );
						result.put("transaction", (Transaction)result.get("transaction"));
					} else {
						logger.info( " S&P GetTransaction fail!" );
						logger.info( "  error : " + result.get("responseCode") );
					}
				}
				
				callback.getTransactionResult(result);
			}

			// catch exceptions
			catch (Exception ex) {
				logger.info( " S&P GetTransaction Run fail!" );				
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				callback.getTransactionResult(result);
				
				//  send error report
				sendErrorReport ();
			}
		}
	}	
	
	//---------------------------------------------------------------------------------------------------
	// logout
	
	private class LogoutRun implements Runnable {
		
		LogoutRun() {
		}

		@Override
		public void run() {
			
			try {
				if(spDebug) {
					logger.info( " S&P Logout Run" );
				}
				
				// A fixed progress text is sent before any check.
				sendMessage("Logout s&p");
				
				// spPincode is reset by LoginRun at start and set only after validation, so null
				// means no session to close and the caller gets "000" without a server call.
				if(spPincode == null) {
					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("responseCode", "000");
					result.put("responseLabel", "");
					callback.getLogoutResult(result);
					return;
				}
				HashMap<String, Object> result = new HashMap<String, Object>();					
					result = SoapMposFunc.logout(spLogin, spPincode, spUrl, logger, spDebug);
					if(result.get("responseCode").equals("000")) {
						logger.info( " S&P Logout success" );
					} else {
						logger.info( " S&P Logout fail!" );
					}
				
				// clear context
				spMerchantId = 0;
				// The session is cleared after the server call whatever its result, so a failed
				// logout still ends the local session.
				spLogin = "";
				spToken = "";
				spPincode = "";
				
				callback.getLogoutResult(result);
			}

			// catch exceptions
			catch (Exception ex) {
				logger.info( " S&P Logout Run fail!" );				
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
	}	
	
	//---------------------------------------------------------------------------------------------------
	// error report
	
	private class ErrorReportRun implements Runnable {
		
		/**
		 * True only when the caller asked for the report through sendErrorReport(true); it decides
		 * whether reportErrorResult is called.
		 */
		private boolean withCallback;
		
		ErrorReportRun(boolean withCallback) {
			this.withCallback = withCallback;
		}

		@Override
		public void run() {
			
			try {
				HashMap<String, Object> result = new HashMap<String, Object>();					
			
				// Without a network nothing is sent, and only a requesting caller is told
				// CONNECTION_INTERNET_FAILS.
				if(!isNetworkAvailable()) {
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				} else {
					
					Report report = new Report();
					report.setContext(appContext.getContextFunc());							
					report.setBrand(appContext.getBrand());
					report.setModel(appContext.getModel());
					report.setVersionOs(appContext.getVersionOs());
					report.setOs(appContext.getOs());
					report.setVersionSP(appContext.getVersionSP());
					if(appContext.getClientId()!=null && appContext.getClientId().matches("^[0-9]+$"))
						report.setClientId(Integer.parseInt(appContext.getClientId()));
					report.setSellerName(appContext.getSellerName());
					report.setTrace(ReaderLog.getLog(logger.getName()).toString());
					
					result = SoapMposFunc.logErrorReport("mpos", "CHANGE_ME", spUrl, report, logger, spDebug);
					if(!result.get("responseCode").equals("000")) {
						logger.info("send report fails by soap try by smtp : " + result.get("responseCode"));
						
						String msg = "<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><title>Titre</title></head><body>" + 
							"<table><tr><td>Context</td><td>" + report.getContext() + "</td></tr>" + 
							"<tr><td>Version SP</td><td>" + report.getVersionSP() + "</td></tr>" + 
							"<tr><td>Brand</td><td>" + report.getBrand() + "</td></tr>" + 
							"<tr><td>Model</td><td>" + report.getModel() + "</td></tr>" + 
							"<tr><td>Version Os</td><td>" + report.getVersionOs() + "</td></tr>" + 
							"<tr><td>Os</td><td>" + report.getOs() + "</td></tr>" + 
							"<tr><td>Client id</td><td>" + report.getClientId() + "</td></tr>" + 
							"<tr><td>Seller's name</td><td>" + report.getSellerName() + "</td></tr>" + 
							"<tr><td>trace</td><td>" + report.getTrace().replaceAll("\\n", "<br>") + "</td></tr></table>" + 
									"</body></html>";
						
						// The email fallback needs both an SMTP setting and a report address; with
						// no address the SOAP result stands.
						if(smtp != null && reportEmail != null)
							result = EmailUtils.send(smtp, reportEmail, "Rapport erreur mpos", msg, logger, spDebug);

						if(!result.get("responseCode").equals("000") && backupSmtp != null && reportEmail != null) {
							logger.info("send report fails by smtp fail: " + result.get("responseCode"));
							result = EmailUtils.send(backupSmtp, reportEmail, "Rapport erreur mpos", msg, logger, spDebug);
						}
					}
				}
				
				if(withCallback)
					callback.reportErrorResult(result);
			}

			// catch exceptions
			catch (Exception ex) {					
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				
				// Nested try so that a failure while building the answer, such as codeMsg not yet
				// loaded, is only logged and never escapes the thread.
				try {
					HashMap<String, Object> result = new HashMap<String, Object>();
					result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
					
					if(withCallback)
						callback.reportErrorResult(result);
				} catch(Exception ex2) {
					logger.severe(ex2.getMessage());
				}

			}
		}
	}	
	
	//---------------------------------------------------------------------------------------------------
	// login
	
	private class LoginRun implements Runnable {
		
		private String merchantId;
		private String login;
		private String pinCode;
		private List<ParamDebit> paramDebit;
		private Date lastSync;
		private Integer nbTrans;
		private Integer lastMessId;
		private List<TicketTemplate> ticketTemplates;
		
		LoginRun(String merchantId, String login, String pinCode, List<ParamDebit> paramsDebit, Date lastSync, Integer nbTrans, Integer lastUpdateId, List<TicketTemplate> ticketTpl) {
			this.merchantId = merchantId;
			this.login = login;
			this.pinCode = pinCode;
			this.paramDebit = paramsDebit;
			this.lastSync = lastSync;
			this.nbTrans = nbTrans;
			this.lastMessId = lastUpdateId;
			this.ticketTemplates = ticketTpl;
		}

		@Override
		public void run() {
			
			try {
				if(spDebug)
					logger.info( " S&P Login Run" );
				
				// Cleared before validation so a rejected or failed login leaves no PIN behind,
				// which LogoutRun reads as not logged in.
				spToken = null;
				spPincode = null;
				
				// The connecting message goes out before the checks, so the caller sees it even
				// for rejected input.
				sendMessage(msgMsg.getString("LOGIN_CONNECT"));
				
				HashMap<String, Object> result = new HashMap<String, Object>();	
				
				if(merchantId == null){
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				}
				if(login == null){
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if (pinCode == null) {
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if (merchantId.length() < 1) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if (login.length() < 1) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(pinCode.length() < 4 || pinCode.length() > 8){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!StringUtils.isNumber(merchantId)) {				
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!StringUtils.isAlphaNumericExt(login)) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!StringUtils.isNumber(pinCode)) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!isNetworkAvailable()) {
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				}
				else
				{
					// Session fields are set before the server call, so they hold the new values
					// even when the server rejects the login.
					spMerchantId = Integer.parseInt(merchantId);
					// With merchantId "123456" and login "Bob" this gives "123456.bob"; the proxy
					// transaction Runnables split the string at that dot position.
					spLogin = (StringUtils.lPadding(merchantId, '0', 6) + "." + login).toLowerCase(); 
					spPincode = pinCode;
					result = SoapMposFunc.login(spLogin, spPincode, spUrl, appContext, paramDebit, lastSync, nbTrans, lastMessId, ticketTemplates, logger, spDebug);
					if(result.get("responseCode").equals("000")) {
						logger.info( " S&P Login success" );
						// On success the token and SMTP settings are moved out of the map: the
						// token stays internal, the SMTP settings replace the current ones and go
						// back to the caller under "smtp" and "backupSmtp".
						spToken = (String)result.get("token");
						
						smtp = (SmtpParameter)result.get("smtpParameter");
						backupSmtp = (SmtpParameter)result.get("smtpParameterFailover");
						result.remove("token");
						result.remove("smtpParameter");
						result.remove("smtpParameterFailover");
						
						result.put("smtp", smtp);
						result.put("backupSmtp", backupSmtp);
						result.put("haveGsmNetwork", haveGsmNetwork());
						
					} else {
						logger.info( " S&P Login fail!" );
						logger.info( " \terror : " + result.get("responseCode") );
					}
				}			
				
				callback.loginResult(result);		
			}
			
			// catch exceptions
			catch (Exception ex) {
				logger.info( " S&P Login Run fail!" );
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				callback.loginResult(result);
				
				//  send error report
				sendErrorReport ();
			}	
		}
	}
	
	//---------------------------------------------------------------------------------------------------
	// login proxy
	
	private class LoginProxyRun implements Runnable {
		
		private String merchantId;
		private String login;
		private String pinCode;
		
		LoginProxyRun(String merchantId, String login, String pinCode) {
			this.merchantId = merchantId;
			this.login = login;
			this.pinCode = pinCode;

		}

		@Override
		public void run() {
			
			try {
				if(proxyDebug) {
					logger.info( " Proxy Login Run");
				}
				
				HashMap<String, Object> result = new HashMap<String, Object>();	
				
				if(merchantId == null) {
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} 
				if(login == null){
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if (pinCode == null) {
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if (merchantId.length() < 1) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if (login.length() < 1) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(pinCode.length() < 4 || pinCode.length() > 8){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!StringUtils.isNumber(merchantId)) {				
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!StringUtils.isAlphaNumericExt(login)) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!StringUtils.isNumber(pinCode)) {
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!isNetworkAvailable()) {
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				} else if(terminalIp == null && !isBluethoothAvailable()) {
					result.put("responseCode", ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode()));
				}
				
				// Every failing check writes a responseCode, so an empty map means all checks
				// passed.
				if(result.isEmpty()) {
					
					 // On API 23 and later the permission is asked at runtime; the answer must
					 // come back through setPermitCorseLocation, and the login goes ahead whatever
					 // the answer or once the short wait ends.
					 if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if ( activity.checkSelfPermission( Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_DENIED ) {
							// request ACCESS_COARSE_LOCATION and wait briefly for the answer
							permitCorseLocation = null;
							String[] permissions = new String[] { Manifest.permission.ACCESS_COARSE_LOCATION };
							activity.requestPermissions(permissions, Mpos.PERMISSION_ACCESS_COARSE_LOCATION);
							waitCorseLocationPermission();
						}
					 }					
					
					spMerchantId = Integer.parseInt(merchantId);
					spLogin = (StringUtils.lPadding(merchantId, '0', 6) + "." + login).toLowerCase(); 
					spPincode = pinCode;					

					// The proxy is given the single callback URL chosen in changeParameters with
					// FIRST_ALIVE balancing, plus the terminal address when one is set.
					LoginRequest loginRequest = new LoginRequest(
							spLogin, 
							spPincode, 
							null,
							new String[] {proxyCbUrl},
							LoadBalancingAlgorithm.FIRST_ALIVE,
							terminalIp,
							null
					);

					// The answer to this login arrives asynchronously through loginEnded.
					proxyClient.login(loginRequest);
				} else {
					logger.info( " Proxy Login fail!");
					callback.loginProxyResult(result);
				}
			} 
			
			// catch exceptions
			catch (Exception ex) {
				logger.info( " Proxy Login Run fail!");
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				callback.loginProxyResult(result);
				
				//  send error report
				sendErrorReport ();
			}			
		}
	}	

	//---------------------------------------------------------------------------------------------------
	// logout proxy
	
	private class LogoutProxyRun implements Runnable {
		
		LogoutProxyRun() {
		}

		@Override
		public void run() {
			
			try {
				if(proxyDebug) {
					logger.info( " Proxy Logout Run" );
				}
								
				HashMap<String, Object> result = new HashMap<String, Object>();											
				// "000" is reported as soon as logoff returns without throwing.
				proxyClient.logoff();
				logger.info( " Proxy Logout success" );
				result.put("responseCode", "000");
				callback.logoutProxyResult(result);
			}
			
			// catch exceptions
			catch (Exception ex) {
				logger.info( " Proxy Logout Run fail!" );				
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				callback.logoutProxyResult(result);
				
				//  send error report
				sendErrorReport ();
			}
		}
	}	
	
	//---------------------------------------------------------------------------------------------------
	// debit proxy
	
	private class RequestDebitTransactionProxyRun implements Runnable {
		
		private String ref;
		private Integer amount;
		
		RequestDebitTransactionProxyRun(String ref, Integer amount) {
			this.ref = ref;
			this.amount = amount;
		}

		@Override
		public void run() {
			
			try {
				if(proxyDebug) {
					logger.info( " Proxy requestDebitTransactionProxy" );
				}
				
				HashMap<String, Object> result = new HashMap<String, Object>();					
				
				// Requires a session from an earlier login, since spLogin supplies the merchant
				// number and seller name below.
				if(spLogin == null) {
					
					result.put("responseCode", ErrorDefinition.LOGIN_REQUIRED.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.LOGIN_REQUIRED.getStringCode()));
					
				} else if(ref == null) {
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if(amount == null){
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if(ref.length() > 12){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(amount <= 0){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!isNetworkAvailable())
				{
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				} else if( terminalIp == null && !isBluethoothAvailable()) {					
					result.put("responseCode", ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode()));
				}
				
				
				if(result.isEmpty()) {
					
					
					TransactionType transactionType = TransactionType.DEBIT;
					// Euro with two decimal digits and ISO 4217 numeric code 978, so an amount of
					// 1250 is charged as 12.50 EUR.
					Currency currency = new Currency("EUR", 2, 978);

					
					// Replaced before the start so that transactionEnded and postUIRequest work on
					// this transaction.
					transaction = new Transaction();
					// Merchant number and seller name are cut from spLogin: "123456.bob" gives
					// 123456 and "bob", which holds when six characters precede the dot.
					transaction.setMerchantId(Integer.parseInt(spLogin.toLowerCase().substring(0, 6)));
					transaction.setSellerName(spLogin.toLowerCase().substring(7));
					transaction.setDate(new Date().getTime());
					transaction.setTransRef(ref);
					transaction.setAmount(amount);
					transaction.setTypeId((short)1);
					
					// The screen stays on and the wake lock is held until transactionEnded or the
					// catch below calls keepScreenOff.
					keepScreenOn();
					
					TransactionRequest tr = new TransactionRequest(
							transactionType, 
							amount.intValue(), 
							currency, 
							false, 
							transaction.getTransRef()
					);
					proxyClient.startTransaction(tr);
				} else {
					logger.info( " Proxy requestDebitTransactionProxy fail!" );
					callback.debitTransactionResultProxy(result);					
				}
			}
			
			// catch exceptions
			catch (Exception ex) {
				logger.info( " Proxy requestDebitTransactionProxyRun fail!" );
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				
				// A failed start releases the screen lock here, since no transactionEnded call
				// will follow to do it.
				keepScreenOff();
				callback.debitTransactionResultProxy(result);
				
				//  send error report
				sendErrorReport ();
			}			
		}
	}	

	//---------------------------------------------------------------------------------------------------
	// cancel proxy
	
	private class RequestCancelTransactionProxyRun implements Runnable {
		
		private String ref;
		private Integer amount;
		
		RequestCancelTransactionProxyRun(String ref, Integer amount) {
			this.ref = ref;
			this.amount = amount;
		}

		@Override
		public void run() {
			
			try {
				if(proxyDebug) {
					logger.info( " Proxy RequestCancelTransactionProxy Run" );
				}
				
				HashMap<String, Object> result = new HashMap<String, Object>();					
				
				if(spLogin == null) {
					
					result.put("responseCode", ErrorDefinition.LOGIN_REQUIRED.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.LOGIN_REQUIRED.getStringCode()));
					
				} else if(ref == null) {
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if(amount == null){
					result.put("responseCode", ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.INFORMATION_INCOMPLETE.getStringCode()));
				} else if(ref.length() > 12){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(amount <= 0){
					result.put("responseCode", ErrorDefinition.FORMAT_INCORRECT.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.FORMAT_INCORRECT.getStringCode()));
				} else if(!isNetworkAvailable())
				{
					result.put("responseCode", ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.CONNECTION_INTERNET_FAILS.getStringCode()));
				} else if(terminalIp == null && !isBluethoothAvailable()) {
					
					result.put("responseCode", ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode());
					result.put("responseLabel", codeMsg.getString(ErrorDefinition.BLUETOOTH_DEACTIVATE.getStringCode()));
				}
				
				if(result.isEmpty()) {
					
					// A VOID with type id 2, which transactionEnded routes to the cancel callback.
					TransactionType transactionType = TransactionType.VOID;
					Currency currency = new Currency("EUR", 2, 978);
					
					transaction = new Transaction();
					transaction.setSellerName(spLogin.toLowerCase().substring(7));
					transaction.setDate(new Date().getTime());
					transaction.setTransRef(ref);
					transaction.setAmount(amount);
					transaction.setTypeId((short)2);
					
					keepScreenOn();
					
					TransactionRequest tr = new TransactionRequest(
							transactionType, 
							amount.intValue(), 
							currency, 
							false, 
							transaction.getTransRef()
					);
					proxyClient.startTransaction(tr);
				} else {
					logger.info( " Proxy RequestCancelTransactionProxy fail!");
					callback.cancelTransactionResultProxy(result);					
					
				}
			}			
			// catch exceptions
			catch (Exception ex) {
				logger.info( " Proxy RequestCancelTransactionProxy Run fail!" );				
				logger.log(Level.SEVERE, ex.getMessage(), ex);
				HashMap<String, Object> result = new HashMap<String, Object>();
				result.put("responseCode", ErrorDefinition.OTHER.getStringCode());
				result.put("responseLabel", codeMsg.getString(ErrorDefinition.OTHER.getStringCode()));
				// As for the debit, a failed start releases the screen lock here because
				// transactionEnded will not run.
				keepScreenOff();
				callback.cancelTransactionResultProxy(result);
				
				//  send error report
				sendErrorReport ();
			}			
		}
	}	

	@Override
	public void fetchLocalTransactionListEnded(int result) {
		
	}

	@Override
	public void getTerminalInformationEnded(TerminalInformation information) {
		
	}	
	
	/**
	 * Replaces the context whose fields feed error reports; later entry points update the new
	 * object.
	 */
	public void setAppContext(AppContext appContext) {
		this.appContext = appContext;
	}
	
    /**
     * Combines the release name and SDK level: release "13" on SDK 33 gives "13 - 33".
     */
    private String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        return release + " - " + sdkVersion;
    }
	
}
