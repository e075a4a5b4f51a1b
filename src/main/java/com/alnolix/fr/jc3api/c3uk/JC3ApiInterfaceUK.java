/*
 * Drives a card payment terminal over the extended C3 command set, adding a layer of optional
 * settings on top of the inherited JC3ApiInterface2 behaviour. Setter methods store optional
 * values and flags in protected fields. Every debit, refund, cancellation, cash and account-verify
 * entry point goes through processC3OperationUK, which turns the enabled settings into a tag/value
 * list, keeping only the tags that apply to the chosen operation, and hands everything to
 * processC3OperationExt. The other entry points (reader check, keyboard input, downloads, receipt
 * printing) build one command with getC3Cmde and send it through processC3Cmde. Each entry point
 * writes the shared c3Operation_ field before it builds or sends anything, and a concrete subclass
 * supplies doProcessC3Cmde.
 */
package com.alnolix.fr.jc3api.c3uk;

import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_ACCOUNT_VERIFY;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_CASH;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_AGAINST_USERDATA;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_DEBIT_CASHBACK;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_PRINT_CARDHOLDER_RECEIPT;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_PRINT_MERCHANT_RECEIPT;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_PRINT_TEXT;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_REFUND;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_REFUND_AGAINST_USERDATA;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_VOID_ANY_AGAINST_USERDATA;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_VOID_LAST;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_VOID_REFUND;
import static com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations.C3_OPERATION_VOID_REFUND_AGAINST_USERDATA;

import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3CmdeExt;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiC3TagValue;
import com.alnolix.fr.jc3api.JC3ApiC3Tags;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3Operations;
import com.alnolix.fr.jc3api.JC3ApiConstants.C3ReaderTypes;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterface2;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Abstract because doProcessC3Cmde is redeclared abstract at the end, so only a subclass that
 * implements it can be instantiated.
 */
public abstract class JC3ApiInterfaceUK extends JC3ApiInterface2 {

	/**
	 * Each *Enabled_ flag pairs with the value field below it, and the value is only sent while
	 * its flag is true. The unset methods clear only the flag, so the last value stays stored and
	 * is reused if the tag is enabled again without a new value.
	 */
	protected boolean		manualFloorLimitEnabled_;
	protected int			manualFloorLimit_;
	protected boolean		cashbackAmountEnabled_;
	protected long			cashbackAmount_;
	protected boolean		persistencePeriodEnabled_;
	protected int			persistencePeriod_;
	/**
	 * These three flags have no value field; when true, processC3OperationUK adds their tag with
	 * the literal value "1" for the operations that accept it.
	 */
	protected boolean		dccDisablerFlag_;
	protected boolean		cashbackDisablerFlag_;
	protected boolean		accountVerifyOfflineFlag_;

	/**
	 * 
	 * @param cbs
	 * @param params
	 * @param logger
	 */
	public JC3ApiInterfaceUK(JC3ApiInterface.JC3ApiCallbacks cbs, JC3ApiParams params, Logger logger) {

		// The base constructor runs with params as the caller passed them, so the type and
		// extended-mode changes below are applied only after super has seen the original settings.
		super(cbs, params, logger);

		// The caller's params object itself is changed, so the same object reused elsewhere now
		// reports type "c3i-uk".
		if (!params.getC3Type().equals("c3i-uk")) {
			params.setC3Type("c3i-uk");
		}
		
		// Extended mode is forced on, since later methods cast commands to JC3ApiC3CmdeExt and
		// send tag lists through processC3OperationExt.
		if(! params.isC3ApiExtended()){
			params.setC3ApiExtended(true);
		}

		// -1 marks each value as never set, alongside flags that start disabled.
		manualFloorLimitEnabled_ = false;
		manualFloorLimit_ = -1;
		cashbackAmountEnabled_ = false;
		cashbackAmount_ = -1L;
		persistencePeriodEnabled_ = false;
		persistencePeriod_ = -1;
		dccDisablerFlag_ = false;
		cashbackDisablerFlag_ = false;
		accountVerifyOfflineFlag_ = false;
	}

	/**
	 * 
	 * @param cbs
	 * @param params
	 */
	public JC3ApiInterfaceUK(JC3ApiInterface.JC3ApiCallbacks cbs, JC3ApiParams params) {
		// Unlike the three-argument form, this one forces neither the C3 type nor extended mode,
		// and the fields keep Java defaults: false and 0 rather than -1.
		super(cbs, params);
	}

