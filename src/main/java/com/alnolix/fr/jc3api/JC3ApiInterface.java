package com.alnolix.fr.jc3api;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Interface class providing API services using JC3Api library (C3Api)
 * 
 * Some services are able to use extended com domain mode 
 *   - JC3ApiC3Rspn converted in JC3ApiC3RspnExt for internal error responses
 *   - JC3ApiC3CmdeExt used instead of JC3ApiC3Cmde for each generated C3Cmd message
 */
public abstract class JC3ApiInterface implements JC3ApiConstants, JC3ApiInterfaceLite
{
	/**
	 * Interface for Java/C3API callbacks
	 */
	public interface JC3ApiCallbacks
	{
		/**
		 * Display text on parameterized position
		 * @param text Text to display
		 * @param row Row number
		 */
		void display(String text, int row);
		
		/**
		 * Reads a string input.
		 * @param result Input string buffer
		 * @param timeoutMs timeout value
		 * @param flags flags value
		 * @return Input result
		 */
		int getString(StringBuffer result, int timeoutMs, String flags);
		
		/**
		 * Returns a sale confirmation value
		 */
		int getSalesConfirmation();
		
		/**
		 * Returns the pressed key.
		 */
		int getKey();
		
		/**
		 * Returns TRUE if a key was pressed.
		 */	
		boolean keyAvailable();
		
		/**
		 * Prints the given ticket.
		 */	
		void printTicket(String ticket);
		
		/**
		 * Returns a security value
		 */
		public int getSecurity();

	}
	
	/**
	 * Protected constants
	 */
	
	protected static final String ACP_NO_CURRENCY = C3Currencies.C3_CURRENCY_EUR.getCurrencyCodeNum();
	protected static final int ACP_NO_AMOUNT = 0;
	
	protected static final String IPS_NO_CURRENCY = "000";
	protected static final int IPS_NO_AMOUNT = 0;
	
	protected static final String VAS_NO_CURRENCY = "000";
	protected static final int VAS_NO_AMOUNT = 0;
	
	/**
	 * Protected variables
	 */
	
	protected JC3ApiCallbacks callbacks_;
	protected JC3ApiParams params_;
	protected Logger logger_;
	
	protected String terminalIpAddress_;
	protected String terminalTcpPort_;
	
	protected int maxOfflineTrnsToUpload_;
	
	protected long cashbackAmount_;
	protected long supplementaryAmount_;
	
	protected boolean forceAuthorization_;
	protected boolean customerPresent_;
	
	protected boolean cancellationLast_;
	protected boolean cancellationRefund_;
	
	protected boolean copyAdminCustomerTicketToMerchantTicket_;
	
	protected boolean disableCashback_;
	protected boolean disableCreditCard_;
	protected boolean disableContactless_;
	protected boolean disableInstallment_;
	
	protected String tutorialMode_;
	protected String cardholderLanguage_;
	
	protected Map<String, Object> additionalTags_;
	
	protected JC3ApiRefundInfo refundInfo_;
	protected List<JC3ApiProductInfo> productInfo_;
	protected JC3ApiXChannelInfo xChannelInfo_;
	
	protected C3Operations c3Operation_;
	protected JC3ApiC3Rspn c3rspnError_;
	
	/**
	 * Protected methods
	 */

	/**
	 * Construct a logger instance using specified Log4j configuration property file
	 * @param log4jProperties Log4j configuration file path
	 * @return Logger instance
	 */
	protected static Logger getLogger(String log4jProperties)
	{
		// The logger is rebuilt only when no logger exists yet or the properties path changed, so
		// repeated construction with the same file does not re-run PropertyConfigurator. The field
		// is static and shared by every instance, and log4jProperties_ is set together with
		// log4jLogger_, so it is never null when the equals call is reached.
		if ((log4jLogger_ == null) || !log4jProperties_.equals(log4jProperties))
		{
			PropertyConfigurator.configure(log4jProperties);
	
			log4jLogger_ = Logger.getLogger(JC3ApiInterface.class);
		
			log4jProperties_ = log4jProperties;
		}
		
		return log4jLogger_;
	}
	
	protected static Logger log4jLogger_;
	protected static String log4jProperties_;
	
	/**
	 * Constructors
	 */
	
