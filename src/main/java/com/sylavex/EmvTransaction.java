/*
 * Holds the state of one card payment and fills it from the XPDE responses of each step: opening
 * the transaction, terminal risk management, authorization, completion, and the duplicate, receipt
 * and reprint replies. The response setters store the response as lastResponse and copy its global
 * status into globalResult, errorState and the extended result codes. They then walk the first
 * TransactionData entry's tag strings with TagList, switching on integer tag numbers to fill
 * fields. State carries from step to step: the tvr FieldSet left by earlier responses becomes
 * tvrBytes bits during risk management and referral and refusal codes during authorization. reset
 * clears the per-step responses and results so the object can be reused.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ADF;
import com.sylavex.common.nepsa.xml.simplexml.xpde.AmountData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.CardData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Customer;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPayment;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MeanOfPaymentComplementaryData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PrintOutput;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RetrievalReferenceData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Status;
import com.sylavex.common.nepsa.xml.simplexml.xpde.SystemTransactionIdentifier;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionIdentifierData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Every field is written both by callers, since most are public, and by the response setters
 * below. A value read after a step may therefore come from that step's response, from an earlier
 * one or from a caller.
 */
public final class EmvTransaction {

	private static int unsetMarker = -1;
	private static int zeroMarker;
	private static int defaultFlagOne = 1;
	private static int resetMarker;
	private static int defaultFlagTwo = 1;
	private static int flagTwo = 2;
	private static int flagThree = 3;

	/**
	 * Stored even when null. isCbApplication reads its first transaction context to decide the
	 * application family.
	 */
	public XPDEResponse completionResponse;
	/**
	 * Set from the raw status result of each response, then possibly replaced by a
	 * ResultEnumeration value when an app tag carries a numeric return code. The last response
	 * parsed decides its value.
	 */
	public String globalResult;
	/**
	 * Created lazily by the getter and by addExtendedResultCode, which skip duplicates.
	 * setExtendedResultCodesFromStrings and setExtendedResultCodes replace the whole list, and the
	 * first of them keeps duplicates.
	 */
	public List<Integer> extendedResultCodes;
	public String receiptNumber;
	public String issuerData;
	public String applicationLabel;
	public String serviceCode;
	public String merchantCode;
	public String transactionCode;
	public String riskManagementExtraData;
	public String openTransactionTagData;
	public String riskManagementTagData;
	public String authorizationTagData;
	public String aid;
	public String label;
	public String preferredName;
	public ApplicationContext2 session;
	/**
	 * thresholdValue, tdol and ddol are kept as hex text taken from the application tag extension
	 * of the open-transaction response. dump prints them as they are.
	 */
	public String thresholdValue;
	public String tdol;
	public String ddol;
	public String authorizationCode;
	public String authorizationResponseCode;
	public String issuerAuthenticationData;
	public String authorizationFirstText;
	public String authorizationSecondText;
	public String authorizationThirdText;
	/**
	 * Raw tag bytes from the risk management or the authorization response. Whichever of the two
	 * is parsed last wins.
	 */
	public byte[] riskResponseBytes;
	public FieldSet responseTvr;
	public String priorityIndicator;
	public String languagePreference;
	public String issuerCodeTableIndex;
	public String applicationVersion;
	/**
	 * Set only when the open-transaction EMV tags hold both the date tag and the time tag. It is
	 * the date hex followed by the time hex, so a response with one of them leaves the previous
	 * value.
	 */
	public String transactionDateTime;
	public String amountAuthorized;
	public String amountAlpha;
	public String additionalText;
	/**
	 * Either parsed from ASCII digits in an open-transaction app tag or read as a binary long from
	 * an EMV tag. Within one open-transaction response the EMV value wins, because the EMV list is
	 * parsed after the app list.
	 */
	public long floorLimit;
	public String terminalIdentifier;
	public String merchantIdentifier;
	public String acquirerIdentifier;
	/**
	 * The three TAC arrays hold the tag value bytes exactly as parsed from the application tag
	 * extension. dump shows them through ByteCodec.toHex.
	 */
	public byte[] tacDefault;
	public byte[] tacDenial;
	public byte[] tacOnline;
	public String targetPercentage;
	public String maxTargetPercentage;
	public XPDEResponse previousResponse;
	/**
	 * The list last given to setOpenTransactionTlvList, kept by reference. reset sets it back to
	 * null.
	 */
	private List<TagEntry> openTransactionTlvList;
	private List<TagEntry> secondTlvList;
	private List<TagEntry> thirdTlvList;
	private List<TagEntry> fourthTlvList;
	private List<TagEntry> fifthTlvList;
	private boolean fifthOption;
	private ArrayList<String> firstTextList;
	private ArrayList<String> secondTextList;
	private ArrayList<String> thirdTextList;
	private ArrayList<String> fourthTextList;
	private ArrayList<String> fifthTextList;
	/**
	 * Taken from the first ADF of the first mean of payment during setOpenTransactionResponse and
	 * parsed later in that same call. The EMV extension below follows the same path.
	 */
	private String appTagsExtension;
	private String emvTagsExtension;
	public String extensionData;
	/**
	 * The numbered buffers are stored and returned as the same array references the caller passes
	 * in. Nothing in this class reads their contents.
	 */
	public byte[] firstBuffer;
	public byte[] secondBuffer;
	public byte[] thirdBuffer;
	public byte[] fourthBuffer;
	public byte[] fifthBuffer;
	public byte[] sixthBuffer;
	public byte[] seventhBuffer;
	public byte[] eighthBuffer;
	public byte[] ninthBuffer;
	public byte[] tenthBuffer;
	public byte[] eleventhBuffer;
	public byte[] riskManagementExtraBytes;
	public byte[] authorizationExtraBytes;
	/**
	 * The payment transaction identifier from the open-transaction response. It is printed by
	 * dump.
	 */
	private String transactionIdentifier;
	/**
	 * Parsed from ASCII digits in a risk management app tag and used only in the floor-limit log
	 * message.
	 */
	private long cumulatedAmount;
	private String terminalRiskManagementData;
	/**
	 * Full hex of the application version tag. applicationVersion keeps only its last four
	 * characters.
	 */
	private String fullApplicationVersion;
	private boolean extraFlag;
	private int extraCounter;
	private boolean extraOption;
	private String extraText;
	/**
	 * The three extra-bytes fields hold raw tag bytes from the open-transaction and completion
	 * responses. Both completion fields get the same array reference.
	 */
	private byte[] openTransactionExtraBytes;
	private byte[] completionExtraBytes;
	private byte[] completionExtraBytesCopy;
	public ADF selectedAdf;
	public String displayText;
	public boolean forced;
	public String reservationReference;
	public EntryModeEnumeration entryMode;
	public int counter;
	/**
	 * The most recent response of any kind. The response setters replace it before any checks, and
	 * getTransactionLocalTime reads it.
	 */
	public XPDEResponse lastResponse;
	public XPDEResponse openTransactionResponse;
	public XPDEResponse terminalRiskResponse;
	public XPDERequest openTransactionRequest;
	public XPDEResponse authorizationResponse;
	public XPDERequest terminalRiskRequest;
	/**
	 * Fixed at French. languageCode starts equal to it and changes only through the setter or a
	 * recognised language string.
	 */
	public final int languageDefault = Language.FRENCH;
	public int languageCode = Language.FRENCH;
	public boolean allowForceFlag = false;
	/**
	 * -1 until a caller sets it.
	 */
	public int statusCode = -1;
	public int pinAttempts = 0;
	public int languageSelector = SelectorState.DEFAULT;
	/**
	 * Replaced as a whole whenever a response carries the TVR app tag. The risk and authorization
	 * setters test its fields without checking for null, which relies on the constructor and reset
	 * always putting a FieldSet here.
	 */
	public FieldSet tvr;
	/**
	 * Null until a response carries the TSI tag. setTerminalRiskManagementResponse clears it
	 * first, so after that step it reflects only that response.
	 */
	public FieldSet tsiRecord;
	/**
	 * Five bytes by default. Risk management ORs bits into bytes 0, 1 and 3, so any array stored
	 * here, including one taken from an EMV tag, needs at least four bytes.
	 */
	public byte[] tvrBytes;
	public int duplicateFlag;
	/**
	 * -1 means no outcome yet, 0 success and 1 refused or error. The response setters move it
	 * between these values as traced in each method.
	 */
	public int errorState;
	/**
	 * The four receipt texts start empty. The completion and duplicate parsers fill them by
	 * decoding tag values, and the receipt, reprint and printed duplicate setters replace
	 * receiptText with the print output.
	 */
	public String receiptText;
	public String alternateReceiptText;
	public String completionReceiptText;
	public String extraReceiptText;
	public String completionHexData;
	public String completionText;
	public String additionalData;
	public String applicationNetwork;
	public String referenceCode;
	public String referenceLabel;
	/**
	 * A single TagEntry wrapping the stored TVR and the PIN as nested tags. setPinOnline builds
	 * it.
	 */
	public TagEntry pinOnlineBlock;
	/**
	 * -1 until an authorization response carries the matching amount tag. The value is parsed from
	 * ASCII digits.
	 */
	public long authorizedAmount;
	public long authorizedAmountSecond;
	/**
	 * Hex values of a repeated open-transaction tag, appended on every open-transaction response.
	 * Neither reset nor anything else in this class empties the list.
	 */
	private List<String> pendingTags;
	public boolean completionFlag;
	public boolean openTransactionFlag;
	public boolean processed;
	public boolean riskFlag;
	public boolean allowForce;
	public boolean riskFlagInverted;
	public boolean marked;
	/**
	 * referralCode and refusalCode stay -1 until setAuthorizationResponse derives them from the
	 * TVR, as traced there.
	 */
	public int referralCode;
	public int refusalCode;
	/**
	 * Grows by concatenation with each label part received in authorization responses. reset does
	 * not clear it.
	 */
	private String authorizationLabel;
	public String labelText;
	public String firstLabelPart;
	public String secondLabelPart;
	public TagEntry primaryTag;
	public TagEntry secondaryTag;
	public String secondaryLabel;
	public boolean riskOption;
	public String customLabel;
	public String statusLabel;
	public String transactionStatusText;
	public XpdeRequestBuilder requestBuilder;
	public boolean confirmed;
	public boolean keepCardIdentifier;
	public String accountIdentifier;
	public String extraReference;
	public String maskedAccountIdentifier;
	public String expirationDate;
	public String additionalReference;
	public boolean alternativeMode;
	private boolean firstOption;
	private boolean secondOption;
	private boolean thirdOption;
	private boolean fourthOption;
	/**
	 * Derived from the constructor code through ResultCode, as traced in that constructor.
	 */
	public int bankCode;
	/**
	 * Starts as the constructor amount and is overwritten by the open-transaction amount data when
	 * present. dump prints both this and authorizedAmount.
	 */
	public long amount;
	public String currencyAlpha;
	public int currencyFraction;
	/**
	 * Given by the constructor, then overwritten by the ASCII number in the application tag
	 * extension if that tag is present.
	 */
	public int tacSelector;
	public String merchantId;
	public String merchantTransactionId;
	public int operationType;
	// Flow state kept for the manual, scan and QR code transactions. The two flags below start
	// true and are cleared when a step fails.
	public boolean transactionActive = true;
	public boolean authorizationRequired = true;
	public boolean merchantAccepted = true;
	public boolean forceBeforeAuthAllowed;
	public boolean deferredDebitOffered;
	public boolean deferredDebitAccepted;
	public boolean acceptedDialogFlag;
	public String cvvEntryParameters;
	public String qrCodeData;
	public String scannedCode;
	public String postAuthorizationData;
	public String stan;
	public TagEntry pinBlockB;
	public String maskPattern;
	public Boolean customerReference;
	public String contractNumber;
	public String holderName;