	@Override
	protected boolean processC3CmdePreProcessing(JC3ApiC3Cmde c3Cmde) {

		// A null command is allowed here and yields a null operation code, which is passed on to
		// the extension check.
		String cOperation = ((c3Cmde == null) ? null : c3Cmde.getcOperation());

		// When c3ApiNotExtended reports true for the current operation and this command's code,
		// the command is refused by returning false before base pre-processing runs.
		if (c3ApiNotExtended(c3Operation_, cOperation)) {
			return false;
		}

		return super.processC3CmdePreProcessing(c3Cmde);
	}

	@Override
	protected boolean processC3CmdePostProcessing(JC3ApiC3Rspn c3Rspn) {
		
		// No UK-specific handling is added; the base result is returned unchanged.
		boolean bRet = super.processC3CmdePostProcessing(c3Rspn);
		
		return bRet;
	}

	public void setAdditionalTagMaximumOfflineTransactions(int number) {

		// Values above 999999, the largest six-digit number, are logged and ignored, so the
		// previous setting stays. There is no lower bound, and -1 is the value the unset method
		// passes.
		if (number > 999999) {
			logger_.warn("Invalid maximum number of offline transactions " + "(" + number + ")");
			return;
		}

		setMaxOfflineTrnsToUpload(number);
	}

	public void unsetAdditionalTagMaximumOfflineTransactions() {
		setMaxOfflineTrnsToUpload(-1);
	}

	/**
	 * No range check is made here; the int is later rendered with formatN12 for debit and
	 * debit-with-cashback only.
	 */
	public void setAdditionalTagManualFloorLimit(int floorLimit) {
		manualFloorLimitEnabled_ = true;
		manualFloorLimit_ = floorLimit;
	}

	public void unsetAdditionalTagManualFloorLimit() {
		manualFloorLimitEnabled_ = false;
	}

	/**
	 * Held as a long and rendered with formatN12l when sent.
	 */
	public void setAdditionalTagCashbackAmount(long amount) {
		cashbackAmountEnabled_ = true;
		cashbackAmount_ = amount;
	}

	public void unsetAdditionalTagCashbackAmount() {
		cashbackAmountEnabled_ = false;
	}

	public void setAdditionalTagPersistencePeriod(int period) {

		// The accepted range 1 to 9999 matches the four digits written by formatN4. An
		// out-of-range period is logged and ignored, leaving both the flag and the stored value as
		// they were.
		if (period < 1 || period > 9999) {
			logger_.warn("Invalid persistence period (" + period + ")");
			return;
		}

		persistencePeriodEnabled_ = true;
		persistencePeriod_ = period;
	}

	public void unsetAdditionalTagPersistencePeriod() {
		persistencePeriodEnabled_ = false;
	}

	/**
	 * These three flags have no unset method; calling with false turns the tag off.
	 */
	public void setAdditionalTagDCCDisablerFlag(boolean value) {
		dccDisablerFlag_ = value;
	}

	public void setAdditionalTagCashbackDisablerFlag(boolean value) {
		cashbackDisablerFlag_ = value;
	}

	public void setAdditionalTagAccountVerifyOfflineFlag(boolean value) {
		accountVerifyOfflineFlag_ = value;
	}
	
	public JC3ApiC3Rspn processC3CheckReader(String transactionId, String transparentModeMessage) {

		// c3Operation_ must be set before getC3Cmde, which receives it to build the command for
		// this operation.
		c3Operation_ = (JC3ApiConstants.C3Operations.C3_OPERATION_CHECK_READER);

		return processC3Cmde(getC3Cmde(transactionId, transparentModeMessage, c3Operation_));
	}

	public JC3ApiC3Rspn processC3CheckReader(String transactionId) {

		// A null transparent-mode message is passed when the caller has none.
		return processC3CheckReader(transactionId, null);
	}
	
	/**
	 * Check the card reader
	 * 
	 * @return null if failed or c3 response
	 */
	
	public JC3ApiC3Rspn processC3CheckReaderExt(String transactionId, String transparentModeMessage, boolean progress_reports) {
		
		// The flag selects between two distinct operation codes rather than setting an option on
		// one command.
		if(progress_reports){
			c3Operation_ =	JC3ApiConstants.C3Operations.C3_OPERATION_CHECK_READER_EXT_WITH_PROGRESS_MESSAGES;
		}
		else{
			c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_CHECK_READER_EXT_WITHOUT_PROGRESS_MESSAGES;
		}
		
		return processC3Cmde(getC3Cmde(transactionId, transparentModeMessage, c3Operation_));
	}
	
