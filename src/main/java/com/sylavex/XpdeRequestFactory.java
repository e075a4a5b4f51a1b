package com.sylavex;

import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.FilterCriteriaEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.FilterData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.FilterValue;
import com.sylavex.common.nepsa.xml.simplexml.xpde.GetDataRequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageTypeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PersonDetails;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RetrievalReferenceData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.SystemTransactionIdentifier;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionIdentifierData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Builds the XPDE requests sent to the payment gateway outside the QR code flow (see
 * XpdeRequestBuilder for that one): card transactions keyed by hand, duplicates and reprints,
 * reports, data views, login and password requests. It also holds the receipt settings shared by
 * every request that asks for tickets, and reads the status of a response.
 */
public final class XpdeRequestFactory {

	/** Format asked for the receipts: text by default, HTML when the client wants HTML tickets. */
	public static ContentFormat outputFormat = ContentFormat.TEXT;

	/** Whether a merchant copy is asked along with the customer receipts. */
	public static boolean merchantCopyRequested = true;

	/** Message type names by bank code - 1 (ResultCode.codeOne is a debit, codeTwo a refund...). */
	private static final MessageTypeEnumeration[] MESSAGE_TYPES = {
			MessageTypeEnumeration.DEBIT, MessageTypeEnumeration.REFUND, MessageTypeEnumeration.REVERSAL,
			null, MessageTypeEnumeration.CLOSING_PAYMENT, null, null, MessageTypeEnumeration.CLOSURE
	};

	private XpdeRequestFactory() {
	}

	/**
	 * Returns the message type name for a bank code - 1, or null for a code that has no message
	 * type of its own.
	 */
	static String messageTypeName(int index) {
		if (index < 0 || index >= MESSAGE_TYPES.length || MESSAGE_TYPES[index] == null)
			return null;
		return MESSAGE_TYPES[index].toString();
	}

	/**
	 * Adds the merchant's own transaction identifier and, for a refund or a reversal, the
	 * identifier of the transaction it refers to, plus the reservation reference when one is set.
	 */
	static void addMerchantTransactionIds(EmvTransaction transaction, TransactionData tx) {
		if (transaction.merchantId != null) {
			tx.transactionIdentifierData = new TransactionIdentifierData();
			tx.transactionIdentifierData.merchantTransactionIdentifier = new SystemTransactionIdentifier();
			tx.transactionIdentifierData.merchantTransactionIdentifier.transactionIdentifier = transaction.merchantId;
		}
		if (transaction.merchantTransactionId != null) {
			tx.referenceTransactionIdentifierData = new TransactionIdentifierData();
			tx.referenceTransactionIdentifierData.merchantTransactionIdentifier = new SystemTransactionIdentifier();
			tx.referenceTransactionIdentifierData.merchantTransactionIdentifier.transactionIdentifier = transaction.merchantTransactionId;
		}
		if (transaction.reservationReference != null) {
			tx.retrievalReferenceData = new RetrievalReferenceData();
			tx.retrievalReferenceData.reservationReference = transaction.reservationReference;
		}
	}

	/** Global result of a response, ERROR when the response carries no status. */
	public static String getResultStatus(XPDEResponse response) {
		if (response == null || response.responseBody == null || response.responseBody.globalStatus == null
				|| response.responseBody.globalStatus.result == null)
			return com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration.ERROR.value;
		return response.responseBody.globalStatus.result;
	}

	/** Extended result codes of a response, as numbers; empty when there are none. */
	public static List<Integer> getExtendedResultCodes(XPDEResponse response) {
		List<Integer> codes = new ArrayList<>();
		if (response == null || response.responseBody == null || response.responseBody.globalStatus == null
				|| response.responseBody.globalStatus.extendedResultList == null)
			return codes;
		for (String code : response.responseBody.globalStatus.extendedResultList)
			codes.add(Integer.valueOf(code));
		return codes;
	}

	// ---------------------------------------------------------------- card keyed by hand