	/**
	 * Puts sentinels in place: -1 for the codes and amounts still to come, empty strings for
	 * labels and receipts, and a fresh TVR. Every constructor runs this, so tvr and tvrBytes are
	 * never null afterwards.
	 */
	public EmvTransaction() {
		int initialStep = TransactionState.INITIAL;
		tvr = new FieldSet();
		tsiRecord = null;
		// Five zero bytes. The risk management step only ORs bits into this array.
		tvrBytes = new byte[5];
		duplicateFlag = -1;
		errorState = -1;
		receiptText = "";
		alternateReceiptText = "";
		completionReceiptText = "";
		extraReceiptText = "";
		completionHexData = null;
		completionText = null;
		additionalData = null;
		applicationNetwork = null;
		referenceCode = null;
		referenceLabel = null;
		pinOnlineBlock = null;
		authorizedAmount = -1L;
		authorizedAmountSecond = -1L;
		pendingTags = new ArrayList<>();
		completionFlag = false;
		openTransactionFlag = false;
		processed = false;
		riskFlag = false;
		allowForce = false;
		riskFlagInverted = false;
		marked = false;
		referralCode = -1;
		refusalCode = -1;
		authorizationLabel = "";
		labelText = "";
		firstLabelPart = "";
		secondLabelPart = "";
		primaryTag = null;
		secondaryTag = null;
		secondaryLabel = "";
		riskOption = false;
		customLabel = "";
		statusLabel = "";
		transactionStatusText = "";
		requestBuilder = null;
		confirmed = false;
		keepCardIdentifier = false;
		accountIdentifier = null;
		extraReference = null;
		maskedAccountIdentifier = null;
		expirationDate = null;
		additionalReference = null;
		alternativeMode = false;
		firstOption = false;
		secondOption = false;
		thirdOption = false;
		fourthOption = false;
	}

	/**
	 * Sets up a new payment from the caller's parameters on top of the defaults. The code both
	 * selects the bank code and can turn on alternative mode.
	 */
	public EmvTransaction(int code, long amount, int currencyFraction, String currencyAlpha, int tacSelector, String merchantId, String merchantTransactionId, boolean keepCardIdentifier, String additionalData, String additionalReference) {
		this();
		// Codes 6 and 7 reuse the bank codes of 1 and 3 but also set alternativeMode. For example,
		// 6 gives codeOne with alternativeMode true, and 3 gives codeThree with it false.
		if(code == 6 || code == 7)
			alternativeMode = true;
		int kind;
		switch(code) {
			case 1:
			case 6:
				kind = ResultCode.codeOne;
				break;
			case 2:
				kind = ResultCode.codeTwo;
				break;
			case 3:
			case 7:
				kind = ResultCode.codeThree;
				break;
			case 4:
				kind = ResultCode.codeFour;
				break;
			case 5:
				kind = ResultCode.codeFive;
				break;
			case 8:
				kind = ResultCode.codeEight;
				break;
			default:
				// Any code outside 1 to 8, such as 0 or 9, leaves bankCode at ResultCode.NONE and
				// still stores the rest of the parameters.
				kind = ResultCode.NONE;
				break;
		}
		bankCode = kind;
		this.amount = amount;
		this.currencyAlpha = currencyAlpha;
		this.currencyFraction = currencyFraction;
		this.tacSelector = tacSelector;
		this.merchantId = merchantId;
		this.merchantTransactionId = merchantTransactionId;
		this.keepCardIdentifier = keepCardIdentifier;
		this.additionalData = additionalData;
		this.additionalReference = additionalReference;
		// operationType starts at TransactionState.INITIAL, while reset later sets it to 0.
		operationType = TransactionState.INITIAL;
	}

	/**
	 * Copies card details from the first mean of payment of a transaction entry. Both
	 * authorization and completion call it after their own parsing.
	 */
	private void retrieveCardInfo(TransactionData transactionData) {
		try {
			if(transactionData != null && transactionData.customer != null) {
				List<MeanOfPayment> meanOfPaymentList = transactionData.customer.meanOfPaymentList;
				if(meanOfPaymentList == null || meanOfPaymentList.isEmpty())
					return;
				// Only the first mean of payment is read, and a null or empty list leaves the card
				// fields untouched.
				MeanOfPayment meanOfPayment = meanOfPaymentList.get(0);
				// The full identifier is kept only when the caller asked for it. The masked form
				// is always copied.
				if(keepCardIdentifier)
					accountIdentifier = meanOfPayment.identifier;
				maskedAccountIdentifier = meanOfPayment.maskedAccountIdentifier;
				String date = meanOfPayment.expirationDate;
				// Assigned before trimming, so a date without 'T' keeps its full text: indexOf
				// gives -1, substring throws, and the catch below logs it. For example,
				// "2030-01-31T00:00:00" becomes "2030-01-31".
				expirationDate = date;
				// keep only the date part before the time separator
				if(date != null)
					expirationDate = date.substring(0, date.indexOf('T'));
			}
		}
		catch(Exception ex) {
			// Any failure is logged and swallowed. Fields assigned before the failure keep their
			// new values.
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("retrieveCardInfo() " + ex);
		}
	}

	/**
	 * Clears the entry mode, error state and status text. No caller appears in this class.
	 */
	private void resetState() {
		entryMode = null;
		errorState = -1;
		transactionStatusText = "";
	}

	private XPDERequest getOpenTransactionRequest() {
		return openTransactionRequest;
	}

	private XPDERequest getTerminalRiskRequest() {
		return terminalRiskRequest;
	}

	private List<TagEntry> getOpenTransactionTlvList() {
		return openTransactionTlvList;
	}

	private String getAppTagsExtension() {
		return appTagsExtension;
	}

	private String getEmvTagsExtension() {
		return emvTagsExtension;
	}

	private String getTransactionIdentifier() {
		return transactionIdentifier;
	}

	private String getTerminalRiskManagementData() {
		return terminalRiskManagementData;
	}

	/**
	 * Builds a multi-line text of the AID, transaction, amount, terminal and other data for
	 * logging. Null fields appear as "null".
	 */
	private String dump() {
		String aidLine = "aid: " + aid + "\n";
		String labelLine = "label: " + label + "\n";
		String preferredNameLine = "preferredName: " + preferredName + "\n";
		String priorityLine = "priorityIndicator: " + priorityIndicator + "\n";
		String languageLine = "languagePreference: " + languagePreference + "\n";
		String codeTableLine = "issuerCodeTableIndex: " + issuerCodeTableIndex + "\n";
		String appExtensionLine = "aidAppTagExtensionList: " + appTagsExtension + "\n";
		String emvExtensionLine = "aidEmvTagExtensionList: " + emvTagsExtension + "\n";
		String versionLine = "applicationVersionNumber: " + applicationVersion + "\n";
		String statusLine = "globalStatus: " + globalResult + "\n";
		String identifierLine = "Transaction identifier: " + transactionIdentifier + "\n";
		// getTransactionLocalTime returns null when lastResponse lacks the nested identifier, so
		// dump does not throw on a partial response.
		String localTimeLine = "Transaction local time: " + getTransactionLocalTime() + "\n";
		String authorizedLine = "Authorized amount: " + authorizedAmount + "\n";
		String amountLine = "Amount: " + amount + "\n";
		String amountAlphaLine = "Amount alpha: " + amountAlpha + "\n";
		String currencyAlphaLine = "Currency alpha: " + currencyAlpha + "\n";
		String currencyFractionLine = "Currency fraction: " + currencyFraction + "\n";
		String terminalLine = "Terminal identifier: " + terminalIdentifier + "\n";
		String riskDataLine = "terminalRiskManagementData: " + terminalRiskManagementData + "\n";
		String merchantLine = "Merchant identifier: " + merchantIdentifier + "\n";
		String acquirerLine = "Acquirer identifier: " + acquirerIdentifier + "\n";
		String tacDefaultLine = "TAC default: " + ByteCodec.toHex(tacDefault) + "\n";
		String tacDenialLine = "TAC Denial: " + ByteCodec.toHex(tacDenial) + "\n";
		String tacOnlineLine = "TAC Online: " + ByteCodec.toHex(tacOnline) + "\n";
		String targetLine = "Target percentage used in random selection: " + targetPercentage + "\n";
		String maxTargetLine = "Max target percentage used in random selection: " + maxTargetPercentage + "\n";
		String thresholdLine = "Threshold value used in random selection: " + thresholdValue + "\n";
		String tdolLine = "TDOL: " + tdol + "\n";
		String ddolLine = "DDOL: " + ddol + "\n";
		// The section headers are placed between the field lines in a fixed order, so new fields
		// must be added to both the local lines and this concatenation.
		return "AID data: \n" + aidLine + labelLine + preferredNameLine + priorityLine + languageLine + codeTableLine
				+ appExtensionLine + emvExtensionLine + versionLine + statusLine + "Transaction data: \n" + identifierLine
				+ localTimeLine + authorizedLine + "Amount data: \n" + amountLine + amountAlphaLine + currencyAlphaLine
				+ currencyFractionLine + "Terminal data: \n" + terminalLine + riskDataLine + "Other data: \n"
				+ merchantLine + acquirerLine + tacDefaultLine + tacDenialLine + tacOnlineLine + targetLine
				+ maxTargetLine + thresholdLine + tdolLine + ddolLine;
	}