	/**
	 * Check the card reader
	 * 
	 * @param progress_reports	Request progress messages
	 * 
	 * @return null if failed or C3 response
	 */
	
	public JC3ApiC3Rspn processC3CheckReaderExt(String transactionId, boolean progress_reports) {
		
		// Delegates with no transparent-mode message.
		return processC3CheckReaderExt(transactionId, null, progress_reports);
	}
	
	/**
	 * @param minimumLengthEntry Mandatory minimum input length
	 * @param maximumLengthEntry Mandatory maximum input length
	 * 
	 * @return null | C3 response
	 */
	public JC3ApiC3Rspn processC3Input4Lines(String transactionId, 
			String transparentModeMessage, 
			int minimumLengthEntry, 
			int maximumLengthEntry, 
			boolean hiddenEntry,
			boolean alphaNumeric,
			String[] lines) {
		
		// The option string built below goes into the command's cCmc7 field: one hidden flag
		// character, one input-mode character, then the converted minimum and maximum lengths.
		c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_INPUT;
		
		JC3ApiC3Cmde c3Cmde = getC3Cmde(transactionId, transparentModeMessage, c3Operation_);
		
		// Option: hidden flag, input mode flag, minimum length, maximum length
		String flags;
		if (hiddenEntry)
			flags = "1"; // hidden entry
		else
			flags = "0";

		// Both lengths zero gives mode "0" whatever alphaNumeric says; otherwise "2" means
		// alphanumeric and "1" numeric. For example, hidden with numeric input gives the prefix
		// "11", and no hidden entry with both lengths zero gives "00".
		if (minimumLengthEntry == 0 && maximumLengthEntry == 0) {
			flags += "0";
		} else if (alphaNumeric) {
			flags += "2";
		} else {
			flags += "1";
		}

		String option = flags;
		
		// The minimum length is appended before the maximum, so the terminal reads them in that
		// order after the two flag characters.
		option += JC3ApiUtils.convertInputRequestLength(minimumLengthEntry);
		
		option += JC3ApiUtils.convertInputRequestLength(maximumLengthEntry);
		
		c3Cmde.setcCmc7(option);
		
		((JC3ApiC3CmdeExt)c3Cmde).setFFUTextToDisplay(lines);
		((JC3ApiC3CmdeExt)c3Cmde).setFFUTextToDisplayCharset("UTF-8");
				
		// The display lines and their UTF-8 charset are set on the extended command before
		// sending, so the prompt travels in the same command.
		JC3ApiC3Rspn c3Rspn = processC3Cmde(c3Cmde);
		
		// The typed value is parsed only when the command succeeded with error code 0, and only
		// for logging. Callers must read it from the returned response themselves.
		if (c3Rspn != null && c3Rspn.getcC3ErrorInt() == 0) {
			
			String ret = JC3ApiUtils.parseInputResponse(c3Rspn.getcOptionLibelle());
			
			if(ret != null){
				logger_.info("Keyboard input : `" + ret + "'");
			}			
		}
		
		return c3Rspn;
	}
	
	public JC3ApiC3Rspn processC3RemoteDownloadWithTMSAgent(String transactionId, String transparentModeMessage) {
				
		// Remote and local downloads differ only in the operation code placed in the command.
		c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_TMSA_REMOTE_DOWNLOAD;
		
		return processC3Cmde(getC3Cmde(transactionId, transparentModeMessage, c3Operation_));
	}
	
	public JC3ApiC3Rspn processC3RemoteDownloadWithTMSAgent(String transactionId) {
				
		// Delegates with no transparent-mode message.
		return processC3RemoteDownloadWithTMSAgent(transactionId, null);
	}
	
	public JC3ApiC3Rspn processC3LocalDownloadWithTMSAgent(String transactionId, String transparentModeMessage) {
				
		c3Operation_ = JC3ApiConstants.C3Operations.C3_OPERATION_TMSA_LOCAL_DOWNLOAD;
		
		return processC3Cmde(getC3Cmde(transactionId, transparentModeMessage, c3Operation_));
	}
	
