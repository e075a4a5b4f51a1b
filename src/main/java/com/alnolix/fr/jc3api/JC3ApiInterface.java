package com.alnolix.fr.jc3api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import com.alnolix.de.jutils.ByteBuffer;
import java.io.UnsupportedEncodingException;
import com.alnolix.fr.jc3api.json.JsonBuilder;
import com.alnolix.fr.jc3api.json.JsonDigitalEntryCodeSettings;
import com.alnolix.fr.jc3api.json.JsonDigitalEntryPhoneNumberSettings;
import com.alnolix.fr.jc3api.json.JsonDigitalEntrySettings;
import com.alnolix.fr.jc3api.json.JsonEnums;
import com.alnolix.fr.jc3api.json.JsonFeedbackSettings;
import com.alnolix.fr.jc3api.json.JsonGetOptionsSettings;
import com.alnolix.fr.jc3api.json.JsonInfoCheckBoxDocument;
import com.alnolix.fr.jc3api.json.JsonInfoCheckBoxSettings;
import com.alnolix.fr.jc3api.json.JsonOperationResult;
import com.alnolix.fr.jc3api.json.JsonOperationResultDigitalEntry;
import com.alnolix.fr.jc3api.json.JsonOperationResultFeedback;
import com.alnolix.fr.jc3api.json.JsonOperationResultGetOptions;
import com.alnolix.fr.jc3api.json.JsonOperationResultInfoCheckBox;
import com.alnolix.fr.jc3api.json.JsonParser;
import com.alnolix.fr.jc3api.json.JsonResponse;
import com.alnolix.fr.jc3api.json.JsonResponseDigitalEntry;
import com.alnolix.fr.jc3api.json.JsonResponseError;
import com.alnolix.fr.jc3api.json.JsonResponseFeedback;
import com.alnolix.fr.jc3api.json.JsonResponseGetOptions;
import com.alnolix.fr.jc3api.json.JsonResponseInfoCheckBox;
import com.alnolix.fr.jc3api.json.JsonSignBoxSettings;
import com.alnolix.fr.jc3api.json.JsonUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import com.alnolix.fr.jc3api.json.JsonOperationResultQuestion;
import com.alnolix.fr.jc3api.json.JsonQuestionSatisfactionSettings;
import com.alnolix.fr.jc3api.json.JsonQuestionSettings;
import com.alnolix.fr.jc3api.json.JsonQuestionStarsSettings;
import com.alnolix.fr.jc3api.json.JsonQuestionYesNoSettings;
import com.alnolix.fr.jc3api.json.JsonResponseQuestion;
import static com.alnolix.fr.jc3api.JC3ApiC3Tags.*;
import static com.alnolix.fr.jc3api.JC3ApiConstants.VasEntryModes.*;
import static com.alnolix.fr.jc3api.JC3ApiConstants.VasOperations.*;
import static com.alnolix.fr.jc3api.JC3ApiConstants.VasServices.*;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrListener;
import com.alnolix.fr.jc3api.pclapi.PclApiBcrSettings;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import java.lang.reflect.Method;
import java.nio.IntBuffer;
import java.nio.LongBuffer;
import java.util.Currency;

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
	
	public JC3ApiC3Rspn processC3Display(String identParam, String cashRegisterId, 
			String row1, String row2)
	{
		return processC3DisplayWithTimeout(identParam, cashRegisterId, row1, row2, -1);
	}
	
	public JC3ApiC3Rspn processC3Display(String identParam, String row1, String row2)
	{
		return processC3Display(identParam, null, row1, row2);
	}
	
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
  
  /**************************************************************************************************************************************************************************
   * JC3Api primitives processors :
   *          - C3 operations, see C3Operations enum in JC3ApiConstants for list of currently supported operation
   *              processC3CardReaderTest
   *              processC3MagneticCardReaderTest
   *              processC3ChipCardReaderTest
   *              processC3ContactlessCardReaderTest
   *              processC3CallTMS
   *              processC3LocalDownload
   *              processC3AutoTest
   *              processC3ForceOfflineMode
   *              processC3ExitOfflineMode
   *              processC3SendOfflineTransactions
   *              processC3SendOfflineTransactionsAll
   *              processC3GetNumOfOfflineTransactions
   *              processC3GetUCI
   *              processC3RebootTerminal
   *              processC3TransparentModeOpen
   *              processC3TransparentModeExec
   *              processC3TransparentModeClose
   *              processC3TransparentModePrintText
   *              processC3TransparentModePrintBitmap
   *              processC3TransparentModePrintMultiple
   *              processC3RemoteC3ConfigGetParam
   *              processC3RemoteC3ConfigSetParam
   *              processC3GetTerminalSettings
   *              processC3PingAxis
   **************************************************************************************************************************************************************************
   */
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CardReaderTest(String relPortNb, String tenderType, String cReaderType)
  {
    C3Operations c3Operations = null;
    // Candidate operations, checked in this order; the first whose reader type equals cReaderType
    // wins, so if two entries shared a reader type, only the earlier one could ever be chosen.
    C3Operations[] c3OperationsList = {
      C3Operations.C3_OPERATION_CARDREADER_TEST_ISO2,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CHIP,
      C3Operations.C3_OPERATION_CARDREADER_TEST_ALL,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CONTACTLESS_FELICA,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CONTACTLESS_CALIPSO,
      C3Operations.C3_OPERATION_CARDREADER_TEST_CONTACTLESS_MIFARE,
      C3Operations.C3_OPERATION_CARDREADER_TEST_BADGE_AIR,
      C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1_ISO2,
      C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1,
    };
    
    for (C3Operations tmpC3Operations : c3OperationsList)
    {
      // cReaderType is the argument to equals, so a null value matches no entry and ends in the
      // error branch.
      if (tmpC3Operations.getReaderType().equals(cReaderType))
      {
        // Call appropriate operation
        c3Operations = tmpC3Operations;       
        break;
      }
    }
    
    if (c3Operations != null)
    {
      return processC3CardReaderTest(relPortNb, tenderType, c3Operations);
    }
    else
    {
      logger_.warn("Card Reader Test with cReaderType `"+cReaderType+"' not supported");
      // An unknown reader type is answered locally with an invalid-parameter error; no command
      // reaches the terminal.
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CardReaderTest(String relPortNb, String cReaderType)
  {
    return processC3CardReaderTest(relPortNb, null, cReaderType);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3MagneticCardReaderTest(String relPortNb, String tenderType)
  {
    // The magnetic, chip and contactless variants just pick the reader type of a fixed operation
    // and go through the lookup above.
    return processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ISO2.getReaderType());
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3MagneticCardReaderTest(String relPortNb)
  {
    return processC3MagneticCardReaderTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Iso2Test(String relPortNb, String tenderType)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1_ISO2.getReaderType()));
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Iso2Test(String relPortNb)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3MagneticCardReaderIso1Iso2Test(relPortNb, null));
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Test(String relPortNb, String tenderType)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ISO1.getReaderType()));
  }

  /** {@inheritDoc} */
  public JC3ApiC3RspnExt processC3MagneticCardReaderIso1Test(String relPortNb)
  {
    return JC3ApiC3RspnExt.safecastC3Rspn(processC3MagneticCardReaderIso1Test(relPortNb, null));
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ChipCardReaderTest(String relPortNb, String tenderType)
  {
    return processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_CHIP.getReaderType());
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ChipCardReaderTest(String relPortNb)
  {
    return processC3ChipCardReaderTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ContactlessCardReaderTest(String relPortNb, String tenderType)
  {
    return processC3CardReaderTest(relPortNb, tenderType, C3Operations.C3_OPERATION_CARDREADER_TEST_ALL.getReaderType());
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ContactlessCardReaderTest(String relPortNb)
  {
    return processC3ContactlessCardReaderTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CallTMS(String relPortNb, String tenderType)
  {
    // Every operation records itself in c3Operation_ before its command is built, so the state
    // always matches the command last sent by this instance.
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TMS_DOWNLOAD;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3CallTMS(String relPortNb)
  {
    return processC3CallTMS(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownload(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_LOCAL_DOWNLOAD;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownload(String relPortNb)
  {
    return processC3LocalDownload(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownloadExt(String relPortNb, String tenderType, String downloadFile)
  {
    // Names longer than 64 characters cannot fit in the two user data fields and are refused
    // before any command is built.
    if (downloadFile.length() > 64)
    {
      logger_.warn("Invalid file to download `"+downloadFile+"' (too long)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }

    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_LOCAL_DOWNLOAD;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    // The name is split into two fields of at most 32 characters each, which is why the limit
    // above is 64. Example: a 40-character name sends its first 32 characters in cUserData1 and
    // the other 8 in cUserData2.
    if (downloadFile.length() > 32)
    {
      c3Cmde.setcUserData1(downloadFile.substring(0, 32));
      c3Cmde.setcUserData2(downloadFile.substring(32));
    }
    else
    {
      c3Cmde.setcUserData1(downloadFile);
    }
    
    return processC3Cmde(c3Cmde);    
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3LocalDownloadExt(String relPortNb, String downloadFile)
  {
    return processC3LocalDownloadExt(relPortNb, null, downloadFile);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3AutoTest(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_AUTO_TEST;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3AutoTest(String relPortNb)
  {
    return processC3AutoTest(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3PingAxis(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_PING_AXIS;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3PingAxis(String relPortNb)
  {
    return processC3PingAxis(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ForceOfflineMode(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_FORCE_OFFLINE_MODE;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
    // The offline mode change is logged only when a response came back with error code 0.
    if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
    {
      JC3ApiUtils.logOfflineModeResponse(logger_, true, c3Rspn);
    }
    
    return c3Rspn;
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ForceOfflineMode(String relPortNb)
  {
    return processC3ForceOfflineMode(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ExitOfflineMode(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_EXIT_OFFLINE_MODE;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    JC3ApiC3Rspn c3Rspn =  processC3Cmde(c3Cmde);
    if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
    {
      JC3ApiUtils.logOfflineModeResponse(logger_, false, c3Rspn);
    }
    
    return c3Rspn;
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3ExitOfflineMode(String relPortNb)
  {
    return processC3ExitOfflineMode(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb, String tenderType, int maxOfflineTrnsToUpload)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_SEND_OFFLINE_TRANSACTIONS;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    // -1 means "upload all transactions", so cUserData1 is left unset; any other value, 0
    // included, is sent as the maximum count.
    if (maxOfflineTrnsToUpload != -1)
    {
      // -1 means "upload all transactions" : don't set the value in this case
      c3Cmde.setcUserData1(Integer.toString(maxOfflineTrnsToUpload));
    }
    
    JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
    if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
    {
      // The parsed result is logged only when it is not null; index 0 is the number sent and index
      // 1 the number remaining.
      int[] sendOfflineTransactionsResult = JC3ApiUtils.parseSendOfflineTransactionsResponse(c3Rspn.getcUserData2());
      if (sendOfflineTransactionsResult != null)
      {
        logger_.info("Offline transactions upload -> "+sendOfflineTransactionsResult[0]+" sent / "+sendOfflineTransactionsResult[1]+" remaining");
      }
    }
    
    return c3Rspn;
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb, int maxOfflineTrnsToUpload)
  {
    return processC3SendOfflineTransactions(relPortNb, null, maxOfflineTrnsToUpload);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb, String tenderType)
  {
    // Overloads without an explicit maximum use maxOfflineTrnsToUpload_ as set on this instance.
    return processC3SendOfflineTransactions(relPortNb, tenderType, maxOfflineTrnsToUpload_);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactions(String relPortNb)
  {
    return processC3SendOfflineTransactions(relPortNb, null, maxOfflineTrnsToUpload_);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3SendOfflineTransactionsAll(String relPortNb)
  {
    return processC3SendOfflineTransactions(relPortNb, -1);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetNumOfOfflineTransactions(String relPortNb)
  {
    // Asking to upload at most 0 transactions sends nothing, so only the count reply is of use;
    // the sent/remaining numbers are logged from cUserData2.
    return processC3SendOfflineTransactions(relPortNb, 0);
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetUCI(String relPortNb, String tenderType, boolean requestTermUCIIs, boolean requestMenuUCIIs, boolean requestStrUCIs)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_GET_UCI;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);

    // One '0'/'1' character per requested UCI kind, in the order terminal, menu, string. Example:
    // terminal and string only gives "101".
    String cOption = (requestTermUCIIs?"1":"0") + (requestMenuUCIIs?"1":"0") + (requestStrUCIs?"1":"0");
    c3Cmde.setcOption(cOption);
    return processC3Cmde(c3Cmde);      
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetUCI(String relPortNb, boolean requestTermUCIIs, boolean requestMenuUCIIs, boolean requestStrUCIs)
  {
    return processC3GetUCI(relPortNb, null, requestTermUCIIs, requestMenuUCIIs, requestStrUCIs);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RebootTerminal(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_REBOOT_TERMINAL;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, tenderType, c3OperationTmp);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RebootTerminal(String relPortNb)
  {
    return processC3RebootTerminal(relPortNb, null);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModeOpen(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_OPEN;
    // The tender type is not passed to getC3Cmde here; it is set just below as the operation's own
    // tender type followed by the caller's value.
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    // A null tenderType is appended as the text "null".
    c3Cmde.setcTenderType(c3OperationTmp.getTenderType()+tenderType);
    // The reader type is forced to "0" when transparent mode is opened.
    c3Cmde.setcReaderType("0");
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModeExec(String relPortNb, String tenderType, byte[] apdu)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_EXEC;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    c3Cmde.setcTenderType(c3OperationTmp.getTenderType()+tenderType);
    // The "APDU" marker in cUserData1 goes with the raw APDU bytes set next.
    c3Cmde.setcUserData1("APDU");
    c3Cmde.setApdu(apdu);
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModeClose(String relPortNb, String tenderType)
  {
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_CLOSE;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    c3Cmde.setcTenderType(c3OperationTmp.getTenderType()+tenderType);

    return processC3Cmde(c3Cmde);
  }

  protected JC3ApiC3Rspn processC3TransparentModePrint(String relPortNb, C3Operations c3OperationTmp, byte[] ticket)
  {
    this.c3Operation_ = c3OperationTmp;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
    
    // Only text and bitmap printing are handled here; any other operation is rejected without a
    // command being sent. The "POSTXT" and "POSBMP" markers tell the two payload kinds apart.
    switch(c3OperationTmp)
    {
      case C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT:
        c3Cmde.setcUserData1("POSTXT");
        c3Cmde.setTicket(ticket);
        break;
      case C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP:
        c3Cmde.setcUserData1("POSBMP");
        c3Cmde.setTicket(ticket);
        break;
      default:
        logger_.warn("Operation `"+c3OperationTmp.getLabel()+"' is not supported by `"+params_.getC3Type()+"'");
        return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    } 
    
    return processC3Cmde(c3Cmde);
  }
  
  protected byte[] ticketLinesToBuffer(String[] ticketLines, boolean trailingNewLine) throws UnsupportedEncodingException
  {
    ByteBuffer textBuffer = new ByteBuffer();
    
    // Convert ticket lines to be printed to buffer
    for (int i=0;i<ticketLines.length;i++)
    {
      textBuffer.append(JC3ApiUtils.string2Bytes(ticketLines[i]));
      // Lines are joined with a single newline byte (10); no newline follows the last line, so the
      // padding step alone decides how the ticket ends.
      if (i<ticketLines.length-1)
      {
        // Add \n char when we're not dealing with the last line
        textBuffer.append(10);
      }
    }
    
    if (trailingNewLine)
    {
      // Pad the end of the ticket up to five newlines
      int trailingNewLines = 0;
      
      // An empty buffer, as with an empty line array, skips the count and receives all five
      // newlines.
      if (textBuffer.getLength() > 0)
      {
        // Count number of newlines already present at the end of the ticket
        int k = textBuffer.getLength()-1;
        // The scan stops at index 1, so byte 0 is never counted even when it is a newline; a
        // ticket made only of newlines is counted one short.
        while (k > 0 && textBuffer.getArray()[k] == '\n')
        {
          trailingNewLines++;
          k--;
        }
      }
      
      // Tops the tail up to five newlines in total, counting those already there. Example: a
      // ticket ending in two newlines gets three more; one ending in five or more gets none.
      int trailingNewLineToAdd =  5-trailingNewLines;
      if (trailingNewLineToAdd > 0)
      {
        for (int i=0;i<trailingNewLineToAdd;i++)
        {
          textBuffer.append(10);
        }
      }
    }
    
    return textBuffer.getArray();
  }

  protected byte[] ticketLinesToBuffer(String[] ticketLines) throws UnsupportedEncodingException
  {
    return ticketLinesToBuffer(ticketLines, true);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintText(String relPortNb, String[] ticketLines, boolean trailingNewLine)
  {
    byte[] ticket = null;
    try
    {
      ticket = ticketLinesToBuffer(ticketLines, trailingNewLine);
    }
    catch(UnsupportedEncodingException e)
    {
      logger_.error("Failed to convert ticket lines to buffer : "+e);
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    // The current operation is recorded here and again inside processC3TransparentModePrint; both
    // set the same value.
    return processC3TransparentModePrint(relPortNb, this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_TEXT, ticket);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintText(String relPortNb, String[] ticketLines)
  {
    return processC3TransparentModePrintText(relPortNb, ticketLines, true);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintBitmap(String relPortNb, byte[] bitmapFile)
  {
    // Bitmaps are capped at 6144 bytes (6 KB); a null bitmap is refused the same way.
    if (bitmapFile == null || bitmapFile.length > 6144) // Bitmap file must be at most 6 KB
    {
      logger_.warn("Invalid bitmap file provided (null or > 6 Kb)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    else
    {
      logger_.info("Transparent Mode Print bitmap (size = "+bitmapFile.length+" bytes)");
      return processC3TransparentModePrint(relPortNb, this.c3Operation_ = C3Operations.C3_OPERATION_TRANSPARENT_MODE_PRINT_BITMAP, bitmapFile);      
    }
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3TransparentModePrintMultiple(String relPortNb, Object... objectsToPrint)
  {
    JC3ApiC3Rspn c3Rspn = null;
    boolean printSuccessful = true;
    
    // An empty or null object list is rejected before anything is sent to the terminal.
    if (objectsToPrint == null || objectsToPrint.length < 1)
    {
      logger_.warn("Invalid print objects provided");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    else
    {
      for (int i=0;i<objectsToPrint.length;i++)
      {
        // Only the last object may get trailing paper-feed padding, so text printed before a
        // following object is not padded.
        boolean lastObject = (i==objectsToPrint.length-1);
        Object objectToPrint = objectsToPrint[i];
        
        boolean stringArrayToPrint = (objectToPrint instanceof String[]);
        boolean bitmapToPrint = (objectToPrint instanceof byte[]);
        
        // Print object
        if (stringArrayToPrint)
        {
          // Print ticket
          c3Rspn = processC3TransparentModePrintText(relPortNb, (String[])objectToPrint, lastObject);
        }
        else if (bitmapToPrint)
        {
          // Print logo
          c3Rspn = processC3TransparentModePrintBitmap(relPortNb, (byte[])objectToPrint);
        }
        else 
        {
          // Objects that are neither String[] nor byte[] are treated as a failed print and end the
          // loop.
          c3Rspn = null;
        }
        // The first failure stops the loop, and the failing response (or null) is returned, so
        // later objects are never printed.
        printSuccessful = (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0);
            
        if (!printSuccessful)
        {
          logger_.error("Failed to print object "+(i+1));
          break;
        }
        else
        {
          // A bitmap leaves no newline padding behind, so a final bitmap is followed by an empty
          // text print, which the padding step turns into five newlines.
          if (lastObject && bitmapToPrint)
          {
            // Ending with a bitmap : print an empty text to feed the paper
            c3Rspn = processC3TransparentModePrintText(relPortNb, new String[]{}, true);
            // A failed paper feed is only logged; its response is still the one returned to the
            // caller.
            if (c3Rspn == null || c3Rspn.getcC3ErrorInt() != 0)
            {
              logger_.error("Failed to print paper feed object");
            }
          }
        }
      }
    }
    
    // Holds the response of the last print made, which is the paper feed when the list ends with a
    // bitmap.
    return c3Rspn;
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RemoteC3ConfigGetParam(String relPortNb, String c3RemoteConfigParam)
  {
    if (c3RemoteConfigParam.length() > 64)
    {
      logger_.warn("Cannot get c3config param `"+c3RemoteConfigParam+"' (too long)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_REMOTE_CONFIG_GET_PARAM;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);

    // Same two-field split as for local download: up to 32 characters in cUserData1, the rest in
    // cUserData2.
    if (c3RemoteConfigParam.length() > 32)
    {
      c3Cmde.setcUserData1(c3RemoteConfigParam.substring(0, 32));
      c3Cmde.setcUserData2(c3RemoteConfigParam.substring(32));
    }
    else
    {
      c3Cmde.setcUserData1(c3RemoteConfigParam);
    }
    
    // Option "C" is set for both getting and setting remote C3 config parameters.
    c3Cmde.setcOption("C");
    
    return processC3Cmde(c3Cmde);
  }
  
  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3RemoteC3ConfigSetParam(String relPortNb, String c3RemoteConfigParam, String c3RemoteConfigParamValue)
  {
    // A null name or value is turned into the text "null" by string concatenation, not rejected.
    String param = c3RemoteConfigParam+"="+c3RemoteConfigParamValue;
    
    // The limit covers the whole "name=value" string, separator included, since that is what goes
    // into the two 32-character fields.
    if (param.length() > 64)
    {
      logger_.warn("Cannot set c3config param `"+param+"' (too long)");
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }
    
    C3Operations c3OperationTmp = this.c3Operation_ = C3Operations.C3_OPERATION_REMOTE_CONFIG_SET_PARAM;
    JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);

    if (param.length() > 32)
    {
      c3Cmde.setcUserData1(param.substring(0, 32));
      c3Cmde.setcUserData2(param.substring(32));
    }
    else
    {
      c3Cmde.setcUserData1(param);
    }
    
    c3Cmde.setcOption("C");
    
    return processC3Cmde(c3Cmde);
  }

  /** {@inheritDoc} */
  public JC3ApiC3Rspn processC3GetTerminalSettings(String relPortNb, C3Operations c3TerminalSettingsOperation)
  {
    // A null operation is reported as a missing parameter, which is a different error from an
    // unsupported one.
    if (c3TerminalSettingsOperation == null)
    {
      return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
    }
    else
    {
      C3Operations c3OperationTmp = c3TerminalSettingsOperation;
      JC3ApiC3Rspn c3Rspn = null;
      
      switch(c3TerminalSettingsOperation)
      {
        case C3_OPERATION_GET_TERMINAL_SETTINGS_TERMINAL:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_AXIS:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_ECR:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_CHEQUE:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_TMS:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_ADS:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_C3CONFIG:
        case C3_OPERATION_GET_TERMINAL_SETTINGS_TPVNUMBER:
          
        // All settings groups, the TPV number included, fall through to the same command path.
        case C3_OPERATION_GET_TERMINAL_SETTINGS_ALL:
          this.c3Operation_ = c3OperationTmp;
          JC3ApiC3Cmde c3Cmde = getC3Cmde(relPortNb, null, c3OperationTmp);
          c3Rspn = processC3Cmde(c3Cmde);
          // The admin customer ticket is copied into the merchant ticket for every settings
          // response before it is returned.
          copyAdminCustomerTicketToMerchantTicket(c3Rspn);
          return c3Rspn;
        default:
          // Any operation outside the terminal-settings group is refused without being sent.
          logger_.warn("Operation `"+c3OperationTmp.getLabel()+"' not supported");
          return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
      }
    }
  }

    // -------------------------------------------------------------------------

    /*
      Get terminal settings request for the operation matching the given option
    */

    public JC3ApiC3Rspn processC3GetTerminalSettings(String cTender_, String cOpt_)
    {
        // The option code is matched in this listed order and the first operation whose option
        // equals cOpt_ wins. Only the operations listed here can be reached from an option string.
        for (C3Operations C3Operation_ : new C3Operations[] {C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_ALL,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_TERMINAL, C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_AXIS, C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_ECR,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_CHEQUE,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_TMS, C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_ADS,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_C3CONFIG,
                                                             C3Operations.C3_OPERATION_GET_TERMINAL_SETTINGS_TPVNUMBER})
        {
            // equals is called on the operation's option, so a null cOpt_ matches nothing and
            // falls through to the error below instead of throwing.
            if (C3Operation_.getOption().equals(cOpt_))
                return processC3GetTerminalSettings(cTender_, C3Operation_);
        }
        logger_.warn("Get Terminal Settings with cOption `" + cOpt_ + "' not supported");

        return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
    }

    // -------------------------------------------------------------------------

    /*
      Execute JSON command loaded from file

      - Load JSON command from file
      - Build & process C3 command using api: buildC3CmdeJson()
      if no error then
      - Check response
      - Save response JSON payload into file named after the command file with suffix ".rspn"
      end
    */
    public JC3ApiC3Rspn processC3CmdeJson(String cTender_, File jsonFile)
    {
        JC3ApiC3Rspn c3Rspn      = null;
        Writer       fileWriter  = null;

        /*
          Load C3 command
         */
        if (jsonFile == null || !jsonFile.exists()) {
            logger_.error("JSON file not available !");
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
        }
        try {
            logger_.info("Loading C3 JSON command `" + jsonFile.getPath() + "' ...\t");

            String jsonPayload = JC3ApiUtils.bytes2String(ByteBuffer.createFromFile(jsonFile.getPath()).getArray());

            // Invalid JSON returns null rather than an error response, so callers must handle a
            // null result here.
            if (!JsonParser.checkJsonString(jsonPayload, logger_))
                return null;

            // The file contents are sent as they are. Only the tender and the payload go into the
            // command, with no session.
            c3Rspn = processC3Cmde(buildC3CmdeJson(cTender_, null, jsonPayload));

            // No C3 error? => save Json to file
            if (c3Rspn != null) {
                // The response file is written only when the command reported no C3 error and
                // carried a JSON payload. On failure no file is created, and an older ".rspn" file
                // is left as it was.
                if ((c3Rspn.getcC3ErrorInt() == 0) && (c3Rspn.getJson() != null)) {

                    // The result of this check is ignored. Only its logging matters, and the
                    // response is saved even when it is not valid JSON.
                    JsonParser.checkJsonString(c3Rspn.getJson(), logger_);

                    // Get path for Json file
                    String jsonRespPath = jsonFile.getPath() + ".rspn";

                    // The ".rspn" file is written next to the command file in CHARSET_JC3API and
                    // overwrites an existing file of the same name.
                    fileWriter = new OutputStreamWriter(new FileOutputStream(jsonRespPath), CHARSET_JC3API);

                    fileWriter.write(c3Rspn.getJson());

                    logger_.info("C3 JSON response saved to `" + jsonRespPath + "'");
                }
            }
        } catch (IOException e) {
            // Read and write errors are logged only. The method then returns whatever response it
            // already had, possibly null, and does not return an error response.
            logger_.warn("JSON file IOException : " + e);
        } finally {
            // The writer is closed in finally so the file handle is released even if the write
            // fails. A failure while closing is ignored.
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {}
            }
        }
        return c3Rspn;
    }

    // -------------------------------------------------------------------------
    /*
      Sign Box
    */

    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3SignBox(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonSignBoxSettings signBoxSettings_)
    {
        String jsonCmde = new JsonBuilder(logger_).buildJsonCommandSignBox(nTimeOutSec_, bBlockingOp_, signBoxSettings_);

        return processC3Cmde(buildC3CmdeJson(cSessionId_, null, jsonCmde));
    }

    // -------------------------------------------------------------------------
    /*
      Info Check Box
    */

    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3InfoCheckBox(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonInfoCheckBoxSettings infoCheckBoxSettings_, JsonInfoCheckBoxDocument infoCheckBoxDocument_, JsonOperationResultInfoCheckBox[] infoCheckBoxResult_)
    {
        JC3ApiC3Rspn response = null;

        // The single result slot is required. It is cleared before the command is sent, so a null
        // slot afterwards means no usable INFO_CHECK_BOX result.
        if ((infoCheckBoxResult_ != null) && (infoCheckBoxResult_.length == 1)) {

            infoCheckBoxResult_[0] = null;

            String jsonCmde = new JsonBuilder(logger_).buildJsonCommandInfoCheckBox(nTimeOutSec_, bBlockingOp_, infoCheckBoxSettings_, infoCheckBoxDocument_);

            response = processC3Cmde(buildC3CmdeJson(cSessionId_, null, jsonCmde));

            if (response != null)
            {
                if ((response.getcC3ErrorInt() == 0) &&
                    (response.getJson() != null))
                {
                    final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                    if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                        // Names are enum constants, so == is exact. The instanceof guard keeps the
                        // cast from failing if the name and the concrete response class disagree.
                        if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                            (operationResponse instanceof JsonResponseError))
                        {
                            JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                            if (operationResult != null && operationResult.getStatusInfo() != null)
                                logger_.error("Info Check Box operation failed : " + operationResult.getStatusInfo());
                        }
                        else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.INFO_CHECK_BOX) &&
                                 (operationResponse instanceof JsonResponseInfoCheckBox))
                        {
                            infoCheckBoxResult_[0] = (JsonOperationResultInfoCheckBox) ((JsonResponseInfoCheckBox) operationResponse).getOperationResult();

                            if (infoCheckBoxResult_[0] != null) {
                                if (infoCheckBoxResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                    logger_.warn("Info Check Box operation failed");
                                if (infoCheckBoxResult_[0].getStatusInfo() != null)
                                    logger_.warn("Info Check Box Status Info : " + infoCheckBoxResult_[0].getStatusInfo());
                                // The condition flags are logged only on SUCCESS. On any other
                                // status they are not meaningful to report.
                                if (infoCheckBoxResult_[0].getStatus() == JsonEnums.OperationStatuses.SUCCESS) {
                                    boolean bMainCond = infoCheckBoxResult_[0].getMainCondition();
                                    boolean bSecondaryCond = infoCheckBoxResult_[0].getSecondaryCondition();
                                    logger_.info(String.format("Info Check Box : main condition : %b, secondary condition : %b", bMainCond, bSecondaryCond));
                                }
                            }
                        }
                        else {
                            logger_.error("Unexpected JSON response received");
                        }
                    }
                    else logger_.error("Failed to parse Info Check Box JSON response");
                }
            }
        }
        else {
            logger_.error("Invalid Info Check Box result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Get Options
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3GetOptions(String cSessionId_, JsonGetOptionsSettings getOptionSettings_, JsonOperationResultGetOptions[] getOptionsResult_)
    {
        JC3ApiC3Rspn response = null;

        // Results come back through a caller-supplied array of exactly one slot. Any other length
        // is rejected as a missing parameter.
        if ((getOptionsResult_ != null) && (getOptionsResult_.length == 1)) {
            if ((getOptionSettings_ != null) && (getOptionSettings_.getApp() != null)) {
                // The application must map to a tender type through its serialized name. The
                // command is sent under that tender type, and an application with no match is
                // rejected before anything is sent.
                final C3TenderTypes tenderType = C3TenderTypes.findTrigram(JsonUtils.getSerializedName(getOptionSettings_.getApp()));
                if (tenderType != null) {
                    // Cleared before sending so that on any failure after this point the caller
                    // finds null, not a stale result from an earlier call.
                    getOptionsResult_[0] = null;

                    String jsonCmde = new JsonBuilder(logger_).buildJsonCommandGetOptions(getOptionSettings_);

                    response = processC3Cmde(buildC3CmdeJson(tenderType.getTenderType(), cSessionId_, null, jsonCmde));

                    if (response != null)
                    {
                        if ((response.getcC3ErrorInt() == 0) &&
                            (response.getJson() != null))
                        {
                            final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                            if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                                if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                                    (operationResponse instanceof JsonResponseError))
                                {
                                    JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                                    if (operationResult != null && operationResult.getStatusInfo() != null)
                                        logger_.error("Get Options operation failed : " + operationResult.getStatusInfo());
                                }
                                else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.GET_OPTIONS) &&
                                         (operationResponse instanceof JsonResponseGetOptions))
                                {
                                    // Set only when the reply is a GET_OPTIONS response. An ERROR
                                    // reply or an unexpected reply leaves the slot null while the
                                    // C3 response still carries error 0, so callers must check the
                                    // slot as well as the error code.
                                    getOptionsResult_[0] = (JsonOperationResultGetOptions) ((JsonResponseGetOptions) operationResponse).getOperationResult();

                                    if (getOptionsResult_[0] != null) {
                                        if (getOptionsResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                            logger_.warn("Get Options operation failed");
                                        if (getOptionsResult_[0].getStatusInfo() != null)
                                            logger_.warn("Get Options Status Info : " + getOptionsResult_[0].getStatusInfo());
                                    }
                                }
                                else {
                                    logger_.error("Unexpected JSON response received");
                                }
                            }
                            else logger_.error("Failed to parse Get Options JSON response");
                        }
                    }
                }
                else {
                    logger_.error("Failed to find a tender type matching with application");
                    response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
                }
            }
            else {
                logger_.error("Missing Get Options Application trigram");
                response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
            }
        }
        else {
            logger_.error("Invalid Get Options result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Get All Options
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3GetAllOptions(String cSessionId_,
                                               JsonGetOptionsSettings getOptionSettings_,
                                               List<JsonOperationResultGetOptions.Option> getOptionsResult_)
    {
        JC3ApiC3Rspn response = null;

        // The result list must be supplied and empty. Options are appended to it across pages, so
        // leftover entries would be mixed with the new ones.
        if ((getOptionsResult_ != null) && (getOptionsResult_.size() <= 0)) {
            if ((getOptionSettings_ != null) && (getOptionSettings_.getApp() != null)) {
                int nOptIdx = 1;
                // A page size below 1 is replaced by a default: 10 with long descriptions, 20
                // otherwise. This also keeps the modulo test below from dividing by zero. Note
                // that this changes the caller's settings object, as does the first index set on
                // each page.
                if (getOptionSettings_.getNbOfOptions() < 1)
                    getOptionSettings_.setNbOfOptions(getOptionSettings_.isLongDescription() ? 10 : 20);

                // A one-slot holder reused for every page. processC3GetOptions clears it before
                // each request, so a failed page never shows the previous page's result.
                JsonOperationResultGetOptions[] getOptionsResult = new JsonOperationResultGetOptions[1];
                boolean bNextPage = true;
                boolean bSuccess;

                // Fetch the options page by page until a page is not full
                do
                {
                    getOptionSettings_.setFirstOptionIndex(nOptIdx);

                    response = processC3GetOptions(cSessionId_, getOptionSettings_, getOptionsResult);

                    // Success covers two cases: a well-formed SUCCESS page for the requested
                    // application, or a FAILED page whose status info is exactly "No Data Found".
                    // The second case lets an empty application, or a page past the last option,
                    // count as a normal end.
                    bSuccess = ((response != null) && (response.getcC3ErrorInt() == 0) &&
                                (getOptionsResult[0] != null) &&
                                ((getOptionsResult[0].getStatus() == JsonEnums.OperationStatuses.SUCCESS &&
                                  (getOptionsResult[0].getApp() == getOptionSettings_.getApp()) &&
                                  (getOptionsResult[0].getOptions() != null)) ||
                                 (getOptionsResult[0].getStatus() == JsonEnums.OperationStatuses.FAILED &&
                                  (getOptionsResult[0].getStatusInfo() != null && getOptionsResult[0].getStatusInfo().equals("No Data Found")))));

                    // Paging goes on only for a SUCCESS page with options for the same
                    // application. A FAILED "No Data Found" page sets bSuccess, but it stops the
                    // loop and adds nothing.
                    if (!((response != null) && (response.getcC3ErrorInt() == 0) &&
                          (getOptionsResult[0] != null) &&
                          (getOptionsResult[0].getStatus() == JsonEnums.OperationStatuses.SUCCESS) &&
                          (getOptionsResult[0].getApp() == getOptionSettings_.getApp()) &&
                          (getOptionsResult[0].getOptions() != null)))
                        bNextPage = false;

                    if (bNextPage)
                    {
                        // Starts at the page's first index, so an empty page leaves nCurOpt at
                        // nOptIdx. With nOptIdx 1 and size 20, 1 % 20 != 0 ends paging.
                        int nCurOpt = nOptIdx;

                        for ( JsonOperationResultGetOptions.Option option : getOptionsResult[0].getOptions()) {
                            getOptionsResult_.add(option);
                            if (option.getIndex() > nCurOpt)
                                nCurOpt = option.getIndex();
                        }
                        // Paging rule: a page counts as full only when the highest option index
                        // seen is a multiple of the page size. With 20 per page, indexes 1..20 end
                        // at 20, so fetch again from 21; ending at 37 means a short page and the
                        // loop stops. Any index gap can end paging early or late.
                        if (nCurOpt % getOptionSettings_.getNbOfOptions() != 0)
                            bNextPage = false;
                        else
                            nOptIdx = nCurOpt + 1;
                    }
                } while (bNextPage);

                // The per-page response is replaced by a bare one on success, so callers see error
                // 0 even when the last page reported "No Data Found". It is also replaced when no
                // response came back at all, with 311 as the error. Any other failure returns the
                // last page's response unchanged.
                if (bSuccess || response == null) {
                    response = new JC3ApiC3Rspn();
                    response.setcC3ErrorInt(bSuccess ? 0 : 311);
                }
                logger_.info("Returning " + getOptionsResult_.size() + " payment options");
            }
            else {
                logger_.error("Missing Get All Options Application trigram");
                response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
            }
        }
        else {
            logger_.error("Invalid Get All Options result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Digital Entry
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3DigitalEntry(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonDigitalEntrySettings digitalEntrySettings_, JsonOperationResultDigitalEntry[] digitalEntryResult_)
    {
        JC3ApiC3Rspn response = null;

        if ((digitalEntryResult_ != null) && (digitalEntryResult_.length == 1)) {

            digitalEntryResult_[0] = null;

            String jsonCmde = new JsonBuilder(logger_).buildJsonCommandDigitalEntry(nTimeOutSec_, bBlockingOp_, digitalEntrySettings_);

            // Digital entry and feedback are always sent under the CII tender type, not the tender
            // of the session.
            response = processC3Cmde(buildC3CmdeJson(C3TenderTypes.C3_TENDERTYPE_CII.getTenderType(), cSessionId_, null, jsonCmde));

            if (response != null)
            {
                if ((response.getcC3ErrorInt() == 0) &&
                    (response.getJson() != null))
                {
                    final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                    if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                        if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                            (operationResponse instanceof JsonResponseError))
                        {
                            JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                            if (operationResult != null && operationResult.getStatusInfo() != null)
                                logger_.error(digitalEntrySettings_.getOperationName() + " operation failed : " + operationResult.getStatusInfo());
                        }
                        else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.DIGITAL_ENTRY) &&
                                 (operationResponse instanceof JsonResponseDigitalEntry))
                        {
                            digitalEntryResult_[0] = (JsonOperationResultDigitalEntry) ((JsonResponseDigitalEntry) operationResponse).getOperationResult();

                            if (digitalEntryResult_[0] != null) {
                                if (digitalEntryResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                    logger_.warn(digitalEntrySettings_.getOperationName() + " operation failed");
                                if (digitalEntryResult_[0].getStatusInfo() != null)
                                    logger_.warn(digitalEntrySettings_.getOperationName() + " Status Info : " + digitalEntryResult_[0].getStatusInfo());
                            }
                        }
                        else {
                            logger_.error("Unexpected JSON response received");
                        }
                    }
                    else logger_.error("Failed to parse " + digitalEntrySettings_.getOperationName() + " JSON response");
                }
            }
        }
        else {
            // Here too the operation name comes from the settings, so a null settings object
            // together with a bad result array throws instead of returning the error response.
            logger_.error("Invalid " + digitalEntrySettings_.getOperationName() + " result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }

    // -------------------------------------------------------------------------
    /*
      Digital Entry Code
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3DigitalEntryCode(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonDigitalEntryCodeSettings codeDigitalEntrySettings_, JsonOperationResultDigitalEntry[] digitalEntryResult_)
    {
        // Code entry and phone-number entry differ only in their settings subtype. Both are sent
        // as the same DIGITAL_ENTRY command.
        return processC3DigitalEntry(cSessionId_, nTimeOutSec_, bBlockingOp_, codeDigitalEntrySettings_, digitalEntryResult_);
    }

    // -------------------------------------------------------------------------
    /*
      Digital Entry Phone Number
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3DigitalEntryPhoneNumber(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonDigitalEntryPhoneNumberSettings phoneNumbersDigitalEntrySettings_, JsonOperationResultDigitalEntry[] digitalEntryResult_)
    {
        return processC3DigitalEntry(cSessionId_, nTimeOutSec_, bBlockingOp_, phoneNumbersDigitalEntrySettings_, digitalEntryResult_);
    }

    // -------------------------------------------------------------------------
    /*
      Feedback
    */
    // -------------------------------------------------------------------------
    public JC3ApiC3Rspn processC3Feedback(String cSessionId_, int nTimeOutSec_, boolean bBlockingOp_, JsonFeedbackSettings feedbackSettings_, JsonOperationResultFeedback[] feedbackResult_)
    {
        JC3ApiC3Rspn response = null;

        if ((feedbackResult_ != null) && (feedbackResult_.length == 1)) {

            // Same contract as the other operations: one slot, cleared first, filled only by a
            // FEEDBACK reply.
            feedbackResult_[0] = null;

            String jsonCmde = new JsonBuilder(logger_).buildJsonCommandFeedback(nTimeOutSec_, bBlockingOp_, feedbackSettings_);

            response = processC3Cmde(buildC3CmdeJson(C3TenderTypes.C3_TENDERTYPE_CII.getTenderType(), cSessionId_, null, jsonCmde));

            if (response != null)
            {
                if ((response.getcC3ErrorInt() == 0) &&
                    (response.getJson() != null))
                {
                    final JsonResponse operationResponse = JsonParser.parseJsonResponse(response.getJson(), logger_);

                    if (operationResponse != null && operationResponse.getOperation() != null && operationResponse.getOperation().getName() != null) {

                        if ((operationResponse.getOperation().getName() == JsonEnums.Operations.ERROR) &&
                            (operationResponse instanceof JsonResponseError))
                        {
                            JsonOperationResult operationResult = ((JsonResponseError) operationResponse).getOperationResult();

                            if (operationResult != null && operationResult.getStatusInfo() != null)
                                logger_.error("Feedback operation failed : " + operationResult.getStatusInfo());
                        }
                        else if ((operationResponse.getOperation().getName() == JsonEnums.Operations.FEEDBACK) &&
                                 (operationResponse instanceof JsonResponseFeedback))
                        {
                            feedbackResult_[0] = (JsonOperationResultFeedback) ((JsonResponseFeedback) operationResponse).getOperationResult();

                            if (feedbackResult_[0] != null) {
                                if (feedbackResult_[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
                                    logger_.warn("Feedback operation failed");
                                if (feedbackResult_[0].getStatusInfo() != null)
                                    logger_.warn("Feedback Status Info : " + feedbackResult_[0].getStatusInfo());
                            }
                        }
                        else {
                            logger_.error("Unexpected JSON response received");
                        }
                    }
                    else logger_.error("Failed to parse Feedback JSON response");
                }
            }
        }
        else {
            logger_.error("Invalid Feedback result parameter");
            response = buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        return response;
    }
	
	/**
	 * Shared body of the YesNo, Satisfaction and Stars question calls. resultQuestion is an out
	 * parameter and must be an array of exactly one element. Slot 0 is cleared first and is set
	 * only when the terminal answers with a QUESTION operation, so it stays null after a transport
	 * error, a C3 error, an ERROR reply or an unparsable reply. The raw C3 response is always
	 * returned, so callers must check both the response and slot 0.
	 */
	protected JC3ApiC3Rspn processC3Question(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		if (null == resultQuestion || resultQuestion.length != 1)
		{
			logger_.error("Invalid " + questionSettings.getOperationName() + " result parameter");
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		resultQuestion[0] = null; // Init call return to null
		// Build C3 command to handle question
		JsonBuilder jsb = new JsonBuilder(logger_);
		String json = jsb.buildJsonCommandQuestion(questionCode, verticalScrollingEnabled, questionSettings);
		JC3ApiC3Cmde c3Cmde = buildC3CmdeJson(C3TenderTypes.C3_TENDERTYPE_CII.getTenderType(), terminalNumber, null, json);
		// Submit operation
		JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
		// Return CII operation result
		if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0)
		{
			if (null != c3Rspn.getJson())
			{
				JsonResponse jResponse = JsonParser.parseJsonResponse(c3Rspn.getJson(), logger_);
				if (null != jResponse && null != jResponse.getOperation() && null != jResponse.getOperation().getName())
				{
					// The operation name and the concrete response class must both match before
					// the cast, so a name that does not fit its class goes to the "unexpected"
					// branch.
					if (jResponse.getOperation().getName() == JsonEnums.Operations.ERROR && jResponse instanceof JsonResponseError)
					{
						JsonOperationResult errorOpResult = ((JsonResponseError)jResponse).getOperationResult();
						if (null != errorOpResult && null != errorOpResult.getStatusInfo())
							logger_.error(questionSettings.getOperationName() + " operation failed : " + errorOpResult.getStatusInfo());
					}
					else if (jResponse.getOperation().getName() == JsonEnums.Operations.QUESTION && jResponse instanceof JsonResponseQuestion)
					{
						resultQuestion[0] = (JsonOperationResultQuestion)((JsonResponseQuestion)jResponse).getOperationResult();
						if (null != resultQuestion[0])
						{
							// A non-SUCCESS status is only logged; the result is still handed back
							// to the caller.
							if (resultQuestion[0].getStatus() != JsonEnums.OperationStatuses.SUCCESS)
								logger_.warn(questionSettings.getOperationName() + " operation failed");
							if (null != resultQuestion[0].getStatusInfo())
								logger_.warn(questionSettings.getOperationName() + " Status Info : " + resultQuestion[0].getStatusInfo());
						}
					}
					else
						logger_.error("Unexpected JSON response received");
				}
				else
					logger_.error("Failed to parse " + questionSettings.getOperationName() + " JSON response");
			}
		}
		return c3Rspn;
	}

	public JC3ApiC3Rspn processC3QuestionYesNo(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionYesNoSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		return processC3Question(terminalNumber, questionCode, verticalScrollingEnabled, questionSettings, resultQuestion);
	}

	public JC3ApiC3Rspn processC3QuestionSatisfaction(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionSatisfactionSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		return processC3Question(terminalNumber, questionCode, verticalScrollingEnabled, questionSettings, resultQuestion);
	}

	public JC3ApiC3Rspn processC3QuestionStars(String terminalNumber, int questionCode, boolean verticalScrollingEnabled,
		JsonQuestionStarsSettings questionSettings, JsonOperationResultQuestion[] resultQuestion)
	{
		return processC3Question(terminalNumber, questionCode, verticalScrollingEnabled, questionSettings, resultQuestion);
	}

	/**
	 * Listings and totals can be asked for together or separately; asking for neither is rejected
	 * with INVALID_METHOD_PARAMETER and sends nothing.
	 */
	public JC3ApiC3Rspn processC3ListingsTotalsByTerminal(boolean doListings, boolean doTotals, String terminalNumber,
			String residentAppli)
	{
		C3Operations c3Operation;
		if (doListings && doTotals)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TOTALS_TERMINAL;
		else if (doListings)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TERMINAL;
		else if (doTotals)
			c3Operation = C3Operations.C3_OPERATION_TOTALS_TERMINAL;
		else
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		return processC3ListingsTotals(terminalNumber, null, c3Operation, residentAppli);
	}

	/**
	 * Listings alone are not offered by merchant, so doListings without doTotals is rejected the
	 * same way as asking for neither.
	 */
	public JC3ApiC3Rspn processC3ListingsTotalsByMerchant(boolean doListings, boolean doTotals, String merchantNumber, 
			String residentAppli)
	{
		C3Operations c3Operation;
		if (doListings && doTotals)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TOTALS_MERCHANT;
		else if (doTotals)
			c3Operation = C3Operations.C3_OPERATION_TOTALS_MERCHANT;
		else
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		return processC3ListingsTotals(merchantNumber, null, c3Operation, residentAppli);
	}

	public JC3ApiC3Rspn processC3ListingsTotalsByCashier(boolean doListings, boolean doTotals, String terminalNumber,
			String cashierNumber, String residentAppli)
	{
		C3Operations c3Operation;
		if (doListings && doTotals)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_TOTALS_CASHIER;
		else if	(doListings)
			c3Operation = C3Operations.C3_OPERATION_LISTINGS_CASHIER;
		else if (doTotals)
			c3Operation = C3Operations.C3_OPERATION_TOTALS_CASHIER;
		else
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		return processC3ListingsTotals(terminalNumber, cashierNumber, c3Operation, residentAppli);
	}

	/**
	 * Sets c3Operation_ as a side effect. A resident application code is appended to the tender
	 * type only when it is exactly one character long; null or longer values are ignored.
	 */
	protected JC3ApiC3Rspn processC3ListingsTotals(String terminalNumber, String cashierNumber, C3Operations c3Operation,
			String residentAppli)
	{
		c3Operation_ = c3Operation;
		JC3ApiC3Cmde c3Cmde = this.getC3Cmde(terminalNumber, cashierNumber, c3Operation);
		if (null != residentAppli && 1 == residentAppli.length())
			c3Cmde.setcTenderType(c3Operation.getTenderType() + residentAppli);
		JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
		// Listings and totals responses get the admin customer ticket copied into the merchant
		// ticket before they are returned.
		copyAdminCustomerTicketToMerchantTicket(c3Rspn);
		return c3Rspn;
	}

	/**
	 * Builds a plain command from already formatted fields; a null argument leaves that field
	 * unset. An amount of -1 means "no amount". Card data overrides the reader type: a PAN forces
	 * MANUAL, track 2 forces EXTERNAL, and a check number forces MANUAL again. Because these run
	 * in that order, the last one present wins.
	 */
	protected JC3ApiC3Cmde buildC3Cmde(String iC3Operation, String iC3TenderType, String iC3ReaderType, String terminalNumber,
			String cashierNumber, long iC3Amount, String iC3Currency, String iC3AutoType, String iC3InvoiceNumber, String iC3TicketNumber,
			String iC3CaseNumber, String iC3InvoiceType, String iC3Pan,String iC3ExpireDate, String iC3Cvv, String iC3Track2,
			String iC3CheckNumber, String iC3Option, String iC3UserData1, String iC3UserData2)
	{
		String iC3Track2FormatIn = iC3Track2;
		
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalNumber, cashierNumber);
		c3Cmde.setcOperation(iC3Operation);

		if (null != iC3TenderType)
			c3Cmde.setcTenderType(iC3TenderType);
		else
			c3Cmde.setcTenderTypeEnum(C3TenderTypes.C3_TENDERTYPE_UNDEFINED);

		if (null != iC3ReaderType)
			c3Cmde.setcReaderType(iC3ReaderType);
		else
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_NONE);

		if (iC3Amount != -1)
			c3Cmde.setcAmount(JC3ApiUtils.formatN12l(iC3Amount));

		if (null != iC3Currency)
			c3Cmde.setcCurrency(iC3Currency);

		// An explicit auto type takes precedence over the forceAuthorization_ flag.
		if (null != iC3AutoType)
			c3Cmde.setcAutoType(iC3AutoType);
		else if (forceAuthorization_)
			c3Cmde.setcAutoTypeEnum(C3AutoTypes.C3_AUTOTYPE_FORCE_AUTHORIZATION);

		if (null != tutorialMode_)
			c3Cmde.setcTutorialMode(tutorialMode_);

		if (null != iC3InvoiceNumber)
			c3Cmde.setcNumAuto(iC3InvoiceNumber);

		if (null != iC3TicketNumber)
			c3Cmde.setcNumTicket(iC3TicketNumber);

		if (null != iC3CaseNumber)
			c3Cmde.setcNumDossier(iC3CaseNumber);

		if (null != iC3InvoiceType)
			c3Cmde.setcTypeFacture(iC3InvoiceType);

		if (customerPresent_)
			c3Cmde.setcCustomerPresent("1");
		else
			c3Cmde.setcCustomerPresent("0");

		if (null != iC3Pan)
		{
			c3Cmde.setcPan(iC3Pan);
			if (null != iC3ExpireDate)
				c3Cmde.setcDateFinValidite(iC3ExpireDate);
			if (null != iC3Cvv)
				c3Cmde.setcCryptoVAD(iC3Cvv);
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_MANUAL);
		}
		// Track 2 is normalised to begin with "1" and end with "?". For example "4970...=2512"
		// becomes "14970...=2512?", and input that already has both is left as it is.
		if (null != iC3Track2)
		{
			if (false == iC3Track2.startsWith("1"))
				iC3Track2FormatIn = "1" + iC3Track2;
			if (false == iC3Track2FormatIn.endsWith("?"))
				iC3Track2FormatIn = iC3Track2FormatIn + "?";
			c3Cmde.setcIso2(iC3Track2FormatIn);
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_EXTERNAL);
		}
		if (null != iC3CheckNumber)
		{
			c3Cmde.setcCmc7(iC3CheckNumber);
			c3Cmde.setcReaderTypeEnum(C3ReaderTypes.C3_READERTYPE_MANUAL);
		}
		if (null != iC3Option)
			c3Cmde.setcOption(iC3Option);

		if (null != iC3UserData1)
			c3Cmde.setcUserData1(iC3UserData1);

		if (null != iC3UserData2)
			c3Cmde.setcUserData2(iC3UserData2);

		return c3Cmde;
	}

	/**
	 * Every JSON command goes out as the transparent-mode operation. Its tender type is that
	 * operation's tender type followed by the target application code, or a single space when none
	 * is given. This also overwrites c3Operation_.
	 */
	protected JC3ApiC3Cmde buildC3CmdeJson(String tenderType, String terminalNumber, String cashierNumber, String json)
	{
		C3Operations oper = C3Operations.C3_OPERATION_TRANSPARENT_MODE_JSON;
		this.c3Operation_ = oper;
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalNumber, cashierNumber, oper);
		if (null != tenderType)
		{
			C3TenderTypes appli = C3TenderTypes.findType(tenderType);
			if (null != appli)
				logger_.info("Building JSON C3 command for `" + appli.getTrigram() + "' application");
		}
		String usedType = tenderType == null ? " " : tenderType;
		c3Cmde.setcTenderType(oper.getTenderType() + usedType);
		c3Cmde.setcUserData1("JSONCMD");
		c3Cmde.setJson(json);
		return c3Cmde;
	}

	protected JC3ApiC3Cmde buildC3CmdeJson(String terminalNumber, String cashierNumber, String json)
	{
		return buildC3CmdeJson(null, terminalNumber, cashierNumber, json);
	}
	
	/**
	 * Set the refund details information (possible only in refund context)
	 * @param command the C3 command where set refund info
	 * @return true if refund info set successfully (even if not a refund operation)
	 */
	protected boolean addRefundInfo(JC3ApiC3Cmde command)
	{
		if (null == this.refundInfo_) 
			return true;
		
		if (null != this.c3Operation_ && 
			(this.c3Operation_ == C3Operations.C3_OPERATION_REFUND ||
			 this.c3Operation_ == C3Operations.C3_OPERATION_CARD_ACQUISITION || 
			 this.c3Operation_ == C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_REFUND || 
			 this.c3Operation_ == C3Operations.C3_OPERATION_REFUND_AFTER_CARD_ACQUISITION))
		{
			// false means the data could not be carried, either because the API is not extended or
			// because the command is not the extended class. The caller turns this into an error.
			if (c3ApiNotExtended(this.c3Operation_, null))
				return false;
			if (command instanceof JC3ApiC3CmdeExt)
			{
				logger_.info("Setting Refund info : " + refundInfo_.toString());
				JC3ApiC3CmdeExt.setUserData3MultipleTags((JC3ApiC3CmdeExt)command, refundInfo_.toTlvTags(), logger_);
			}
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Same contract as addRefundInfo, but for payment operations. A single item that is not a
	 * sale-item container is written as flat tags. Several items, or a container, are wrapped in
	 * C3TAG_SALE_ITEM containers, one per product.
	 */
	protected boolean addProductInfo(JC3ApiC3Cmde command)
	{
		if (null == this.productInfo_ || this.productInfo_.size() == 0) 
			return true;
		
		if (null != this.c3Operation_ && (this.c3Operation_.isPaymentOperation()))
		{
			if (c3ApiNotExtended(this.c3Operation_, null))
				return false;
			if (command instanceof JC3ApiC3CmdeExt)
			{
				JC3ApiC3CmdeExt ccc = (JC3ApiC3CmdeExt)command;
				if (this.productInfo_.size() == 1 && (false == this.productInfo_.get(0).getSaleItemContainer()))
				{
					logger_.info("Setting Product info : " + this.productInfo_.get(0).toString());
					JC3ApiC3CmdeExt.setUserData3MultipleTags(ccc, this.productInfo_.get(0).toTlvTags(), logger_);
				}
				else
				{
					List<List<JC3ApiC3TagValue>> listOfList = new ArrayList<List<JC3ApiC3TagValue>>();
					for (JC3ApiProductInfo i : this.productInfo_)
					{
						logger_.info("Setting Product info : " + i.toString());
						listOfList.add(i.toTlvTags());
					}
					JC3ApiC3CmdeExt.setUserData3MultipleTagsContainer(ccc, JC3ApiC3Tags.C3TAG_SALE_ITEM, listOfList, logger_);
				}
			}
			else
				return false;
		}
		return true;
	}
	
	/**
	 * Same contract as addRefundInfo, applied to payment operations.
	 */
	protected boolean addXChannelInfo(JC3ApiC3Cmde command)
	{
		if (null == this.xChannelInfo_) 
			return true;
		
		if (null != this.c3Operation_ && (this.c3Operation_.isPaymentOperation()))
		{
			if (c3ApiNotExtended(this.c3Operation_, null))
				return false;
			if (command instanceof JC3ApiC3CmdeExt)
			{
				logger_.info("Setting XChannel info : " + xChannelInfo_.toString());
				JC3ApiC3CmdeExt.setUserData3MultipleTags((JC3ApiC3CmdeExt)command, this.xChannelInfo_.toTlvTags(), logger_);
			}
			else
				return false;
		}
		return true;
	}
	
	/**
	 * @see JC3ApiC3Cmde members
	 */
	protected JC3ApiC3Rspn processC3Operation(String iC3Operation, String iC3TenderType, String iC3ReaderType,
		String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, String iC3AutoType,
		String iC3InvoiceNumber, String iC3TicketNumber, String iC3CaseNumber, String iC3InvoiceType,
		String iC3Pan,String iC3ExpireDate, String iC3Cvv, String iC3Track2, String iC3CheckNumber,
		String iC3Option, String iC3UserData1, String iC3UserData2)
	{
		return processC3OperationExt(iC3Operation, iC3TenderType, iC3ReaderType,
				terminalNumber, cashierNumber, iC3Amount, iC3Currency, iC3AutoType,
				iC3InvoiceNumber, iC3TicketNumber, iC3CaseNumber, iC3InvoiceType, iC3Pan, iC3ExpireDate, 
				iC3Cvv, iC3Track2, iC3CheckNumber, iC3Option, iC3UserData1, iC3UserData2, null);
	}
	
	/**
	 * Extra tags come from tagsExtra if given; otherwise a fresh list is made only when at least
	 * one field is set away from its default (-1, null or false). If tagsExtra is null and nothing
	 * is set, tags stays null and the extended-mode check and the FFU tag step below are both
	 * skipped.
	 */
	protected JC3ApiC3Rspn processC3OperationExt(String iC3Operation, String iC3TenderType, String iC3ReaderType,
			String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, String iC3AutoType,
			String iC3InvoiceNumber, String iC3TicketNumber, String iC3CaseNumber, String iC3InvoiceType,
			String iC3Pan,String iC3ExpireDate, String iC3Cvv, String iC3Track2, String iC3CheckNumber,
			String iC3Option, String iC3UserData1, String iC3UserData2, List<JC3ApiC3TagValue> tagsExtra)
	{
		JC3ApiC3Cmde c3Cmde;

		List<JC3ApiC3TagValue> tags;
		// When the caller passes its own tagsExtra, the tags built from the fields below are
		// appended to that same list, so the caller's list grows.
		if (null == tagsExtra && (maxOfflineTrnsToUpload_ != -1 || cashbackAmount_ != -1 || supplementaryAmount_ != -1 ||
			cardholderLanguage_ != null || disableCashback_ == true || disableCreditCard_ == true || disableContactless_ == true
			 || disableInstallment_ == true || additionalTags_ != null))
			tags = new ArrayList<JC3ApiC3TagValue>();
		else
			tags = tagsExtra;

		if (maxOfflineTrnsToUpload_ != -1)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_TRANSACTIONS,
				JC3ApiUtils.formatN6(maxOfflineTrnsToUpload_)));

		if (cashbackAmount_ != -1)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT, JC3ApiUtils.formatN12l(cashbackAmount_)));

		if (supplementaryAmount_ != -1)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_SUPPLEMENTARY_AMOUNT, JC3ApiUtils.formatN12l(supplementaryAmount_)));
		
		if (cardholderLanguage_ != null)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_CARDHOLDER_LANGUAGE, cardholderLanguage_));
		
		if (disableCashback_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_CASHBACK, "1"));
		
		if (disableCreditCard_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DEBIT_CARD_ONLY, "1"));
		
		if (disableContactless_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_CONTACTLESS, "1"));

		if (disableInstallment_ == true)
			tags.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_INSTALLMENT, "1"));
		
		// A key from additionalTags_ that matches a tag already in the list, whether built above
		// or passed in tagsExtra, makes the whole call return INVALID_METHOD_PARAMETER before any
		// command is built. A String[] value adds one tag per element with the same name, and an
		// empty array adds nothing. Any other value type throws IllegalArgumentException rather
		// than returning an error response.
		if (additionalTags_ != null)
		{
			for (String tagName : additionalTags_.keySet()) 
			{
				Object o = additionalTags_.get(tagName);
				// Detect duplicated tag
				if (tags.size() > 0)
					for (JC3ApiC3TagValue tagValue : tags)
					{
		                if (tagValue.getTagStr().equals(tagName))
		                {
		                	JC3ApiC3Tags theTag = JC3ApiC3Tags.findTag(tagName);
		                	String tagDesc = (theTag != null) ? theTag.toString() : "tag " + tagName;
		                	logger_.error("Found conflict on " + tagDesc + " (duplicated)");
		                	return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		                }
					}
				if (o instanceof String[])
				{
					for (String s : (String[])o)
						tags.add(new JC3ApiC3TagValue(tagName, s));
				}
				else if (o instanceof String)
				{
					String s = (String)o;
					tags.add(new JC3ApiC3TagValue(tagName, s));
				}
				else
					throw new IllegalArgumentException("Invalid Map with additional tags");
			}
		}
		// Tags can only travel in the extended command, so a non-empty list with the API not
		// extended stops here rather than sending the operation without them.
		if (null != tags && tags.size() > 0 && c3ApiNotExtended(null, iC3Operation))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
	
		// Refund, product and cross-channel data are attached after the FFU tags, and each one can
		// still abort with BAD_C3API_EXTENDED_MODE, so nothing is sent unless all three succeed.
		c3Cmde = buildC3Cmde(iC3Operation, iC3TenderType, iC3ReaderType, terminalNumber, cashierNumber, iC3Amount,
			iC3Currency, iC3AutoType, iC3InvoiceNumber, iC3TicketNumber, iC3CaseNumber, iC3InvoiceType, iC3Pan,
			iC3ExpireDate, iC3Cvv, iC3Track2, iC3CheckNumber, iC3Option, iC3UserData1, iC3UserData2);
		if (null != tags && c3Cmde instanceof JC3ApiC3CmdeExt)
			JC3ApiC3CmdeExt.setFFUMultipleTags((JC3ApiC3CmdeExt)c3Cmde, tags, logger_);
		if (false == addRefundInfo(c3Cmde))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		
		if (false == addProductInfo(c3Cmde))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		
		if (false == addXChannelInfo(c3Cmde))
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		
		return processC3Cmde(c3Cmde);
	}
	
	/**
	 * Debit Transaction
	 */
	public JC3ApiC3Rspn processC3Debit(String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, 
			String iC3InvoiceNumber, String iC3UserData1, String iC3UserData2)
	{
		return processC3Debit(null, terminalNumber, cashierNumber, iC3Amount, iC3Currency, iC3InvoiceNumber, iC3UserData1, iC3UserData2);
	}
	
	public JC3ApiC3Rspn processC3Debit(String terminalNumber, String cashierNumber, long iC3Amount, String iC3Currency, 
			String iC3UserData1, String iC3UserData2)
	{
		return processC3Debit(terminalNumber, cashierNumber, iC3Amount, iC3Currency, null, iC3UserData1, iC3UserData2);
	}
	
	/**
	 * Debit Transaction restricted to a tender type
	 */
	public JC3ApiC3Rspn processC3Debit(String tenderType, String terminalNumber, String cashierNumber, long iC3Amount,
			String iC3Currency, String iC3InvoiceNumber, String iC3UserData1, String iC3UserData2)
	{
		return processC3Debit(tenderType, terminalNumber, cashierNumber, iC3Amount, iC3Currency, iC3InvoiceNumber, null, iC3UserData1, iC3UserData2);
	}
	
	/**
	 * Sets c3Operation_ to DEBIT before the refund, product and cross-channel helpers read it.
	 * cardholderName is passed in the option field position.
	 */
	public JC3ApiC3Rspn processC3Debit(String tenderType, String terminalNumber, String cashierNumber, long iC3Amount,
		String iC3Currency, String iC3InvoiceNumber, String cardholderName, String iC3UserData1, String iC3UserData2)
	{
		c3Operation_ = C3Operations.C3_OPERATION_DEBIT;
		return processC3Operation(c3Operation_.getOperation(), tenderType, null,
			terminalNumber, cashierNumber, iC3Amount, iC3Currency, null, null, iC3InvoiceNumber, null, null,
			null, null, null, null, null, cardholderName, iC3UserData1, iC3UserData2);
	}

    // Shorter overloads pass null for the fields they omit.

    // 1. Debit
    public JC3ApiC3Rspn processC3Debit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        // Supplies a null TicketNumber to the six-argument debit.
        return processC3Debit(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3Debit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3Debit(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3Debit(TerminalId, null, TransactionAmount, InvoiceNumber);
    }

    // 2. Manual PAN Debit
    public JC3ApiC3Rspn processC3PanDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // The assignment inside the argument list sets c3Operation_ before processC3Operation is
        // entered. The manual reader type marks the card as keyed in. CardNumber, ExpirationDate
        // and CardSecurityCode take positions 13 to 15, and the Iso2 and cheque slots stay null.
        // Every argument is positional, so moving one shifts the meaning of all that follow.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, CardNumber, ExpirationDate, CardSecurityCode, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3PanDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null MerchantId.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null TicketNumber. The long in second place is what keeps this overload apart from
     * others with the same count.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanDebit(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds null ShopPhone and ShopLocalReference.
     */
    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }

    public JC3ApiC3Rspn processC3PanDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanDebit(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }

    // 3. Iso2 Debit
    public JC3ApiC3Rspn processC3Iso2Debit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // This is the same debit operation as the manual PAN path. Only the external reader type
        // and the Iso2Track in position 16 separate it from that path. The manual card fields stay
        // null.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_EXTERNAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, Iso2Track, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3Iso2Debit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null MerchantId.
     */
    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName.
     */
    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Debit(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Debit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }

    public JC3ApiC3Rspn processC3Iso2Debit(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Debit(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }

    // 4. Deposit Debit
    public JC3ApiC3Rspn processC3DepositDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // The field is set first so that getTypeFacture and getOperation below both read the same
        // constant.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEPOSIT).getTypeFacture();
        // Position 12 carries the TypeFacture taken from the operation constant, and the reader
        // type is null. This is how deposit, deferred and voice requests differ from a plain debit
        // that shares the same processing entry.
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3DepositDebit(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null MerchantId.
     */
    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName.
     */
    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DepositDebit(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DepositDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DepositDebit(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DepositDebit(TerminalId, null, TransactionAmount, InvoiceNumber);
    }

    // 5. Deferred Debit (GIE CB)
    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Same shape as the deposit debit. Only the operation constant, and the TypeFacture it
        // supplies, differ.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB).getTypeFacture();
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitGIECB(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitGIECB(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECB(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitGIECB(TerminalId, null, TransactionAmount, InvoiceNumber);
    }


    // 6. Deferred Debit - Authorisation
    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Authorisation step of the deferred flow. It has no AuthorisationNumber, unlike the
        // completion at 175.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION).getTypeFacture();
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null SessionToken.
     */
    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DeferredDebitAuthorisation(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitAuthorisation(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisation(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DeferredDebitAuthorisation(TerminalId, null, TransactionAmount, InvoiceNumber);
    }


    // 7. Deferred Debit - Completion
    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String AuthorisationNumber, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Completion sends AuthorisationNumber in position 11 together with the
        // deferred-completion TypeFacture.
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_COMPLETION).getTypeFacture();
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, AuthorisationNumber, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
            // Adds a null SessionToken.
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, AuthorisationNumber, null, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null ShopName. MerchantId stays required for every completion overload.
     */
    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    /**
     * Adds a null TicketNumber. The amount in third place separates this from the eight-argument
     * overload above.
     */
    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber) {
            // Adds null ShopPhone and ShopLocalReference.
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitCompletion(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationNumber) {
            return processC3DeferredDebitCompletion(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationNumber);
    }


    // 8. Debit with cashback
    public JC3ApiC3Rspn processC3DebitCashback(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Cashback sends no TypeFacture and no reader type. The operation code alone marks the
        // request.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT_CASHBACK).getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3DebitCashback(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3DebitCashback(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3DebitCashback(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        return processC3DebitCashback(TerminalId, null, TransactionAmount, InvoiceNumber);
    }


    // 9. Voice Authorisation
    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String ShopName, String AuthorisationNumber, String SessionToken, String ShopPhone, String ShopLocalReference) {
        String TypeFacture = (c3Operation_ = C3Operations.C3_OPERATION_VOICE_AUTHORISATION).getTypeFacture();
        // Voice authorisation is the only call here that fills AuthorisationData (position 9). It
        // also sends AuthorisationNumber (position 11) and the TypeFacture.
        return processC3Operation(c3Operation_.getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, AuthorisationData, ShopName, AuthorisationNumber, TypeFacture, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String ShopName, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3VoiceAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationData, ShopName, AuthorisationNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
        // Adds a null ShopName. MerchantId and AuthorisationData stay required for every voice
        // overload.
        return processC3VoiceAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationData, null, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber, String ShopPhone, String ShopLocalReference) {
        // Adds a null TicketNumber, told apart from the nine-argument form by the amount's
        // position.
        return processC3VoiceAuthorisation(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationData, AuthorisationNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber) {
        return processC3VoiceAuthorisation(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, AuthorisationData, AuthorisationNumber, null, null);
    }

    public JC3ApiC3Rspn processC3VoiceAuthorisation(String MerchantId, String TerminalId, long TransactionAmount, String InvoiceNumber, String AuthorisationData, String AuthorisationNumber) {
        return processC3VoiceAuthorisation(MerchantId, TerminalId, null, TransactionAmount, InvoiceNumber, AuthorisationData, AuthorisationNumber);
    }


    // 10. Cheque Debit
    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ChequeData, String ShopPhone, String ShopLocalReference) {
        // Cheque debit always sends a null MerchantId and a null SessionToken, because no overload
        // takes them. ChequeData goes in position 17.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT_CHEQUE).getOperation(), null, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, null, ChequeData, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ChequeData, String ShopPhone, String ShopLocalReference) {
        // Adds a null ShopName.
        return processC3ChequeDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ChequeData, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ChequeData, String ShopPhone, String ShopLocalReference) {
        // Adds a null TicketNumber.
        return processC3ChequeDebit(TerminalId, null, TransactionAmount, InvoiceNumber, ChequeData, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ChequeData) {
        return processC3ChequeDebit(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ChequeData, null, null);
    }

    public JC3ApiC3Rspn processC3ChequeDebit(String TerminalId, long TransactionAmount, String InvoiceNumber, String ChequeData) {
        return processC3ChequeDebit(TerminalId, null, TransactionAmount, InvoiceNumber, ChequeData, null, null);
    }

    // 11. Refund
    public JC3ApiC3Rspn processC3Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // This plain refund, the manual PAN refund (310) and the Iso2 refund (340) all use
        // C3_OPERATION_REFUND. They differ only by reader type and the card fields passed.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_REFUND).getOperation(), MerchantId, null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3Refund(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String ShopPhone, String ShopLocalReference) {
        // Adds a null MerchantId.
        return processC3Refund(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, long TransactionAmount, String InvoiceNumber, String ShopPhone, String ShopLocalReference) {
        return processC3Refund(TerminalId, null, TransactionAmount, InvoiceNumber, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber) {
        return processC3Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null);
    }

    public JC3ApiC3Rspn processC3Refund(String TerminalId, long TransactionAmount, String InvoiceNumber) {
        // Goes straight to the six-argument form with null ticket, phone and local reference.
        return processC3Refund(TerminalId, null, TransactionAmount, InvoiceNumber, null, null);
    }


    // 12. Manual PAN Refund
    public JC3ApiC3Rspn processC3PanRefund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Mirrors the manual PAN debit at 25, with the refund operation code instead.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_REFUND).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, CardNumber, ExpirationDate, CardSecurityCode, null, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3PanRefund(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        // Adds a null MerchantId.
        return processC3PanRefund(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanRefund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode, String ShopPhone, String ShopLocalReference) {
        return processC3PanRefund(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanRefund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }

    public JC3ApiC3Rspn processC3PanRefund(String TerminalId, long TransactionAmount, String InvoiceNumber, String CardNumber, String ExpirationDate, String CardSecurityCode) {
        return processC3PanRefund(TerminalId, null, TransactionAmount, InvoiceNumber, CardNumber, ExpirationDate, CardSecurityCode, null, null);
    }


    // 13. Iso2 Refund
    public JC3ApiC3Rspn processC3Iso2Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String SessionToken, String ShopPhone, String ShopLocalReference) {
        // Mirrors the Iso2 debit at 54, with the refund operation code instead.
        return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_REFUND).getOperation(), MerchantId, C3ReaderTypes.C3_READERTYPE_EXTERNAL.getReaderType(), TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, null, ShopName, null, null, null, null, null, Iso2Track, null, SessionToken, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String MerchantId, String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        // Adds a null SessionToken.
        return processC3Iso2Refund(MerchantId, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, null, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String ShopName, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        // Adds a null MerchantId.
        return processC3Iso2Refund(null, TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, ShopName, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, null, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track, String ShopPhone, String ShopLocalReference) {
        return processC3Iso2Refund(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, ShopPhone, ShopLocalReference);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, String TicketNumber, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Refund(TerminalId, TicketNumber, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }

    public JC3ApiC3Rspn processC3Iso2Refund(String TerminalId, long TransactionAmount, String InvoiceNumber, String Iso2Track) {
        return processC3Iso2Refund(TerminalId, null, TransactionAmount, InvoiceNumber, Iso2Track, null, null);
    }

 //
 // Public methods
 //

	/******************************************************/
	/* C.3 Agent Cancellation operations                  */
	/******************************************************/

	/***************************************************
		Generic cancellation
 	**/

	/** Calculate the correct cancellation operation
	*** from flags
	**/
	protected C3Operations getCancellationOperation()
	{
		// The refund flag wins over the last-sale flag, so with both flags set the result is
		// VOID_REFUND. VOID_LAST is chosen only when the refund flag is false and the last flag is
		// true. With both flags false the result falls back to VOID_ANY.
		return cancellationRefund_
						?	C3Operations.C3_OPERATION_VOID_REFUND
						:	(cancellationLast_
						 			?	C3Operations.C3_OPERATION_VOID_LAST
						 			: C3Operations.C3_OPERATION_VOID_ANY);
	}

	/**
	 *** Cancellation process (void last, void refund or void any tender operation)
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		long amount
	 *** @param		String isoCurrencyCode
	 *** @param		String bankCnr
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
	public JC3ApiC3Rspn		processC3Cancellation( String operatorName,
												 String merchantCnr,
												 String terminalCnr,
												 long amount,
												 String isoCurrencyCode,
												 String bankCnr,
												 String data1,
												 String data2,
												 String data3
												 )
	{
		// Set cancellation operation type
		c3Operation_ = getCancellationOperation();
		// c3Operation_ is assigned just before the call and is not reset afterwards. The instance
		// therefore records one on-going operation at a time, and every process call replaces it.
		// The operation code comes from getCancellationOperation, so the cancellation flags must
		// be set before calling.
		return processC3Operation(
						c3Operation_.getOperation(),
						operatorName,						// Operator id
						null,								// Reader type
						merchantCnr,						// Merchant cnr
						terminalCnr,						// Terminal id
						amount,								// Amount
						isoCurrencyCode,					// Currency
						null,
						null,
						bankCnr,							// PNR
						null,								// Original reference data
						null,								// Invoice Type
						null,								// Card type
						null,								// Card data
						null,								// Date d'expiration
						null,								// ISO2 card data
						null,								// Cheque data
						data1,								// Free data 1
						data2,								// Free data 2
						data3								// Free data 3
						);
	}

	// All possible versions

	public JC3ApiC3Rspn		processC3Cancellation( String operatorName,
												 String merchantCnr,
												 String terminalCnr,
												 long amount,
												 String isoCurrencyCode,
												 String bankCnr,
												 String data1,
												 String data2
												 )
	{
		// The caller's data1 and data2 are shifted into Free data 2 and Free data 3, and Free data
		// 1 goes as null. A shorter overload never fills Free data 1.
		return processC3Cancellation(	operatorName,		// Operator name
										merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										bankCnr,			// PNR
										null, data1, data2	// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 String terminalCnr,
											 long amount,
											 String isoCurrencyCode,
											 String bankCnr,
											 String data1,
											 String data2
											 )
	{
		// The operator name goes as null. This overload and every shorter one below it reach the
		// full method through this chain, so they all send no operator id.
		return processC3Cancellation(	null,				// Operator name
										merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										bankCnr,			// PNR
										data1, data2		// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 String terminalCnr,
											 long amount,
											 String isoCurrencyCode,
											 String data1,
											 String data2
											 )
	{
		// The PNR goes as null. Through this overload data1 and data2 still land in Free data 2
		// and Free data 3.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										null,				// PNR
										data1, data2		// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 long amount,
											 String isoCurrencyCode,
											 String data1,
											 String data2
											 )
	{
		// The terminal id goes as null. The call then goes through the overload above, which also
		// nulls the PNR and the operator name.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										null,				// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										data1, data2		// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 String terminalCnr,
											 long amount,
											 String isoCurrencyCode
											 )
	{
		// Both free data values go as null, so all three free data fields reach processC3Operation
		// empty.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										terminalCnr,		// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										null, null			// Datas
									);
	}

	public JC3ApiC3Rspn	processC3Cancellation( String merchantCnr,
											 long amount,
											 String isoCurrencyCode
											 )
	{
		// Only the merchant, the amount and the currency are supplied. The terminal, the PNR, the
		// operator and all free data go as null, passing through two more overloads.
		return processC3Cancellation(	merchantCnr,		// Merchant id
										null,				// Terminal id
										amount,				// Amount
										isoCurrencyCode,	// Currency
										null, null			// Datas
									);
	}

	/********************************************************
		Cancel on reference
 	**/

	/**
	 *** Void reference operation: if the operator name or the original reference data
	 *** is null, or the original reference data is empty, an error is returned
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		String bankCnr
	 *** @param		String originalRefData
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2,
														String data3
														)
	{
		// A null originalRefData is rejected here, before the emptiness test below is reached, so
		// c3FieldEmpty is never handed null. A null operatorName is rejected too, because it is
		// needed to look up the original tender type.
		if( operatorName == null || originalRefData == null )
		{
			logger_.error("Missing original sale information to process cancel operation !");
			// This returns an internal error response and sends nothing through
			// processC3Operation. c3Operation_ keeps the value left by the previous call.
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		else if( JC3ApiUtils.c3FieldEmpty(originalRefData) )
		{
			// Both the null failure and the empty failure report the same MISSING_METHOD_PARAMETER
			// code, so callers cannot tell the two cases apart from the code alone.
			logger_.error("Cannot process cancel operation - original reference data is empty !");
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		else
		{
			// This lookup only feeds the log line below. An operator name with no matching tender
			// type gives null, which skips that line and does not stop the cancellation.
			C3TenderTypes	tenderType = C3TenderTypes.findType(operatorName);
			if( tenderType != null )
				logger_.info("Original application `"+tenderType.getLabel()+"'");
			logger_.info("Original reference data `"+originalRefData+"'");

			// Set cancellation operation type
			c3Operation_ = C3Operations.C3_OPERATION_VOID_REF;
			// The operation is identified by the original reference data, so the amount goes as
			// -1L and the currency as null rather than real values.
			return processC3Operation(	c3Operation_.getOperation(),
										operatorName,				// Operator id
										null,						// Reader type
										merchantCnr,				// Merchant cnr
										terminalCnr,				// Terminal id
										-1L,						// Amount
										null,						// Currency
										null,
										null,
										bankCnr,					// PNR
										originalRefData,			// Original reference data
										null,						// Invoice Type
										null,						// Card type
										null,						// Card data
										null,						// Date d'expiration
										null,						// ISO2 card data
										null,						// Cheque data
										data1,						// Free data 1
										data2,						// Free data 2
										data3						// Free data 3
										);
		}
	}

	// All possible versions

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// As in the plain cancellation, data1 and data2 move to Free data 2 and Free data 3. The
		// null and empty checks on the operator and the reference still run, because every
		// overload ends in the full method.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												bankCnr,			// PNR
												originalRefData,	// Original reference data
												null, data1, data2	// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The PNR goes as null. The operator name and the reference data must still be non-null,
		// or the full method returns an error.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												null,				// PNR
												originalRefData,	// Original reference data
												data1, data2		// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The terminal id goes as null. This overload then chains through the one that nulls the
		// PNR.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												originalRefData,	// Original reference data
												data1, data2		// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String terminalCnr,
														String originalRefData
														)
	{
		// Both free data values go as null. Only the operator, the merchant, the terminal and the
		// reference are sent.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												originalRefData,	// Original reference data
												null, null			// Datas
											);
	}

	public JC3ApiC3Rspn		processC3CancellationWithRef( String operatorName,
														String merchantCnr,
														String originalRefData
														)
	{
		// The terminal id goes as null, on top of the null PNR and the null free data set by the
		// overloads it chains through.
		return processC3CancellationWithRef(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												originalRefData		// Original reference data
											);
	}

	/***************************************************
		Manual cancellation
 	**/

	/**
	 *** Cancellation (manual process mode)
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		long amount
	 *** @param		String isoCurrencyCode
	 *** @param		String bankCnr
	 *** @param		String cardType
	 *** @param		String cardData
	 *** @param		String expirationDate
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
	public JC3ApiC3Rspn		processC3PanCancellation( String operatorName,
													String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String bankCnr,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2,
													String data3
													)
	{
		// Cancellation operation type
		c3Operation_ = getCancellationOperation();
		// The reader type is forced to manual because the card type, the card data and the
		// expiration date are keyed in rather than read. The operation is still taken from the
		// cancellation flags.
		return processC3Operation(
						c3Operation_.getOperation(),
						operatorName,										// Operator id
						C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
						merchantCnr,										// Merchant cnr
						terminalCnr,										// Terminal id
						amount,												// Amount
						isoCurrencyCode,									// Currency
						null,
						null,
						bankCnr,											// PNR
						null,												// Original reference data
						null,												// Invoice Type
						cardType,											// Card type
						cardData,											// Card data
						expirationDate,										// Date d'expiration
						null,												// ISO2 card data
						null,												// Cheque data
						data1,												// Free data 1
						data2,												// Free data 2
						data3												// Free data 3
						);
	}

	// All possible versions

 	public JC3ApiC3Rspn		processC3PanCancellation( String operatorName,
													String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String bankCnr,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// data1 and data2 move to Free data 2 and Free data 3, and Free data 1 goes as null.
		return processC3PanCancellation(	operatorName,		// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											null, data1, data2	// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String bankCnr,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// The operator name goes as null for this overload and for every shorter manual
		// cancellation overload below it.
		return processC3PanCancellation(	null,				// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// The PNR goes as null. The card type, the card data and the expiration date pass through
		// unchanged.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											null,				// PNR
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate,
													String data1,
													String data2
													)
	{
		// The terminal id goes as null. The PNR and the operator are nulled by the overloads this
		// one chains through.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													String terminalCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate
													)
	{
		// Both free data values go as null. The card fields are still sent.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											null, null			// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3PanCancellation( String merchantCnr,
													long amount,
													String isoCurrencyCode,
													String cardType,
													String cardData,
													String expirationDate
													)
	{
		// Only the merchant, the amount, the currency and the manual card fields are supplied.
		// Every other field goes as null.
		return processC3PanCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardType,			// Card type
											cardData,			// Card data
											expirationDate,		// Expiration date
											null, null			// Datas
										);
	}

	/***************************************************
		ISO2 cancellations
 	**/

	/**
	 *** Cancellation (ISO2 card data from an external reader)
	 ***
	 *** @param		String operatorName
	 *** @param		String merchantCnr
	 *** @param		String terminalCnr
	 *** @param		long amount
	 *** @param		String isoCurrencyCode
	 *** @param		String bankCnr
	 *** @param		String cardData
	 *** @param		String data1
	 *** @param		String data2
	 *** @param		String data3
	 ***/
 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String operatorName,
													 String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String bankCnr,
													 String cardData,
													 String data1,
													 String data2,
													 String data3
													 )
	{
		// Cancellation operation type
		c3Operation_ = getCancellationOperation();
		// The reader type is external, and cardData is placed in the ISO2 card data slot. The
		// manual card type, card data and expiration slots stay null, so the two kinds of card
		// entry never mix in one call.
		return processC3Operation(
						c3Operation_.getOperation(),
						operatorName,											// Operator id
						C3ReaderTypes.C3_READERTYPE_EXTERNAL.getReaderType(),	// Reader type
						merchantCnr,											// Merchant cnr
						terminalCnr,											// Terminal id
						amount,													// Amount
						isoCurrencyCode,										// Currency
						null,
						null,
						bankCnr,												// PNR
						null,													// Original reference data
						null,													// Invoice Type
						null,													// Card type
						null,													// Card data
						null,													// Expiration date
						cardData,												// ISO2 card data
						null,													// Cheque data
						data1,													// Free data 1
						data2,													// Free data 2
						data3													// Free data 3
						);
	}

	// All possible versions

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String operatorName,
													 String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String bankCnr,
													 String cardData,
													 String data1,
													 String data2
													 )
	{
		// data1 and data2 move to Free data 2 and Free data 3, and Free data 1 goes as null.
		return processC3Iso2Cancellation(	operatorName,		// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardData,			// Card data
											null, data1, data2	// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String bankCnr,
													 String cardData,
													 String data1,
													 String data2
													 )
	{
		// The operator name goes as null for this overload and for all the shorter ISO2 overloads.
		return processC3Iso2Cancellation(	null,				// Operator name
											merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											bankCnr,			// PNR
											cardData,			// Card data
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String cardData,
													 String data1,
													 String data2
													 )
	{
		// The PNR goes as null. The ISO2 card data still passes through.
		return processC3Iso2Cancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											null,				// PNR
											cardData,			// Card data
											data1, data2		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 String terminalCnr,
													 long amount,
													 String isoCurrencyCode,
													 String cardData
													 )
	{
		// Both free data values go as null.
		return processC3Iso2Cancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardData,			// Card data
											null, null			// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3Iso2Cancellation( String merchantCnr,
													 long amount,
													 String isoCurrencyCode,
													 String cardData
													 )
	{
		// The terminal id and all free data go as null. Only the merchant, the amount, the
		// currency and the ISO2 data are sent.
		return processC3Iso2Cancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											cardData,			// Card data
											null, null			// Datas
										);
	}

	/***************************************************
		Cheque cancellations
 	**/

	/**
	 *** Cheque cancellation
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String bankCnr
	 *** @param	String chequeData
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String bankCnr,
													   String chequeData,
													   String data2,
													   String data3
													   )
	{
		// Cancellation operation type
		c3Operation_ = C3Operations.C3_OPERATION_VOID_CHEQUE;
		// A cheque cancellation always uses VOID_CHEQUE, and the cancellation flags are ignored.
		// No operator id or reader type is sent. Free data 1 is always null here, and the caller's
		// data2 and data3 go to Free data 2 and Free data 3 as given.
		return processC3Operation(
						c3Operation_.getOperation(),
						null,								// Operator id
						null,								// Reader type
						merchantCnr,						// Merchant cnr
						terminalCnr,						// Terminal id
						amount,								// Amount
						isoCurrencyCode,					// Currency
						null,
						null,
						bankCnr,							// PNR
						null,								// Original reference data
						null,								// Invoice Type
						null,								// Card type
						null,								// Card data
						null,								// Expiration date
						null,								// ISO2 card data
						chequeData,							// Cheque data
						null,								// Free data 1
						data2,								// Free data 2
						data3								// Free data 3
						);
	}

 // All possible versions

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData,
													   String data2,
													   String data3
													   )
	{
		// The bank cnr goes as null. Unlike the other families, data2 and data3 keep their own
		// slots here and are not shifted.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											null,				// Bank cnr
											chequeData,			// Cheque data
											data2, data3		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData,
													   String data2,
													   String data3
													   )
	{
		// The terminal id goes as null. The bank cnr is nulled by the overload this one chains
		// through.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											chequeData,			// Cheque data
											data2, data3		// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData
													   )
	{
		// Both free data values go as null, so all three free data slots reach processC3Operation
		// empty.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											terminalCnr,		// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											chequeData,			// Cheque data
											null, null			// Datas
										);
	}

 	public JC3ApiC3Rspn		processC3ChequeCancellation( String merchantCnr,
													   long amount,
													   String isoCurrencyCode,
													   String chequeData
													   )
	{
		// Only the merchant, the amount, the currency and the cheque data are supplied.
		return processC3ChequeCancellation(	merchantCnr,		// Merchant id
											null,				// Terminal id
											amount,				// Amount
											isoCurrencyCode,	// Currency
											chequeData,			// Cheque data
											null, null			// Datas
										);
	}

 //
 // Pre-Authorisation Open operation
 //

 	/**
	 *** Pre-Authorisation open
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String sourceCardData
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String operatorName,
													   String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String sourceCardData,
													   String data1,
													   String data2,
													   String data3
													   )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_OPEN;
		// The invoice type comes from the operation itself, so it always matches
		// PRE_AUTHORISATION_OPEN. It is read after the assignment above, which must therefore come
		// first.
		String tenderType = c3Operation_.getTypeFacture();
		// sourceCardData is passed in the position that carries bankCnr (the PNR) in the other
		// operations. No original reference data is sent, because an open has no earlier operation
		// to refer to.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,				// Operator id
									null,						// Reader Type
									merchantCnr,				// Merchant cnr
									terminalCnr,				// Terminal id
									amount,						// Amount
									isoCurrencyCode,			// Currency code
									null,
									null,
									sourceCardData,				// Source card data
									null,						// Original reference data
									tenderType,					// Invoice Type
									null,						// Card type
									null,						// Card data
									null,						// Date d'expiration
									null,						// ISO2 card data
									null,						// Cheque data
									data1,						// Free1
									data2,						// Free2
									data3						// Free3
									);
	}

 // All possible versions

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String operatorName,
													   String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String sourceCardData,
													   String data1,
													   String data2
													   )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PreAuthorisationOpen(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												sourceCardData,		// Source card data
												null, data1, data2	// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String sourceCardData,
													   String data1,
													   String data2
													   )
	{
		// The operator name goes as null for this overload and for all the shorter
		// pre-authorisation open overloads.
		return processC3PreAuthorisationOpen(	null,				// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												sourceCardData,		// Source card data
												data1, data2		// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode,
													   String data1,
													   String data2
													   )
	{
		// The source card data goes as null.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null,				// Source card data
												data1, data2		// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   long amount,
													   String isoCurrencyCode,
													   String data1,
													   String data2
													   )
	{
		// The terminal id goes as null, along with the source card data and the operator set by
		// the chained overloads.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												data1, data2		// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   String terminalCnr,
													   long amount,
													   String isoCurrencyCode
													   )
	{
		// Both free data values go as null.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null, null			// Data
											);
	}

	public JC3ApiC3Rspn processC3PreAuthorisationOpen( String merchantCnr,
													   long amount,
													   String isoCurrencyCode
													   )
	{
		// Only the merchant, the amount and the currency are supplied. Every other field goes as
		// null.
		return processC3PreAuthorisationOpen(	merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode		// Currency
											);
	}

 //
 // Pre-Authorisation Open operation (with PAN card data)
 //

 	/**
	 *** Pre-Authorisation open (with PAN card data)
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String sourceCardData
	 *** @param	String cardType
	 *** @param	String cardData
	 *** @param	String expirationDate
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String operatorName,
														  String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String sourceCardData,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2,
														  String data3
														  )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_OPEN;
		// The invoice type is derived from PRE_AUTHORISATION_OPEN, exactly as in the non-PAN open,
		// so it must be read after c3Operation_ is set.
		String tenderType = c3Operation_.getTypeFacture();
		// This is the same request as the plain open, except that the reader type is manual and
		// the keyed card type, card data and expiration date are filled in.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,										// Operator id
									C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
									merchantCnr,										// Merchant cnr
									terminalCnr,										// Terminal id
									amount,												// Amount
									isoCurrencyCode,									// Currency
									null,
									null,
									sourceCardData,										// Source card data
									null,												// Original reference data
									tenderType,											// Invoice Type
									cardType,											// Card type
									cardData,											// Card data
									expirationDate,										// Date d'expiration
									null,												// ISO2 card data
									null,												// Cheque data
									data1,												// Free1
									data2,												// Free2
									data3												// Free3
									);
	}

 // All possible versions

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String operatorName,
														  String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String sourceCardData,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PanPreAuthorisationOpen(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													sourceCardData,		// Source card data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, data1, data2	// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String sourceCardData,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// The operator name goes as null for this overload and for all the shorter PAN open
		// overloads.
		return processC3PanPreAuthorisationOpen(	null,				// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													sourceCardData,		// Source card data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// The source card data goes as null. The keyed card fields still pass through.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													null,				// Source card data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate,
														  String data1,
														  String data2
														  )
	{
		// The terminal id goes as null.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  String terminalCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate
														  )
	{
		// Both free data values go as null.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

	public JC3ApiC3Rspn processC3PanPreAuthorisationOpen( String merchantCnr,
														  long amount,
														  String isoCurrencyCode,
														  String cardType,
														  String cardData,
														  String expirationDate
														  )
	{
		// Only the merchant, the amount, the currency and the keyed card fields are supplied.
		return processC3PanPreAuthorisationOpen(	merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

 //
 // Pre-Authorisation Top Up operation
 //

 	/**
	 *** Pre-Authorisation top-up
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String bankCnr
	 *** @param	String originalRefData
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2,
														String data3
														)
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_TOPUP;
		// The invoice type is derived from PRE_AUTHORISATION_TOPUP, so it must be read after the
		// operation is assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// The top-up refers to the original pre-authorisation through originalRefData. This method
		// does not check that reference for null or empty, unlike processC3CancellationWithRef.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,				// Operator id
									null,						// Reader type
									merchantCnr,				// Merchant cnr
									terminalCnr,				// Terminal id
									amount,						// Amount
									isoCurrencyCode,			// Currency code
									null,
									null,
									bankCnr,					// PNR
									originalRefData,			// Original reference data
									tenderType,					// Invoice Type
									null,						// Card type
									null,						// Card data
									null,						// Date d'expiration
									null,						// ISO2 card data
									null,						// Cheque data
									data1,						// Free1
									data2,						// Free2
									data3						// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency code
												bankCnr,			// Bank cnr
												originalRefData,	// Original reference data
												null, data1, data2	// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The bank cnr goes as null. The operator name has no null-defaulting overload in the
		// top-up family, so every caller supplies it.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null,				// Bank cnr
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// Both free data values go as null.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												null, null			// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationTopUp( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// The terminal id, the bank cnr and all free data go as null.
		return processC3PreAuthorisationTopUp(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData		// Original reference data
											);
	}

 //
 // Pre-Authorisation Top Up operation (with PAN card data)
 //

 	/**
	 *** Pre-Authorisation top-up (with PAN card data)
	 *** @param	String operatorName
	 *** @param	String merchantCnr
	 *** @param	String terminalCnr
	 *** @param	long amount
	 *** @param	String isoCurrencyCode
	 *** @param	String bankCnr
	 *** @param	String originalRefData
	 *** @param	String cardType
	 *** @param	String cardData
	 *** @param	String expirationDate
	 *** @param	String data1
	 *** @param	String data2
	 *** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2,
														   String data3
														   )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_TOPUP;
		// The invoice type is derived from PRE_AUTHORISATION_TOPUP, after the operation is
		// assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// This is the same request as the plain top-up, with a manual reader type and the keyed
		// card fields added. originalRefData is passed without a check.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,										// Operator id
									C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
									merchantCnr,										// Merchant cnr
									terminalCnr,										// Terminal id
									amount,												// Amount
									isoCurrencyCode,									// Currency code
									null,
									null,
									bankCnr,											// PNR
									originalRefData,									// Original reference data
									tenderType,											// Invoice Type
									cardType,											// Card type
									cardData,											// Card data
									expirationDate,										// Date d'expiration
									null,												// ISO2 card data
									null,												// Cheque data
									data1,												// Free1
									data2,												// Free2
									data3												// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													bankCnr,			// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, data1, data2	// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The bank cnr goes as null. The keyed card fields and the reference pass through.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													null,				// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// Both free data values go as null.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationTopUp( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// The terminal id, the bank cnr and all free data go as null.
		return processC3PanPreAuthorisationTopUp(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Data
												);
	}

 //
 // Pre-Authorisation Close operation
 //

 	/**
	 **  Pre-Authorisation close
	 ** @param	String operatorName
	 ** @param	String merchantCnr
	 ** @param	String terminalCnr
	 ** @param	long amount
	 ** @param	String isoCurrencyCode
	 ** @param	String bankCnr
	 ** @param	String originalRefData
	 ** @param	String data1
	 ** @param	String data2
	 ** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2,
														String data3
														)
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_CLOSE;
		// The invoice type is derived from PRE_AUTHORISATION_CLOSE, so it must be read after the
		// operation is assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// The close names the pre-authorisation through originalRefData together with the final
		// amount. The reference is passed without a null or empty check.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,				// Operator id
									null,						// Reader type
									merchantCnr,				// Merchant cnr
									terminalCnr,				// Terminal id
									amount,						// Amount
									isoCurrencyCode,			// Currency code
									null,
									null,
									bankCnr,					// PNR
									originalRefData,			// Original reference data
									tenderType,					// Invoice Type
									null,						// Card type
									null,						// Card data
									null,						// Date d'expiration
									null,						// ISO2 card data
									null,						// Cheque data
									data1,						// Free1
									data2,						// Free2
									data3						// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String bankCnr,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency code
												bankCnr,			// Bank cnr
												originalRefData,	// Original reference data
												null, data1, data2	// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The bank cnr goes as null. The operator name is always supplied by the caller in this
		// family.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												null,				// Bank cnr
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData,
														String data1,
														String data2
														)
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												data1, data2		// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														String terminalCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// Both free data values go as null.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												terminalCnr,		// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData,	// Original reference data
												null, null			// Data
											);
	}

 	public JC3ApiC3Rspn processC3PreAuthorisationClose( String operatorName,
														String merchantCnr,
														long amount,
														String isoCurrencyCode,
														String originalRefData
														)
	{
		// The terminal id, the bank cnr and all free data go as null.
		return processC3PreAuthorisationClose(	operatorName,		// Operator name
												merchantCnr,		// Merchant id
												null,				// Terminal id
												amount,				// Amount
												isoCurrencyCode,	// Currency
												originalRefData		// Original reference data
											);
	}

 //
 // Pre-Authorisation Close operation (with PAN card data)
 //

 	/**
	 **  Pre-Authorisation close (with PAN card data)
	 ** @param	String operatorName
	 ** @param	String merchantCnr
	 ** @param	String terminalCnr
	 ** @param	long amount
	 ** @param	String isoCurrencyCode
	 ** @param	String bankCnr
	 ** @param	String originalRefData
	 ** @param	String cardType
	 ** @param	String cardData
	 ** @param	String expirationDate
	 ** @param	String data1
	 ** @param	String data2
	 ** @param	String data3
	 ***/
	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2,
														   String data3
														   )
	{
		// Set pre-authorisation operation type
		c3Operation_ = C3Operations.C3_OPERATION_PRE_AUTHORISATION_CLOSE;
		// The invoice type is derived from PRE_AUTHORISATION_CLOSE, after the operation is
		// assigned.
		String tenderType = c3Operation_.getTypeFacture();
		// This is the same request as the plain close, with a manual reader type and the keyed
		// card type, card data and expiration date filled in.
		return processC3Operation(	c3Operation_.getOperation(),
									operatorName,										// Operator id
									C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),	// Reader type
									merchantCnr,										// Merchant cnr
									terminalCnr,										// Terminal id
									amount,												// Amount
									isoCurrencyCode,									// Currency code
									null,
									null,
									bankCnr,											// PNR
									originalRefData,									// Original reference data
									tenderType,											// Invoice Type
									cardType,											// Card type
									cardData,											// Card data
									expirationDate,										// Date d'expiration
									null,												// ISO2 card data
									null,												// Cheque data
									data1,												// Free1
									data2,												// Free2
									data3												// Free3
									);
	}

 // All possible versions

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String bankCnr,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// data1 and data2 move to Free2 and Free3, and Free1 goes as null.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													bankCnr,			// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, data1, data2	// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The bank cnr goes as null. The reference and the keyed card fields pass through.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													null,				// Bank cnr
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate,
														   String data1,
														   String data2
														   )
	{
		// The terminal id goes as null. The bank cnr is nulled by the chained overload.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													data1, data2		// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   String terminalCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// Both free data values go as null.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													terminalCnr,		// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Datas
												);
	}

 	public JC3ApiC3Rspn processC3PanPreAuthorisationClose( String operatorName,
														   String merchantCnr,
														   long amount,
														   String isoCurrencyCode,
														   String originalRefData,
														   String cardType,
														   String cardData,
														   String expirationDate
														   )
	{
		// The terminal id, the bank cnr and all free data go as null. Only the operator, the
		// merchant, the amount, the currency, the reference and the card fields are sent.
		return processC3PanPreAuthorisationClose(	operatorName,		// Operator name
													merchantCnr,		// Merchant id
													null,				// Terminal id
													amount,				// Amount
													isoCurrencyCode,	// Currency
													originalRefData,	// Original reference data
													cardType,			// Card type
													cardData,			// Card data
													expirationDate,		// Expiration date
													null, null			// Datas
												);
	}
  
  // The manual pre-authorisation requests are sent with the customer marked absent; the previous flag is restored afterwards.
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry, String origin, String validationCode)
  {
    // The customer flag is saved before the request so it can be put back afterwards.
    boolean previousCustomerPresent = customerPresent_;
    // The flag must be cleared before processC3Operation runs, so the request goes out with the
    // customer marked absent.
    setCustomerPresent(false);
    // c3Operation_ keeps the most recent operation. Every request method overwrites it before
    // sending.
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_PRE_AUTHORISATION_UPDATE;
    String typeFacture = c3Operation_.getTypeFacture();
    JC3ApiC3Rspn jc3apiRspn = processC3Operation(c3Operation_.getOperation(), tenderType, JC3ApiConstants.C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), siteId, terminalId, amount, reference, null, null, token, panEndingDigits, typeFacture, vipCounter, vipCode, vipMask, null, null, shippingCountry, origin, validationCode);
    // The flag is restored only when processC3Operation returns normally. If it throws,
    // customerPresent_ stays false.
    setCustomerPresent(previousCustomerPresent);
    return jc3apiRspn;
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry, String origin)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, terminalId, amount, reference, token, panEndingDigits, vipCounter, vipCode, vipMask, null, shippingCountry, origin);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, terminalId, amount, reference, null, token, panEndingDigits, vipCounter, vipCode, vipMask, shippingCountry);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String shippingCountry)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, null, amount, reference, token, panEndingDigits, vipCounter, vipCode, vipMask, shippingCountry);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, terminalId, amount, reference, token, panEndingDigits, vipCounter, vipCode, null, null);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationUpdate(String tenderType, String siteId, long amount, String reference, String token, String panEndingDigits, String vipCounter, String vipCode)
  {
    return processC3PanPreAuthorisationUpdate(tenderType, siteId, null, amount, reference, token, panEndingDigits, vipCounter, vipCode, null, null);
  }
  
  /**
   * Uses the same save, clear and restore of the customer flag as the pre-authorisation update,
   * with manual reader type. No reference amount is sent.
   */
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String origin)
  {
    boolean previousCustomerPresent = customerPresent_;
    setCustomerPresent(false);
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_PRE_AUTHORISATION_QUERY;
    String typeFacture = c3Operation_.getTypeFacture();
    // The amount is passed as -1 because a query carries no amount.
    JC3ApiC3Rspn jc3apiRspn = processC3Operation(c3Operation_.getOperation(), tenderType, JC3ApiConstants.C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(), siteId, terminalId, -1L, null, null, null, reference, null, typeFacture, token, panEndingDigits, vipCounter, null, null, vipCode, vipMask, origin);
    setCustomerPresent(previousCustomerPresent);
    return jc3apiRspn;
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter, String vipMask, String origin)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, terminalId, reference, token, panEndingDigits, vipCounter, null, vipMask, origin);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter, String origin)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, terminalId, null, reference, token, panEndingDigits, vipCounter, origin);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits, String vipCounter)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, null, terminalId, reference, token, panEndingDigits, vipCounter);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token, String panEndingDigits)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, terminalId, reference, token, panEndingDigits, null, null);
  }
  
  public JC3ApiC3Rspn processC3PanPreAuthorisationQuery(String tenderType, String siteId, String terminalId, String reference, String token)
  {
    return processC3PanPreAuthorisationQuery(tenderType, siteId, null, terminalId, reference, token, null, null);
  }
  
  /**
   * The unattended authorisation leaves the reader type null and does not touch the customer flag.
   */
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String vipCounter, String vipCode, String vipMask)
  {
    // The invoice type is read from the chosen operation, so it must be set before getTypeFacture
    // is called.
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_UNATTENDED_AUTHORISATION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, token, null, typeFacture, null, null, null, null, null, vipCounter, vipCode, vipMask);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String token, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(tenderType, siteId, terminalId, amount, reference, token, null, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, String terminalId, long amount, String reference, String token, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(null, siteId, terminalId, amount, reference, token, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, String terminalId, long amount, String reference, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(siteId, terminalId, amount, reference, null, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, long amount, String reference, String vipCounter, String vipCode)
  {
    return processC3DebitUnattendedAuthorisation(siteId, null, amount, reference, vipCounter, vipCode);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, String terminalId, long amount, String reference)
  {
    return processC3DebitUnattendedAuthorisation(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedAuthorisation(String siteId, long amount, String reference)
  {
    return processC3DebitUnattendedAuthorisation(siteId, null, amount, reference);
  }
  
  /**
   * The unattended completion, like the authorisation, sends a null reader type and the
   * operation's invoice type.
   */
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String vipMask, String origin)
  {
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_UNATTENDED_COMPLETION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, vipCounter, typeFacture, null, null, null, null, null, vipCode, vipMask, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, terminalId, amount, reference, panEndingDigits, vipCounter, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String vipCounter, String vipCode, String origin)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, terminalId, amount, reference, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, long amount, String reference, String vipCounter, String vipCode, String origin)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, null, amount, reference, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, String terminalId, long amount, String reference, String vipCounter)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, terminalId, amount, reference, vipCounter, null, null);
  }
  
  public JC3ApiC3Rspn processC3DebitUnattendedCompletion(String tenderType, String siteId, long amount, String reference, String vipCounter)
  {
    return processC3DebitUnattendedCompletion(tenderType, siteId, null, amount, reference, vipCounter);
  }
  
  // A one-character tender type prefixes the operation code; otherwise the undefined tender type is used.
  public JC3ApiC3Rspn processC3CardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    // The operation sent is card acquisition before debit, while the debit code is only carried
    // inside the tender type. No invoice type is sent.
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisition(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisition(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisition(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisition(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisition(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisition(String siteId, long amount, String reference)
  {
    return processC3CardAcquisition(siteId, null, amount, reference);
  }
  
  /**
   * This follows the same tender-type rule as card acquisition, but the suffix is the deferred
   * debit authorisation code. The acquisition operation also supplies an invoice type.
   */
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_DEBIT_DEFERRED_AUTHORISATION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, typeFacture, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeDeferredDebitAuthorisation(String siteId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeDeferredDebitAuthorisation(siteId, null, amount, reference);
  }
  
  /**
   * This follows the same tender-type rule, with the refund operation code as the suffix. No
   * invoice type is sent.
   */
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_REFUND.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_REFUND;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeRefund(String siteId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeRefund(siteId, null, amount, reference);
  }
  
  /**
   * The cancellation kind comes from the instance flags, not from arguments. cancellationRefund_
   * wins over cancellationLast_, and when neither is set, void-any is used. Both flags must be set
   * before this call.
   */
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation;
    if (cancellationRefund_)
    {
      c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_REFUND;
      operation = JC3ApiConstants.C3Operations.C3_OPERATION_VOID_REFUND.getOperation();
    }
    else if (cancellationLast_)
    {
      c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_LAST;
      operation = JC3ApiConstants.C3Operations.C3_OPERATION_VOID_LAST.getOperation();
    }
    else
    {
      c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CARD_ACQUISITION_BEFORE_VOID_ANY;
      operation = JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY.getOperation();
    }
    // The suffix is the void operation chosen above, so this line must stay after the branch.
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, String terminalId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3CardAcquisitionBeforeCancellation(String siteId, long amount, String reference)
  {
    return processC3CardAcquisitionBeforeCancellation(siteId, null, amount, reference);
  }
  
  /**
   * Abort sends the operation's own tender type, no amount (-1) and no other fields.
   */
  public JC3ApiC3Rspn processC3AbortAfterCardAcquisition(String siteId, String terminalId)
  {
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_ABORT_AFTER_CARD_ACQUISITION;
    return processC3Operation(c3Operation_.getOperation(), c3Operation_.getTenderType(), null, siteId, terminalId, -1L, null, null, null, null, null, null, null, null, null, null, null, null, null, null);
  }
  
  /**
   * This completes a debit after acquisition, with the debit code appended to a one-character
   * tender type, or to the undefined type otherwise.
   */
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_AFTER_CARD_ACQUISITION;
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, null, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(null, siteId, terminalId, amount, reference, panEndingDigits, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, String terminalId, long amount, String reference, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(siteId, terminalId, amount, reference, null, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, long amount, String reference, String vipCode, String origin)
  {
    return processC3DebitAfterCardAcquisition(siteId, null, amount, reference, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, String terminalId, long amount, String reference)
  {
    return processC3DebitAfterCardAcquisition(siteId, terminalId, amount, reference, null, null);
  }
  
  public JC3ApiC3Rspn processC3DebitAfterCardAcquisition(String siteId, long amount, String reference)
  {
    return processC3DebitAfterCardAcquisition(siteId, null, amount, reference);
  }
  
  /**
   * This is a deposit debit after acquisition. The suffix is the deposit code, and the invoice
   * type comes from the deposit-after-acquisition operation.
   */
  public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCounter, String vipCode, String origin)
  {
    String operation = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEPOSIT.getOperation();
    tenderType = (tenderType != null) && (tenderType.length() == 1) ? tenderType + operation : JC3ApiConstants.C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
    c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_DEPOSIT_AFTER_CARD_ACQUISITION;
    String typeFacture = c3Operation_.getTypeFacture();
    return processC3Operation(c3Operation_.getOperation(), tenderType, null, siteId, terminalId, amount, reference, null, null, panEndingDigits, null, typeFacture, null, null, null, null, null, vipCounter, vipCode, origin);
  }
  
  public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String tenderType, String siteId, String terminalId, long amount, String reference, String panEndingDigits, String vipCode, String origin)
  {
    return processC3DepositDebitAfterCardAcquisition(tenderType, siteId, terminalId, amount, reference, panEndingDigits, null, vipCode, origin);
  }

    // C3 methods

    // C3 operations

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData2, String extraData3)
    {
        // This delegates with a null first argument, leaving the tender type to the callee's
        // handling of null.
        return processC3DepositDebitAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String extraData2, String extraData3)
    {
        // This drops the invoice number by passing null for it.
        return processC3DepositDebitAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                  String extraData3)
    {
        // The session id is null in this overload.
        return processC3DepositDebitAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null in this overload.
        return processC3DepositDebitAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3DepositDebitAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // The session id, invoice number and all extra data are null.
        return processC3DepositDebitAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a deferred GIE CB debit after the card acquisition.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to debit
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                        String reference, String invoiceNumber, String extraData1,
                                                                        String extraData2, String extraData3)
    {
        // Prefix the operation with the tender type
        String op = C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB.getOperation();
        String operationPrefixed;
        // Only a tender type of exactly one character is used as the prefix. Null, empty or longer
        // values such as "AB" fall back to the undefined tender type, so the prefix is always one
        // tender type code.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + op;
        }
        else
        {
            operationPrefixed = tenderType + op;
        }
        // The prefix keeps the base deferred operation code, while the after-acquisition operation
        // recorded here is passed separately as the first argument, so the two stay different on
        // purpose.
        c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_GIE_CB_AFTER_CARD_ACQUISITION;
        // The invoice type comes from the after-acquisition operation, not from the base operation
        // that was used for the prefix.
        String typeFacture = c3Operation_.getTypeFacture();

        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, typeFacture, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                        String reference, String invoiceNumber, String extraData2, String extraData3)
    {
        // extraData1 is passed as null. The tender type is kept.
        return processC3DeferredDebitGIECBAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null, extraData2,
                                                               extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                        String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type falls back to the undefined tender type in the full overload.
        return processC3DeferredDebitGIECBAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                        String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                        String extraData3)
    {
        // The session id is null.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitGIECBAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied. Everything else is null, and the
        // tender type becomes undefined.
        return processC3DeferredDebitGIECBAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a deferred debit authorisation after the card acquisition.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to debit
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                                String reference, String invoiceNumber, String extraData1,
                                                                                String extraData2, String extraData3)
    {
        // Prefix the operation with the tender type
        String op = C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION.getOperation();
        String operationPrefixed;
        // A tender type that is not exactly one character, including null or "", is replaced by
        // the undefined tender type. The prefix then always has the same width.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + op;
        }
        else
        {
            operationPrefixed = tenderType + op;
        }
        // The recorded operation is the after-acquisition variant, while operationPrefixed still
        // carries the base deferred authorisation code. Both are sent.
        c3Operation_ = C3Operations.C3_OPERATION_DEBIT_DEFERRED_AUTHORISATION_AFTER_CARD_ACQUISITION;
        String typeFacture = c3Operation_.getTypeFacture();

        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, typeFacture, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount,
                                                                                String reference, String invoiceNumber, String extraData2,
                                                                                String extraData3)
    {
        // extraData1 is passed as null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null,
                                                                       extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                                String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type means the undefined prefix is used.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2,
                                                                       extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                                String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                                String extraData3)
    {
        // The session id is null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3DeferredDebitAuthorisationAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied. The tender type becomes undefined.
        return processC3DeferredDebitAuthorisationAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a C3 refund after the card acquisition.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to refund
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                            String invoiceNumber, String extraData1, String extraData2, String extraData3)
    {
        // Prefix the operation with the tender type
        String op = C3Operations.C3_OPERATION_REFUND.getOperation();
        String operationPrefixed;
        // Null or multi-character tender types fall back to the undefined tender type before
        // prefixing.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + op;
        }
        else
        {
            operationPrefixed = tenderType + op;
        }

        // The after-acquisition refund is recorded and passed first, while operationPrefixed
        // carries the plain refund code. Unlike the deferred debits, no invoice type is sent.
        c3Operation_ = C3Operations.C3_OPERATION_REFUND_AFTER_CARD_ACQUISITION;
        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, null, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                            String invoiceNumber, String extraData2, String extraData3)
    {
        // extraData1 is passed as null.
        return processC3RefundAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                            String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type means the undefined prefix is used.
        return processC3RefundAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                            String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3RefundAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2, String extraData3)
    {
        // The session id is null.
        return processC3RefundAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3RefundAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3RefundAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied.
        return processC3RefundAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a C3 cancellation after the card acquisition.
     * <p>The operation is void refund when the refund cancellation flag is set, else void last when the last
     * cancellation flag is set, else void any.
     *
     * @param tenderType    one-character tender type, else the undefined tender type is used
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to cancel
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData1, String extraData2, String extraData3)
    {
        String operation;
        // The refund flag is checked first, so it wins when both cancellation flags are set. With
        // neither flag set the cancellation is a void any.
        if (cancellationRefund_)
        {
            c3Operation_ = C3Operations.C3_OPERATION_VOID_REFUND_AFTER_CARD_ACQUISITION;
            operation = C3Operations.C3_OPERATION_VOID_REFUND.getOperation();
        }
        else if (cancellationLast_)
        {
            c3Operation_ = C3Operations.C3_OPERATION_VOID_LAST_AFTER_CARD_ACQUISITION;
            operation = C3Operations.C3_OPERATION_VOID_LAST.getOperation();
        }
        else
        {
            c3Operation_ = C3Operations.C3_OPERATION_VOID_ANY_AFTER_CARD_ACQUISITION;
            operation = C3Operations.C3_OPERATION_VOID_ANY.getOperation();
        }

        // Prefix the operation with the tender type
        String operationPrefixed;
        // The same one-character rule as the other after-acquisition operations applies. Anything
        // else gets the undefined tender type prefix.
        if (tenderType == null || tenderType.length() != 1)
        {
            // undefined tender type as prefix
            operationPrefixed = C3TenderTypes.C3_TENDERTYPE_UNDEFINED.getTenderType() + operation;
        }
        else
        {
            operationPrefixed = tenderType + operation;
        }

        // The first argument is the after-acquisition void variant chosen above. operationPrefixed
        // carries the matching base void code.
        return processC3Operation(c3Operation_.getOperation(), operationPrefixed, null, terminalId, sessionId, amount, reference, null, null,
                                  invoiceNumber, null, null, null, null, null, null, null, extraData1, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData2, String extraData3)
    {
        // extraData1 is passed as null. The void variant still depends on the cancellation flags.
        return processC3CancellationAfterCardAcquisition(tenderType, terminalId, sessionId, amount, reference, invoiceNumber, null, extraData2,
                                                         extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String invoiceNumber, String extraData2, String extraData3)
    {
        // A null tender type means the undefined prefix is used.
        return processC3CancellationAfterCardAcquisition(null, terminalId, sessionId, amount, reference, invoiceNumber, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference,
                                                                  String extraData2, String extraData3)
    {
        // The invoice number is null.
        return processC3CancellationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, long amount, String reference, String extraData2,
                                                                  String extraData3)
    {
        // The session id is null.
        return processC3CancellationAfterCardAcquisition(terminalId, null, amount, reference, extraData2, extraData3);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, String sessionId, long amount, String reference)
    {
        // Both extra data fields are null.
        return processC3CancellationAfterCardAcquisition(terminalId, sessionId, amount, reference, null, null);
    }

    public JC3ApiC3Rspn processC3CancellationAfterCardAcquisition(String terminalId, long amount, String reference)
    {
        // Only the terminal, amount and reference are supplied.
        return processC3CancellationAfterCardAcquisition(terminalId, null, amount, reference);
    }

    /**
     * Processes a single step of a C3 debit.
     * <p>The payment id is only sent with the ABORT and RECORDING steps.
     *
     * @param stepType          message step
     * @param tenderType        tender type
     * @param terminalId        terminal identifier
     * @param sessionId         session identifier
     * @param amount            amount to debit
     * @param reference         reference of the transaction
     * @param invoiceNumber     invoice number of the transaction
     * @param extraData1        extra data
     * @param extraData2        extra data
     * @param paymentId         payment id from a previous response
     * @param extraData3        extra data
     * @param inputManualMethod true selects the manual reader type
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepDebit(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount, String reference,
                                           String invoiceNumber, String extraData1, String extraData2, String paymentId, String extraData3,
                                           boolean inputManualMethod)
    {
        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        // The message step tag is always first in the extra tag list.
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));
        // The payment id is only attached for ABORT and RECORDING. It is ignored on other steps,
        // and on these two it is not checked, so a null paymentId is added as is.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        // specify reader type in order to do manual card acquisition when expected
        String reader = inputManualMethod ? C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType()
                                          : C3ReaderTypes.C3_READERTYPE_NONE.getReaderType();

        // The step debit records the plain debit operation, not an after-acquisition variant.
        c3Operation_ = C3Operations.C3_OPERATION_DEBIT;

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, reader, terminalId, sessionId, amount, reference, null, extraData3,
                                     invoiceNumber, null, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Processes a single step of a C3 refund.
     * <p>The payment id is only sent with the ABORT and RECORDING steps.
     *
     * @param stepType      message step
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to refund
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param paymentId     payment id from a previous response
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepRefund(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount, String reference,
                                            String invoiceNumber, String extraData1, String extraData2, String paymentId, String extraData3)
    {
        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));
        // paymentId is only added on ABORT and RECORDING. On other steps any value passed is
        // dropped.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        c3Operation_ = C3Operations.C3_OPERATION_REFUND;

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, amount, reference, null, extraData3,
                                     invoiceNumber, null, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Processes a single step of a C3 debit cashback.
     * <p>The payment id is only sent with the ABORT and RECORDING steps.
     *
     * @param stepType      message step
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to debit
     * @param reference     reference of the transaction
     * @param invoiceNumber invoice number of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @param paymentId     payment id from a previous response
     * @param extraData3    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepDebitCashback(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                   String reference, String invoiceNumber, String extraData1, String extraData2,
                                                   String paymentId, String extraData3)
    {
        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));
        // paymentId is only added on ABORT and RECORDING. On other steps any value passed is
        // dropped.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        c3Operation_ = C3Operations.C3_OPERATION_DEBIT_CASHBACK;

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, amount, reference, null, extraData3,
                                     invoiceNumber, null, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Shared by account payment and account refund. It uses the operation already stored in
     * c3Operation_, and it checks the arguments against the step before anything is sent.
     */
    protected JC3ApiC3Rspn processC3StepAccountOperation(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                         long cashbackAmount, String reference, String invoiceNumber, String autoType, String extraData1,
                                                         String extraData2, String paymentId, boolean inputManualMethod)
    {
        // Every rejected combination, including an unlisted step, returns this invalid parameter
        // error without calling processC3OperationExt.
        C3AgentErrors agentError = C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER;

        // check the parameters expected by each step
        boolean isErrorParameter = true;
        // The flag starts true, so only the branches below can clear it. Any other step value
        // falls to default and is rejected.
        switch (stepType)
        {
        case C3_MESSAGESTEP_SESSION:
            // no amount and no payment id yet
            if (amount == 0 && cashbackAmount == 0 && paymentId == null)
            {
                isErrorParameter = false;
            }
            break;

        case C3_MESSAGESTEP_PROCESSING:
            // a 12 digit numeric value and an amount, no payment id yet
            if (autoType != null && autoType.length() == 12 && JC3ApiUtils.isN(autoType)
                && (amount != 0 || cashbackAmount != 0) && paymentId == null)
            {
                isErrorParameter = false;
            }
            break;

        case C3_MESSAGESTEP_TRANSACTION:
            // an amount, neither auto type nor payment id
            if ((amount != 0 || cashbackAmount != 0) && autoType == null && paymentId == null)
            {
                isErrorParameter = false;
            }
            break;

        case C3_MESSAGESTEP_ABORT:
        case C3_MESSAGESTEP_RECORDING:
            // the payment id of the sequence
            if (paymentId != null)
            {
                isErrorParameter = false;
            }
            break;

        default:
            break;
        }
        if (isErrorParameter)
        {
            return buildC3RspnInternalError(agentError);
        }

        List<JC3ApiC3TagValue> listC3TagValues = new ArrayList<JC3ApiC3TagValue>();
        listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MESSAGE_STEP, stepType.getMessageStep()));

        // The cashback amount is sent only on PROCESSING and RECORDING, and only when it is
        // non-zero. On RECORDING it is not validated above, so whatever value the caller passes is
        // formatted.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_PROCESSING || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            if (cashbackAmount != 0)
            {
                // The amount is formatted with JC3ApiUtils.formatN12l before it becomes a tag
                // value.
                listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT, JC3ApiUtils.formatN12l(cashbackAmount)));
            }
        }
        // The payment id tag is only added on the steps that required a non-null paymentId above.
        if (stepType == C3MessageSteps.C3_MESSAGESTEP_ABORT || stepType == C3MessageSteps.C3_MESSAGESTEP_RECORDING)
        {
            listC3TagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_XCH_PAYMENT_ID, paymentId));
        }

        // specify reader type in order to do manual card acquisition when expected
        String reader;
        // Manual acquisition applies only to the SESSION and TRANSACTION steps. The other steps
        // always send the none reader type, even when inputManualMethod is true.
        if ((stepType == C3MessageSteps.C3_MESSAGESTEP_SESSION || stepType == C3MessageSteps.C3_MESSAGESTEP_TRANSACTION) && inputManualMethod)
        {
            reader = C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType();
        }
        else
        {
            reader = C3ReaderTypes.C3_READERTYPE_NONE.getReaderType();
        }

        // process
        return processC3OperationExt(c3Operation_.getOperation(), tenderType, reader, terminalId, sessionId, amount, reference, null, null,
                                     invoiceNumber, autoType, null, null, null, null, null, null, null, extraData1, extraData2, listC3TagValues);
    }

    /**
     * Processes a single step of a C3 account payment.
     *
     * @param stepType          message step
     * @param tenderType        tender type
     * @param terminalId        terminal identifier
     * @param sessionId         session identifier
     * @param amount            amount to debit
     * @param cashbackAmount    cashback amount
     * @param reference         reference of the transaction
     * @param invoiceNumber     invoice number of the transaction
     * @param autoType          12 digit numeric value expected by the PROCESSING step
     * @param extraData1        extra data
     * @param extraData2        extra data
     * @param paymentId         payment id from a previous response
     * @param inputManualMethod true selects the manual reader type on the SESSION and TRANSACTION steps
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepAccountPayment(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                    long cashbackAmount, String reference, String invoiceNumber, String autoType, String extraData1,
                                                    String extraData2, String paymentId, boolean inputManualMethod)
    {
        // This must be set before the shared step method runs, because that method reads
        // c3Operation_ for the operation code.
        c3Operation_ = C3Operations.C3_OPERATION_ACCOUNT_PAYMENT;

        return processC3StepAccountOperation(stepType, tenderType, terminalId, sessionId, amount, cashbackAmount, reference, invoiceNumber, autoType,
                                             extraData1, extraData2, paymentId, inputManualMethod);
    }

    /**
     * Processes a single step of a C3 account refund.
     *
     * @param stepType          message step
     * @param tenderType        tender type
     * @param terminalId        terminal identifier
     * @param sessionId         session identifier
     * @param amount            amount to refund
     * @param cashbackAmount    cashback amount
     * @param reference         reference of the transaction
     * @param invoiceNumber     invoice number of the transaction
     * @param autoType          12 digit numeric value expected by the PROCESSING step
     * @param extraData1        extra data
     * @param extraData2        extra data
     * @param paymentId         payment id from a previous response
     * @param inputManualMethod true selects the manual reader type on the SESSION and TRANSACTION steps
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3StepAccountRefund(C3MessageSteps stepType, String tenderType, String terminalId, String sessionId, long amount,
                                                   long cashbackAmount, String reference, String invoiceNumber, String autoType, String extraData1,
                                                   String extraData2, String paymentId, boolean inputManualMethod)
    {
        // This must be set before delegating, because processC3StepAccountOperation sends whatever
        // c3Operation_ holds.
        c3Operation_ = C3Operations.C3_OPERATION_ACCOUNT_REFUND;

        return processC3StepAccountOperation(stepType, tenderType, terminalId, sessionId, amount, cashbackAmount, reference, invoiceNumber, autoType,
                                             extraData1, extraData2, paymentId, inputManualMethod);
    }

    // C3 other operations

    /**
     * Processes a C3 ticket reprint.
     *
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3TicketReprint(String tenderType, String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // no amount
        c3Operation_ = C3Operations.C3_OPERATION_TICKET_REPRINT;
        // -1L is passed as the amount, because a reprint carries no amount. All other optional
        // fields are null.
        return processC3Operation(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, -1L, null, null, null, null, null,
                                  null, null, null, null, null, null, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // A null tender type is passed through unchanged, since the reprint does no one-character
        // check.
        return processC3TicketReprint(null, terminalId, sessionId, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId, String extraData1, String extraData2)
    {
        // The session id is null.
        return processC3TicketReprint(terminalId, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId, String sessionId)
    {
        // Both extra data fields are null.
        return processC3TicketReprint(terminalId, sessionId, null, null);
    }

    public JC3ApiC3Rspn processC3TicketReprint(String terminalId)
    {
        // Only the terminal id is supplied.
        return processC3TicketReprint(terminalId, null, null, null);
    }

    /**
     * Processes a C3 ticket reprint by card.
     *
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3TicketReprintByCard(String tenderType, String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // the auto type comes from the operation, no amount
        c3Operation_ = C3Operations.C3_OPERATION_TICKET_REPRINT_BYCARD;
        String autoType = c3Operation_.getAutoType();
        // The auto type is taken from the operation definition, so callers cannot supply one. The
        // amount is -1L, as for the plain reprint.
        return processC3Operation(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, -1L, null, autoType, null, null, null,
                                  null, null, null, null, null, null, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId, String sessionId, String extraData1, String extraData2)
    {
        // A null tender type is passed through unchanged.
        return processC3TicketReprintByCard(null, terminalId, sessionId, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId, String extraData1, String extraData2)
    {
        // The session id is null.
        return processC3TicketReprintByCard(terminalId, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId, String sessionId)
    {
        // Both extra data fields are null.
        return processC3TicketReprintByCard(terminalId, sessionId, null, null);
    }

    public JC3ApiC3Rspn processC3TicketReprintByCard(String terminalId)
    {
        // Only the terminal id is supplied.
        return processC3TicketReprintByCard(terminalId, null, null, null);
    }


    /**
     * Processes a C3 get last transaction request.
     *
     * @param tenderType    tender type
     * @param terminalId    terminal identifier
     * @param sessionId     session identifier
     * @param amount        amount to look for
     * @param reference     reference of the transaction
     * @param extraData1    extra data
     * @param extraData2    extra data
     * @return C3 response object
     */
    public JC3ApiC3Rspn processC3GetLastTransaction(String tenderType, String terminalId, String sessionId, long amount, String reference,
                                                    String extraData1, String extraData2)
    {
        c3Operation_ = C3Operations.C3_OPERATION_GET_LAST_TRANSACTION;
        // The auto type comes from the operation definition. Unlike a reprint, the caller's amount
        // and reference are sent.
        String autoType = c3Operation_.getAutoType();

        return processC3Operation(c3Operation_.getOperation(), tenderType, null, terminalId, sessionId, amount, reference, autoType, null, null,
                                  null, null, null, null, null, null, null, null, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, String sessionId, long amount, String reference, String extraData1,
                                                    String extraData2)
    {
        // A null tender type is passed through unchanged.
        return processC3GetLastTransaction(null, terminalId, sessionId, amount, reference, extraData1, extraData2);
    }

    public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, long amount, String reference, String extraData1, String extraData2)
    {
        // The session id is null.
        return processC3GetLastTransaction(terminalId, null, amount, reference, extraData1, extraData2);
    }

	// =====================================================================================================================================================
	// Methods
	// =====================================================================================================================================================
	// ----------------------------------------------------------------------------------------------
	// processC3GetLastTransaction() - trailing optional parameters = null
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, String operatorId, long amount, String currency)
	{
		return processC3GetLastTransaction(terminalId, operatorId, amount, currency, null, null);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3GetLastTransaction() - operatorId = null
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3GetLastTransaction(String terminalId, long amount, String currency)
	{
		return processC3GetLastTransaction(terminalId, null, amount, currency);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardActivation()
	//   - Activation of a Gift Card from its Iso2 or its optical code (Ean128)
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardActivation(String terminalId, String operatorId, long amount,
	                                                    String currency, String ticketNumber, String userData1, String userData2)
	{
		// The assignment inside the argument list runs before processC3Operation is entered, so
		// c3Operation_ already holds DEBIT when the command is built. Every ACP gift card request
		// goes out as a DEBIT with tender type ACP; the AcpOperations code passed in the
		// cxChnlMode position is what tells activation, deactivation and balance apart.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, AcpOperations.ACP_OPERATION_ACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardActivationPan()
	//   - Activation of a Gift Card from its PAN and its crypto VAD computed onto the terminal
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardActivationPan(String terminalId, String operatorId, long amount,
	                                                      String currency, String ticketNumber, String pan,
	                                                      String expiryDate, String cryptoVad, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, pan, expiryDate, cryptoVad,
		                                          null, null, AcpOperations.ACP_OPERATION_ACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardActivationIso2()
	//   - Activation of a Gift Card from its ISO2 magstripe track
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardActivationIso2(String terminalId, String operatorId, long amount,
	                                                       String currency, String ticketNumber, String iso2, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, null,
		                          null, null, iso2, null, AcpOperations.ACP_OPERATION_ACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardDeactivation()
	//   - Deactivation of a Gift Card from its Iso2 or its optical code (Ean128)
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardDeactivation(String terminalId, String operatorId, String ticketNumber,
	                                                     String userData1, String userData2)
	{
		// Deactivation carries no amount, so it sends 0 with ACP_NO_CURRENCY. The currency field
		// is then still filled with a valid numeric code, the one for EUR.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, AcpOperations.ACP_OPERATION_DEACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardDeactivationPan()
	//   - Deactivation of a Gift Card from its PAN and its crypto VAD computed onto the terminal
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardDeactivationPan(String terminalId, String operatorId, String ticketNumber,
	                                                        String pan, String expiryDate, String cryptoVad, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, pan,
		                          expiryDate, cryptoVad, null, null, AcpOperations.ACP_OPERATION_DEACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardDeactivationIso2()
	//   - Deactivation of a Gift Card from its ISO2 magstripe track
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardDeactivationIso2(String terminalId, String operatorId, String ticketNumber,
	                                                         String iso2, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, iso2, null, AcpOperations.ACP_OPERATION_DEACTIVATION.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardBalance()
	//   - Request balance of a Gift Card using its Iso2 or its optical code (Ean128)
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardBalance(String terminalId, String operatorId, String ticketNumber, String userData1, String userData2)
	{
		// Balance requests send a zero amount and the default currency for the same reason as
		// deactivation. The amount in the response is the only meaningful one.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, AcpOperations.ACP_OPERATION_BALANCE.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardBalancePan()
	//   - Request balance of a Gift Card from its PAN and its crypto VAD computed onto the terminal
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardBalancePan(String terminalId, String operatorId, String ticketNumber, String pan,
	                                                   String expiryDate, String cryptoVad, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, pan,
		                          expiryDate, cryptoVad, null, null, AcpOperations.ACP_OPERATION_BALANCE.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------
	// processC3AcpGiftCardBalanceIso2()
	//   - Request balance of a Gift Card from its ISO2 magstripe track
	// ----------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AcpGiftCardBalanceIso2(String terminalId, String operatorId, String ticketNumber,
	                                                    String iso2, String userData1, String userData2)
	{
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACP.getTenderType(), null,
		                          terminalId, operatorId, 0, ACP_NO_CURRENCY, null, null, ticketNumber, null, null, null,
		                          null, null, iso2, null, AcpOperations.ACP_OPERATION_BALANCE.getOp(), userData1, userData2);
	}

	// ----------------------------------------------------------------------------------------------------------
	// processC3AceDebitPnf()
	//   - Debit according to the expected result and the next function in the "Affaires en Cours" context
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AceDebitPnf(String terminalId, String operatorId, long amount, String currency,
	                                         String ticketNumber, String cxChnlMode, String userData2, String ffu)
	{
		// Unlike the ACP calls, the caller's cxChnlMode is passed straight through in the
		// sub-operation position, so a null here leaves that field unset.
		return processC3Operation((c3Operation_ = C3Operations.C3_OPERATION_DEBIT_PNF).getOperation(), C3TenderTypes.C3_TENDERTYPE_ACE.getTenderType(), null,
		                          terminalId, operatorId, amount, currency, null, null, ticketNumber, null, null, null,
		                          null, null, null, null, cxChnlMode, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	// processC3AceDebitPnf()
	//   - without cxChnlMode
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3AceDebitPnf(String terminalId, String operatorId, long amount, String currency,
	                                         String ticketNumber, String userData2, String ffu)
	{
		// Delegates with a null cxChnlMode. This overload has no @Override, so it is not part of
		// the interface contract.
		return processC3AceDebitPnf(terminalId, operatorId, amount, currency, ticketNumber, null, userData2, ffu);
	}

	// ====================================================================================================================================================
	// IPS Methods
	// ====================================================================================================================================================
	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsOperation() Root of intra complex IPS Operations
	// ----------------------------------------------------------------------------------------------------------
	protected JC3ApiC3Rspn processC3IpsOperation(IpsServices selectedService, IpsOperations ops, IpsEntryModes eType,
                                                 String terminalId, String operatorId, long amount, String currency, String ticketNumber, String dossierNumber,
                                                 String pan, String dateFinValidite, String cryptoVAD, String iso2, String ean, String productCode,
                                                 String userData1, String userData2, String ffu)
	{
		logger_.info("IPS " + selectedService.getLabel() + " / " + ops.getLabel() + " / " + eType.getLabel());

		// Every IPS request travels as a generic operation. The service, operation and entry mode
		// are then encoded in cOption, cTenderType and cReaderType.
		c3Operation_ = C3Operations.C3_OPERATION_GENERIC_OPERATION;
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalId, operatorId, c3Operation_);
		// trying to set FFU on any kind of C3API interface
		if (ffu != null)
		{
			// Set before the other fields so that later setters on the command are not affected by
			// the FFU content.
			c3Cmde.setFFU(ffu);
		}
		c3Cmde.setcOption(selectedService.getId());
		// The tender type is the IPS prefix followed directly by the operation code, so the two
		// codes are concatenated with no separator.
		c3Cmde.setcTenderType(C3TenderTypes.C3_TENDERTYPE_IPS.getTenderType() + ops.getOp());
		// -1 is the sentinel for "no amount". Any other value, including 0, is formatted as a
		// 12-digit left-padded number; for example, 150 becomes "000000000150".
		if (amount != -1)
		{
			c3Cmde.setcAmount(JC3ApiUtils.formatN12l(amount));
		}
		if (currency != null)
		{
			c3Cmde.setcCurrency(currency);
		}
		if (ticketNumber != null)
		{
			c3Cmde.setcNumTicket(ticketNumber);
		}
		if (dossierNumber != null)
		{
			c3Cmde.setcNumDossier(dossierNumber);
		}
		if (customerPresent_)
		{
			// The presence flag is always sent, as "1" when the customer is present and "0"
			// otherwise.
			c3Cmde.setcCustomerPresent("1");
		}
		else
		{
			c3Cmde.setcCustomerPresent("0");
		}
		c3Cmde.setcReaderType(eType.getEntryMode());
		switch (eType)
		{
		// Manual and magstripe entry are only logged here and then fall through to sending the
		// command without a PAN. This differs from the VAS path, which rejects unsupported modes.
		case IPS_ENTRYMODE_MANUAL:
		case IPS_ENTRYMODE_MAGSTRIPE:
			logger_.error("Entry Mode `" + eType.getLabel() + "' not supported !");
			break;
		case IPS_ENTRYMODE_EAN13:
			if (ean == null)
			{
				logger_.error("EAN is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			if (ean.length() != 13)
			{
				logger_.error("Bad EAN `" + ean + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			// The leading "0" marks the padded PAN field as holding an EAN. For example, a
			// 13-digit EAN becomes a 14-character value.
			c3Cmde.setcPanPadR("0" + ean);
			break;
		case IPS_ENTRYMODE_PRODUCTCODE:
			if (productCode == null)
			{
				logger_.error("Product Code is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			// A product code must be 1 to 4 characters long. The leading "1" then marks the field
			// as holding a product code, so "42" is sent as "142".
			if (productCode.length() < 1 || productCode.length() > 4)
			{
				logger_.error("Bad product code `" + productCode + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			c3Cmde.setcPanPadR("1" + productCode);
			break;
		}
		if (userData1 != null)
		{
			c3Cmde.setcUserData1(userData1);
		}
		if (userData2 != null)
		{
			c3Cmde.setcUserData2(userData2);
		}
		return processC3Cmde(c3Cmde);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDebitEan13() Debit with refill
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3IpsTopUpDebitEan13(String terminalId, String operatorId, String ticketNumber, String eAN, String userData1, String userData2)
	{
		// EAN-based top-ups take their amount from the product, so the call sends 0 and currency
		// "000" instead of caller values.
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DEBIT, IpsEntryModes.IPS_ENTRYMODE_EAN13, terminalId, operatorId,
		                             0L, "000", ticketNumber, null, null, null, null, null, eAN, null, userData1, userData2, null);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDebitProductCode() Debit with Refill
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3IpsTopUpDebitProductCode(String terminalId, String operatorId, long amount, String currency, String ticketNumber,
	                                                      String productCode, String userData1, String userData2)
	{
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DEBIT, IpsEntryModes.IPS_ENTRYMODE_PRODUCTCODE,
		                             terminalId, operatorId, amount, currency, ticketNumber, null, null, null, null, null, null, productCode,
		                             userData1, userData2, null);
	}

	// ----------------------------------------------------------------------------------------------------------
	// encodeC3IpsTopUpOriginalInfo() Build the FFU with all the original sale information
	// ----------------------------------------------------------------------------------------------------------
	private String encodeC3IpsTopUpOriginalInfo(String serialNumber, String dateTimeSale, String dateTimeDownload)
	{
		// All three values from the original sale are mandatory. A null return signals this to
		// callers, which map it to MISSING_METHOD_PARAMETER.
		if (serialNumber == null || dateTimeSale == null || dateTimeDownload == null)
		{
			logger_.error("Missing original sale information to process operation !");
			return null;
		}

		// The three tags are concatenated in a fixed order: serial number, sale date-time, then
		// download date-time.
		String s = "";
		s += JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_IPS_SERIAL_NUMBER, serialNumber);
		s += JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_SALE, dateTimeSale);
		s += JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_IPS_DATE_TIME_DOWNLOAD, dateTimeDownload);
		return s;
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpRefundEan13() Credit with refill
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3IpsTopUpRefundEan13(String terminalId, String operatorId, String ticketNumber, String eAN,
	                                                 String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1, String userData2)
	{
		// Refunds and duplicates must quote the original sale, so the encoded tags are sent as the
		// FFU. If any value is missing, the request stops before any command is built.
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_VOID, IpsEntryModes.IPS_ENTRYMODE_EAN13, terminalId,
		                             operatorId, 0L, "000", ticketNumber, null, null, null, null, null, eAN, null, userData1, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpRefundProductCode() Credit with refill
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3IpsTopUpRefundProductCode(String terminalId, String operatorId, long amount, String currency, String ticketNumber,
	                                                       String productCode, String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1,
	                                                       String userData2)
	{
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_VOID, IpsEntryModes.IPS_ENTRYMODE_PRODUCTCODE,
		                             terminalId, operatorId, amount, currency, ticketNumber, null, null, null, null, null, null, productCode,
		                             userData1, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDuplicataEan13() Duplicata with refill
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3IpsTopUpDuplicataEan13(String terminalId, String operatorId, String ticketNumber, String eAN,
	                                                    String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1, String userData2)
	{
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DUPLICATA, IpsEntryModes.IPS_ENTRYMODE_EAN13, terminalId,
		                             operatorId, 0L, "000", ticketNumber, null, null, null, null, null, eAN, null, userData1, userData2, ffu);
	}

	// ----------------------------------------------------------------------------------------------------------
	//   - processC3IpsTopUpDuplicataProductCode() Duplicata with refill
	// ----------------------------------------------------------------------------------------------------------
	public JC3ApiC3Rspn processC3IpsTopUpDuplicataProductCode(String terminalId, String operatorId, long amount, String currency, String ticketNumber,
	                                                          String productCode, String serialNumber, String dateTimeSale, String dateTimeDownload, String userData1,
	                                                          String userData2)
	{
		String ffu = encodeC3IpsTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
		if (ffu == null)
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
		}
		return processC3IpsOperation(IpsServices.IPS_SERVICE_TOPUP, IpsOperations.IPS_OPERATION_DUPLICATA, IpsEntryModes.IPS_ENTRYMODE_PRODUCTCODE,
		                             terminalId, operatorId, amount, currency, ticketNumber, null, null, null, null, null, null, productCode,
		                             userData1, userData2, ffu);
	}

	// ====================================================================================================================================================
	// VAS Methods
	// ====================================================================================================================================================
	// ----------------------------------------------------------------------------------------------------------
	//   - processC3VasOperation() Root of intra complex VAS Operations
	// ----------------------------------------------------------------------------------------------------------
	protected JC3ApiC3Rspn processC3VasOperation(VasServices selectedService, VasOperations ops, VasEntryModes eType,
                                                 String terminalId, String operatorId, long amount, String currency, String ticketNumber,
                                                 String dossierNumber,
                                                 String pan, String dateFinValidite, String cryptoVAD, String iso2, String ean, String productCode,
                                                 String userData1, String userData2,
                                                 List<JC3ApiC3TagValue> tagValues)
	{
		logger_.info("VAS " + selectedService.getLabel() + " / " + ops.getLabel() + " / " + eType.getLabel());

		// Use FFU = generic operation 'sausage' to send mandatory and optional parameters with a C3-Cmd
		c3Operation_ = C3Operations.C3_OPERATION_GENERIC_OPERATION;
		// A tag list can only be carried by the extended command form. When the current interface
		// is not in extended mode, the request is refused before a command is created.
		if (tagValues != null)
		{
			if (c3ApiNotExtended(c3Operation_, null)) // check if it's allowed
			{
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
			}
			// C3-Cmd->FFU is a string in basic mode : C3API
			// C3-Cmd->FFU is a List of tag / value in extended mode : C3API_EXT
		}
		JC3ApiC3Cmde c3Cmde = getC3Cmde(terminalId, operatorId, c3Operation_);
		if (tagValues != null)
		{
			// If the command is not the extended type, the tag list is silently dropped.
			if (c3Cmde instanceof JC3ApiC3CmdeExt)
			{
				JC3ApiC3CmdeExt.setFFUMultipleTags((JC3ApiC3CmdeExt) c3Cmde, tagValues, logger_);
			}
		}
		// Channel information is added before the flat fields. If it fails, the request is
		// reported as an extended-mode error.
		if (!addXChannelInfo(c3Cmde))
		{
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);
		}

		// flat C3Cmde
		c3Cmde.setcOption(selectedService.getId());
		c3Cmde.setcTenderType(C3TenderTypes.C3_TENDERTYPE_VAS.getTenderType() + ops.getOp());
		if (amount != -1)
		{
			c3Cmde.setcAmount(JC3ApiUtils.formatN12l(amount));
		}
		if (currency != null)
		{
			c3Cmde.setcCurrency(currency);
		}
		if (ticketNumber != null)
		{
			c3Cmde.setcNumTicket(ticketNumber);
		}
		if (dossierNumber != null)
		{
			c3Cmde.setcNumDossier(dossierNumber);
		}
		if (customerPresent_)
		{
			c3Cmde.setcCustomerPresent("1");
		}
		else
		{
			c3Cmde.setcCustomerPresent("0");
		}
		c3Cmde.setcReaderType(eType.getEntryMode());
		switch (eType)
		{
		case VAS_ENTRYMODE_MANUAL:
			if (pan == null)
			{
				logger_.error("PAN is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			c3Cmde.setcPan(pan);
			if (dateFinValidite != null)
			{
				c3Cmde.setcDateFinValidite(dateFinValidite);
			}
			if (cryptoVAD != null)
			{
				c3Cmde.setcCryptoVAD(cryptoVAD);
			}
			break;
		case VAS_ENTRYMODE_MAGSTRIPE:
			if (iso2 == null)
			{
				logger_.error("ISO2 is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			// The track is normalized to begin with "1" and end with "?". Either marker is added
			// only when it is absent, so an already framed track is not wrapped twice.
			if (!iso2.startsWith("1"))
			{
				iso2 = "1" + iso2;
			}
			if (!iso2.endsWith("?"))
			{
				iso2 = iso2 + "?";
			}
			c3Cmde.setcIso2(iso2);
			break;
		case VAS_ENTRYMODE_EAN8:
		case VAS_ENTRYMODE_EAN13:
			if (ean == null)
			{
				logger_.error("EAN is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			// The length must match the declared mode exactly, 8 for EAN8 and 13 for EAN13. The
			// value is then prefixed with "0", the same as in the IPS path.
			if (((eType == VasEntryModes.VAS_ENTRYMODE_EAN8) && (ean.length() != 8))||
			    ((eType == VasEntryModes.VAS_ENTRYMODE_EAN13) && (ean.length() != 13)))
			{
				logger_.error("Bad EAN `" + ean + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			c3Cmde.setcPanPadR("0" + ean);
			break;
		case VAS_ENTRYMODE_EAN128:
			// The EAN128 content must come in the tag list, so an empty tag list means the code
			// itself is missing. No padded PAN field is set for this mode.
			if (tagValues == null)
			{
				logger_.error("EAN128 is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			break;
		case VAS_ENTRYMODE_PRODUCTCODE:
			if (productCode == null)
			{
				logger_.error("Product Code is missing !");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
			}
			if (productCode.length() < 1 || productCode.length() > 4)
			{
				logger_.error("Bad product code `" + productCode + "'");
				return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
			}
			c3Cmde.setcPanPadR("1" + productCode);
			break;
		case VAS_ENTRYMODE_NFC:
		// These modes are rejected with INVALID_METHOD_PARAMETER after the command was already
		// built but before it is sent.
		case VAS_ENTRYMODE_QRCODE:
		case VAS_ENTRYMODE_PHONENUMBER:
			logger_.error("Entry Mode `" + eType.getLabel() + "' not supported !");
			return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_INVALID_METHOD_PARAMETER);
		}
		if (userData1 != null)
		{
			c3Cmde.setcUserData1(userData1);
		}
		if (userData2 != null)
		{
			c3Cmde.setcUserData2(userData2);
		}
		JC3ApiC3Rspn rspn = processC3Cmde(c3Cmde);

		// For the QR code wallet service, the option chosen by the terminal is mapped back to a
		// wallet only for logging. The response is returned unchanged whether or not a match is
		// found.
		if ((selectedService == VasServices.VAS_SERVICE_QRCODE_WALLET) && (rspn != null) && (JC3ApiUtils.c3FieldNotEmpty(rspn.getcOptionChoisie())))
		{
			VasQRCodeWallets qrCodeWallet = VasQRCodeWallets.findQRCodeWalletFromService(rspn.getcOptionChoisie());
			if (qrCodeWallet != null)
			{
				logger_.info("C3 selected VAS QR Code Wallet : " + qrCodeWallet.getLabel());
			}
		}
		return rspn;
	}

    // VAS management
    public JC3ApiC3Rspn processC3VasServiceEnable(final VasServices service, final String posId, final String transactionId,
            final String data1, final String data2) {
        // Enable and disable carry no amount. They always send 0 with currency "000", the same
        // filler every amount-less operation in this class uses.
        return processC3VasOperation(service, VAS_OPERATION_ENABLE_SERVICE, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000", null, null,
                null, null, null, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasServiceDisable(final VasServices service, final String posId, final String transactionId,
            final String data1, final String data2) {
        return processC3VasOperation(service, VAS_OPERATION_DISABLE_SERVICE, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000", null, null,
                null, null, null, null, null, null, data1, data2, null);
    }

    // Top up management
    public JC3ApiC3Rspn processC3VasTopUpDebitEan13(final String posId, final String transactionId, final String ean13,
            final String trackIso2, final String data1, final String data2) {
        // In EAN13 mode the code goes into the slot right after currency and trackIso2 goes into
        // the seventh free slot. The product-code variant below puts trackIso2 one slot later, so
        // the two layouts are not interchangeable.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_EAN13, posId, transactionId, 0, "000", ean13,
                null, null, null, null, null, trackIso2, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasTopUpDebitProductCode(final String posId, final String transactionId, final long amount,
            final String currency, final String productCode, final String trackIso2, final String data1, final String data2) {
        // Unlike the EAN13 form, product-code debit carries a real amount and currency. trackIso2
        // sits in the eighth slot after currency, not the seventh.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_PRODUCTCODE, posId, transactionId, amount,
                currency, productCode, null, null, null, null, null, null, trackIso2, data1, data2, null);
    }

    /**
     * Builds the original-sale block that top-up refund and duplicata requests carry. The three
     * tags are concatenated in a fixed order: serial number, sale date-time, download date-time.
     * Returns null rather than a partial block when any of the three is missing, so callers can
     * tell "incomplete" apart from a valid result.
     */
    private String encodeC3VasTopUpOriginalInfo(final String serialNumber, final String dateTimeSale, final String dateTimeDownload) {
        String ret = "";

        // All three values are required together. A single null is enough to reject the whole
        // block, and the error is logged here so each caller only has to check for null.
        if ((serialNumber == null) || (dateTimeSale == null) || (dateTimeDownload == null)) {
            logger_.error("Missing original sale information to process operation !");
            return null;
        }
        ret += setTag(C3TAG_VAS_SERIAL_NUMBER, serialNumber);
        ret += setTag(C3TAG_VAS_DATE_TIME_SALE, dateTimeSale);
        ret += setTag(C3TAG_VAS_DATE_TIME_DOWNLOAD, dateTimeDownload);

        return ret;
    }

    public JC3ApiC3Rspn processC3VasTopUpRefundEan13(final String posId, final String transactionId, final String ean13,
            final String trackIso2, final String serialNumber, final String dateTimeSale, final String dateTimeDownload,
            final String data1, final String data2) {
        // A null result means some original-sale field was missing. The request is then answered
        // locally with a missing-parameter error and processC3VasOperation is never reached.
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        // The encoded original-sale tags travel inside one application-specific tag, not as
        // top-level fields of the command.
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        // Refund by EAN13 has no amount, so it sends 0 and "000". The original-sale block goes in
        // as the specific list.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_REFUND, VAS_ENTRYMODE_EAN13, posId, transactionId, 0, "000", ean13,
                null, null, null, null, null, trackIso2, null, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasTopUpRefundProductCode(final String posId, final String transactionId, final long amount,
            final String currency, final String productCode, final String trackIso2, final String serialNumber,
            final String dateTimeSale, final String dateTimeDownload, final String data1, final String data2) {
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        // Same slot layout as product-code debit, with the original-sale block appended as the
        // specific list.
        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_REFUND, VAS_ENTRYMODE_PRODUCTCODE, posId, transactionId, amount,
                currency, productCode, null, null, null, null, null, null, trackIso2, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasTopUpDuplicataEan13(final String posId, final String transactionId, final String ean13,
            final String trackIso2, final String serialNumber, final String dateTimeSale, final String dateTimeDownload,
            final String data1, final String data2) {
        // Duplicata uses the same original-sale check as refund, and the same early error when a
        // field is missing.
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DUPLICATA, VAS_ENTRYMODE_EAN13, posId, transactionId, 0, "000", ean13,
                null, null, null, null, null, trackIso2, null, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasTopUpDuplicataProductCode(final String posId, final String transactionId, final long amount,
            final String currency, final String productCode, final String trackIso2, final String serialNumber,
            final String dateTimeSale, final String dateTimeDownload, final String data1, final String data2) {
        String originalInfos = encodeC3VasTopUpOriginalInfo(serialNumber, dateTimeSale, dateTimeDownload);
        if (originalInfos == null) {
            return buildC3RspnInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        }
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        return processC3VasOperation(VAS_SERVICE_TOPUP, VAS_OPERATION_DUPLICATA, VAS_ENTRYMODE_PRODUCTCODE, posId, transactionId, amount,
                currency, productCode, null, null, null, null, null, null, trackIso2, data1, data2, specific);
    }

    // Gift Card management
    public JC3ApiC3Rspn processC3VasGiftCardActivation(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        // With no entry mode, data1 takes the identifier slot right after currency. data2 and
        // data3 then move into the last two data slots.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_ACTIVATION, VAS_ENTRYMODE_NONE, posId, transactionId, amount,
                currency, data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardActivationPan(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String pan, final String expDate, final String cvv2,
            final String data2, final String data3) {
        // Manual entry puts pan, expDate and cvv2 in slots three to five after currency. data1
        // stays in the identifier slot.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_ACTIVATION, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, data1, null, pan, expDate, cvv2, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardActivationIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        // Magstripe entry puts trackIso2 in the identifier slot and trackIso3 in the sixth slot
        // after currency. The caller's data1 and data2 shift into the trailing data slots.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_ACTIVATION, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDeactivation(final String posId, final String transactionId, final String data1,
            final String data2, final String data3) {
        // Deactivation and balance move no money, so they always send amount 0 and currency "000"
        // whatever the entry mode.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEACTIVATION, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000",
                data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDeactivationPan(final String posId, final String transactionId, final String cardIdNumber,
            final String pan, final String expDate, final String cvv2, final String data1, final String data2) {
        // The card id number takes the identifier slot here, and the manual card fields follow in
        // their usual positions.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEACTIVATION, VAS_ENTRYMODE_MANUAL, posId, transactionId, 0,
                "000", cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDeactivationIso2(final String posId, final String transactionId, final String trackIso2,
            final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEACTIVATION, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, 0,
                "000", trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardBalance(final String posId, final String transactionId, final String data1,
            final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_BALANCE, VAS_ENTRYMODE_NONE, posId, transactionId, 0, "000",
                data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardBalancePan(final String posId, final String transactionId, final String cardIdNumber,
            final String pan, final String expDate, final String cvv2, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_BALANCE, VAS_ENTRYMODE_MANUAL, posId, transactionId, 0, "000",
                cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardBalanceIso2(final String posId, final String transactionId, final String trackIso2,
            final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_BALANCE, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, 0, "000",
                trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDebit(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_NONE, posId, transactionId, amount, currency,
                data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDebitPan(final String posId, final String transactionId, final long amount,
            final String currency, final String cardIdNumber, final String pan, final String expDate, final String cvv2,
            final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardDebitIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardRefund(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_REFUND, VAS_ENTRYMODE_NONE, posId, transactionId, amount,
                currency, data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardRefundPan(final String posId, final String transactionId, final long amount,
            final String currency, final String cardIdNumber, final String pan, final String expDate, final String cvv2,
            final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_REFUND, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardRefundIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_REFUND, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardCancellation(final String posId, final String transactionId, final long amount,
            final String currency, final String originalTransactionId, final String data1, final String data2, final String data3) {
        // Cancellation is the only gift card operation that fills the second slot after currency.
        // That slot holds data1 in no-entry and manual mode and trackIso2 in magstripe mode, while
        // the first slot always holds the original transaction id.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_VOID, VAS_ENTRYMODE_NONE, posId, transactionId, amount, currency,
                originalTransactionId, data1, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardCancellationPan(final String posId, final String transactionId, final long amount,
            final String currency, final String originalTransactionId, final String data1, final String pan, final String expDate,
            final String cvv2, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_VOID, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, originalTransactionId, data1, pan, expDate, cvv2, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardCancellationIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String originalTransactionId, final String trackIso2, final String trackIso3,
            final String data1, final String data2) {
        // In magstripe mode trackIso2 moves to the second slot because the original transaction id
        // takes the first. This differs from the other magstripe gift card calls.
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_VOID, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, originalTransactionId, trackIso2, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardReload(final String posId, final String transactionId, final long amount,
            final String currency, final String data1, final String data2, final String data3) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_RELOAD, VAS_ENTRYMODE_NONE, posId, transactionId, amount,
                currency, data1, null, null, null, null, null, null, null, data2, data3, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardReloadPan(final String posId, final String transactionId, final long amount,
            final String currency, final String cardIdNumber, final String pan, final String expDate, final String cvv2,
            final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_RELOAD, VAS_ENTRYMODE_MANUAL, posId, transactionId, amount,
                currency, cardIdNumber, null, pan, expDate, cvv2, null, null, null, data1, data2, null);
    }

    public JC3ApiC3Rspn processC3VasGiftCardReloadIso2(final String posId, final String transactionId, final long amount,
            final String currency, final String trackIso2, final String trackIso3, final String data1, final String data2) {
        return processC3VasOperation(VAS_SERVICE_GIFTCARD, VAS_OPERATION_RELOAD, VAS_ENTRYMODE_MAGSTRIPE, posId, transactionId, amount,
                currency, trackIso2, null, null, null, null, trackIso3, null, null, data1, data2, null);
    }

    // Couponing management
    public JC3ApiC3Rspn processC3VasCouponingImmediateDiscount(final String posId, final String transactionId, final long baseAmount,
            final String currency, final String barCode, final String couponNumber, final String data1, final String data2) {
        // The coupon number is wrapped as a support-identifier tag and sent as
        // application-specific data. The bar code goes in the standard identifier slot with EAN128
        // entry mode.
        String originalInfos = setTag(C3TAG_VAS_SUPPORT_IDENTIFIER, couponNumber);
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        // The base amount is the purchase amount the discount applies to, sent in the normal
        // amount slot.
        return processC3VasOperation(VAS_SERVICE_COUPONING, VAS_OPERATION_IMMEDIATE_DISCOUNT, VAS_ENTRYMODE_EAN128, posId, transactionId,
                baseAmount, currency, barCode, null, null, null, null, null, null, null, data1, data2, specific);
    }

    public JC3ApiC3Rspn processC3VasCouponingDeferredDiscount(final String posId, final String transactionId, final long baseAmount,
            final String currency, final String barCode, final String couponNumber, final String data1, final String data2) {
        String originalInfos = setTag(C3TAG_VAS_SUPPORT_IDENTIFIER, couponNumber);
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        specific.add(new JC3ApiC3TagValue(C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG, originalInfos));

        return processC3VasOperation(VAS_SERVICE_COUPONING, VAS_OPERATION_DEFERRED_DISCOUNT, VAS_ENTRYMODE_EAN128, posId, transactionId,
                baseAmount, currency, barCode, null, null, null, null, null, null, null, data1, data2, specific);
    }

    // Charity management
    public JC3ApiC3Rspn processC3VasCharityEnable(final String posId, final String transactionId, final String data1, final String data2) {
        // Charity enable and disable reuse the generic service toggles with the charity service
        // fixed.
        return processC3VasServiceEnable(VAS_SERVICE_CHARITY, posId, transactionId, data1, data2);
    }

    public JC3ApiC3Rspn processC3VasCharityDisable(final String posId, final String transactionId, final String data1, final String data2) {
        return processC3VasServiceDisable(VAS_SERVICE_CHARITY, posId, transactionId, data1, data2);
    }

    /**
     * The donation is sent separately from the base amount. baseAmount fills the normal amount
     * slot, and the donation goes into its own tag as an N12 field via formatN12l.
     */
    public JC3ApiC3Rspn processC3VasCharityDebit(final String posId, final String transactionId, final long baseAmount,
            final long donationAmount, final String currency, final String trackIso2, final String data1, final String data2) {
        List<JC3ApiC3TagValue> specific = new ArrayList<JC3ApiC3TagValue>();
        // formatN12l renders the donation as a 12-digit numeric string.
        specific.add(new JC3ApiC3TagValue(C3TAG_DONATION_AMOUNT, JC3ApiUtils.formatN12l(donationAmount)));

        // Charity debit uses entry mode none, but trackIso2 still takes the identifier slot right
        // after currency.
        return processC3VasOperation(VAS_SERVICE_CHARITY, VAS_OPERATION_DEBIT, VAS_ENTRYMODE_NONE, posId, transactionId, baseAmount,
                currency, trackIso2, null, null, null, null, null, null, null, data1, data2, specific);
    }

	public static class JC3ApiCallbacksMethods {

		/**
		 * Looks a callback method up by name and exact parameter types. Any lookup failure yields
		 * null instead of an exception, so callers must check for null.
		 */
		private static Method getMethod(String methodName, Class<?> ... parameterTypes) {

			Method method = null;

			try {

				method = JC3ApiCallbacks.class.getMethod(methodName, parameterTypes);

			} catch (Exception e) {

				method = null;
			}

			return method;
		}


		/**
		 * Returns the display(String, int) callback method, or null if the lookup fails.
		 */
		public static Method display() {
			return getMethod("display",String.class,int.class);
		}

		public static Method getString() {
			return getMethod("getString", StringBuffer.class, int.class, String.class);
		}

		public static Method keyAvailable() {
			return getMethod("keyAvailable");
		}

		public static Method getKey() {
			return getMethod("getKey");
		}

		public static Method getSecurity() {
			return getMethod("getSecurity");
		}

		public static Method getSalesConfirmation() {
			return getMethod("getSalesConfirmation");
		}

		public static Method printTicket() {
			return getMethod("printTicket",String.class);
		}
	}

	/**
	 * Abstract class extending JC3ApiCallbacks with extended callbacks whose
	 * default implementation is not supported (throws
	 * UnsupportedOperationException). An integrator implements extended
	 * callbacks by overriding the related methods.
	 */
	public static abstract class JC3ApiCallbacksExt implements JC3ApiCallbacks {

		/**
		 * Throws UnsupportedOperationException unless a subclass overrides it; the same holds for
		 * every extended callback below.
		 */
		public int getMenu(IntBuffer rqt, String menuName, String menuPrompt, int[] ids, String[] names) {
			throw new UnsupportedOperationException();
		}

		public int getCashback(LongBuffer voucherType, long voucherAmount) {
			throw new UnsupportedOperationException();
		}

		public int getDiscount(LongBuffer voucherType, Map<String, String> data) {
			throw new UnsupportedOperationException();
		}

		public int getFinalAmount(LongBuffer finalAmount, String finalAmountCurrencyCode, String finalAmountMsg) {
			throw new UnsupportedOperationException();
		}

		public void displayImage(byte[] imageData, String imageName) {
			throw new UnsupportedOperationException();
		}

		public void clearScreen() {
			throw new UnsupportedOperationException();
		}

		public void barcodeEvent(String barcode, C3BarcodeSymbologies barcodeSymbology) {
			throw new UnsupportedOperationException();
		}
	}

	public static class JC3ApiCallbacksExtMethods {

		/**
		 * Same lookup as JC3ApiCallbacksMethods.getMethod, but against JC3ApiCallbacksExt, so the
		 * extended callbacks resolve. Returns null on any failure.
		 */
		private static Method getMethod(String methodName, Class<?> ... parameterTypes) {

			Method method = null;

			try {

				method = JC3ApiCallbacksExt.class.getMethod(methodName, parameterTypes);

			} catch (Exception e) {

				method = null;
			}

			return method;
		}

		public static Method getMenu() {
			// The parameter types must match getMenu's signature exactly, including the array
			// types, or null is returned.
			return getMethod("getMenu", IntBuffer.class, String.class, String.class, int[].class, String[].class);
		}

		public static Method getCashback() {
			return getMethod("getCashback", LongBuffer.class, long.class);
		}

		public static Method getDiscount() {
			// Map is given as the raw class because generic type arguments are erased at run time.
			return getMethod("getDiscount", LongBuffer.class, Map.class);
		}

		public static Method getFinalAmount() {
			return getMethod("getFinalAmount", LongBuffer.class, String.class, String.class);
		}

		public static Method displayImage() {
			return getMethod("displayImage", byte[].class, String.class);
		}

		public static Method clearScreen() {
			return getMethod("clearScreen");
		}

		public static Method barcodeEvent() {
			return getMethod("barcodeEvent",String.class, C3BarcodeSymbologies.class);
		}


	}
    /**
     * Voids a charity VAS operation. The donation amount goes in its own tag, formatted by
     * formatN12l, while c3CmdeAmount is passed as the operation amount.
     */
    public JC3ApiC3Rspn processC3VasCharityCancellation(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		long c3CmdeAmount, 
    		long vasDonationAmount, 
    		String vasPrintOutTransactionDate,
    		String vasPrintOutTransactionTime,
    		String vasServiceTicketNumber, 
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

    	List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
    	tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DONATION_AMOUNT, JC3ApiUtils.formatN12l(vasDonationAmount)));

        return processC3VasOperation(
                JC3ApiConstants.VasServices.VAS_SERVICE_CHARITY,
                JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
                JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
                c3CmdeOperationsSequenceId, 
                c3CmdeServiceSequenceId, 
                c3CmdeAmount, 
                vasPrintOutTransactionDate,
                vasPrintOutTransactionTime,
                vasServiceTicketNumber,
                null,
                null,
                null,
                null,
                null,
                null,      
                vasEntryModeAscii,
                vasSupportIdentifierAscii,
                tlv);

    }
    public JC3ApiC3Rspn processC3VasCharityDuplicata(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		String vasServiceTicketNumber, 
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

        // A duplicate needs no amount or date, so 0 and a fixed "000" fill those slots and no
        // extra tags are sent.
        return processC3VasOperation(
                JC3ApiConstants.VasServices.VAS_SERVICE_CHARITY,
                JC3ApiConstants.VasOperations.VAS_OPERATION_DUPLICATA, 
                JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
                c3CmdeOperationsSequenceId, 
                c3CmdeServiceSequenceId, 
                0,
                "000", 
                vasServiceTicketNumber,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                vasEntryModeAscii,
                vasSupportIdentifierAscii,
                null
                );

    }
    public JC3ApiC3Rspn processC3VasGiftChequeDebit(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		long c3CmdeAmount, 
    		String vasPrintOutTransactionDate,
    		String vasPrintOutTransactionTime,
    		String vasServiceTlv,
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

    	// The service data is wrapped under the VAS support identifier tag, and that tag is then
    	// carried inside the application-specific tag.
    	String vasServiceTlvTag = JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER, vasServiceTlv);
    	
    	List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
    	tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG,vasServiceTlvTag));

        return processC3VasOperation(
                JC3ApiConstants.VasServices.VAS_SERVICE_GIFTCHEQUE,
                JC3ApiConstants.VasOperations.VAS_OPERATION_DEBIT, 
                JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_EAN128,
                c3CmdeOperationsSequenceId, 
                c3CmdeServiceSequenceId, 
                c3CmdeAmount, 
                vasPrintOutTransactionDate,
                vasPrintOutTransactionTime,
                null,
                null,
                null,
                null,
                null,
                null,
                null,     
                vasEntryModeAscii,
                vasSupportIdentifierAscii,
                tlv);

    }
    public JC3ApiC3Rspn processC3VasGiftChequeCancellation(String c3CmdeOperationsSequenceId, 
    		String c3CmdeServiceSequenceId, 
    		long c3CmdeAmount, 
    		String vasPrintOutTransactionDate,
    		String vasPrintOutTransactionTime,
    		String vasServiceTicketNumber, 
    		String vasServiceTlv,
    		String vasEntryModeAscii, 
    		String vasSupportIdentifierAscii) {

    	// Same nesting as the gift cheque debit: the support identifier tag goes inside the
    	// application-specific tag.
    	String vasServiceTlvTag = JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER, vasServiceTlv);
    	
    	
    	List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
    	tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG,vasServiceTlvTag));

    	return processC3VasOperation(
    			JC3ApiConstants.VasServices.VAS_SERVICE_GIFTCHEQUE,
    			JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
    			JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_EAN128,
    			c3CmdeOperationsSequenceId, 
    			c3CmdeServiceSequenceId, 
    			c3CmdeAmount, 
    			vasPrintOutTransactionDate,
    			vasPrintOutTransactionTime,
    			vasServiceTicketNumber,
    			null,
    			null,
    			null,
    			null,
    			null,
    			null, 
    			vasEntryModeAscii,
    			vasSupportIdentifierAscii,
    			tlv);

    }





    /**
     * Perform a VAS alipay sale transaction. Will be Deprecated,use processC3VasQRCodeWalletDebit
     * 
     * @param c3CmdeOperationsSequenceId
     *            , C3 Ascii OperationSequence ID
     * @param c3CmdeServiceSequenceId
     *            , C3 Ascii ServiceSequence ID
     * @param c3CmdeAmount
     *            , C3Operation amount
     * @param vasEntryModeAscii
     *            , signature mode
     * @param vasSupportIdentifierAscii
     *            , payment identifiers
     * @return a RSPN object containing the response.
     * 
     */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayDebit(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasPrintOutTransactionDate,
			String vasPrintOutTransactionTime,
			String vasServiceTlv,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// Same nesting as the gift cheque debit, sent to the QR code wallet service with EAN128
		// entry mode.
		String vasServiceTlvTag = JC3ApiC3Tags.setTag(JC3ApiC3Tags.C3TAG_VAS_SUPPORT_IDENTIFIER, vasServiceTlv);

		
		List<JC3ApiC3TagValue> tlv = new ArrayList<JC3ApiC3TagValue>();
		tlv.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_C3CMDE_APPLICATION_SPECIFIC_TAG,vasServiceTlvTag));

		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_DEBIT, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_EAN128,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasPrintOutTransactionDate,
				vasPrintOutTransactionTime,
				null,
				null,
				null,
				null,
				null,
				null,
				null,     
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				tlv);

	}

	/*
	 * Perform a VAS QRCodeWallet sale transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount , C3Operation amount
	 * @param vasEntryModeAscii , signature mode
	 * @param vasSupportIdentifierAscii , payment identifiers
	 * @return a RSPN object containing the response.

	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletDebit(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasPrintOutTransactionDate,
			String vasPrintOutTransactionTime,
			String vasServiceTlv,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// Delegates to the deprecated Alipay method, so both produce the same command.
		return processC3VasAlipayDebit(c3CmdeOperationsSequenceId, c3CmdeServiceSequenceId, 
				c3CmdeAmount, vasPrintOutTransactionDate, vasPrintOutTransactionTime, vasServiceTlv,
				vasEntryModeAscii, vasSupportIdentifierAscii );

	}

	/**
	 * Perform a VAS alipay Refund transaction. Will be Deprecated, use processC3VasQRCodeWalletRefund
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// A refund sends no extra tags. The original ticket date, time and number identify the
		// sale being refunded.
		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_REFUND, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null,       
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				null);

	}

	/**
	 * Perform a VAS QRCodeWalletRefundt transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {
		return processC3VasAlipayRefund(
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);
	}

	/**
	 * Perform a VAS alipay Refund transaction. Will be Deprecated, use processC3VasQRCodeWalletRefund
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		// The merchant-number tag list is built only for a non-null vasMerchantNumber; otherwise
		// null is passed and no extra tag is sent.
		List<JC3ApiC3TagValue> tlvs = null;
                
		if( vasMerchantNumber !=null) {
			tlvs = new ArrayList<JC3ApiC3TagValue>();
			tlvs.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER,vasMerchantNumber));
		}

		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_REFUND, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null, 
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				tlvs);        	                

	}
	/**
	 * Perform a VAS QRCodeWalletRefundt transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard refund
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletRefund(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {

		return processC3VasAlipayRefund(				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasMerchantNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);

	}
	/**
	 * Perform a VAS alipay Cancellation transaction. Will be Deprecated, use processC3VasQRCodeWalletCancellation
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */


	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId,
			long c3CmdeAmount,
			String vasOriginalPrintOutTransactionDate,
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii,
			String vasSupportIdentifierAscii) {

		// A cancellation uses the void operation with no entry mode and no extra tags.
		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null,   
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				null);

	}
	/**
	 * Perform a VAS QRCodeWalletCancellation transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {
		return processC3VasAlipayCancellation(
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);

	}

	/**
	 * Perform a VAS alipay Cancellation transaction. Will be Deprecated, use processC3VasQRCodeWalletCancellation
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	@Deprecated
	public JC3ApiC3Rspn processC3VasAlipayCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId,
			long c3CmdeAmount,
			String vasOriginalPrintOutTransactionDate,
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii,
			String vasSupportIdentifierAscii) {

		// As in the refund overload, the merchant tag is added only when a merchant number is
		// given.
		List<JC3ApiC3TagValue> tlvs = null;

		if( vasMerchantNumber !=null) {
			tlvs = new ArrayList<JC3ApiC3TagValue>();
			tlvs.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MERCHANT_NUMBER,vasMerchantNumber));
		}   	

		return processC3VasOperation(
				JC3ApiConstants.VasServices.VAS_SERVICE_QRCODE_WALLET,
				JC3ApiConstants.VasOperations.VAS_OPERATION_VOID, 
				JC3ApiConstants.VasEntryModes.VAS_ENTRYMODE_NONE,
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				null,
				null,
				null,
				null,
				null,
				null, 
				vasEntryModeAscii,
				vasSupportIdentifierAscii,
				tlvs);        	                 

	}
	/**
	 * Perform a VAS QRCodeWalletCancellation transaction.
	 * 
	 * @param c3CmdeOperationsSequenceId
	 *            , C3 Ascii OperationSequence ID
	 * @param c3CmdeServiceSequenceId
	 *            , C3 Ascii ServiceSequence ID
	 * @param c3CmdeAmount
	 *            , C3Operation amount
	 * @param vasOriginalPrintOutTransactionDate
	 *            , Original PrintOut Transaction Date ;" or" current date
	 * @param vasOriginalPrintOutTransactionTime
	 *            , Original PrintOut Transaction Time;" or" current Time
	 * @param vasOriginalServiceTicketNumber
	 *            , Original Service Ticket Number;" or" standard cancellation
	 * @param vasMerchantNumber
	 *            , Original MerchantNumber
	 * @param vasEntryModeAscii
	 *            , signature mode
	 * @param vasSupportIdentifierAscii
	 *            , payment identifiers
	 * @return a RSPN object containing the response.
	 * 
	 */
	public JC3ApiC3Rspn processC3VasQRCodeWalletCancellation(String c3CmdeOperationsSequenceId,
			String c3CmdeServiceSequenceId, 
			long c3CmdeAmount, 
			String vasOriginalPrintOutTransactionDate, 
			String vasOriginalPrintOutTransactionTime,
			String vasOriginalServiceTicketNumber,
			String vasMerchantNumber,
			String vasEntryModeAscii, 
			String vasSupportIdentifierAscii) {
		return processC3VasAlipayCancellation(
				c3CmdeOperationsSequenceId, 
				c3CmdeServiceSequenceId, 
				c3CmdeAmount, 
				vasOriginalPrintOutTransactionDate,
				vasOriginalPrintOutTransactionTime,
				vasOriginalServiceTicketNumber,
				vasMerchantNumber,
				vasEntryModeAscii,
				vasSupportIdentifierAscii);

	}
	/**
	 * Perform a CPA operation to unlock the maintenance mode.
	 *
	 * @return a RSPN object containing the response.
	 */
	public JC3ApiC3Rspn processC3CpaUnlockMaintenanceMode(String unlockCode, String cpuId) {
		JC3ApiC3Rspn c3Rspn;

		// c3Operation_ is set before the command is built, so getC3Cmde sees this operation and
		// the field keeps it afterwards.
		c3Operation_=C3Operations.C3_OPERATION_GENERIC_CPA_UNLOCK_MAINTENANCE_MODE;

		c3Rspn = processC3Cmde(getC3Cmde(unlockCode, cpuId, c3Operation_));

		return c3Rspn;
	}
	/**
	 * Perform a GAX staff discount card operation.
	 *
	 * @return a RSPN object containing the response.
	 */
	public JC3ApiC3Rspn processC3GaxStaffDiscountCard(String staffCardNumber, String staffIdentifier) {
		JC3ApiC3Rspn c3Rspn;

		// The operation field is set first, as in the unlock method, so the command is built for
		// the staff discount card operation.
		c3Operation_=C3Operations.C3_OPERATION_GENERIC_GAX_STAFF_DISCOUNT_CARD;

		c3Rspn = processC3Cmde(getC3Cmde(staffCardNumber, staffIdentifier, c3Operation_));

		return c3Rspn;
	}
        
    @Override
    public JC3ApiInterface getFullInterface() {
        // This class already is the full interface, so it returns itself.
        return this;
    }
    

    public abstract String getInterfaceName();

    ////////////////////////////////////////////////////////////
    // Lite interfaces
    ////////////////////////////////////////////////////////////
    @Override
    public JC3ApiC3RspnLite initialize(String versionId) {
        if (versionId == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        // Rejects a null versionId, and any call while the params do not report extended mode,
        // with an internal-error lite response before processC3Init runs. The cast assumes
        // processC3Init returns a JC3ApiC3RspnExt in extended mode; any other response type fails
        // here with ClassCastException.
        return (JC3ApiC3RspnExt) processC3Init(versionId);
    }

    @Override
    public JC3ApiC3RspnLite getVersion(String configuration) {
        if (configuration == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        // Same guards as initialize. The cast to JC3ApiC3RspnExt relies on processC3Version
        // returning the extended response type.
        return (JC3ApiC3RspnExt) processC3Version(configuration);
    }

    @Override
    public JC3ApiC3RspnLite purchase(String operationSequenceId, long amount, Currency currency, String serviceSequenceId, String externalId) {
        // An amount of -1 counts as a missing parameter, so -1 cannot be sent as a real amount.
        // Zero and other negative values pass this check unchanged.
        if (operationSequenceId == null || amount==-1 || currency == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        // The external id is sent only when it is non-null and non-empty; an empty string is
        // treated the same as null.
        if ((externalId != null) && (externalId.length() > 0)) setXChannelInfo(JC3ApiXChannelInfo.getSaleReferenceIDInstance(externalId));
        // The Currency is turned into a currency code here; the trailing null is passed through to
        // processC3Debit.
        JC3ApiC3RspnExt ret = (JC3ApiC3RspnExt) processC3Debit( operationSequenceId, amount, JC3ApiUtils.toCurrencyCode(currency), serviceSequenceId, null);
        // The cross-channel info is cleared after the debit so the sale reference does not leak
        // into the next operation. The clear is skipped if processC3Debit throws, leaving the
        // reference set.
        setXChannelInfo(null);

        return ret;
    }

    @Override
    public JC3ApiC3RspnLite refund(String operationSequenceId, long amount, Currency currency, String serviceSequenceId, String externalId) {
        // Same rules as purchase: a null sequence id or currency, or an amount of -1, gives the
        // missing-parameter error before the mode check.
        if (operationSequenceId == null || amount==-1 || currency == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        if ((externalId != null) && (externalId.length() > 0)) setXChannelInfo(JC3ApiXChannelInfo.getSaleReferenceIDInstance(externalId));
        JC3ApiC3RspnExt ret = (JC3ApiC3RspnExt) processC3Refund( operationSequenceId, amount, JC3ApiUtils.toCurrencyCode(currency), serviceSequenceId, null);
        // Cleared right after the refund, as in purchase, so the reference applies to this one
        // refund only.
        setXChannelInfo(null);

        return ret;
    }

    @Override
    public JC3ApiC3RspnLite cancel(String operationSequenceId, long amount, Currency currency, String serviceSequenceId, String externalId) {
        // Same rules as purchase and refund, applied before the cancellation is sent.
        if (operationSequenceId == null || amount==-1 || currency == null) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_MISSING_METHOD_PARAMETER);
        if (!params_.isC3ApiExtended()) return buildC3RspnLiteInternalError(C3AgentErrors.C3_AGENT_ERROR_BAD_C3API_EXTENDED_MODE);

        if ((externalId != null) && (externalId.length() > 0)) setXChannelInfo(JC3ApiXChannelInfo.getSaleReferenceIDInstance(externalId));
        JC3ApiC3RspnExt ret = (JC3ApiC3RspnExt) processC3Cancellation( operationSequenceId, amount, JC3ApiUtils.toCurrencyCode(currency), serviceSequenceId, null);
        // Cleared right after the cancellation, as in purchase, so the reference applies to this
        // one call only.
        setXChannelInfo(null);

        return ret;
    }

    public boolean halt() {
        // Always returns true here; the method does no other work.
        return true;
    }

    public abstract C3NetInterface getC3NetInterface();

    public abstract PclApiInterface getPclApiInterface();

    public abstract PclUtilsInterface getPclUtilsInterface();

    public abstract boolean processC3Noop();

    public abstract boolean processC3IsPclConnected();

    public abstract int processC3GetBatteryLevel(String xServerId);

    public abstract boolean processC3GetTerminalComponents(String xServerId, String configurationExtension);

    public abstract JC3ApiC3Rspn processC3Cmde(JC3ApiC3Cmde c3Cmde);

    public abstract boolean processC3BcrConfigure(String xServerId, PclApiBcrSettings bcrSettings);

    public abstract boolean processC3BcrOpen(String xServerId, int connectionType, PclApiBcrSettings bcrSettings, PclApiBcrListener barcodeEventListener);

    public abstract boolean processC3BcrClose(String xServerId);

    public abstract boolean processC3BcrStartScan(String xServerId);

    public abstract boolean processC3BcrStopScan(String xServerId);
}