	public JC3ApiInterface(JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
	{
		callbacks_ = callbacks;
		params_ = params;
		logger_ = logger;
		
		terminalIpAddress_ = null;
		terminalTcpPort_ = null;
		
		// -1 marks the numeric options as unset. Setting a state here (IP address, amounts, flags,
		// extra data) persists across operations until changed, because no method shown here
		// resets it after use.
		maxOfflineTrnsToUpload_ = -1;
		
		cashbackAmount_ = -1L;
		supplementaryAmount_ = -1L;
		
		forceAuthorization_ = false;
		// By default the customer is treated as present and the admin customer ticket is copied to
		// the merchant ticket.
		customerPresent_ = true;
		
		cancellationLast_ = false;
		cancellationRefund_ = false;
		
		copyAdminCustomerTicketToMerchantTicket_ = true;
		
		disableCashback_ = false;
		disableCreditCard_ = false;
		disableContactless_ = false;
		disableInstallment_ = false;
		
		tutorialMode_ = null;
		cardholderLanguage_ = null;
		
		additionalTags_ = null;
		
		refundInfo_ = null;
		productInfo_ = null;
		xChannelInfo_ = null;
		
		c3Operation_ = null;
		c3rspnError_ = null;
		
		JC3ApiUtils.updateLog4jLevel(params.getLog4jLevel(), logger_);
	}
	
	public JC3ApiInterface(JC3ApiCallbacks callbacks, JC3ApiParams params)
	{
		this(callbacks, params, getLogger(params.getLog4jProperties()));
	}
	
	public JC3ApiCallbacks getCallbacks()
	{
		return callbacks_;
	}
	
	public void setCallbacks(JC3ApiCallbacks callbacks)
	{
		callbacks_ = callbacks;
	}
	
	public JC3ApiParams getParams()
	{
		return params_;
	}
	
	public void setParams(JC3ApiParams params)
	{
		params_ = params;
	}
	
	public Logger getLogger()
	{
		return logger_;
	}
	
	/**
	 * Stops C3Net/PCL and the C3 lock server
	 * @param logger Logger instance
	 * @return true if both were stopped
	 */
	public static boolean releaseResources(Logger logger)
	{
		boolean c3NetAndPclStopped = JC3ApiInterface2.stopC3NetAndPcl(logger);
		boolean c3LockServerStopped = JC3ApiInterface2.stopC3LockServer(logger);
		
		// Both stop calls always run, even when the first fails, because they are made before the
		// results are combined.
		return c3NetAndPclStopped && c3LockServerStopped;
	}
	
	/**
	 * Returns true (and logs a warning naming the operation) if C3Api extended
	 * mode is not enabled (see params_).
	 * @param c3Operation Operation requiring extended mode (may be null)
	 * @param label Operation label used when c3Operation is null
	 */
	protected boolean c3ApiNotExtended(C3Operations c3Operation, String label)
	{
		// In non-extended mode the warning is logged only when a label is available, either from
		// the operation or as given; the method returns true either way.
		if (!params_.isC3ApiExtended())
		{
			if (c3Operation != null)
			{
				label = c3Operation.getLabel();
			}
			
			if (label != null)
			{
				logger_.warn("Extended C3API is mandatory to process operation `"+label+"'");
			}
			
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Construct JC3ApiC3Cmde instance according extended mode (see params_)
	 * @param identParam Identification parameter
	 * @param cashRegisterId Cash register identifier
	 * @return JC3ApiC3Cmde (or JC3ApiC3CmdeExt) instance
	 */
	protected JC3ApiC3Cmde getC3Cmde(String identParam, String cashRegisterId)
	{
		JC3ApiC3Cmde c3Cmde = null;
		
		if (!params_.isC3ApiExtended())
		{
			c3Cmde = new JC3ApiC3Cmde(identParam);
		}
		else
		{
			c3Cmde = new JC3ApiC3CmdeExt(identParam);
		}
		
		if (cashRegisterId != null)
		{
			c3Cmde.setcCashNum(cashRegisterId);
		}
		
		return c3Cmde;
	}
	
	/**
	 * Construct JC3ApiC3Cmde instance according extended mode (see params_)
	 * @param identParam Identification parameter
	 * @param cashRegisterId Cash register identifier
	 * @param c3Operation Operation performed by C3Api
	 * @return JC3ApiC3Cmde (or JC3ApiC3CmdeExt) instance
	 */
	protected JC3ApiC3Cmde getC3Cmde(String identParam, String cashRegisterId, C3Operations c3Operation)
	{
		JC3ApiC3Cmde c3Cmde = getC3Cmde(identParam, cashRegisterId);
		
		// The operation fills its own fields into the command and the returned instance is what
		// gets sent, so callers must use the return value.
		return c3Operation.fillC3Cmde(c3Cmde);
	}
	
	/**
	 * Create an internal C3Api error instance, according extended mode (see params_)
	 * @param c3AgentError Internal error id/reason
	 * @return JC3ApiC3Rspn (or JC3ApiC3RspnExt) instance
	 */
	protected JC3ApiC3Rspn buildC3RspnInternalError(C3AgentErrors c3AgentError)
	{
		JC3ApiC3Rspn c3Rspn = JC3ApiC3Rspn.getC3RspnInternalError(c3AgentError);
		
		if (params_.isC3ApiExtended())
		{
			c3Rspn = JC3ApiC3RspnExt.fromC3Rspn(c3Rspn);
		}
		
		// Each internal error is stored in c3rspnError_ and replaces the previous one.
		c3rspnError_ = c3Rspn;
		
		return c3Rspn;
	}
	
	// Builds an extended internal error, whatever the extended mode setting
	protected JC3ApiC3RspnLite buildC3RspnLiteInternalError(C3AgentErrors c3AgentError)
	{
		boolean bExtended = params_.isC3ApiExtended();
		JC3ApiC3RspnLite c3RspnLite;
		
		params_.setC3ApiExtended(true);
		// The cast holds because extended mode is forced on just before, so
		// buildC3RspnInternalError always wraps the response as JC3ApiC3RspnExt; restoring the
		// caller's flag afterwards keeps the switch invisible to later operations. Side effect:
		// c3rspnError_ is also set, as with any internal error.
		c3RspnLite = (JC3ApiC3RspnExt)buildC3RspnInternalError(c3AgentError);
		params_.setC3ApiExtended(bExtended);
		
		return c3RspnLite;
	}
	
	/**
	 * Terminal services implementation
	 */
	
	@Override
	public JC3ApiC3Rspn processC3CmdeWithIpAddress(JC3ApiC3Cmde c3Cmd, String terminalIpAddress, String terminalTcpPort)
	{
		JC3ApiC3Rspn c3Rspn = null;

		// The address applies to this one command only: it is cleared after processC3Cmde returns,
		// so later calls fall back to the default connection. If processC3Cmde throws, the reset
		// is skipped and the address stays set.
		this.setTerminalIpAddress(terminalIpAddress, terminalTcpPort);
		
		c3Rspn = processC3Cmde(c3Cmd);
		
		this.setTerminalIpAddress(null, null);
		
		return c3Rspn;
	}
	
	public void setTerminalIpAddress(String terminalIpAddress, String terminalTcpPort)
	{
		if ((terminalIpAddress != null) && (terminalTcpPort != null))
		{
			logger_.info("Setting Terminal address `"+terminalIpAddress+":"+terminalTcpPort+"'");
		}
		
		terminalIpAddress_ = terminalIpAddress;
		terminalTcpPort_ = terminalTcpPort;
	}
	
	// sets maximum number of offline transactions to upload at initialisation (-1 means unused)
	public void setMaxOfflineTrnsToUpload(int maxOfflineTrnsToUpload)
	{
		maxOfflineTrnsToUpload_ = maxOfflineTrnsToUpload;
	}
	
	// sets cash back amount for next C3 operation (-1 means unused)
	public void setCashbackAmount(long cashbackAmount)
	{
		cashbackAmount_ = cashbackAmount;
	}

	// sets supplementary amount for next C3 operation (-1 means unused)
	public void setAdditionalTagSupplementaryAmount(long supplementaryAmount)
	{
		supplementaryAmount_ = supplementaryAmount;
	}

	public void setForceAuthorization(boolean forceAuthorization)
	{
		forceAuthorization_ = forceAuthorization;
	}
	
	public void setCustomerPresent(boolean customerPresent)
	{
		customerPresent_ = customerPresent;
	}
	
	public void setCancellationLast(boolean cancellationLast)
	{
		cancellationLast_ = cancellationLast;
	}
	
	public void setCancellationRefund(boolean cancellationRefund)
	{
		cancellationRefund_ = cancellationRefund;
	}
	
	/**
	 * If enabled, copy the customer ticket to the merchant ticket of a 
	 * successful response that has no merchant ticket
	 * @param copyAdminCustomerTicketToMerchantTicket
	 */
	public void setCopyAdminCustomerTicketToMerchantTicket(
			boolean copyAdminCustomerTicketToMerchantTicket)
	{
		this.copyAdminCustomerTicketToMerchantTicket_ = copyAdminCustomerTicketToMerchantTicket;
	}
	
	protected void copyAdminCustomerTicketToMerchantTicket(JC3ApiC3Rspn c3Rspn)
	{
		// Only a successful response (error 0) with a customer ticket and no merchant ticket is
		// changed; the same ticket object then serves as both tickets.
		if (copyAdminCustomerTicketToMerchantTicket_ &&
				(c3Rspn != null) && (c3Rspn.getcC3ErrorInt() == 0))
		{
			if ((c3Rspn.getMerchantTicket() == null) && 
					(c3Rspn.getCustomerTicket() != null))
			{
				c3Rspn.setMerchantTicket(c3Rspn.getCustomerTicket());
			}
		}
	}
	
	/**
	 * Enable or disable tutorial mode ("1" / "0")
	 * @param tutorialMode
	 * @see setTutorialMode(String tutorialMode)
	 */
	public void setTutorialMode(boolean tutorialMode)
	{
		this.setTutorialMode(tutorialMode ? "1" : "0");
	}
	
	public void setTutorialMode(String tutorialMode)
	{
		tutorialMode_ = tutorialMode;
	}
	
	/**
	 * Set cardholder language.
	 * @param language
	 */
	public void setCardholderLanguage(String language)
	{
		cardholderLanguage_ = language;
	}
	
	public void setDisableCashback(boolean disable)
	{
		disableCashback_ = disable;
	}
	
	public void setDisableCreditCard(boolean disable)
	{
		disableCreditCard_ = disable;
	}
	
	public void setDisableContactless(boolean disable)
	{
		disableContactless_ = disable;
	}
	
	public void setDisableInstallment(boolean disable)
	{
		disableInstallment_ = disable;
	}
	
	/**
	 * Set additional tag values to be processed in future operation.
	 * @param additionalTags
	 */
	public void setAdditionalTags(Map<String, Object> additionalTags)
	{
		additionalTags_ = additionalTags;
	}
	
	public void setRefundInfo(JC3ApiRefundInfo refundInfo)
	{
		refundInfo_ = refundInfo;
	}
	
	/*
	 * JC3ApiProductInfo
	 */
	public void setProductInfo(JC3ApiProductInfo productInfo)
	{
		// A single product replaces any earlier list with a new one-element list.
		// setProductInfoList keeps the caller's list as given, without copying it.
		productInfo_ = new ArrayList<JC3ApiProductInfo>();
		productInfo_.add(productInfo);
	}
	public void setProductInfoList(List<JC3ApiProductInfo> productInfo)
	{
		productInfo_ = productInfo;
	}
	
	public void setXChannelInfo(JC3ApiXChannelInfo xChannelInfo)
	{
		xChannelInfo_ = xChannelInfo;
	}
	
	@Override
	public JC3ApiC3Rspn processC3Init(String identParam, String cashRegisterId)
	{
		JC3ApiC3Cmde c3Cmd;
		
		c3Operation_ = C3Operations.C3_OPERATION_INITIALISATION;
		
		// the maximum offline transactions field is only available in extended mode
		if ((maxOfflineTrnsToUpload_ != -1) && 
				c3ApiNotExtended(c3Operation_, null))
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		}
		
		c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);
		
		// The instanceof test matches the extended check above: the command is a JC3ApiC3CmdeExt
		// only in extended mode. The value is formatted as 6 digits, e.g. 25 becomes "000025".
		if ((maxOfflineTrnsToUpload_ != -1) && 
				(c3Cmd instanceof JC3ApiC3CmdeExt))
		{
			((JC3ApiC3CmdeExt)c3Cmd).setFFUMaximumOfflineTransactions(
					JC3ApiUtils.formatN6(maxOfflineTrnsToUpload_));
		}
		
		return processC3Cmde(c3Cmd);
	}
	
	public JC3ApiC3Rspn processC3Init(String identParam)
	{
		return this.processC3Init(identParam, null);
	}
	
	@Override
	public JC3ApiC3Rspn processC3Version(String identParam, String cashRegisterId)
	{
		JC3ApiC3Cmde c3Cmd;
		JC3ApiC3Rspn c3Rspn;
		
		c3Operation_ = C3Operations.C3_OPERATION_GET_VERSION;
		
		c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);
		
		c3Rspn = processC3Cmde(c3Cmd);
		
		copyAdminCustomerTicketToMerchantTicket(c3Rspn);

		return c3Rspn;
	}
	