	public JC3ApiC3Rspn processC3LocalDownloadWithTMSAgent(String transactionId) {
				
		// Delegates with no transparent-mode message.
		return processC3LocalDownloadWithTMSAgent(transactionId, null);
	}

	@Override
	protected JC3ApiC3Rspn processC3TransparentModePrint(String transactionId, C3Operations operation, byte[] buffer) {
		
		// c3Operation_ is updated even when the operation is rejected below, so after a null
		// return it still holds the rejected operation.
		c3Operation_ = operation;
		
		JC3ApiC3Cmde c3Cmde = getC3Cmde(transactionId, null, c3Operation_);
		
		// Only the three text-printing operations are accepted; any other operation is logged and
		// returns null without sending.
		switch (operation) {
		
		case C3_OPERATION_PRINT_TEXT:
		case C3_OPERATION_PRINT_CARDHOLDER_RECEIPT:
		case C3_OPERATION_PRINT_MERCHANT_RECEIPT:
			JC3ApiC3CmdeExt c3CmdeExt = (JC3ApiC3CmdeExt) c3Cmde;
			// The payload goes in user-data field 3, with its type set to "1".
			c3CmdeExt.setTypeUserData3("1");
			
			// replace LF by CR
			ByteBuffer buf = JC3ApiUtils.lf2cr(new ByteBuffer(buffer));
			// Converting the CR-terminated bytes can fail on encoding; in that case nothing is
			// sent and null is returned.
			String dataStr;
			try {
				dataStr = JC3ApiUtils.bytes2String(buf.getArray());
			}
			catch (UnsupportedEncodingException e) {
				logger_.error("Failed to build string : " + e);
				return null;
			}
			
			// The text is cut to 509 characters so that the three-digit length prefix plus the
			// text fits in 512. For example, 600 characters become "509" followed by the first
			// 509, and 42 characters become "042" followed by all 42.
			if (dataStr.length() > 509) {
				dataStr = dataStr.substring(0, 509);
			}
			
			// %03d zero-pads the length to exactly three digits, which the 509 cap keeps valid.
			c3CmdeExt.setUserData3(String.format("%03d", dataStr.length()) + dataStr);
			
			break;
			
		default:
			logger_.warn("Operation `" + operation.getLabel() + "' is not supported by `" + params_.getC3Type() + "'");
			return null;
		}
		
		return processC3Cmde(c3Cmde);
	}

	/**
	 * Print the given ticket lines with the given print operation
	 * 
	 * @return null if failed or C3 response
	 */
	
	public JC3ApiC3Rspn processC3TransparentModePrintText(String transactionId, C3Operations operation, String[] lines) {
		
		// ticketLinesToBuffer joins the lines into bytes; an encoding failure is logged and
		// returns null before any command is built.
		byte[] buffer;
		try {
			buffer = ticketLinesToBuffer(lines);
		}
		catch (UnsupportedEncodingException e) {
			logger_.error("Failed to convert ticket lines to buffer : " + e);
			return null;
		}
		
		return processC3TransparentModePrint(transactionId, operation, buffer);
	}
	
	@Override
	public JC3ApiC3Rspn processC3TransparentModePrintText(String transactionId, String[] lines) {
		// The generic print-text entry uses the plain text operation, not the cardholder or
		// merchant receipt variants.
		return processC3TransparentModePrintText(transactionId, C3_OPERATION_PRINT_TEXT, lines);
	}
	
	@Override
	public JC3ApiC3Rspn processC3TransparentModePrintBitmap(String transactionId, byte[] buffer) {
		
		// Element 1 of the current thread's stack trace is this method's own frame, so its name
		// appears in the warning.
		String mName = Thread.currentThread().getStackTrace()[1].getMethodName();
		logger_.warn("Method `" + mName + "' is not supported by class `" + getClass().getName() + "'");
		
		return null;
	}
	
	/**
	 * The cardholder and merchant variants differ only in the operation code that ends up in the
	 * command.
	 */
	public JC3ApiC3Rspn processC3TransparentModePrintCardholderReceipt(String transactionId, String[] lines) {
		
		return processC3TransparentModePrintText(transactionId, C3_OPERATION_PRINT_CARDHOLDER_RECEIPT, lines);
	}
	
	public JC3ApiC3Rspn processC3TransparentModePrintMerchantReceipt(String transactionId, String[] lines) {
		
		return processC3TransparentModePrintText(transactionId, C3_OPERATION_PRINT_MERCHANT_RECEIPT, lines);
	}
	