	private int isAuthMandatory() {
		if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
			SylavexLogger.sylavexLogger.severe("isAuthMandatory(): bad tvr");
		return -1;
	}

	private String getReferenceCode() {
		return referenceCode;
	}

	private String getDisplayText() {
		return displayText;
	}

	private int getStatusCode() {
		return statusCode;
	}

	private void setLanguageCode(int code) {
		languageCode = code;
	}

	private void setKeepCardIdentifier(boolean keepCardIdentifier) {
		this.keepCardIdentifier = keepCardIdentifier;
	}

	private void setReceiptNumber(String receiptNumber) {
		this.receiptNumber = receiptNumber;
	}

	private void setAid(String aid) {
		this.aid = aid;
	}

	private void setIssuerAuthenticationData(String issuerAuthenticationData) {
		this.issuerAuthenticationData = issuerAuthenticationData;
	}

	/**
	 * Maps a language string to a Language constant, ignoring case. Null or empty input is only
	 * logged and keeps the current languageCode.
	 */
	private void setSelectedLanguageCode(String language) {
		if(language != null && !language.isEmpty()) {
			int code;
			// The default case sits before "fr" with no break, so after logging it falls through
			// and assigns French. For example, "NL" logs a message and picks French, while "EN"
			// picks English.
			switch(language.toLowerCase(Locale.getDefault())) {
				case "de":
					code = Language.GERMAN;
					break;
				case "en":
					code = Language.ENGLISH;
					break;
				case "es":
					code = Language.SPANISH;
					break;
				default:
					if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						SylavexLogger.sylavexLogger.severe("setSelectedLanguageCode(): unknown language -> let's use French :" + language);
					// unknown languages fall back to French
				case "fr":
					code = Language.FRENCH;
					break;
				case "it":
					code = Language.ITALIAN;
					break;
			}
			// The value is stored only on the non-empty path and the method returns at once. The
			// log below is reached only for null or empty input.
			languageCode = code;
			return;
		}
		if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			SylavexLogger.sylavexLogger.severe("setSelectedLanguageCode(): empty parameter");
	}

	private void setCompletionReceiptText(String text) {
		completionReceiptText = text;
	}

	private void setCompletionHexData(String data) {
		completionHexData = data;
	}

	private void setMerchantId(String merchantId) {
		this.merchantId = merchantId;
	}

	private void setMaskedAccountIdentifier(String maskedAccountIdentifier) {
		this.maskedAccountIdentifier = maskedAccountIdentifier;
	}

	private void setExpirationDate(String expirationDate) {
		this.expirationDate = expirationDate;
	}

	private void setAccountIdentifier(String accountIdentifier) {
		this.accountIdentifier = accountIdentifier;
	}

	public final byte[] getEleventhBuffer() {
		return eleventhBuffer;
	}

	public final byte[] getRiskResponseBytes() {
		return riskResponseBytes;
	}

	public final FieldSet getResponseTvr() {
		return responseTvr;
	}

	public final boolean isRiskFlagInverted() {
		return riskFlagInverted;
	}

	public final int getOperationType() {
		return operationType;
	}

	public final boolean isFirstOption() {
		return firstOption;
	}

	public final boolean isFourthOption() {
		return fourthOption;
	}

	public final ArrayList<String> getFirstTextList() {
		return firstTextList;
	}

	public final ArrayList<String> getFourthTextList() {
		return fourthTextList;
	}

	public final boolean isSecondOption() {
		return secondOption;
	}

	public final boolean isThirdOption() {
		return thirdOption;
	}

	public final boolean isFifthOption() {
		return fifthOption;
	}

	public final ArrayList<String> getSecondTextList() {
		return secondTextList;
	}

	public final ArrayList<String> getThirdTextList() {
		return thirdTextList;
	}

	public final ArrayList<String> getFifthTextList() {
		return fifthTextList;
	}

	public final FieldSet getTvr() {
		if(tvr == null)
			tvr = new FieldSet();
		return tvr;
	}

	public final FieldSet getTsiRecord() {
		return tsiRecord;
	}

	public final byte[] getTvrBytes() {
		return tvrBytes;
	}

	public final int getDuplicateFlag() {
		return duplicateFlag;
	}

	public final int getErrorState() {
		return errorState;
	}

	public final XPDEResponse getOpenTransactionResponse() {
		return openTransactionResponse;
	}

	public final XPDEResponse getTerminalRiskResponse() {
		return terminalRiskResponse;
	}

	public final XPDEResponse getAuthorizationResponse() {
		return authorizationResponse;
	}

	public final XPDEResponse getCompletionResponse() {
		return completionResponse;
	}

	public final List<Integer> getExtendedResultCodes() {
		if(extendedResultCodes == null)
			extendedResultCodes = new ArrayList<>();
		return extendedResultCodes;
	}

	public final String getAid() {
		return aid;
	}

	public final String getReservationReference() {
		return reservationReference;
	}

	/**
	 * Adds one code and keeps the list free of duplicates, creating the list on first use. Adding
	 * 12 twice leaves a single 12.
	 */
	public final void addExtendedResultCode(int code) {
		if(extendedResultCodes == null)
			extendedResultCodes = new ArrayList<>();
		if(!extendedResultCodes.contains(code))
			extendedResultCodes.add(code);
	}

	public final void setSecondaryTag(TagEntry secondaryTag) {
		this.secondaryTag = secondaryTag;
	}

	public final void setOpenTransactionRequest(XPDERequest openTransactionRequest) {
		this.openTransactionRequest = openTransactionRequest;
	}