	public JC3ApiC3Rspn processC3Version(String identParam)
	{
		return processC3Version(identParam, null);
	}
	
	public JC3ApiC3Rspn processC3VersionExt(String identParam, String cashRegisterId)
	{
		JC3ApiC3Cmde c3Cmd;
		JC3ApiC3Rspn c3Rspn;
		
		c3Operation_ = C3Operations.C3_OPERATION_GET_VERSION_EXT;
		
		c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);
		
		c3Rspn = processC3Cmde(c3Cmd);
		
		copyAdminCustomerTicketToMerchantTicket(c3Rspn);

		return c3Rspn;
	}
	
	public JC3ApiC3Rspn processC3VersionExt(String identParam)
	{
		return processC3VersionExt(identParam, null);
	}
	
	@Override
	public JC3ApiC3Rspn processC3DisplayWithTimeout(String identParam, String cashRegisterId, 
			String row1, String row2, int timeout)
	{
		JC3ApiC3Cmde c3Cmd;
		
		c3Operation_ = C3Operations.C3_OPERATION_DISPLAY;

		c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);

		StringBuilder sbUserData = new StringBuilder();
		
		if (row1 != null)
		{
			sbUserData.append(row1.length() > 16 ? 
					row1.substring(0, 16) : 
					row1);
		}
		
		if (row2 != null)
		{
			// Pads the first row to exactly 16 characters so row 2 always starts at offset 16,
			// e.g. row1 "PAY" (3 chars) gets 13 spaces. Row 1 is cut to 16 above, so the loop
			// cannot run past 16; with row1 null the whole first row is spaces.
			while (sbUserData.length() != 16)
			{
				sbUserData.append(" ");
			}
			
			sbUserData.append(row2.length() > 16 ? 
					row2.substring(0, 16) : 
					row2);
		}
		
		c3Cmd.setcUserData1(sbUserData.toString());
		
		// Timeout is optional
		if (timeout != -1)
		{
			c3Cmd.setcUserData2(JC3ApiUtils.formatN6(timeout));
		}
		
		return processC3Cmde(c3Cmd);
	}
	
	@Override
	public JC3ApiC3Rspn processC3Display(String identParam, String cashRegisterId, 
			String row1, String row2)
	{
		return processC3DisplayWithTimeout(identParam, cashRegisterId, row1, row2, -1);
	}
	
	public JC3ApiC3Rspn processC3Display(String identParam, String row1, String row2)
	{
		return processC3Display(identParam, null, row1, row2);
	}
	
	@Override
	public JC3ApiC3Rspn processC3Input(String identParam, String cashRegisterId, 
			int minLength, int maxLength, 
			boolean emv, boolean alphanumeric, String row1, String row2)
	{
		JC3ApiC3Cmde c3Cmd;
		JC3ApiC3Rspn c3Rspn;
		
		c3Operation_ = C3Operations.C3_OPERATION_INPUT;

		c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);
		
		StringBuilder sbData = new StringBuilder();
		
		// Styles flags
		
		sbData.append(emv ? "1" : "0");
		
		// A zero min and max length means display only, so the second style flag is "0" and the
		// alphanumeric setting is ignored.
		if (minLength == 0 && maxLength == 0)
		{
			sbData.append("0");
		}
		else
		{
			sbData.append(alphanumeric ? "2" : "1");
		}
		
		// Lengths
		
		sbData.append(JC3ApiUtils.convertInputRequestLength(minLength));
		sbData.append(JC3ApiUtils.convertInputRequestLength(maxLength));
		
		// Row 1
		
		if (row1 != null)
		{
			sbData.append(row1.length() > 16 ? 
					row1.substring(0, 16) : 
					row1);
		}
		
		// Row 2
		
		if (row2 != null)
		{
			// Pads to offset 20 so row 2 sits at a fixed position: 4 header characters (2 style
			// flags plus 2 lengths) and up to 16 of row 1. This assumes convertInputRequestLength
			// returns exactly one character each; a longer result would make the length exceed 20
			// and the loop never end.
			while (sbData.length() != 20) 
			{
				sbData.append(" ");
			}

			// Row 2 is limited to 15 characters here, against 16 for row 1, so the field stays
			// within 35 characters.
			sbData.append(row2.length() > 15 ? 
					row2.substring(0, 15) : 
					row2);
		}
		
		c3Cmd.setcCmc7(sbData.toString());
		
		c3Rspn = processC3Cmde(c3Cmd);

		if ((c3Rspn != null) && 
				(c3Rspn.getcC3ErrorInt() == 0))
		{
			String input = JC3ApiUtils.parseInputResponse(c3Rspn.getcOptionLibelle());
			
			if (input != null)
			{
				logger_.info("Keyboard input : `"+input+"'");
			}
		}
		
		return c3Rspn;
	}
	
	public JC3ApiC3Rspn processC3Input(String identParam, 
			int minLength, int maxLength, 
			boolean emv, boolean alphanumeric, String row1, String row2)
	{
		return processC3Input(identParam, null, minLength, maxLength, 
				emv, alphanumeric, row1, row2);
	}
	
	public JC3ApiC3Rspn processC3DisplayAndKeyboardTest(String identParam, String cashRegisterId, boolean unattended)
	{
		JC3ApiC3Cmde c3Cmd;
		
		if (!unattended)
		{
			String row1Msg = "TEST CLAVIER";
			
			logger_.info("Trying to read c3config CODE_LANGUE parameter ...");
			
			JC3ApiC3Rspn c3Rspn = this.processC3RemoteC3ConfigGetParam(identParam, "CODE_LANGUE");

			if ((c3Rspn != null) && 
					(c3Rspn.getcC3ErrorInt() == 0))
			{
				// The language reply is split across both user data fields and they are joined
				// after trimming. Any value other than "fr" switches to the English message; if
				// the call fails, the French default stays.
				String info = c3Rspn.getcUserData1().trim() + c3Rspn.getcUserData2().trim();
				
				if (info.startsWith("CODE_LANGUE"))
				{
					int equalsIndex = info.indexOf("=");
					
					if (equalsIndex != -1)
					{
						String language = info.substring(equalsIndex + 1);

						logger_.info("c3config CODE_LANGUE --> " + language);

						if (!language.equalsIgnoreCase("fr"))
						{
							row1Msg = "KEYBOARD TEST";
						}
					}
				}
			}
			else
			{
				logger_.warn("Failed to read info (using default french message)");
			}
			
			// Attended test: free numeric input of up to 10 characters, no EMV style, and only one
			// row shown.
			return processC3Input(identParam, cashRegisterId, 0, 10, false, false, 
					row1Msg, null);
		}
		else
		{
			// unattended
			c3Operation_ = C3Operations.C3_OPERATION_UNATTENDED_KEYBOARD_TEST;
			
			c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);	
			
			return processC3Cmde(c3Cmd);
		}
	}
			
	public JC3ApiC3Rspn processC3DisplayAndKeyboardTest(String identParam, boolean unattended)
	{
		return processC3DisplayAndKeyboardTest(identParam, null, unattended);
	}

	public JC3ApiC3Rspn processC3DisplayAndKeyboardTestAttended(String identParam, String cashRegisterId)
	{
		return processC3DisplayAndKeyboardTest(identParam, cashRegisterId, false);
	}
	
	public JC3ApiC3Rspn processC3DisplayAndKeyboardTestAttended(String identParam)
	{
		return processC3DisplayAndKeyboardTestAttended(identParam, null);
	}

	public JC3ApiC3Rspn processC3DisplayAndKeyboardTestUnattended(String identParam, String cashRegisterId)
	{
		return processC3DisplayAndKeyboardTest(identParam, cashRegisterId, true);
	}
	
	public JC3ApiC3Rspn processC3DisplayAndKeyboardTestUnattended(String identParam)
	{
		return processC3DisplayAndKeyboardTestUnattended(identParam, null);
	}
	
	public JC3ApiC3Rspn processC3PeripheralsStatus(String identParam, String cashRegisterId,
			boolean[] peripherals)
	{
		JC3ApiC3Rspn c3Rspn;
		JC3ApiC3Cmde c3Cmd;
		
		c3Operation_ = C3Operations.C3_OPERATION_PERIPHERALS_STATUS;
		
		c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);
		
		StringBuilder sbInput = new StringBuilder();
		
		// One character per peripheral in array order: "1" asks for that peripheral's status, "0"
		// skips it. An empty array sends an empty string.
		for (boolean peripheral : peripherals)
		{
			sbInput.append(peripheral ? "1" : "0");
		}
		
		c3Cmd.setcUserData1(sbInput.toString());
		
		c3Rspn = processC3Cmde(c3Cmd);
		
		if ((c3Rspn != null) && 
				(c3Rspn.getcC3ErrorInt() == 0))
		{
			String[] status = JC3ApiUtils.parsePeripheralsStatusResponse(
					c3Rspn.getcUserData2());
			
			if (status != null)
			{
				logger_.info("Peripherals status `"+(c3Rspn.getcUserData2().trim())+"':");
				
				for (String peripheralStatus : status)
				{
					logger_.info(peripheralStatus);
				}
			}
		}
		
		return c3Rspn;
	}
	
	public JC3ApiC3Rspn processC3PeripheralsStatus(String identParam, boolean[] peripheral)
	{
		return processC3PeripheralsStatus(identParam, null, peripheral);
	}
	
	public JC3ApiC3Rspn processC3PeripheralsStatusAll(String identParam, String cashRegisterId)
	{
		// Fifteen entries, asking for the status of every peripheral position.
		return processC3PeripheralsStatus(identParam, cashRegisterId, 
				new boolean[] 
				   {
					true, 
					true, 
					true, 
					true, 
					true, 
					true, 
					true, 
					true, 
					true, 
					true, 
					true, 
					true,
					true, 
					true,
					true
					});
	}
	
	public JC3ApiC3Rspn processC3CardPresence(String identParam, String cashRegisterId)
	{
		JC3ApiC3Cmde c3Cmd;
		
		c3Operation_ = C3Operations.C3_OPERATION_CARD_PRESENCE;
		
		c3Cmd = getC3Cmde(identParam, cashRegisterId, c3Operation_);	
	
		return processC3Cmde(c3Cmd);
	}
	
	public JC3ApiC3Rspn processC3CardPresence(String identParam)
	{
		return processC3CardPresence(identParam, null);
	}
	
	
	
	@Override
	public JC3ApiC3Rspn processC3CardReaderTest(String identParam, String cashRegisterId, C3Operations operation)
	{
		// A null operation is rejected before any state changes, so c3Operation_ keeps its
		// previous value.
		if (operation == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		else
		{
			switch (operation)
			{
			case C3_OPERATION_CARDREADER_TEST_ISO2:
			case C3_OPERATION_CARDREADER_TEST_CHIP:
			case C3_OPERATION_CARDREADER_TEST_ALL:
			case C3_OPERATION_CARDREADER_TEST_CONTACTLESS_FELICA:
			case C3_OPERATION_CARDREADER_TEST_CONTACTLESS_CALIPSO:
			case C3_OPERATION_CARDREADER_TEST_CONTACTLESS_MIFARE:
			case C3_OPERATION_CARDREADER_TEST_BADGE_AIR:
				break;
				
			// The ISO1 variants need extended mode and fail with an internal error without it.
			case C3_OPERATION_CARDREADER_TEST_ISO1_ISO2:
			case C3_OPERATION_CARDREADER_TEST_ISO1:
				if (this.c3ApiNotExtended(operation, null))
				{
					return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
				}
				break;
				
			// Any operation that is not a card reader test is refused as an invalid parameter.
			default :
				logger_.warn("Operation `"+operation.getLabel()+"' not supported");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
		}
		
		// c3Operation_ is set only after validation succeeds, unlike the other services, which set
		// it first.
		c3Operation_ = operation;
		
		return processC3Cmde(getC3Cmde(identParam, cashRegisterId, operation));	
	}

}