	/**
	 * Opens a transaction on a card keyed by hand: the TVR, the point of sale, the card number and
	 * expiry date entered (kept in transaction.requestBuilder), the amount and the user.
	 */
	public static XPDERequest createOpenTransactionRequest(android.content.Context androidContext, EmvTransaction transaction) {
		XPDERequest message = newRequest(transaction.session, messageTypeName(transaction.bankCode - 1), "OpenTransactionAndTRM");
		transaction.openTransactionRequest = message;
		TransactionData tx = addTransaction(message);
		TagList tags = new TagList();
		tags.appendHex(0xDFE302, transaction.getTvr().toString());
		tx.appTags = tags.toString();
		tx.context = newContext(transaction.session);
		Customer customer = new Customer();
		tx.customer = customer;
		customer.meanOfPaymentList = new ArrayList<>();
		MeanOfPayment meanOfPayment = new MeanOfPayment();
		customer.meanOfPaymentList.add(meanOfPayment);
		meanOfPayment.type = "Card";
		meanOfPayment.entryMode = (transaction.entryMode != null ? transaction.entryMode
				: EntryModeEnumeration.ENTRY_MODE_KEYED).toString();
		if (transaction.requestBuilder != null) {
			meanOfPayment.accountIdentifier = transaction.requestBuilder.tagId;
			meanOfPayment.expirationDate = transaction.requestBuilder.tagValue;
		}
		tx.transactionAmount = new AmountData();
		tx.transactionAmount.amount = BigDecimal.valueOf(transaction.amount);
		tx.transactionAmount.currencyFraction = BigDecimal.valueOf(transaction.currencyFraction);
		tx.transactionAmount.currencyAlpha = transaction.currencyAlpha;
		tx.user = newUser(transaction.session.getUserName(), null, transaction.session.getUserToken());
		addMerchantTransactionIds(transaction, tx);
		return message;
	}

	/** Authorization of a transaction keyed by hand: the transaction data of the last answer. */
	public static XPDERequest createAuthorizationRequest(android.content.Context androidContext, EmvTransaction transaction) {
		return XpdeRequestBuilder.buildAuthorizationRequest(transaction.session, transaction);
	}

	/**
	 * Completion of a transaction keyed by hand: the transaction data of the last answer with the
	 * outcome, for the given merchant transaction identifier.
	 */
	public static XPDERequest createCompletionRequest(android.content.Context androidContext, EmvTransaction transaction, String merchantId) {
		XPDERequest message = XpdeRequestBuilder.buildCompletionRequest(transaction.session, transaction);
		if (message != null && merchantId != null && !message.requestBody.transactionDataList.isEmpty()) {
			TransactionData tx = message.requestBody.transactionDataList.get(0);
			if (tx.transactionIdentifierData == null)
				tx.transactionIdentifierData = new TransactionIdentifierData();
			tx.transactionIdentifierData.merchantTransactionIdentifier = new SystemTransactionIdentifier();
			tx.transactionIdentifierData.merchantTransactionIdentifier.transactionIdentifier = merchantId;
		}
		return message;
	}

	// ---------------------------------------------------------------- tickets

	/**
	 * Duplicate of the last transaction, with its receipts in the current output format.
	 */
	public static XPDERequest createDuplicateRequest(ApplicationContext2 context, EmvTransaction transaction) {
		XPDERequest message = newRequest(context, MessageTypeEnumeration.REPRINT_LAST_TRS.toString(), "Duplicate");
		TransactionData tx = addTransaction(message);
		tx.appTags = receiptTags(-1).toString();
		tx.context = newContext(context);
		tx.user = newUser(context.getUserName(), null, context.getUserToken());
		return message;
	}

	/**
	 * Reprint of the last transaction. The receipts go to transaction.holderName when it is set
	 * (an e-mail address or a phone number), transaction.statusCode giving the ticket mode.
	 */
	public static XPDERequest createReprintLastRequest(ApplicationContext2 context, EmvTransaction transaction) {
		XPDERequest message = newRequest(context, MessageTypeEnumeration.REPRINT_LAST_TRS.toString(), null);
		TransactionData tx = addTransaction(message);
		tx.appTags = receiptTags(transaction.statusCode).toString();
		tx.context = newContext(context);
		tx.user = newUser(context.getUserName(), null, context.getUserToken());
		tx.customer = newContact(transaction.holderName);
		return message;
	}

	/** Reprint of one transaction, known by its identifier. */
	public static XPDERequest createReprintRequest(String objectIdentifier, String user, String token, String contact,
			int mode, ApplicationContext2 context) {
		return createTicketRequest(MessageTypeEnumeration.REPRINT.toString(), objectIdentifier, user, token, contact, mode, context);
	}

	/** Reconciliation ticket of one session, known by its identifier. */
	public static XPDERequest createReconciliationRequest(String objectIdentifier, String user, String token, String contact,
			int mode, ApplicationContext2 context) {
		return createTicketRequest(MessageTypeEnumeration.RECONCILIATION.toString(), objectIdentifier, user, token, contact, mode, context);
	}

	/** A report (hardware, summary, reconciliation) named by reportType, as a ticket. */
	public static XPDERequest createReportRequest(ApplicationContext2 context, String reportType) {
		XPDERequest message = newRequest(context, MessageTypeEnumeration.REPORT.toString(), reportType);
		TransactionData tx = addTransaction(message);
		tx.appTags = receiptTags(-1).toString();
		tx.context = newContext(context);
		tx.user = newUser(context.getUserName(), null, context.getUserToken());
		return message;
	}