	/**
	 * Parses the open-transaction response: global status, the first ADF's tag extensions, the
	 * transaction identifier, the amount, then app tags, EMV tags and both extensions in that
	 * order. The extensions are read in the same call in which they are found.
	 */
	public final void setOpenTransactionResponse(XPDEResponse response) {
		// Both fields are set before the null check, so a null response also clears lastResponse
		// and openTransactionResponse.
		this.lastResponse = response;
		openTransactionResponse = response;
		if(response == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): openTransactionResponse == null");
			return;
		}
		ResponseBody responseBody = response.responseBody;
		if(responseBody == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): responseBody == null");
			return;
		}
		Status globalStatus = responseBody.globalStatus;
		if(globalStatus == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): globalStatus == null");
			return;
		}
		// REFUSED or ERROR sets errorState to 1. Any other result leaves errorState as it was, so
		// an earlier 1 survives a later success here.
		String result = globalStatus.result;
		globalResult = result;
		if(result != null && (result.contentEquals(ResultEnumeration.REFUSED.value)
				|| globalResult.contentEquals(ResultEnumeration.ERROR.value)))
			errorState = 1;
		// This loop runs outside the try. extendedResultList must be non-null and hold decimal
		// strings, or the exception reaches the caller.
		for(String code : globalStatus.extendedResultList)
			addExtendedResultCode(Integer.valueOf(code));
		List<TransactionData> transactionDataList = responseBody.transactionDataList;
		if(transactionDataList == null || transactionDataList.isEmpty()) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): transactionDataList == null || transactionDataList.isEmpty()");
			return;
		}
		// Only the first transaction entry is read. Any further entries are ignored.
		TransactionData transactionData = transactionDataList.get(0);
		if(transactionData == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): transactionData == null");
			return;
		}
		Customer customer = transactionData.customer;
		if(customer != null) {
			List<MeanOfPayment> meanOfPaymentList = customer.meanOfPaymentList;
			if(meanOfPaymentList != null && !meanOfPaymentList.isEmpty()) {
				// Each list along this path contributes only its first element, and any null or
				// empty level leaves both extensions unchanged.
				MeanOfPayment meanOfPayment = meanOfPaymentList.get(0);
				if(meanOfPayment != null) {
					MeanOfPaymentComplementaryData data = meanOfPayment.complementaryData;
					if(data != null) {
						CardData cardData = data.cardData;
						if(cardData != null) {
							List<ADF> adfList = cardData.adfList;
							if(adfList != null && !adfList.isEmpty()) {
								ADF adf = adfList.get(0);
								if(adf != null) {
									appTagsExtension = adf.appTagsExtension;
									emvTagsExtension = adf.emvTagsExtension;
								}
							}
						}
					}
				}
			}
		}
		TransactionIdentifierData transactionIdentifierData = transactionData.transactionIdentifierData;
		if(transactionIdentifierData != null) {
			SystemTransactionIdentifier paymentTransactionIdentifier = transactionIdentifierData.paymentTransactionIdentifier;
			if(paymentTransactionIdentifier != null)
				transactionIdentifier = paymentTransactionIdentifier.transactionIdentifier;
		}
		AmountData amountData = transactionData.transactionAmount;
		if(amountData != null) {
			// amount and currencyFraction are dereferenced outside the try, so amount data missing
			// either value throws out of the method.
			amount = amountData.amount.longValue();
			amountAlpha = amountData.amountAlpha;
			currencyAlpha = amountData.currencyAlpha;
			currencyFraction = amountData.currencyFraction.intValue();
		}
		// One try covers all four tag lists. An exception on any tag stops every later tag and
		// list, and fields set before it keep their new values.
		try {
			String appTags = transactionData.appTags;
			if(appTags != null && !appTags.isEmpty()) {
				// Each TagEntry carries an integer tag and a raw value. Listed tags without an
				// action are skipped on purpose, and any other tag is only logged.
				for(TagEntry tlv : new TagList(appTags)) {
					switch(tlv.tag) {
						case -538738378:
							// The TSI and TVR tags rebuild a FieldSet from the hex text of the
							// value, replacing the previous object as a whole.
							tsiRecord = new FieldSet(ByteCodec.toHex(tlv.value));
							break;
						case -538738359:
						case -538738358:
						case 14672487:
						case 14672488:
						case 14672489:
						case 14672659:
						case 14672660:
						case 14672661:
							break;
						case -2064111:
							transactionCode = ByteCodec.toHex(tlv.value);
							break;
						case -2064006:
							transactionStatusText = ByteCodec.toHex(tlv.value);
							break;
						case 14672129:
							openTransactionFlag = TagList.readBoolean(tlv.value);
							break;
						// Return code 1 sets SUCCESS but does not touch errorState. 2 gives
						// REFUSED and any other number gives ERROR, and both of those set
						// errorState to 1.
						case 14672409: {
							int returnCode = TagList.parseIntAscii(tlv.value);
							if(returnCode == 1) {
								globalResult = ResultEnumeration.SUCCESS.value;
								break;
							}
							if(returnCode == 2)
								globalResult = ResultEnumeration.REFUSED.value;
							else
								globalResult = ResultEnumeration.ERROR.value;
							errorState = 1;
							break;
						}
						case 14672456:
							TagList.parseIntAscii(tlv.value);
							break;
						case 14672485:
							// Read as ASCII digits here but as a binary long in the EMV loop
							// below, which runs later and overwrites this value when both tags are
							// present.
							floorLimit = TagList.parseLongAscii(tlv.value);
							break;
						case 14672486:
							TagList.parseLongAscii(tlv.value);
							break;
						case 14672642:
							tvr = new FieldSet(ByteCodec.toHex(tlv.value));
							break;
						case 14672657:
							// Appended, not replaced, so each open-transaction response adds its
							// value to pendingTags.
							pendingTags.add(ByteCodec.toHex(tlv.value));
							break;
						case 14672716:
							// new String uses the platform default charset to turn the raw bytes
							// into text.
							additionalText = new String(tlv.value);
							break;
						case 14672756:
							openTransactionExtraBytes = tlv.value;
							break;
						case 16769856:
							openTransactionTagData = ByteCodec.toHex(tlv.value);
							break;
						default:
							if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
								SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): APP tag not handled :" + Integer.toHexString(tlv.tag));
							break;
					}
				}
			}
			String emvTags = transactionData.emvTags;
			if(emvTags != null && !emvTags.isEmpty()) {
				Iterator<TagEntry> tlvListIterator = new TagList(emvTags).iterator();
				// Date and time are collected separately across the loop and joined only after it,
				// so their order in the tag list does not matter.
				String transactionDate = null;
				String transactionTime = null;
				while(tlvListIterator.hasNext()) {
					TagEntry tlv = tlvListIterator.next();
					switch(tlv.tag) {
						case 137:
						case 138:
						case 145:
						case 156:
						case 24362:
						case 24374:
						case 40725:
						case 40730:
						case 40761:
						case 40769:
						case 40782:
							break;
						case 154:
							transactionDate = ByteCodec.toHex(tlv.value);
							break;
						case 40705:
							acquirerIdentifier = new String(tlv.value);
							break;
						case 40706:
							amountAuthorized = ByteCodec.toHex(tlv.value);
							break;
						case 40726:
							merchantIdentifier = new String(tlv.value);
							break;
						case 40731:
							floorLimit = TagList.readLong(tlv.value);
							break;
						case 40732:
							terminalIdentifier = new String(tlv.value);
							break;
						case 40733:
							terminalRiskManagementData = new String(tlv.value);
							break;
						case 40737:
							transactionTime = ByteCodec.toHex(tlv.value);
							break;
						default:
							if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
								SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): EMV tag not handled :" + Integer.toHexString(tlv.tag));
							break;
					}
				}
				// When either tag is missing, transactionDateTime keeps its previous value.
				if(transactionDate != null && transactionTime != null)
					transactionDateTime = transactionDate + transactionTime;
			}
			if(appTagsExtension != null && !appTagsExtension.isEmpty()) {
				for(TagEntry tlv : new TagList(appTagsExtension)) {
					switch(tlv.tag) {
						case 14672223:
							TagList.readBoolean(tlv.value);
							break;
						case 14672680:
							tdol = ByteCodec.toHex(tlv.value);
							break;
						case 14672685: {
							String version = ByteCodec.toHex(tlv.value);
							fullApplicationVersion = version;
							// the application version is the last four characters
							if(version != null && version.length() >= 4)
								applicationVersion = fullApplicationVersion.substring(fullApplicationVersion.length() - 4);
							break;
						}
						case 14672425:
							// Replaces the TAC selector given to the constructor.
							tacSelector = TagList.parseIntAscii(tlv.value);
							break;
						case 14672426:
							thresholdValue = ByteCodec.toHex(tlv.value);
							break;
						case 14672427:
							targetPercentage = ByteCodec.toHex(tlv.value);
							break;
						case 14672428:
							maxTargetPercentage = ByteCodec.toHex(tlv.value);
							break;
						case 14672675:
							// The TAC arrays are the tag values themselves, with no length check.
							// dump prints them as hex.
							tacDenial = tlv.value;
							break;
						case 14672676:
							tacOnline = tlv.value;
							break;
						case 14672677:
							tacDefault = tlv.value;
							break;
						case 14672678:
							ddol = ByteCodec.toHex(tlv.value);
							break;
						default:
							if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
								SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): APP tag extension not handled :" + Integer.toHexString(tlv.tag));
							break;
					}
				}
			}
			if(emvTagsExtension != null && !emvTagsExtension.isEmpty()) {
				for(TagEntry tlv : new TagList(emvTagsExtension)) {
					// Apart from one accepted tag, this extension is only logged at Level.ALL and
					// sets no field.
					if(tlv.tag != 40787 && SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): EMV tag extension not handled :" + Integer.toHexString(tlv.tag));
				}
			}
		}
		catch(Exception ex) {
			// The exception is logged and printed. Fields parsed before it stay set, and the
			// method returns normally.
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setOpenTransactionResponse(): Exception " + ex);
			ex.printStackTrace();
		}
	}

	public final void setSession(ApplicationContext2 session) {
		this.session = session;
	}

	public final void setReservationReference(String reservationReference) {
		this.reservationReference = reservationReference;
	}

	/**
	 * Builds a nested tag holding the stored TVR and then the PIN, both given as hex text. The
	 * result becomes pinOnlineBlock, replacing any earlier block.
	 */
	public final void setPinOnline(String pin, String storedTvr) {
		if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
			SylavexLogger.sylavexLogger.info("PIN Online");
		TagList list = new TagList();
		// appendHex is called TVR first and PIN second, so that is the order of the two inner tags
		// in the serialized value.
		list.appendHex(14672737, storedTvr);
		list.appendHex(14672738, pin);
		TagEntry entry = new TagEntry();
		entry.tag = -2064126;
		// The inner list's text is turned back into bytes with ByteCodec.fromHex, and the outer
		// entry's length is that byte count.
		entry.value = ByteCodec.fromHex(list.toString());
		entry.length = entry.value.length;
		pinOnlineBlock = entry;
	}

	public final void setFirstTextList(ArrayList<String> firstTextList) {
		this.firstTextList = firstTextList;
	}

	/**
	 * Replaces the whole list without removing duplicates, unlike addExtendedResultCode. A
	 * non-numeric string throws NumberFormatException, and the list stays partly filled.
	 */
	public final void setExtendedResultCodesFromStrings(List<String> codes) {
		extendedResultCodes = new ArrayList<>();
		for(String code : codes)
			extendedResultCodes.add(Integer.valueOf(code));
	}

	public final void setMarked(boolean value) {
		marked = true;
	}

	public final void setFirstBuffer(byte[] firstBuffer) {
		this.firstBuffer = firstBuffer;
	}

	public final String getDdol() {
		return ddol;
	}

	public final TagEntry getSecondaryTag() {
		return secondaryTag;
	}

	public final TagEntry getPrimaryTag() {
		return primaryTag;
	}

	public final String getIssuerData() {
		return issuerData;
	}

	public final String getApplicationLabel() {
		return applicationLabel;
	}

	public final String getServiceCode() {
		return serviceCode;
	}

	public final String getMerchantCode() {
		return merchantCode;
	}

	public final String getTransactionCode() {
		return transactionCode;
	}

	public final String getRiskManagementExtraData() {
		return riskManagementExtraData;
	}

	public final String getOpenTransactionTagData() {
		return openTransactionTagData;
	}

	public final String getRiskManagementTagData() {
		return riskManagementTagData;
	}

	public final String getAuthorizationTagData() {
		return authorizationTagData;
	}

	public final String getReceiptText() {
		return receiptText;
	}

	public final String getExtraReceiptText() {
		return extraReceiptText;
	}

	public final String getAlternateReceiptText() {
		return alternateReceiptText;
	}

	public final String getAuthorizationCode() {
		return authorizationCode;
	}

	public final String getAuthorizationResponseCode() {
		return authorizationResponseCode;
	}

	public final String getIssuerAuthenticationData() {
		return issuerAuthenticationData;
	}

	public final String getAuthorizationFirstText() {
		return authorizationFirstText;
	}

	public final String getAuthorizationLabel() {
		return authorizationLabel;
	}

	public final String getFirstLabelPart() {
		return firstLabelPart;
	}

	public final String getSecondLabelPart() {
		return secondLabelPart;
	}

	public final String getLabelText() {
		return labelText;
	}

	public final int getReferralCode() {
		return referralCode;
	}

	public final int getRefusalCode() {
		return refusalCode;
	}

	public final String getAuthorizationSecondText() {
		return authorizationSecondText;
	}

	public final String getLabel() {
		return label;
	}

	public final String getPreferredName() {
		return preferredName;
	}

	public final String getPriorityIndicator() {
		return priorityIndicator;
	}

	public final String getLanguagePreference() {
		return languagePreference;
	}

	public final String getIssuerCodeTableIndex() {
		return issuerCodeTableIndex;
	}

	public final String getGlobalResult() {
		return globalResult;
	}

	public final String getTransactionDateTime() {
		return transactionDateTime;
	}

	/**
	 * Follows lastResponse down to the first transaction's local time. Any null link or an empty
	 * list throws inside the try, which turns into a null result.
	 */
	public final String getTransactionLocalTime() {
		try {
			return lastResponse.responseBody.transactionDataList.get(0).transactionIdentifierData.paymentTransactionIdentifier.transactionLocalTime;
		}
		catch(Exception ex) {
			return null;
		}
	}

	public final String getApplicationVersion() {
		return applicationVersion;
	}

	public final long getAmount() {
		return amount;
	}

	public final String getAmountAlpha() {
		return amountAlpha;
	}

	public final String getCurrencyAlpha() {
		return currencyAlpha;
	}

	public final int getTacSelector() {
		return tacSelector;
	}

	public final int getCurrencyFraction() {
		return currencyFraction;
	}

	public final String getAmountAuthorized() {
		return amountAuthorized;
	}

	public final String getTerminalIdentifier() {
		return terminalIdentifier;
	}

	public final String getMerchantIdentifier() {
		return merchantIdentifier;
	}

	public final String getAcquirerIdentifier() {
		return acquirerIdentifier;
	}

	public final byte[] getTacDefault() {
		return tacDefault;
	}

	public final byte[] getTacDenial() {
		return tacDenial;
	}

	public final byte[] getTacOnline() {
		return tacOnline;
	}

	public final String getTargetPercentage() {
		return targetPercentage;
	}

	public final String getMaxTargetPercentage() {
		return maxTargetPercentage;
	}

	public final String getThresholdValue() {
		return thresholdValue;
	}

	public final long getFloorLimit() {
		return floorLimit;
	}

	public final String getTdol() {
		return tdol;
	}

	public final void setLanguageSelector(int languageSelector) {
		this.languageSelector = languageSelector;
	}

	public final void setPrimaryTag(TagEntry primaryTag) {
		this.primaryTag = primaryTag;
	}

	public final void setTerminalRiskRequest(XPDERequest terminalRiskRequest) {
		this.terminalRiskRequest = terminalRiskRequest;
	}

	/**
	 * Parses the risk management response: global status, app tags, then EMV tags, and finally
	 * turns the TVR fields into bits of tvrBytes.
	 */
	public final void setTerminalRiskManagementResponse(XPDEResponse response) {
		// The early returns below also skip the TVR-to-bytes mapping at the end.
		this.lastResponse = response;
		terminalRiskResponse = response;
		if(response == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): terminalRiskManagementResponse == null");
			return;
		}
		// Cleared only after the null check. A response without the TSI tag therefore leaves it
		// null.
		tsiRecord = null;
		ResponseBody responseBody = response.responseBody;
		if(responseBody == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): responseBody == null");
			return;
		}
		Status globalStatus = responseBody.globalStatus;
		if(globalStatus == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): globalStatus == null");
			return;
		}
		String result = globalStatus.result;
		globalResult = result;
		// As in the open-transaction parser, only REFUSED or ERROR change errorState at this
		// point.
		if(result != null && (result.contentEquals(ResultEnumeration.REFUSED.value)
				|| globalResult.contentEquals(ResultEnumeration.ERROR.value)))
			errorState = 1;
		// Outside the try: a null list or a non-numeric code throws out of the method.
		for(String code : globalStatus.extendedResultList)
			addExtendedResultCode(Integer.valueOf(code));
		List<TransactionData> transactionDataList = responseBody.transactionDataList;
		if(transactionDataList == null || transactionDataList.isEmpty()) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): transactionDataList == null || transactionDataList.isEmpty()");
			return;
		}
		TransactionData transactionData = transactionDataList.get(0);
		if(transactionData == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): transactionData == null");
			return;
		}
		try {
			String appTags = transactionData.appTags;
			if(appTags != null && !appTags.isEmpty()) {
				for(TagEntry tlv : new TagList(appTags)) {
					switch(tlv.tag) {
						case -538869498:
							riskOption = TagList.readBoolean(tlv.value);
							break;
						case -538738378:
							tsiRecord = new FieldSet(ByteCodec.toHex(tlv.value));
							break;
						case -2064006:
							transactionStatusText = ByteCodec.toHex(tlv.value);
							break;
						case 14672160:
							allowForce = TagList.readBoolean(tlv.value);
							break;
						case 14672161:
							// Stored inverted: a true value in the tag gives riskFlagInverted
							// false.
							riskFlagInverted = !TagList.readBoolean(tlv.value);
							break;
						case 14672162:
							TagList.readBoolean(tlv.value);
							break;
						case 14672205:
							riskFlag = TagList.readBoolean(tlv.value);
							break;
						case 14672406:
							cumulatedAmount = TagList.parseLongAscii(tlv.value);
							break;
						// Unlike the open-transaction parser, return code 1 here also sets
						// errorState to 0. 2 gives REFUSED and other numbers give ERROR, both with
						// errorState 1.
						case 14672409: {
							int returnCode = TagList.parseIntAscii(tlv.value);
							if(returnCode == 1) {
								globalResult = ResultEnumeration.SUCCESS.value;
								errorState = 0;
								break;
							}
							if(returnCode == 2)
								globalResult = ResultEnumeration.REFUSED.value;
							else
								globalResult = ResultEnumeration.ERROR.value;
							errorState = 1;
							break;
						}
						case 14672642:
							tvr = new FieldSet(ByteCodec.toHex(tlv.value));
							break;
						case 14672697:
							riskResponseBytes = tlv.value;
							break;
						case 14672698:
							responseTvr = new FieldSet(ByteCodec.toHex(tlv.value));
							break;
						case 14672713:
							ByteCodec.toHex(tlv.value);
							break;
						case 14672756:
							riskManagementExtraBytes = tlv.value;
							break;
						case 16769856:
							riskManagementTagData = ByteCodec.toHex(tlv.value);
							break;
						case 16769870:
							riskManagementExtraData = ByteCodec.toHex(tlv.value);
							break;
						default:
							if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
								SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): APP tag not handled :" + Integer.toHexString(tlv.tag));
							break;
					}
				}
			}
			String emvTags = transactionData.emvTags;
			if(emvTags != null && !emvTags.isEmpty()) {
				for(TagEntry tlv : new TagList(emvTags)) {
					// Each EMV tag has its own try, so one bad value is logged and the loop goes
					// on with the next tag.
					try {
						switch(tlv.tag) {
							case 149:
								// The EMV TVR value replaces the five-byte default before the bits
								// below are ORed into it.
								tvrBytes = tlv.value;
								break;
							case 40731:
								floorLimit = TagList.readLong(tlv.value);
								break;
							default:
								if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
									SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): EMV tag not handled :" + Integer.toHexString(tlv.tag));
								break;
						}
					}
					catch(Exception ex) {
						if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
							SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse() 1 : Exception " + ex);
						ex.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex) {
			// Parsing stops here, but the method still goes on to map the current tvr into
			// tvrBytes.
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setTerminalRiskManagementResponse(): Exception " + ex);
			ex.printStackTrace();
		}
		// reflect the risk management outcome in the TVR bytes
		if(tvr.isFieldSet(RejectionCode.FOREIGN_CURRENCY)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): FOREIGN_CURRENCY 1657");
			// The bits are only ever ORed in, never cleared. Repeated calls add to each other
			// until reset or setTvrBytes supplies a new array. The tvr tested here may come from
			// an earlier response if this one had no TVR tag.
			tvrBytes[3] |= 0x80;
		}
		// The cumulated-amount case is tested only when the amount flag is not set. Both cases set
		// the same bit, 0x80 of byte 3.
		if(tvr.isFieldSet(RejectionCode.AMOUNT_ABOVE_FLOOR_LIMIT)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): Amount (" + amount + ") > floor limit (" + floorLimit + ") 1510");
			tvrBytes[3] |= 0x80;
		}
		else if(tvr.isFieldSet(RejectionCode.CUMULATED_AMOUNT_ABOVE_FLOOR_LIMIT)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): Cumul (" + cumulatedAmount + ") > floor limit (" + floorLimit + ") 1651");
			tvrBytes[3] |= 0x80;
		}
		// The BIN checks form one chain in which the first match wins. If both BIN_WATCHED and
		// BIN_REFUSED are set, only byte 3 gets 0x80, and byte 0 is not touched.
		if(tvr.isFieldSet(RejectionCode.BIN_UNKNOWN)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): BIN_UNKNOWN 1653");
			tvrBytes[3] |= 0x80;
		}
		else if(tvr.isFieldSet(RejectionCode.BIN_WATCHED)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): BIN_WATCHED 1652");
			tvrBytes[3] |= 0x80;
		}
		else if(tvr.isFieldSet(RejectionCode.BIN_REFUSED)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): BIN_REFUSED 1663");
			// Refused and forbidden BINs set 0x10 in byte 0 instead of the byte-3 bit used for
			// unknown and watched ones.
			tvrBytes[0] |= 0x10;
		}
		else if(tvr.isFieldSet(RejectionCode.BIN_FORBIDDEN)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): BIN_FORBIDDEN 1512");
			tvrBytes[0] |= 0x10;
		}
		else if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
			SylavexLogger.sylavexLogger.info("setTerminalRiskManagementResponse(): BIN accepted");
		// The card checks are independent of the BIN chain and of each other. A refused and
		// forbidden card sets 0x10 in byte 0 once, with the same result either way.
		if(tvr.isFieldSet(RejectionCode.CARD_WATCHED)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): CARD_WATCHED 1654");
			tvrBytes[3] |= 0x80;
		}
		if(tvr.isFieldSet(RejectionCode.CARD_REFUSED)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): CARD_REFUSED 1659");
			tvrBytes[0] |= 0x10;
		}
		if(tvr.isFieldSet(RejectionCode.CARD_FORBIDDEN)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): CARD_FORBIDDEN 1513");
			tvrBytes[0] |= 0x10;
		}
		if(tvr.isFieldSet(RejectionCode.CARD_EXPIRED)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): CARD_EXPIRED");
			// Expiry and not-yet-valid use separate bits of byte 1, 0x40 and 0x20, so both can be
			// set together.
			tvrBytes[1] |= 0x40;
		}
		if(tvr.isFieldSet(RejectionCode.CARD_NOT_YET_VALID)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.warning("setTerminalRiskManagementResponse(): CARD_NOT_YET_VALID");
			tvrBytes[1] |= 0x20;
		}
	}

	public final void setGlobalResult(String globalResult) {
		this.globalResult = globalResult;
	}

	public final void setFourthTextList(ArrayList<String> fourthTextList) {
		this.fourthTextList = fourthTextList;
	}

	public final void setExtendedResultCodes(List<Integer> extendedResultCodes) {
		this.extendedResultCodes = extendedResultCodes;
	}

	public final void setConfirmed(boolean value) {
		confirmed = true;
	}

	public final void setSecondBuffer(byte[] secondBuffer) {
		this.secondBuffer = secondBuffer;
	}

	/**
	 * Returns false only when the completion response's first context has a non-empty application
	 * identifier that does not start with "CB". For example, "CB_X" gives true and "XY_Z" false,
	 * and a missing response, context or identifier also gives true.
	 */
	public final boolean isCbApplication() {
		XPDEResponse response = completionResponse;
		if(response != null) {
			ResponseBody responseBody = response.responseBody;
			if(responseBody != null) {
				List<TransactionData> transactionDataList = responseBody.transactionDataList;
				if(transactionDataList != null && !transactionDataList.isEmpty()) {
					TransactionData transactionData = transactionDataList.get(0);
					if(transactionData != null) {
						Context context = transactionData.context;
						if(context != null) {
							String applicationIdentifier = context.applicationIdentifier;
							if(applicationIdentifier != null && !applicationIdentifier.isEmpty()
									&& !applicationIdentifier.startsWith("CB"))
								return false;
						}
					}
				}
			}
		}
		return true;
	}

	public final String getExtraReference() {
		return extraReference;
	}

	public final String getAuthorizationThirdText() {
		return authorizationThirdText;
	}

	public final boolean isCompletionFlag() {
		return completionFlag;
	}

	public final boolean isOpenTransactionFlag() {
		return openTransactionFlag;
	}

	public final boolean isProcessed() {
		return processed;
	}

	public final boolean isAllowForce() {
		return allowForce;
	}

	public final boolean isRiskFlag() {
		return riskFlag;
	}

	public final TagEntry getPinOnlineBlock() {
		return pinOnlineBlock;
	}

	public final String getReferenceLabel() {
		return referenceLabel;
	}

	public final String getSecondaryLabel() {
		return secondaryLabel;
	}

	public final boolean isRiskOption() {
		return riskOption;
	}

	public final String getCustomLabel() {
		return customLabel;
	}

	public final int getLanguageCode() {
		return languageCode;
	}

	public final int getBankCode() {
		return bankCode;
	}

	public final String getCompletionReceiptText() {
		return completionReceiptText;
	}

	public final String getCompletionHexData() {
		return completionHexData;
	}

	public final boolean isKeepCardIdentifier() {
		return keepCardIdentifier;
	}

	public final String getAdditionalData() {
		return additionalData;
	}

	public final String getAdditionalReference() {
		return additionalReference;
	}

	public final String getMerchantId() {
		return merchantId;
	}

	public final String getMerchantTransactionId() {
		return merchantTransactionId;
	}

	public final String getMaskedAccountIdentifier() {
		return maskedAccountIdentifier;
	}

	public final String getExpirationDate() {
		return expirationDate;
	}

	public final String getAdditionalText() {
		return additionalText;
	}

	public final String getAccountIdentifier() {
		return accountIdentifier;
	}

	public final boolean isAlternativeMode() {
		return alternativeMode;
	}

	public final int getPinAttempts() {
		return pinAttempts;
	}

	public final int getLanguageDefault() {
		return languageDefault;
	}

	public final void setOperationType(int operationType) {
		this.operationType = operationType;
	}

	public final void setPinOnlineBlock(TagEntry pinOnlineBlock) {
		this.pinOnlineBlock = pinOnlineBlock;
	}

	/**
	 * Parses the authorization response: global status, EMV tags, then app tags, and finally
	 * derives referralCode and refusalCode from the TVR and copies the card details.
	 */
	public final void setAuthorizationResponse(XPDEResponse response) {
		this.lastResponse = response;
		authorizationResponse = response;
		// Unlike the other response setters, a missing response, body or status here is treated as
		// a refusal: globalResult becomes REFUSED and errorState 1.
		if(response == null) {
			SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): authorizationResponse == null");
			globalResult = ResultEnumeration.REFUSED.value;
			errorState = 1;
			return;
		}
		ResponseBody responseBody = response.responseBody;
		if(responseBody == null) {
			SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): responseBody == null");
			globalResult = ResultEnumeration.REFUSED.value;
			errorState = 1;
			return;
		}
		Status globalStatus = responseBody.globalStatus;
		if(globalStatus == null) {
			SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): globalStatus == null");
			globalResult = ResultEnumeration.REFUSED.value;
			errorState = 1;
			return;
		}
		String result = globalStatus.result;
		globalResult = result;
		if(result != null && (result.contentEquals(ResultEnumeration.REFUSED.value)
				|| globalResult.contentEquals(ResultEnumeration.ERROR.value)))
			errorState = 1;
		for(String code : globalStatus.extendedResultList)
			addExtendedResultCode(Integer.valueOf(code));
		// An empty transaction list returns before the referral and refusal codes and the card
		// details are set.
		List<TransactionData> transactionDataList = responseBody.transactionDataList;
		if(transactionDataList == null || transactionDataList.isEmpty()) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): transactionDataList == null || transactionDataList.isEmpty()");
			return;
		}
		TransactionData transactionData = transactionDataList.get(0);
		if(transactionData == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): transactionData == null");
			return;
		}
		try {
			// EMV tags are read before app tags in this method, the reverse of the other parsers.
			String emvTags = transactionData.emvTags;
			if(emvTags != null && !emvTags.isEmpty()) {
				for(TagEntry tlv : new TagList(emvTags)) {
					switch(tlv.tag) {
						case 137:
							authorizationCode = new String(tlv.value);
							break;
						case 138:
							authorizationResponseCode = new String(tlv.value);
							break;
						case 145:
							issuerAuthenticationData = ByteCodec.toHex(tlv.value);
							break;
						case 149:
							tvrBytes = tlv.value;
							break;
						case 40706:
							break;
						default:
							if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
								SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): EMV tag not handled :" + Integer.toHexString(tlv.tag));
							break;
					}
				}
			}
			String appTags = transactionData.appTags;
			if(appTags != null && !appTags.isEmpty()) {
				for(TagEntry tlv : new TagList(appTags)) {
					// Only the two label cases leave the switch with break and reach the
					// concatenation after it. Every other case continues the loop.
					String label;
					switch(tlv.tag) {
						case -538803909:
							authorizedAmount = TagList.parseLongAscii(tlv.value);
							continue;
						case -538803908:
							authorizedAmountSecond = TagList.parseLongAscii(tlv.value);
							continue;
						case -538803893:
						case 14672162:
						case 14672657:
						case 14672661:
						case 14672713:
							continue;
						case -538738378:
							tsiRecord = new FieldSet(ByteCodec.toHex(tlv.value));
							continue;
						case 14672160:
							allowForce = TagList.readBoolean(tlv.value);
							continue;
						case 14672205:
							riskFlag = TagList.readBoolean(tlv.value);
							continue;
						case 14672409: {
							int returnCode = TagList.parseIntAscii(tlv.value);
							// Return code 0 resets errorState to -1 and keeps globalResult. 1
							// gives SUCCESS with 0, 2 gives REFUSED with 1, and any other value
							// gives ERROR with 1.
							if(returnCode == 0) {
								errorState = -1;
								continue;
							}
							if(returnCode == 1) {
								globalResult = ResultEnumeration.SUCCESS.value;
								errorState = 0;
								continue;
							}
							if(returnCode == 2)
								globalResult = ResultEnumeration.REFUSED.value;
							else
								globalResult = ResultEnumeration.ERROR.value;
							errorState = 1;
							continue;
						}
						case 14672642:
							tvr = new FieldSet(ByteCodec.toHex(tlv.value));
							continue;
						case 14672646:
							authorizationFirstText = new String(tlv.value);
							continue;
						case 14672647:
							authorizationSecondText = new String(tlv.value);
							continue;
						case 14672648:
							authorizationThirdText = new String(tlv.value);
							continue;
						case 14672697:
							riskResponseBytes = tlv.value;
							continue;
						case 14672698:
							responseTvr = new FieldSet(ByteCodec.toHex(tlv.value));
							continue;
						case 14672710:
							firstLabelPart = ByteCodec.toHex(tlv.value);
							// Both label parts are appended to the running label. Starting from
							// "", a first part "AB" and then a second part "CD" give "ABCD", and
							// later calls keep appending.
							label = authorizationLabel + firstLabelPart;
							break;
						case 14672711:
							secondLabelPart = ByteCodec.toHex(tlv.value);
							label = authorizationLabel + secondLabelPart;
							break;
						case 14672756:
							authorizationExtraBytes = tlv.value;
							continue;
						case 16769856:
							authorizationTagData = ByteCodec.toHex(tlv.value);
							continue;
						default:
							if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
								SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): APP tag not handled :" + Integer.toHexString(tlv.tag));
							continue;
					}
					authorizationLabel = label;
				}
			}
		}
		catch(Exception ex) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setAuthorizationResponse(): Exception " + ex);
			ex.printStackTrace();
		}
		// allowForce is only logged here, whichever response set it last.
		if(!allowForce) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): Allow force false");
		}
		else if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
			SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): Allow force true");
		// TVR outcomes are checked in order of precedence. Referral, refused and forbidden all
		// give refusalCode 2 and referralCode 2.
		if(tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): AUTHORIZATION_REFERRAL");
			refusalCode = 2;
			referralCode = 2;
		}
		else if(tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFUSED)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): AUTHORIZATION_REFUSED");
			refusalCode = 2;
			referralCode = 2;
		}
		else if(tvr.isFieldSet(RejectionCode.AUTHORIZATION_FORBIDDEN)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): AUTHORIZATION_FORBIDDEN");
			refusalCode = 2;
			referralCode = 2;
		}
		else if(tvr.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): AUTHORIZATION_INCIDENT");
			// An incident gives refusalCode 0 and resets referralCode to -1.
			refusalCode = 0;
			referralCode = -1;
		}
		else {
			if(tvr.isFieldSet(RejectionCode.PARTIAL_AUTHORIZATION)) {
				if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
					SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): PARTIAL_AUTHORIZATION");
			}
			else if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
				SylavexLogger.sylavexLogger.info("setAuthorizationResponse(): Authorization OK");
			// With none of the flags above set, partial authorization included, the result is
			// refusalCode 2 and referralCode 1.
			refusalCode = 2;
			referralCode = 1;
		}
		// Card details come from the same first transaction entry, after the codes have been set.
		retrieveCardInfo(transactionData);
	}

	public final void setApplicationLabel(String applicationLabel) {
		this.applicationLabel = applicationLabel;
	}

	public final void setSecondTextList(ArrayList<String> secondTextList) {
		this.secondTextList = secondTextList;
	}

	/**
	 * Keeps the list and copies the label, priority, language, AID, code table and preferred name
	 * from its entries. A null list throws in the loop.
	 */
	public final void setOpenTransactionTlvList(List<TagEntry> tagEntries) {
		this.openTransactionTlvList = tagEntries;
		for(TagEntry tagEntry : tagEntries) {
			switch(tagEntry.tag) {
				case 80:
					// Entries with zero length are skipped, so an empty tag never clears a value
					// set earlier.
					if(tagEntry.length > 0)
						label = new String(tagEntry.value);
					break;
				case 135:
					if(tagEntry.length > 0)
						priorityIndicator = ByteCodec.toHex(tagEntry.value);
					break;
				case 24365:
					if(tagEntry.length > 0)
						languagePreference = new String(tagEntry.value);
					break;
				case 40710:
					if(tagEntry.length > 0)
						aid = ByteCodec.toHex(tagEntry.value);
					break;
				case 40714:
					if(tagEntry.length > 0)
						ByteCodec.toHex(tagEntry.value);
					break;
				case 40721:
					if(tagEntry.length > 0)
						issuerCodeTableIndex = ByteCodec.toHex(tagEntry.value);
					break;
				case 40722:
					if(tagEntry.length > 0)
						preferredName = new String(tagEntry.value);
					break;
				default:
					if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						SylavexLogger.sylavexLogger.severe("setOpenTransactionTlvList(): APP tag not handled :" + Integer.toHexString(tagEntry.tag));
					break;
			}
		}
	}

	public final void setFirstOption(boolean firstOption) {
		this.firstOption = firstOption;
	}

	public final void setThirdBuffer(byte[] thirdBuffer) {
		this.thirdBuffer = thirdBuffer;
	}

	public final String getCompletionText() {
		return completionText;
	}

	public final void setDuplicateFlag(int duplicateFlag) {
		this.duplicateFlag = duplicateFlag;
	}

	/**
	 * Parses the completion response. It first assumes failure and then refines globalResult and
	 * errorState from the status and the return code tag.
	 */
	public final void setCompletionResponse(XPDEResponse response) {
		this.lastResponse = response;
		// Set before any check, so every early return, including a null response, leaves ERROR and
		// errorState 1.
		globalResult = ResultEnumeration.ERROR.value;
		errorState = 1;
		completionResponse = response;
		if(response == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setCompletionResponse(): completionResponse == null");
			return;
		}
		ResponseBody responseBody = response.responseBody;
		if(responseBody == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setCompletionResponse(): responseBody == null");
			return;
		}
		Status globalStatus = responseBody.globalStatus;
		if(globalStatus == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setCompletionResponse(): globalStatus == null");
			return;
		}
		// The status result replaces ERROR, but errorState stays 1 unless the return code tag
		// below reports 1.
		globalResult = globalStatus.result;
		for(String code : globalStatus.extendedResultList)
			addExtendedResultCode(Integer.valueOf(code));
		List<TransactionData> transactionDataList = responseBody.transactionDataList;
		if(transactionDataList == null || transactionDataList.isEmpty()) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setCompletionResponse(): transactionDataList == null || transactionDataList.isEmpty()");
			return;
		}
		TransactionData transactionData = transactionDataList.get(0);
		if(transactionData == null) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setCompletionResponse(): transactionData == null");
			return;
		}
		// For example, "CB_NET_APP" gives "NET" and "A_B" gives "A". "_A" is skipped because
		// indexOf must be above 0. "A_" splits to one part because split drops trailing empty
		// strings, so it too leaves applicationNetwork unchanged.
		Context context = transactionData.context;
		if(context != null) {
			String applicationIdentifier = context.applicationIdentifier;
			// the network name is the second to last part of the application identifier
			if(applicationIdentifier != null && applicationIdentifier.indexOf('_') > 0) {
				String[] parts = applicationIdentifier.split("_");
				if(parts.length > 1)
					applicationNetwork = parts[parts.length - 2];
			}
		}
		try {
			String appTags = transactionData.appTags;
			if(appTags != null && !appTags.isEmpty()) {
				for(TagEntry tlv : new TagList(appTags)) {
					// A per-tag try lets the loop continue past a bad value, such as receipt text
					// that ByteCodec.decode cannot handle.
					try {
						switch(tlv.tag) {
							case -538803909:
								break;
							case -538738387:
								completionText = new String(tlv.value);
								break;
							case -538738382:
								// Receipt tags hold text that is decoded with ByteCodec.decode and
								// then read as a string with the default charset.
								completionReceiptText = new String(ByteCodec.decode(new String(tlv.value)));
								break;
							case -538738381:
								additionalData = ByteCodec.toHex(tlv.value);
								break;
							case -538738380:
								completionHexData = ByteCodec.toHex(tlv.value);
								break;
							case -538738378:
								tsiRecord = new FieldSet(ByteCodec.toHex(tlv.value));
								break;
							case -2064003:
								receiptNumber = ByteCodec.toHex(tlv.value);
								break;
							case 14672131:
								completionFlag = TagList.readBoolean(tlv.value);
								break;
							case 14672409: {
								int returnCode = TagList.parseIntAscii(tlv.value);
								if(returnCode == 1) {
									globalResult = ResultEnumeration.SUCCESS.value;
									errorState = 0;
									break;
								}
								if(returnCode == 2)
									globalResult = ResultEnumeration.REFUSED.value;
								else
									globalResult = ResultEnumeration.ERROR.value;
								errorState = 1;
								break;
							}
							case 14672642:
								tvr = new FieldSet(ByteCodec.toHex(tlv.value));
								break;
							case 14672663:
								receiptText = new String(ByteCodec.decode(new String(tlv.value)));
								break;
							case 14672664:
								extraReceiptText = new String(ByteCodec.decode(new String(tlv.value)));
								break;
							case 14672716:
								additionalText = new String(tlv.value);
								break;
							case 14672755:
								alternateReceiptText = new String(ByteCodec.decode(new String(tlv.value)));
								break;
							case 14672756:
								completionExtraBytes = tlv.value;
								// Both fields get the same array, so changes made through one
								// getter's result show through the other.
								completionExtraBytesCopy = tlv.value;
								break;
							default:
								if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
									SylavexLogger.sylavexLogger.severe("setCompletionResponse(): APP tag not handled :" + Integer.toHexString(tlv.tag));
								break;
						}
					}
					catch(Exception ex) {
						if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
							SylavexLogger.sylavexLogger.severe("setCompletionResponse() 1: Exception " + ex);
						ex.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setCompletionResponse(): Exception " + ex);
		}
		// Runs after tag parsing even when that parsing threw, because the outer catch only logs.
		retrieveCardInfo(transactionData);
		// Cleared first, so it stays null when the response has no merchant transaction
		// identifier.
		this.merchantTransactionId = null;
		TransactionIdentifierData referenceTransactionIdentifierData = transactionData.referenceTransactionIdentifierData;
		if(referenceTransactionIdentifierData != null) {
			SystemTransactionIdentifier merchantTransactionIdentifier = referenceTransactionIdentifierData.merchantTransactionIdentifier;
			if(merchantTransactionIdentifier != null)
				this.merchantTransactionId = merchantTransactionIdentifier.transactionIdentifier;
		}
		RetrievalReferenceData retrievalReferenceData = transactionData.retrievalReferenceData;
		if(retrievalReferenceData != null) {
			// A missing reservation reference keeps whatever value was set before.
			String reference = retrievalReferenceData.reservationReference;
			if(reference != null)
				reservationReference = reference;
		}
	}

	public final void setIssuerData(String issuerData) {
		this.issuerData = issuerData;
	}

	public final void setThirdTextList(ArrayList<String> thirdTextList) {
		this.thirdTextList = thirdTextList;
	}

	/**
	 * Serializes the entries through a TagList into issuerData text, in list order.
	 */
	public final void setIssuerDataTlvList(List<TagEntry> list) {
		TagList tagList = new TagList();
		for(TagEntry entry : list)
			tagList.appendNode(entry);
		issuerData = tagList.toString();
	}

	public final void setFourthOption(boolean fourthOption) {
		this.fourthOption = fourthOption;
	}

	public final void setFourthBuffer(byte[] fourthBuffer) {
		this.fourthBuffer = fourthBuffer;
	}

	public final String getApplicationNetwork() {
		return applicationNetwork;
	}

	public final void setErrorState(int errorState) {
		this.errorState = errorState;
	}

	/**
	 * Records a duplicate response: status, replaced extended codes, then the first transaction's
	 * app tags. The response must be non-null, since it is dereferenced at once.
	 */
	public final void setDuplicateResponse(XPDEResponse response) {
		this.lastResponse = response;
		ResponseBody responseBody = response.responseBody;
		if(responseBody != null) {
			if(responseBody.globalStatus != null) {
				globalResult = responseBody.globalStatus.result;
				// The codes replace the list instead of being merged into it, and errorState is
				// not touched here.
				setExtendedResultCodesFromStrings(responseBody.globalStatus.extendedResultList);
			}
			if(responseBody.transactionDataList != null && !responseBody.transactionDataList.isEmpty()) {
				TransactionData transactionData = responseBody.transactionDataList.get(0);
				if(transactionData != null)
					readDuplicateAppTags(transactionData);
			}
		}
	}

	public final void setAuthorizationCode(String authorizationCode) {
		this.authorizationCode = authorizationCode;
	}

	public final void setFifthTextList(ArrayList<String> fifthTextList) {
		this.fifthTextList = fifthTextList;
	}

	/**
	 * Serializes the entries into applicationLabel. Among entries with the AID tag and a non-zero
	 * length, the last one sets aid.
	 */
	public final void setApplicationLabelTlvList(List<TagEntry> list) {
		TagList tagList = new TagList();
		for(TagEntry entry : list)
			tagList.appendNode(entry);
		applicationLabel = tagList.toString();
		for(TagEntry entry : list) {
			if(entry.tag != 40710 || entry.length <= 0)
				continue;
			aid = ByteCodec.toHex(entry.value);
		}
	}

	public final void setSecondOption(boolean secondOption) {
		this.secondOption = secondOption;
	}

	public final void setFifthBuffer(byte[] fifthBuffer) {
		this.fifthBuffer = fifthBuffer;
	}

	public final String getReceiptNumber() {
		return receiptNumber;
	}

	public final void setReferralCode(int code) {
		referralCode = 2;
	}

	/**
	 * Takes the receipt text from the print output's ticket bytes, decoded with the default
	 * charset. It also replaces the result and the extended codes. The response must be non-null.
	 */
	public final void setReceiptResponse(XPDEResponse response) {
		this.lastResponse = response;
		ResponseBody responseBody = response.responseBody;
		if(responseBody != null) {
			if(responseBody.globalStatus != null) {
				globalResult = responseBody.globalStatus.result;
				setExtendedResultCodesFromStrings(responseBody.globalStatus.extendedResultList);
			}
			PrintOutput printOutput = responseBody.printOutput;
			if(printOutput != null)
				receiptText = new String(printOutput.getTicketBytes());
		}
	}

	public final void setAuthorizationResponseCode(String authorizationResponseCode) {
		this.authorizationResponseCode = authorizationResponseCode;
	}

	/**
	 * Same serialization and AID rule as setApplicationLabelTlvList, storing the text in
	 * serviceCode.
	 */
	public final void setServiceCodeTlvList(List<TagEntry> list) {
		TagList tagList = new TagList();
		for(TagEntry entry : list)
			tagList.appendNode(entry);
		serviceCode = tagList.toString();
		for(TagEntry entry : list) {
			if(entry.tag != 40710 || entry.length <= 0)
				continue;
			aid = ByteCodec.toHex(entry.value);
		}
	}

	public final void setThirdOption(boolean thirdOption) {
		this.thirdOption = thirdOption;
	}

	public final void setSixthBuffer(byte[] sixthBuffer) {
		this.sixthBuffer = sixthBuffer;
	}

	public final ApplicationContext2 getSession() {
		return session;
	}

	public final void setRefusalCode(int code) {
		refusalCode = 2;
	}

	/**
	 * Same steps as setReceiptResponse. receiptText is replaced only when print output is present.
	 */
	public final void setReprintResponse(XPDEResponse response) {
		this.lastResponse = response;
		ResponseBody responseBody = response.responseBody;
		if(responseBody != null) {
			if(responseBody.globalStatus != null) {
				globalResult = responseBody.globalStatus.result;
				setExtendedResultCodesFromStrings(responseBody.globalStatus.extendedResultList);
			}
			PrintOutput printOutput = responseBody.printOutput;
			if(printOutput != null)
				receiptText = new String(printOutput.getTicketBytes());
		}
	}

	public final void setLabelText(String labelText) {
		this.labelText = labelText;
	}

	public final void setMerchantCodeTlvList(List<TagEntry> list) {
		TagList tagList = new TagList();
		for(TagEntry entry : list)
			tagList.appendNode(entry);
		merchantCode = tagList.toString();
	}

	public final void setFifthOption(boolean value) {
		fifthOption = true;
	}

	public final void setSeventhBuffer(byte[] seventhBuffer) {
		this.seventhBuffer = seventhBuffer;
	}

	public final int getLanguageSelector() {
		return languageSelector;
	}

	public final void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	/**
	 * Sets receiptText from the print output first and then parses the app tags. A receipt tag in
	 * the app tags therefore overrides the printed text.
	 */
	public final void setPrintedDuplicateResponse(XPDEResponse response) {
		this.lastResponse = response;
		ResponseBody responseBody = response.responseBody;
		if(responseBody != null) {
			if(responseBody.globalStatus != null) {
				globalResult = responseBody.globalStatus.result;
				setExtendedResultCodesFromStrings(responseBody.globalStatus.extendedResultList);
			}
			PrintOutput printOutput = responseBody.printOutput;
			if(printOutput != null)
				receiptText = new String(printOutput.getTicketBytes());
		}
		if(responseBody != null && responseBody.transactionDataList != null && !responseBody.transactionDataList.isEmpty()) {
			TransactionData transactionData = responseBody.transactionDataList.get(0);
			if(transactionData != null)
				readDuplicateAppTags(transactionData);
		}
	}

	/**
	 * Shared app-tag parser for the duplicate replies. It sets the TSI, TVR, result and receipt
	 * texts, and logs other tags at Level.ALL as ignored.
	 */
	private void readDuplicateAppTags(TransactionData transactionData) {
		try {
			String appTags = transactionData.appTags;
			if(appTags != null && !appTags.isEmpty()) {
				for(TagEntry tlv : new TagList(appTags)) {
					try {
						switch(tlv.tag) {
							case -538738378:
								tsiRecord = new FieldSet(ByteCodec.toHex(tlv.value));
								break;
							case 14672409: {
								int returnCode = TagList.parseIntAscii(tlv.value);
								// Maps 1 to SUCCESS, 2 to REFUSED and anything else to ERROR,
								// without changing errorState. For example, 5 gives ERROR.
								globalResult = returnCode == 1 ? ResultEnumeration.SUCCESS.value
										: returnCode == 2 ? ResultEnumeration.REFUSED.value
										: ResultEnumeration.ERROR.value;
								break;
							}
							case 14672642:
								tvr = new FieldSet(ByteCodec.toHex(tlv.value));
								break;
							case 14672663:
								receiptText = new String(ByteCodec.decode(new String(tlv.value)));
								break;
							case 14672664:
								extraReceiptText = new String(ByteCodec.decode(new String(tlv.value)));
								break;
							case 14672716:
								additionalText = new String(tlv.value);
								break;
							case 14672755:
								alternateReceiptText = new String(ByteCodec.decode(new String(tlv.value)));
								break;
							default:
								if(SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
									SylavexLogger.sylavexLogger.info("setDuplicateResponse(): ignore APP tag:" + Integer.toHexString(tlv.tag));
								break;
						}
					}
					catch(Exception ex) {
						if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
							SylavexLogger.sylavexLogger.severe("setDuplicateResponse() 1 : Exception " + ex);
						ex.printStackTrace();
					}
				}
			}
		}
		catch(Exception ex) {
			if(SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("setDuplicateResponse(): Exception " + ex);
			ex.printStackTrace();
		}
	}

	public final void setReferenceLabel(String referenceLabel) {
		this.referenceLabel = referenceLabel;
	}

	public final void clearRiskFlag(boolean value) {
		riskFlag = false;
	}

	public final void setEighthBuffer(byte[] eighthBuffer) {
		this.eighthBuffer = eighthBuffer;
	}

	public final void setPinAttempts(int pinAttempts) {
		this.pinAttempts = pinAttempts;
	}

	public final void setSecondaryLabel(String secondaryLabel) {
		this.secondaryLabel = secondaryLabel;
	}

	public final void setProcessed(boolean value) {
		processed = true;
	}

	public final void setNinthBuffer(byte[] ninthBuffer) {
		this.ninthBuffer = ninthBuffer;
	}

	public final boolean isMarked() {
		return marked;
	}

	/**
	 * Clears the step responses, the TVR, the result and the open-transaction list for a new run.
	 * Card details, amounts, labels, receipt texts, the codes and pendingTags are left as they
	 * are.
	 */
	public final void reset() {
		// Fresh TVR objects let later risk management start with clear bits, since that step only
		// ORs bits in.
		tvr = new FieldSet();
		tvrBytes = new byte[5];
		operationType = 0;
		openTransactionResponse = null;
		terminalRiskResponse = null;
		authorizationResponse = null;
		completionResponse = null;
		openTransactionTlvList = null;
		globalResult = null;
		extendedResultCodes = null;
		lastResponse = null;
		merchantTransactionId = null;
	}

	public final void setCustomLabel(String customLabel) {
		this.customLabel = customLabel;
	}

	public final void setTenthBuffer(byte[] tenthBuffer) {
		this.tenthBuffer = tenthBuffer;
	}

	public final void setReferenceCode(String referenceCode) {
		this.referenceCode = referenceCode;
	}

	public final void clearRiskManagementExtraBytes(byte[] bytes) {
		riskManagementExtraBytes = null;
	}

	public final boolean isConfirmed() {
		return confirmed;
	}

	public final void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public final void clearAuthorizationExtraBytes(byte[] bytes) {
		authorizationExtraBytes = null;
	}

	public final byte[] getFirstBuffer() {
		return firstBuffer;
	}

	public final void setExtraReference(String extraReference) {
		this.extraReference = extraReference;
	}

	public final void setEleventhBuffer(byte[] eleventhBuffer) {
		this.eleventhBuffer = eleventhBuffer;
	}

	public final byte[] getSecondBuffer() {
		return secondBuffer;
	}

	public final void setTvrBytes(byte[] tvrBytes) {
		this.tvrBytes = tvrBytes;
	}

	public final byte[] getThirdBuffer() {
		return thirdBuffer;
	}

	public final byte[] getFourthBuffer() {
		return fourthBuffer;
	}

	public final byte[] getFifthBuffer() {
		return fifthBuffer;
	}

	public final byte[] getSixthBuffer() {
		return sixthBuffer;
	}

	public final byte[] getSeventhBuffer() {
		return seventhBuffer;
	}

	public final byte[] getEighthBuffer() {
		return eighthBuffer;
	}

	public final byte[] getNinthBuffer() {
		return ninthBuffer;
	}

	public final byte[] getTenthBuffer() {
		return tenthBuffer;
	}

	public final byte[] getOpenTransactionExtraBytes() {
		return openTransactionExtraBytes;
	}

	public final byte[] getRiskManagementExtraBytes() {
		return riskManagementExtraBytes;
	}

	public final byte[] getAuthorizationExtraBytes() {
		return authorizationExtraBytes;
	}

	public final byte[] getCompletionExtraBytes() {
		return completionExtraBytes;
	}

	/**
	 * Returns the same array reference as getCompletionExtraBytes after setCompletionResponse,
	 * since both fields are assigned from one tag value.
	 */
	public final byte[] getCompletionExtraBytesCopy() {
		return completionExtraBytesCopy;
	}
}