	/**
	 * Adds the enabled UK additional tags and processes the operation
	 * 
	 * @param operation
	 * @param posNumber
	 * @param readerType
	 * @param transactionId
	 * @param reference
	 * @param amount
	 * @param currency
	 * @param description
	 * @param merchantCode
	 * @param terminalNumber
	 * @param batchNumber
	 * @param receipt
	 * @param invoiceNumber
	 * @param extra
	 */
	
	protected JC3ApiC3Rspn processC3OperationUK(	C3Operations operation,
			String posNumber,
			String readerType,
			String transactionId,
			String reference,
			long amount,
			String currency,
			String description,
			String merchantCode,
			String terminalNumber,
			String batchNumber,
			String receipt,
			String invoiceNumber,
			String extra) {
		
		// A fresh list is built on every call, so tags never carry over between operations; with
		// nothing enabled the list is empty.
		List<JC3ApiC3TagValue> tagValues = new ArrayList<JC3ApiC3TagValue>();
		
		// The manual floor limit tag is only added for the two debit operations, including
		// manual-entry and keyed-on-PIN-pad debits, which also use C3_OPERATION_DEBIT.
		if (manualFloorLimitEnabled_ && (operation == C3_OPERATION_DEBIT || operation == C3_OPERATION_DEBIT_CASHBACK)) {
			tagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MAXIMUM_OFFLINE_AMOUNT,
					JC3ApiUtils.formatN12(manualFloorLimit_)));
		}
		
		// The cashback amount is added under the same debit-only condition as the floor limit.
		if (cashbackAmountEnabled_ && (operation == C3_OPERATION_DEBIT || operation == C3_OPERATION_DEBIT_CASHBACK)) {
			tagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_CASHBACK_AMOUNT,
					JC3ApiUtils.formatN12l(cashbackAmount_)));
		}
		
		// The persistence period applies to seven operations. None of the AGAINST_USERDATA
		// operations and not C3_OPERATION_CASH are among them, so those never carry this or any
		// other tag added here.
		if (persistencePeriodEnabled_ && (operation == C3_OPERATION_DEBIT || operation == C3_OPERATION_DEBIT_CASHBACK
				|| operation == C3_OPERATION_REFUND || operation == C3_OPERATION_VOID_ANY || operation == C3_OPERATION_VOID_LAST
				|| operation == C3_OPERATION_VOID_REFUND || operation == C3_OPERATION_ACCOUNT_VERIFY)) {
			tagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_MAXIMUM_DATABASE_NUMBER_OF_DAYS,
					JC3ApiUtils.formatN4(persistencePeriod_)));
		}
		
		// Disabling DCC also covers refunds, unlike the cashback and floor-limit tags.
		if (dccDisablerFlag_ && (operation == C3_OPERATION_DEBIT || operation == C3_OPERATION_DEBIT_CASHBACK || operation == C3_OPERATION_REFUND)) {
			tagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_DCC, "1"));
		}
		
		if (cashbackDisablerFlag_ && (operation == C3_OPERATION_DEBIT || operation == C3_OPERATION_DEBIT_CASHBACK)) {
			tagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_DISABLE_CASHBACK, "1"));
		}
		
		// The offline account-verify flag is only added for C3_OPERATION_ACCOUNT_VERIFY.
		if (accountVerifyOfflineFlag_ && operation == C3_OPERATION_ACCOUNT_VERIFY) {
			tagValues.add(new JC3ApiC3TagValue(JC3ApiC3Tags.C3TAG_ACCOUNT_VERIFY_OFFLINE, "1"));
		}

		// Stored so that pre-processing and later steps see the operation being sent.
		c3Operation_ = operation;
		
		// The numeric operation code is passed rather than the enum. The null arguments are
		// processC3OperationExt parameters this layer never fills, and the tag list goes last.
		return processC3OperationExt(c3Operation_.getOperation(),
				posNumber,
				readerType,
				transactionId,
				reference,
				amount,
				currency,
				null,
				null,
				description,
				null,
				null,
				merchantCode,
				terminalNumber,
				batchNumber,
				null,
				null,
				receipt,
				invoiceNumber,
				extra,
				tagValues);
	}
	
	@Override
	public JC3ApiC3Rspn processC3Debit(String posNumber, String transactionId, String reference, long amount, String currency, String description,
			String receipt, String invoiceNumber, String extra) {
	
		// A null reader type leaves the choice of card reader to the lower layer.
		return processC3OperationUK(C3_OPERATION_DEBIT,
				posNumber,
				null,
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				receipt,
				invoiceNumber,
				extra);
	}
	
	@Override
	public JC3ApiC3Rspn processC3PanDebit(String posNumber, String transactionId, String reference, long amount, String currency, String description,
			String merchantCode, String terminalNumber, String batchNumber, String receipt, String invoiceNumber, String extra) {
	
		// Same as a debit, but the reader type is forced to manual entry and merchant, terminal
		// and batch details are passed through.
		return processC3OperationUK(C3_OPERATION_DEBIT,
				posNumber,
				C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),
				transactionId,
				reference,
				amount,
				currency,
				description,
				merchantCode,
				terminalNumber,
				batchNumber,
				receipt,
				invoiceNumber,
				extra);
	}
	
	/**
	 * Process a debit with the card details keyed on the PIN pad.
	 * 
	 * @param transactionId Operation Transaction Identifier.
	 * @param amount Amount value for operation.
	 * @param currency ISO currency code
	 * @return null | Response
	 */
	
	public JC3ApiC3Rspn processC3PanDebitKeyedOnPinPad(	String transactionId,
			String reference,
			long amount, 
			String currency,
			String description,
			String merchantCode, 
			String operatorInputMethod) {
	
		// The last two arguments land in the invoiceNumber and extra positions of
		// processC3OperationUK, while the receipt position stays null.
		return processC3OperationUK(C3_OPERATION_DEBIT,
				null,
				C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				null,
				merchantCode,
				operatorInputMethod);
	}
	
	@Override
	public JC3ApiC3Rspn processC3Iso2Debit(	String posNumber,
			String transactionId, 
			String reference, 
			long amount, 
			String currency, 
			String description,
			String merchantCode, 
			String receipt, 
			String transactionDate, 
			String cardData) {
		
		// Not supported for this terminal type: logs a warning and always returns null without
		// sending anything.
		String mName = Thread.currentThread().getStackTrace()[1].getMethodName();
		logger_.warn("Method `" + mName + "' is not supported by class `" + getClass().getName() + "'");
		
		return null;
	}
	
	@Override
	public JC3ApiC3Rspn processC3DebitCashback(	String transactionId, 
			String reference, 
			long amount,
			String currency, 
			String description, 
			String merchantCode, 
			String onXMLMessage) {
		
		// Uses the cashback operation code, so the floor limit, cashback amount, persistence, DCC
		// and cashback-disable tags may all apply.
		return processC3OperationUK(C3_OPERATION_DEBIT_CASHBACK,
				null,
				null,
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				null,
				merchantCode,
				onXMLMessage);
	}

	@Override
	public JC3ApiC3Rspn processC3Refund(String posNumber, String transactionId, String reference, long amount, String currency, String description,
			String receipt, String invoiceNumber, String extra) {
		
		// Refunds can receive only the persistence and DCC-disable tags.
		return processC3OperationUK(C3_OPERATION_REFUND,
				posNumber,
				null,
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				receipt,
				invoiceNumber,
				extra);
	}

	@Override
	public JC3ApiC3Rspn processC3PanRefund(String posNumber, String transactionId, String reference, long amount, String currency, String description,
			String merchantCode, String terminalNumber, String batchNumber, String receipt, String invoiceNumber, String extra) {
		
		// Manual-entry refund, with the same tag rules as an ordinary refund.
		return processC3OperationUK(C3_OPERATION_REFUND,
				posNumber,
				C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),
				transactionId,
				reference,
				amount,
				currency,
				description,
				merchantCode,
				terminalNumber,
				batchNumber,
				receipt,
				invoiceNumber,
				extra);
	}
	
	/**
	 * Process a refund with the card details keyed on the PIN pad.
	 * 
	 * @param transactionId Operation Transaction Identifier.
	 * @param amount Amount value for operation.
	 * @param currency ISO currency code
	 * @return null | Response
	 */

	public JC3ApiC3Rspn processC3PanRefundKeyedOnPinPad(String transactionId, 
			String reference,
			long amount,
			String currency, 
			String description,
			String merchantCode,
			String operatorInputMethod) {
		
		// Keyed-on-PIN-pad refund uses the manual reader type with no POS number.
		return processC3OperationUK(C3_OPERATION_REFUND,
				null,
				C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				null,
				merchantCode,
				operatorInputMethod);
	}
	
	@Override
	public JC3ApiC3Rspn processC3Iso2Refund(	String posNumber,
			String transactionId, 
			String reference, 
			long amount, 
			String currency,
			String description,
			String merchantCode, 
			String receipt, 
			String transactionDate, 
			String cardData) {
		
		// Not supported for this terminal type: logs a warning and returns null.
		String mName = Thread.currentThread().getStackTrace()[1].getMethodName();
		logger_.warn("Method `" + mName + "' is not supported by class `" + getClass().getName() + "'");
		
		return null;
	}
	
	@Override
	public JC3ApiC3Rspn processC3Cancellation(	String posNumber,
			String transactionId, 
			String reference, 
			long amount, 
			String currency, 
			String description,
			String receipt, 
			String invoiceNumber, 
			String extra) {
		
		// getCancellationOperation decides which void operation is used. The persistence tag is
		// only added if it returns VOID_ANY, VOID_LAST or VOID_REFUND, and the DCC tag never
		// applies.
		return processC3OperationUK(getCancellationOperation(),
				posNumber,
				null,
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				receipt,
				invoiceNumber,
				extra);
	}

	@Override
	public JC3ApiC3Rspn processC3PanCancellation(	String posNumber,
			String transactionId, 
			String reference, 
			long amount,
			String currency, 
			String description, 
			String merchantCode, 
			String terminalNumber, 
			String batchNumber,
			String receipt, 
			String invoiceNumber, 
			String extra) {
		
		// Manual-entry cancellation, with merchant, terminal and batch details passed through.
		return processC3OperationUK(getCancellationOperation(),
				posNumber,
				C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),
				transactionId,
				reference,
				amount,
				currency,
				description,
				merchantCode,
				terminalNumber,
				batchNumber,
				receipt,
				invoiceNumber,
				extra);
	}
	
	public JC3ApiC3Rspn processC3PanCancellationKeyedOnPinPad(	String transactionId,
			String reference,
			long amount, 
			String currency, 
			String description,
			String receipt, 
			String invoiceNumber) {
		
		// No POS number or merchant details are sent; the reader type is manual.
		return processC3OperationUK(getCancellationOperation(),
				null,
				C3ReaderTypes.C3_READERTYPE_MANUAL.getReaderType(),
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				null,
				receipt,
				invoiceNumber);
	}
	
	@Override
	public JC3ApiC3Rspn processC3Iso2Cancellation(	String posNumber,
			String transactionId, 
			String reference, 
			long amount,
			String currency, 
			String description, 
			String merchantCode, 
			String receipt, 
			String transactionDate, 
			String cardData) {
		
		// Not supported for this terminal type: logs a warning and returns null.
		String mName = Thread.currentThread().getStackTrace()[1].getMethodName();
		logger_.warn("Method `" + mName + "' is not supported by class `" + getClass().getName() + "'");
		
		return null;
	}
	
	/**
	 * Process an operation against user data, with the customer marked as not present
	 * 
	 * @param operation
	 * @param transactionId
	 * @param reference
	 * @param amount
	 * @param currency
	 * @param description
	 * @param receipt
	 * @param onXMLMessage
	 */
	
	protected JC3ApiC3Rspn processC3OperationAgainstUserData(C3Operations operation, 
			String transactionId, 
			String reference, 
			long amount,
			String currency,
			String description,
			String receipt, 
			String onXMLMessage) {
		
		// The current customer-present setting is saved so that forcing it to false affects only
		// this one operation.
		boolean customerPresent_backup = customerPresent_;
		
		setCustomerPresent(false);
		
		// The user-data reader type is used with no POS number. Because no AGAINST_USERDATA
		// operation matches a tag condition, the tag list is always empty here.
		JC3ApiC3Rspn c3Rspn = processC3OperationUK(operation, null, C3ReaderTypes.C3_READERTYPE_USER_DATA.getReaderType(), transactionId, reference, amount, 
				currency, description, null, null, null, null, receipt, onXMLMessage);
		
		// Restores the saved customer-present value once the operation returns.
		setCustomerPresent(customerPresent_backup);
		
		return c3Rspn;
	}
	
	/**
	 * Process a debit against user data
	 * 
	 * @param transactionId
	 * @param reference
	 * @param amount
	 * @param currency
	 * @param description
	 * @param receipt
	 * @param onXMLMessage
	 */
	public JC3ApiC3Rspn processC3DebitAgainstUserData(String transactionId, String reference, long amount, 
			String currency, String description, String receipt, String onXMLMessage) {
		
		// Uses the user-data debit operation.
		return processC3OperationAgainstUserData(C3_OPERATION_DEBIT_AGAINST_USERDATA, transactionId, reference, amount, 
				currency, description, receipt, onXMLMessage);
	}

	/**
	 * Process a refund against user data
	 * 
	 * @param transactionId
	 * @param reference
	 * @param amount
	 * @param currency
	 * @param description
	 * @param receipt
	 * @param onXMLMessage
	 */
	public JC3ApiC3Rspn processC3RefundAgainstUserData(String transactionId, 
			String reference,
			long amount, 
			String currency,
			String description,
			String receipt, 
			String onXMLMessage) {
		
		// Uses the user-data refund operation.
		return processC3OperationAgainstUserData(C3_OPERATION_REFUND_AGAINST_USERDATA, transactionId, reference, amount, 
				currency, description, receipt, onXMLMessage);
	}

	/**
	 * Process a cancellation (debit) against user data
	 * 
	 * @param transactionId
	 * @param reference
	 * @param amount
	 * @param currency
	 * @param description
	 * @param receipt
	 * @param onXMLMessage
	 */
	public JC3ApiC3Rspn processC3CancellationDebitAgainstUserData(String transactionId, 
			String reference, 
			long amount,
			String currency, 
			String description, 
			String receipt, 
			String onXMLMessage) {
		
		// The debit cancellation uses the VOID_ANY_AGAINST_USERDATA operation code.
		return processC3OperationAgainstUserData(C3_OPERATION_VOID_ANY_AGAINST_USERDATA, transactionId, reference, amount, 
				currency, description, receipt, onXMLMessage);
	}

	/**
	 * Process a cancellation (refund) against user data
	 * 
	 * @param transactionId
	 * @param reference
	 * @param amount
	 * @param currency
	 * @param description
	 * @param receipt
	 * @param onXMLMessage
	 */
	public JC3ApiC3Rspn processC3CancellationRefundAgainstUserData(	String transactionId, 
			String reference, 
			long amount,
			String currency, 
			String description, 
			String receipt, 
			String onXMLMessage) {
		
		// The refund cancellation uses the VOID_REFUND_AGAINST_USERDATA operation code.
		return processC3OperationAgainstUserData(C3_OPERATION_VOID_REFUND_AGAINST_USERDATA, transactionId, reference, amount, 
				currency, description, receipt, onXMLMessage);
	}

	/**
	 * @param transactionId
	 * @param reference
	 * @param amount
	 * @param currency
	 * @param description
	 * @param merchantCode
	 * @param operatorInputMethod
	 */
	public JC3ApiC3Rspn processC3Cash(	String transactionId, 
			String reference, 
			long amount, 
			String currency, 
			String description,
			String merchantCode, 
			String operatorInputMethod) {
	
		// C3_OPERATION_CASH matches none of the tag conditions, so no additional tags are ever
		// sent with it.
		return processC3OperationUK(C3_OPERATION_CASH,
				null,
				null,
				transactionId,
				reference,
				amount,
				currency,
				description,
				null,
				null,
				null,
				null,
				merchantCode,
				operatorInputMethod);
	}

	/**
	 * @param transactionId
	 * @param operatorInputMethod
	 * @param currency
	 * @param description
	 * @param merchantCode
	 * @param terminalNumber
	 */
	public JC3ApiC3Rspn processC3AccountVerify(	String transactionId, 
			String operatorInputMethod, 
			String currency, 
			String description,
			String merchantCode, 
			String terminalNumber) {
	
		// The amount is fixed at 0. Only the persistence tag and the offline account-verify flag
		// can be added for this operation.
		return processC3OperationUK(C3_OPERATION_ACCOUNT_VERIFY,
				null,
				null,
				transactionId,
				operatorInputMethod,
				0,
				currency,
				description,
				null,
				null,
				null,
				null,
				merchantCode,
				terminalNumber);
	}
	
	/**
	 * Redeclared abstract so that each concrete subclass must supply the step that actually sends
	 * a built command.
	 */
	@Override
	public abstract JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde);
}