	// ---------------------------------------------------------------- data views

	/**
	 * Reads a data view (View_Transaction or View_Session): one page of perPage rows when both are
	 * given, filtered on one object when objectIdentifier is set, and on the last periodCount
	 * hours (periodType 1), days (2) or months (3) when a period is given.
	 */
	public static XPDERequest createGetDataRequest(String user, String token, String viewName, int periodCount,
			int periodType, int page, int perPage, String objectIdentifier) {
		XPDERequest message = newRequest(null, MessageTypeEnumeration.GET_DATA.toString(), null);
		TransactionData tx = addTransaction(message);
		tx.user = newUser(user, null, token);
		GetDataRequest getData = new GetDataRequest();
		getData.viewName = viewName;
		if (perPage > 0) {
			getData.maxRecords = perPage;
			if (page > 0)
				getData.startRecordNumber = (page - 1) * perPage + 1;
		}
		boolean sessionView = "View_Session".equals(viewName);
		FilterData filterData = new FilterData();
		if (objectIdentifier != null)
			filterData.filterValueList.add(newFilter(sessionView ? "sessionNumber" : "merchantTransactionIdentifier",
					FilterCriteriaEnumeration.EQUALS, objectIdentifier));
		if (periodCount > 0 && periodType >= 1 && periodType <= 3) {
			Calendar since = Calendar.getInstance();
			int field = periodType == 1 ? Calendar.HOUR_OF_DAY : periodType == 2 ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
			since.add(field, -periodCount);
			String date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(since.getTime());
			filterData.filterValueList.add(newFilter(sessionView ? "sessionAppliLocalTime" : "transactionAppliLocalTime",
					FilterCriteriaEnumeration.GREATER_OR_EQUAL, date));
		}
		if (!filterData.filterValueList.isEmpty())
			getData.filterData = filterData;
		message.requestBody.setGetDataRequest(getData);
		return message;
	}

	/** The merchant data (stores) of one merchant identifier. */
	public static XPDERequest createMerchantDataRequest(String merchantId) {
		XPDERequest message = newRequest(null, MessageTypeEnumeration.GET_DATA.toString(), null);
		message.messageHeader.merchantIdentifier = merchantId;
		GetDataRequest getData = new GetDataRequest();
		getData.viewName = "View_Merchant";
		getData.filterData = new FilterData();
		getData.filterData.filterValueList.add(newFilter("merchantIdentifier", FilterCriteriaEnumeration.EQUALS, merchantId));
		message.requestBody.setGetDataRequest(getData);
		return message;
	}

	// ---------------------------------------------------------------- login

	/**
	 * Login of a user with a password or a token, for the store of the context when one is chosen,
	 * from the terminal given by its serial number and model.
	 */
	public static XPDERequest createLoginRequest(ApplicationContext2 context, String user, String password, String language,
			String token, String serialNumber, String model) {
		XPDERequest message = newRequest(context, MessageTypeEnumeration.LOGIN.toString(), null);
		TransactionData tx = addTransaction(message);
		tx.user = newUser(user, password, token);
		if (tx.user == null) {
			tx.user = new User();
			tx.user.passwd = password;
			tx.user.token = token;
		}
		tx.user.personDetails = new PersonDetails();
		tx.user.personDetails.language = language;
		tx.context = newContext(context);
		tx.appTags = terminalTags(serialNumber, model).toString();
		return message;
	}

	/** Asks a new password for a user who forgot it. */
	public static XPDERequest createLoginResetRequest(String user, String device, String appId) {
		XPDERequest message = newRequest(null, MessageTypeEnumeration.LOGIN.toString(), "ResetPassword");
		TransactionData tx = addTransaction(message);
		tx.user = newUser(user, null, null);
		tx.context = new Context();
		tx.context.applicationIdentifier = appId;
		tx.appTags = terminalTags(device, null).toString();
		return message;
	}

	/** Replaces the password of a user: the old one proves who asks, the new one goes as the token. */
	public static XPDERequest createPasswordChangeRequest(String user, String password, String language, String device,
			String appId, String newPassword) {
		XPDERequest message = newRequest(null, MessageTypeEnumeration.LOGIN.toString(), "ChangePassword");
		TransactionData tx = addTransaction(message);
		tx.user = newUser(user, password, newPassword);
		tx.user.personDetails = new PersonDetails();
		tx.user.personDetails.language = language;
		tx.context = new Context();
		tx.context.applicationIdentifier = appId;
		tx.appTags = terminalTags(device, null).toString();
		return message;
	}

	// ---------------------------------------------------------------- helpers

	private static XPDERequest createTicketRequest(String messageType, String objectIdentifier, String user, String token,
			String contact, int mode, ApplicationContext2 context) {
		XPDERequest message = newRequest(context, messageType, null);
		TransactionData tx = addTransaction(message);
		tx.appTags = receiptTags(mode).toString();
		tx.context = newContext(context);
		tx.user = newUser(user, null, token);
		tx.customer = newContact(contact);
		tx.transactionIdentifierData = new TransactionIdentifierData();
		tx.transactionIdentifierData.paymentTransactionIdentifier = new SystemTransactionIdentifier();
		tx.transactionIdentifierData.paymentTransactionIdentifier.transactionIdentifier = objectIdentifier;
		return message;
	}

	/** Header and empty body; the message number comes from the shared counter. */
	private static XPDERequest newRequest(ApplicationContext2 context, String messageType, String subMessageType) {
		XPDERequest message = new XPDERequest();
		MessageHeader header = new MessageHeader();
		header.messageType = messageType;
		header.subMessageType = subMessageType;
		header.protocolVersion = "1";
		header.protocolMode = "Production";
		header.serviceSequenceNumber = Integer.toString(AppConstants.sequenceCounter++);
		if (context != null)
			header.merchantIdentifier = context.getMerchantIdentifier();
		message.messageHeader = header;
		message.requestBody = new RequestBody();
		return message;
	}

	private static TransactionData addTransaction(XPDERequest message) {
		TransactionData tx = new TransactionData();
		message.requestBody.transactionDataList.add(tx);
		return tx;
	}

	private static Context newContext(ApplicationContext2 context) {
		Context result = new Context();
		if (context != null) {
			result.merchantIdentifier = context.getMerchantIdentifier();
			result.storeIdentifier = context.getStoreIdentifier();
			result.posNumber = context.getPosNumber();
		}
		return result;
	}

	/** A user block, or null when there is no user name. */
	private static User newUser(String name, String password, String token) {
		if (name == null || name.isEmpty())
			return null;
		User user = new User();
		user.uid = name;
		user.passwd = password;
		user.token = token;
		return user;
	}

	/** The person the tickets are sent to: an e-mail address, else a phone number. */
	private static Customer newContact(String contact) {
		if (contact == null || contact.isEmpty())
			return null;
		Customer customer = new Customer();
		customer.personDetails = new PersonDetails();
		if (contact.contains("@"))
			customer.personDetails.email = contact;
		else
			customer.personDetails.primaryPhone = contact;
		return customer;
	}

	private static FilterValue newFilter(String fieldId, FilterCriteriaEnumeration condition, String value) {
		FilterValue filter = new FilterValue();
		filter.condition = condition;
		RowField field = new RowField();
		field.id = fieldId;
		field.val = value;
		filter.fieldList.add(field);
		return filter;
	}

	/** The receipt parameters, as in XpdeRequestBuilder's completion: format, LF, 24 columns, copies. */
	private static TagList receiptTags(int mode) {
		TagList parameters = new TagList();
		parameters.appendString(0xDFE36E, outputFormat.toString());
		parameters.appendString(0xDFE36F, LineEnding.LF.toString());
		parameters.appendLong(0xDFE270, 24L);
		parameters.appendLong(0xDFE271, receiptMask(mode));
		parameters.appendBoolean(0xDFE172, false);
		TagList tags = new TagList();
		tags.appendNested(0xFFE36D, parameters);
		return tags;
	}

	/**
	 * The receipt copies asked: the customer copies, plus the merchant copy when
	 * merchantCopyRequested is set. A mode of 0 asks the customer copy alone, a mode above 0 every
	 * copy, and a negative mode (none given) follows merchantCopyRequested.
	 */
	private static long receiptMask(int mode) {
		BitFlags64 mask = new BitFlags64().setBit(ReceiptType.CUSTOMER.code);
		if (mode == 0)
			return mask.bits;
		mask.setBit(ReceiptType.CUSTOMER_HANDWRITTEN.code);
		if (merchantCopyRequested || mode > 0)
			mask.setBit(ReceiptType.MERCHANT.code);
		return mask.bits;
	}

	/** The terminal node (serial number, model) as TransactionFlow adds it to its requests. */
	private static TagList terminalTags(String serialNumber, String model) {
		TagList terminalNode = new TagList();
		if (serialNumber != null && !serialNumber.isEmpty())
			terminalNode.appendString(14672736, serialNumber);
		if (model != null && !model.isEmpty())
			terminalNode.appendString(14672729, model);
		TagList tags = new TagList();
		tags.appendNested(16769880, terminalNode);
		return tags;
	}
}
