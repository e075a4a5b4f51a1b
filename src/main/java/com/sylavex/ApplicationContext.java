/*
 * Holds one terminal session's identity, parameter tables and capability flags, filled mainly from
 * a server response by updateAppContext. The constructor records the device identity, and each
 * call to updateAppContext then clears tagValues, stores the response and copies values out of it
 * in a fixed order: global status, the first transaction's context and parameter tables, user
 * token, clock offset, the application tag list, EMV tags, the message header merchant id and
 * finally the data response rows. Apart from tagValues, updateAppContext clears no state before it
 * runs, so fields missing from a response keep their earlier values, while the store list and
 * access roles keep growing across calls. The getters and the helper predicates read this shared
 * state afterwards.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Context;
import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.MessageHeader;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.SystemTransactionIdentifier;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionIdentifierData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.User;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

public final class ApplicationContext {
	/**
	 * Cap on the store list; addStore checks it before parsing anything, so once ten stores are
	 * held every further store tag is refused with -1.
	 */
	private static final int MAX_STORES = 10;

	/**
	 * String forms of the flag values written into tagValues and compared against parameter
	 * strings; FLAG_ONE and FLAG_TWO are also the field ids "1" and "2" read from data rows.
	 */
	private static final String FLAG_ZERO = "0";

	private static final String FLAG_ONE = "1";

	private static final String FLAG_TWO = "2";

	private String ctclName;

	private HeaderParameterFile currencyFile;

	private int unusedCounter;

	private HeaderParameterFile forbiddenProductsFile;

	/**
	 * Null until a ForbiddenProducts table arrives; then it holds the raw first entry of that
	 * table unparsed, or "" when the table has no entries.
	 */
	private String forbiddenProducts = null;

	private HeaderParameterFile terminalConfigFile;

	private byte[] terminalConfigBytes;

	/**
	 * Stays -1 until the TerminalConfig table's first entry carries its version tag.
	 */
	private int terminalConfigCode = -1;

	private String terminalConfigName;

	private String schemeName;

	private byte[] schemeBytes;

	/**
	 * Fields from schemeName to schemeFlag come from the first nested block of the scheme tag; the
	 * alt fields below come from the second block, read the same way.
	 */
	private int schemeCode = -1;

	private String schemeDetail = null;

	private boolean schemeFlag = false;

	private int altSchemeCode = -1;

	private String altSchemeName;

	private byte[] altSchemeBytes;

	private String altSchemeDetail = null;

	private boolean altSchemeFlag = false;

	private String pendingLabel;

	private byte[] pendingBytes;

	private int pendingIndex;

	private String sourceCode;

	private boolean contactlessFlag = false;

	public String userToken;

	public String userName;

	public String merchantIdentifier;

	public String storeIdentifier;

	/**
	 * Null until a transaction context supplies it; being public, it can also be set directly or
	 * through setPosNumber.
	 */
	public BigDecimal posNumber = null;

	public boolean nfcEnabled = false;

	public boolean cb55Enabled = false;

	private XPDEResponse response;

	private String applicationLabel;

	private String globalStatus;

	/**
	 * Replaced by a fresh list each time a response carries a global status, with each extended
	 * result string turned into an int.
	 */
	private List<Integer> extendedResults;

	private HeaderParameterFile emvIccAidFile;

	private byte[] aidBytes;

	private String aidName;

	private HeaderParameterFile emvIccKeyFile;

	private byte[] keyBytes;

	private String keyName;

	private HeaderParameterFile emvCtlFile;

	private byte[] ctlBytes;

	/**
	 * The version fields stay -1 until the matching parameter table's first entry provides a
	 * version tag.
	 */
	private int ctclVersion = -1;

	private String serialNumber;

	private String deviceId;

	private String softwareVersion;

	private String terminalModel;

	private int aidVersion = -1;

	private int keyVersion = -1;

	/**
	 * Rebuilt whenever a Currency table with entries arrives; it becomes a single space when that
	 * table is empty and its checksum is "0".
	 */
	private String currencyList = "";

	/**
	 * Stays -1 until a data row with role "U" and reference "AccessLevel" supplies a number.
	 */
	private int accessLevel = -1;

	/**
	 * updateAppContext only ever sets these flags to true and never back to false, so once a
	 * response has set one it stays set for later calls.
	 */
	private boolean nxsFlag = false;

	private boolean plbsFlag = false;

	private boolean vadFlag = false;

	private boolean alipayEnabled = false;

	private boolean cachedFlag;

	/**
	 * Set only from the single EMV tag handled in updateAppContext; -1 means no response has
	 * carried it.
	 */
	private int emvTagValue = -1;

	private String rawHexData;

	private long minAmount = 0L;

	/**
	 * Default bounds of 0 and twelve nines hold until the application tags supply an ASCII decimal
	 * min or max.
	 */
	private long maxAmount = 999999999999L;

	/**
	 * Default code, kept until a response's application tags supply a currency code.
	 */
	private int currencyCode = 978;

	/**
	 * Milliseconds by which the server's local transaction time is ahead of this device's clock;
	 * for example 10:00:05 against a device time of 10:00:00 gives 5000, and it is reset to 0 when
	 * the time cannot be parsed.
	 */
	private long timeGap = 0L;

	/**
	 * Message from the last failed time parse, shown only by toDebugString; a later successful
	 * parse does not clear it.
	 */
	private String debugTimeGapError = null;

	/**
	 * Cleared at the start of each updateAppContext, then filled with the four transaction type
	 * flags, the service marks such as PLBS, and the key/value pairs from the nested application
	 * list; getTagValues hands out this same map instance.
	 */
	private final Map<String, String> tagValues = new HashMap<String, String>();

	/**
	 * Filled by addStore and never cleared by updateAppContext, so it accumulates across
	 * responses; a second entry with an existing store id is skipped, not replaced.
	 */
	private List<MessageKeys> stores = new ArrayList<MessageKeys>();

	/**
	 * Maps the row field "3" value to the field "2" value for rows whose role is "S"; it
	 * accumulates across calls.
	 */
	private Map<String, String> accessRoles = new HashMap<String, String>();

	/**
	 * Set only through setSessionToken; updateAppContext never touches it.
	 */
	private String sessionToken = null;

	private String managerId;

	/**
	 * Only the identity fields are set here; every other field keeps its default until
	 * updateAppContext or a setter runs.
	 */
	public ApplicationContext(String userName, String serialNumber,
			String deviceId, String softwareVersion, String terminalModel,
			String sourceCode) {

		this.userName = userName;
		this.serialNumber = serialNumber;
		this.deviceId = deviceId;
		this.sourceCode = sourceCode;
		this.softwareVersion = softwareVersion;
		this.terminalModel = terminalModel;
	}

	/**
	 * Parses MM as a tag list and appends one store built from its id and label tags. Returns 1
	 * when added, 0 when skipped because the id or label is missing or the id is already held, and
	 * -1 when the list is full or parsing throws; updateAppContext ignores this result.
	 */
	private int addStore(byte[] MM) {
		try {
			// Capacity is checked first, so a full list rejects the entry without parsing MM at
			// all.
			if (this.stores.size() >= MAX_STORES) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger.severe(
							"addStore() too many multiMerchant added !");
				}
				return -1;
			}

			TagList sequence = new TagList(MM);

			TagEntry tagSet = sequence.findNode(14672760);
			// The id tag must be present with a value of nonzero length; it is decoded with the
			// platform default charset.
			if ((tagSet != null) && (tagSet.value != null)
					&& (tagSet.length != 0)) {
				String storeId = new String(tagSet.value);

				for (MessageKeys multiMerchant : stores) {
					// Duplicates are matched by exact string content of the id; the existing entry
					// keeps its old label.
					if (multiMerchant.messageData.contentEquals(storeId)) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
							SylavexLogger.sylavexLogger
									.severe("addStore() Already there ..."
											+ ByteUtils.toHex(MM));
						}
						return 0;
					}
				}

				MessageKeys merchant = new MessageKeys();

				merchant.messageData = storeId;
				TagEntry n = sequence.findNode(14672761);
				// A missing label discards the whole entry even though the id was valid; nothing
				// has been added to the list yet.
				if ((n == null) || (n.value == null) || (n.length == 0)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger
								.severe("addStore() storeLabel is empty inside "
										+ ByteUtils.toHex(MM));
					}
					return 0;
				}

				// ISO-8859-1 maps each byte to exactly one char, so any label bytes decode without
				// error.
				merchant.messageLabel = new String(n.value, "ISO-8859-1");

				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger.severe(
							"addStore() Merchant added: "
									+ merchant.messageData + " "
									+ merchant.messageLabel);
				}

				// Adding is the last step, so any earlier return or exception leaves the list
				// unchanged.
				this.stores.add(merchant);
			} else {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger
							.severe("addStore() storeID is empty inside "
									+ ByteUtils.toHex(MM));
				}
				return 0;
			}
		} catch (Exception E) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("addStore() " + E);
			}
			return -1;
		}
		return 1;
	}

	private void clearTags() {
		tagValues.clear();
	}

	public final String getKeyName() {
		return keyName;
	}

	public final String getCtclName() {
		return ctclName;
	}

	public final String getSchemeName() {
		return schemeName;
	}

	public final int getSchemeCode() {
		return schemeCode;
	}

	public final int getAidVersion() {
		return aidVersion;
	}

	public final int getKeyVersion() {
		return keyVersion;
	}

	public final int getCtclVersion() {
		return ctclVersion;
	}

	public final byte[] getSchemeBytes() {
		return schemeBytes;
	}

	public final String getAltSchemeName() {
		return altSchemeName;
	}

	public final byte[] getAltSchemeBytes() {
		return altSchemeBytes;
	}

	public final int getAltSchemeCode() {
		return altSchemeCode;
	}

	public final String getSourceCode() {
		return sourceCode;
	}

	public final boolean isContactlessFlag() {
		return contactlessFlag;
	}

	public final boolean isNfcEnabled() {
		return nfcEnabled;
	}

	public final String getApplicationLabel() {
		return applicationLabel;
	}

	public final int getEmvTagValue() {
		return emvTagValue;
	}

	public final String getRawHexData() {
		return rawHexData;
	}

	public final long getMinAmount() {
		return minAmount;
	}

	public final long getMaxAmount() {
		return maxAmount;
	}

	public final long getTimeGap() {
		return timeGap;
	}

	public final boolean isCb55Enabled() {
		return cb55Enabled;
	}

	public final boolean isNxsFlag() {
		return nxsFlag;
	}

	public final boolean isPlbsFlag() {
		return plbsFlag;
	}

	public final boolean isVadFlag() {
		return vadFlag;
	}

	public final HeaderParameterFile getTerminalConfigFile() {
		return terminalConfigFile;
	}

	public final byte[] getTerminalConfigBytes() {
		return terminalConfigBytes;
	}

	public final int getCurrencyCode() {
		return currencyCode;
	}

	public final void setTimeGap(long timeGap) {
		this.timeGap = timeGap;
	}

	public final void setEmvIccAidFile(HeaderParameterFile emvIccAidFile) {
		this.emvIccAidFile = emvIccAidFile;
	}

	/**
	 * Copies the values of one response into this context in a fixed order; a null response only
	 * clears tagValues and the stored response. Only the first TransactionData entry is read, and
	 * values absent from the response keep their earlier contents.
	 */
	public final void updateAppContext(XPDEResponse response) {
		// Cleared first so the flags and pairs in tagValues reflect only this response, unlike the
		// other fields.
		this.tagValues.clear();
		this.response = response;

		if (response != null) {
			ResponseBody body = response.responseBody;

			if (body != null) {
				if (body.globalStatus != null) {
					this.globalStatus = body.globalStatus.result;

					List<String> extendedResultList = body.globalStatus.extendedResultList;

					this.extendedResults = new ArrayList<Integer>();

					for (String str : extendedResultList) {
						this.extendedResults.add(Integer.parseInt(str));
					}
				}

				List<TransactionData> transactionDataList = body.transactionDataList;

				// Any further TransactionData entries are ignored.
				if ((transactionDataList != null)
						&& (!transactionDataList.isEmpty())) {
					TransactionData transactionData = (TransactionData) transactionDataList
							.get(0);

					if (transactionData != null) {
						Context context = transactionData.context;

						if (context != null) {
							// These three ids are overwritten together whenever a context is
							// present, even with nulls; merchantIdentifier is overwritten again
							// from the message header further down.
							this.posNumber = context.posNumber;

							this.storeIdentifier = context.storeIdentifier;

							this.merchantIdentifier = context.merchantIdentifier;
						}

						List<ParameterFile> parameterFiles = transactionData.parameterFileList;

						if ((parameterFiles != null)
								&& (!parameterFiles.isEmpty())) {
							// One try covers the whole table loop, so an exception in one table
							// stops the tables after it, while values already assigned stay and
							// the user token and tag lists below are still processed.
							try {
								for (ParameterFile parameterFile : parameterFiles) {
									HeaderParameterFile headerParameterFile = parameterFile.headerParameterFile;

									if (headerParameterFile != null) {
										String tableName = headerParameterFile.tableName;

										if (tableName != null) {
											// Tables are matched by exact name and unknown names
											// are ignored; each matched header is stored even when
											// its entry list is empty.
											if (tableName.contentEquals(
													"EMV_ICC_AID_PosMate")) {
												this.emvIccAidFile = headerParameterFile;

												List<String> appTagsList = parameterFile.appTagsList;

												if ((appTagsList != null)
														&& (!appTagsList
																.isEmpty())) {
													appTagsList.size();
													// Only the first entry is parsed: tag 14672757 gives
													// the raw bytes, 14672758 a name decoded with the
													// default charset, and 14672506 a version read as
													// ASCII decimal by parseIntAscii.
													TagList tlvs = new TagList(
															appTagsList.get(0));

													TagEntry tlv = tlvs
															.findNode(14672757);

													if (tlv != null) {
														this.aidBytes = tlv.value;
													}

													tlv = tlvs
															.findNode(14672758);

													if (tlv != null) {
														this.aidName = new String(
																tlv.value);
													}

													tlv = tlvs
															.findNode(14672506);

													if (tlv != null) {
														this.aidVersion = TagList
																.parseIntAscii(
																		tlv.value);
													}
												}
											} else if (tableName.contentEquals(
													"EMV_ICC_Key_PosMate")) {
												// Same layout as the AID table, read with the same
												// three tags into the key fields.
												this.emvIccKeyFile = headerParameterFile;

												List<String> appTagsList = parameterFile.appTagsList;

												if ((appTagsList != null)
														&& (!appTagsList
																.isEmpty())) {
													appTagsList.size();
													TagList tlvs = new TagList(
															appTagsList.get(0));

													TagEntry tlv = tlvs
															.findNode(14672757);

													if (tlv != null) {
														this.keyBytes = tlv.value;
													}

													tlv = tlvs
															.findNode(14672758);

													if (tlv != null) {
														this.keyName = new String(
																tlv.value);
													}

													tlv = tlvs
															.findNode(14672506);

													if (tlv != null) {
														this.keyVersion = TagList
																.parseIntAscii(
																		tlv.value);
													}
												}
											} else if (tableName.contentEquals(
													"CTCL_SPm2x_Parameters")) {
												// Same layout again, filling ctlBytes, ctclName and
												// ctclVersion.
												this.emvCtlFile = headerParameterFile;

												List<String> appTagsList = parameterFile.appTagsList;

												if ((appTagsList != null)
														&& (!appTagsList
																.isEmpty())) {
													appTagsList.size();
													TagList tlvs = new TagList(
															appTagsList.get(0));

													TagEntry tlv = tlvs
															.findNode(14672757);

													if (tlv != null) {
														this.ctlBytes = tlv.value;
													}

													tlv = tlvs
															.findNode(14672758);

													if (tlv != null) {
														this.ctclName = new String(
																tlv.value);
													}

													tlv = tlvs
															.findNode(14672506);

													if (tlv != null) {
														this.ctclVersion = TagList
																.parseIntAscii(
																		tlv.value);
													}
												}
											} else if (tableName.contentEquals(
													"Currency")) {
												this.currencyFile = headerParameterFile;

												List<String> appTagsList = parameterFile.appTagsList;

												if ((appTagsList == null)
														|| (appTagsList
																.isEmpty())) {
													// With an empty table and checksum "0" the list
													// becomes a single space, so it is no longer empty;
													// with any other checksum the previous list is kept.
													if (FLAG_ZERO
															.contentEquals(
																	this.currencyFile.checksum)) {
														this.currencyList = " ";
													}
												} else {
													// Rebuilds the list from this table on each update;
													// each entry needs all three tags or it is
													// dropped. Example: letters "EUR", code 978,
													// decimals 2 give "EUR:978:2", joined to the next
													// entry with ";".
													this.currencyList = "";
													for (String appTags2 : appTagsList) {
														TagList tlvs = new TagList(
																appTags2);

														TagEntry tlv = tlvs
																.findNode(14672715);

														if (tlv != null) {
															String letters = new String(
																	tlv.value);

															tlv = tlvs
																	.findNode(14672458);

															if (tlv != null) {
																int countryCode = TagList
																		.parseIntAscii(
																				tlv.value);

																tlv = tlvs
																		.findNode(
																				14672425);

																if (tlv != null) {
																	int decimals = TagList
																			.parseIntAscii(
																					tlv.value);

																	if (!this.currencyList
																			.isEmpty()) {
																		this.currencyList += ";";
																	}

																	this.currencyList += letters;

																	this.currencyList += ":";

																	this.currencyList += countryCode;

																	this.currencyList += ":";

																	this.currencyList += decimals;
																}
															}
														}
													}
												}
											} else if (tableName.contentEquals(
													"ForbiddenProducts")) {
												// The first entry is kept as a raw string without
												// tag parsing; an empty table stores "".
												this.forbiddenProductsFile = headerParameterFile;

												List<String> appTagsList = parameterFile.appTagsList;

												String products;

												if ((appTagsList != null)
														&& (!appTagsList
																.isEmpty())) {
													appTagsList.size();
													products = appTagsList
															.get(0);
												} else {
													products = "";
												}

												this.forbiddenProducts = products;
											} else if (tableName.contentEquals(
													"TerminalConfig")) {
												// Same three-tag layout as the EMV tables, filling
												// the terminal config bytes, name and code.
												this.terminalConfigFile = headerParameterFile;

												List<String> appTagsList = parameterFile.appTagsList;

												if ((appTagsList != null)
														&& (!appTagsList
																.isEmpty())) {
													appTagsList.size();
													TagList tlvs = new TagList(
															appTagsList.get(0));

													TagEntry tlv = tlvs
															.findNode(14672757);

													if (tlv != null) {
														this.terminalConfigBytes = tlv.value;
													}

													tlv = tlvs
															.findNode(14672758);

													if (tlv != null) {
														this.terminalConfigName = new String(
																tlv.value);
													}

													tlv = tlvs
															.findNode(14672506);

													if (tlv != null) {
														this.terminalConfigCode = TagList
																.parseIntAscii(
																		tlv.value);
													}
												}
											}
										}
									}
								}
							} catch (Exception hpf) {
								// The failure is logged at SEVERE and its stack trace printed; the
								// method then carries on with the user token.
								if (SylavexLogger.sylavexLogger
										.isLoggable(Level.SEVERE)) {
									SylavexLogger.sylavexLogger.severe(
											"updateAppContext() 1 Exception "
													+ hpf);
								}
								hpf.printStackTrace();
							}
						}

						User user = transactionData.user;

						if (user != null) {
							// Overwritten only when a user element is present, so an earlier token
							// survives a response without one.
							this.userToken = user.token;
						}

						TransactionIdentifierData transactionIdentifierData = transactionData.transactionIdentifierData;

						if (transactionIdentifierData != null) {
							SystemTransactionIdentifier transactionIdentifier = transactionIdentifierData.paymentTransactionIdentifier;

							if (transactionIdentifier != null) {
								String transactionLocalTime = transactionIdentifier.transactionLocalTime;

								if (transactionLocalTime != null) {
									try {
										// The local time is parsed in the device's default time
										// zone, so timeGap measures how far the server's local
										// time is from this clock in that zone.
										SimpleDateFormat df = new SimpleDateFormat(
												"yyyy-MM-dd'T'HH:mm:ss",
												Locale.getDefault());
										Date terminalTime = df
												.parse(transactionLocalTime);

										Date systemTime = new Date(System
												.currentTimeMillis());
										this.timeGap = (terminalTime.getTime()
												- systemTime.getTime());
									} catch (Exception e) {
										this.timeGap = 0L;
										// On a parse failure the gap falls back to 0 and the
										// message is kept for toDebugString.
										this.debugTimeGapError = e.getMessage();
									}
								}
							}
						}

						String appTags = transactionData.appTags;

						// Each top-level tag is dispatched by its tag number, and unknown tags are
						// logged in hex; the single try means an exception stops all tags after
						// the one that failed.
						if ((appTags != null) && (!appTags.isEmpty())) {
							try {
								for (TagEntry tlv1 : new TagList(appTags)) {
									switch (tlv1.tag) {
										case -538869501 :
											// readBoolean turns the tag value into the flag; the
											// same method fills nfcEnabled below.
											this.contactlessFlag = TagList
													.readBoolean(tlv1.value);
											break;
										case -538869499 :
											this.nfcEnabled = TagList
													.readBoolean(tlv1.value);
											break;
										case -538803914 :
										case 16769147 :
											// Known tags, deliberately ignored
											break;
										case -538803888 :
											// The ASCII decimal value becomes a 64-bit mask, and
											// each of the four transaction types is written as "1"
											// or "0", so all four keys exist after this tag. For
											// example, with only the DEBIT and CREDIT bits set,
											// tagValues gets DEBIT "1", DEBIT_DIFFERED "0", CREDIT
											// "1" and REVERSAL_DEBIT "0".
											BitFlags64 flags = new BitFlags64(
													TagList.parseLongAscii(
															tlv1.value));

											if (flags.hasBit(
													TransactionTypeCode.DEBIT.code)) {
												this.tagValues.put("DEBIT",
														FLAG_ONE);
											} else {
												this.tagValues.put("DEBIT",
														FLAG_ZERO);
											}

											if (flags.hasBit(
													TransactionTypeCode.DEBIT_DIFFERED.code)) {
												this.tagValues.put(
														"DEBIT_DIFFERED",
														FLAG_ONE);
											} else {
												this.tagValues.put(
														"DEBIT_DIFFERED",
														FLAG_ZERO);
											}

											if (flags.hasBit(
													TransactionTypeCode.CREDIT.code)) {
												this.tagValues.put("CREDIT",
														FLAG_ONE);
											} else {
												this.tagValues.put("CREDIT",
														FLAG_ZERO);
											}

											if (flags.hasBit(
													TransactionTypeCode.REVERSAL_DEBIT.code)) {
												this.tagValues.put(
														"REVERSAL_DEBIT",
														FLAG_ONE);
											} else {
												this.tagValues.put(
														"REVERSAL_DEBIT",
														FLAG_ZERO);
											}
											break;
										case -538803881 :
											// ASCII decimal amounts replace the default bounds;
											// each tag is read on its own, so one may arrive
											// without the other.
											this.minAmount = TagList
													.parseLongAscii(tlv1.value);
											break;
										case -538803882 :
											this.maxAmount = TagList
													.parseLongAscii(tlv1.value);
											break;
										case -538803875 :
											this.currencyCode = TagList
													.parseIntAscii(tlv1.value);
											break;
										case -538738417 :
											this.applicationLabel = new String(
													tlv1.value);
											break;
										case -2064085 :
											// The value is a list of entries; each entry with tag
											// -2064090 is itself a tag list whose two tags give a
											// key and a value for tagValues, and entries lacking
											// either are skipped. The CLI_ keys read by the helper
											// predicates can arrive this way.
											try {
												for (TagEntry application : new TagList(
														tlv1.value)) {
													if (application.tag == -2064090) {
														TagList sequence = new TagList(
																application.value);

														TagEntry data = sequence
																.findNode(
																		-538738393);
														TagEntry value = sequence
																.findNode(
																		-538738392);
														if ((data != null)
																&& (value != null)) {
															this.tagValues.put(
																	new String(
																			data.value),
																	new String(
																			value.value));
														}
													}
												}
											} catch (Exception hpf1) {
												// This inner failure is only logged; the switch then
												// breaks and the outer loop goes on with the next
												// top-level tag.
												if (SylavexLogger.sylavexLogger
														.isLoggable(
																Level.SEVERE)) {
													SylavexLogger.sylavexLogger
															.severe(
																	"updateAppContext() 2 Exception "
																			+ hpf1);
												}
												hpf1.printStackTrace();
											}
											break;
										case -2064084 :
											this.rawHexData = ByteUtils
													.toHex(tlv1.value);
											break;
										case -2064063 :
											TagList applications = new TagList(
													tlv1.value);
											TagEntry paymentData = applications
													.findNode(-538738365);
											if (paymentData != null) {
												String data = new String(
														paymentData.value);
												// An exact "CB55" sets cb55Enabled; any other value
												// containing ALIPAY after upper-casing in the
												// default locale sets alipayEnabled.
												if ("CB55".contentEquals(
														data)) {
													this.cb55Enabled = true;
												} else if (data.toUpperCase(
														Locale.getDefault())
														.contains(
																"ALIPAY")) {
													this.alipayEnabled = true;
												}

											}

											paymentData = applications
													.findNode(-538738366);
											if (paymentData != null) {
												String data = new String(
														paymentData.value);
												// PLBS, VAD and VADS each add their own key set to
												// "1" and set nxsFlag; NXS adds both NXS and PLBS
												// keys and sets nxsFlag, plbsFlag and vadFlag;
												// SCANNABLE only sets alipayEnabled.
												if ("PLBS"
														.contentEquals(
																data)) {
													this.tagValues.put(data,
															FLAG_ONE);
													this.nxsFlag = true;
												} else if ("NXS"
														.contentEquals(
																data)) {
													this.tagValues.put(data,
															FLAG_ONE);
													this.nxsFlag = true;
													this.plbsFlag = true;
													this.vadFlag = true;
													this.tagValues.put("PLBS",
															FLAG_ONE);
												} else if ("VAD"
														.contentEquals(
																data)) {
													this.tagValues.put(data,
															FLAG_ONE);
													this.nxsFlag = true;
												} else if ("VADS"
														.contentEquals(
																data)) {
													this.tagValues.put(data,
															FLAG_ONE);
													this.nxsFlag = true;
												} else if ("SCANNABLE"
														.contentEquals(
																data)) {
													this.alipayEnabled = true;
												}
											}
											break;
										case 16769911 :
											// The return value of addStore is not checked, so the
											// log line below is written whether the store was
											// added, skipped or refused.
											addStore(tlv1.value);

											if (SylavexLogger.sylavexLogger
													.isLoggable(Level.SEVERE)) {
												SylavexLogger.sylavexLogger
														.severe(
																"updateAppContext() STORE");
											}
											break;
										case 16769880 :
											// The first nested block fills the primary scheme
											// fields and the second fills the alt fields, each
											// read with the same five sub-tags; a missing sub-tag
											// leaves the earlier value in place.
											TagList schemes = new TagList(
													tlv1.value);
											TagEntry scheme = schemes.findNode(
													16769875);
											if (scheme != null) {
												TagList schemeTags = new TagList(
														scheme.value);

												TagEntry schemeCode = schemeTags
														.findNode(14672506);
												if (schemeCode != null) {
													this.schemeCode = TagList
															.parseIntAscii(
																	schemeCode.value);
												}

												TagEntry bytes = schemeTags
														.findNode(14672757);
												if (bytes != null) {
													this.schemeBytes = bytes.value;
												}

												TagEntry schemeName = schemeTags
														.findNode(14672758);
												if (schemeName != null) {
													this.schemeName = new String(
															schemeName.value);
												}

												TagEntry schemeFlag = schemeTags
														.findNode(
																-538869443);
												if (schemeFlag != null) {
													this.schemeFlag = TagList
															.readBoolean(
																	schemeFlag.value);
												}

												TagEntry schemeDetail = schemeTags
														.findNode(
																-538738344);
												if (schemeDetail != null) {
													this.schemeDetail = new String(
															schemeDetail.value);
												}
											}
											scheme = schemes.findNode(
													16769874);
											if (scheme != null) {
												TagList schemeTags = new TagList(
														scheme.value);

												TagEntry schemeCode = schemeTags
														.findNode(14672506);
												if (schemeCode != null) {
													this.altSchemeCode = TagList
															.parseIntAscii(
																	schemeCode.value);
												}

												TagEntry bytes = schemeTags
														.findNode(14672757);
												if (bytes != null) {
													this.altSchemeBytes = bytes.value;
												}

												TagEntry schemeName = schemeTags
														.findNode(14672758);
												if (schemeName != null) {
													this.altSchemeName = new String(
															schemeName.value);
												}

												TagEntry schemeFlag = schemeTags
														.findNode(
																-538869443);
												if (schemeFlag != null) {
													this.altSchemeFlag = TagList
															.readBoolean(
																	schemeFlag.value);
												}

												TagEntry schemeDetail = schemeTags
														.findNode(
																-538738344);
												if (schemeDetail != null) {
													this.altSchemeDetail = new String(
															schemeDetail.value);
												}
											}

											break;
										default :
											if (SylavexLogger.sylavexLogger
													.isLoggable(Level.SEVERE)) {
												SylavexLogger.sylavexLogger
														.severe(
																"updateAppContext() not handled :"
																		+ Integer.toHexString(
																				tlv1.tag));
											}
									}
								}
							} catch (Exception tlv2) {
								if (SylavexLogger.sylavexLogger
										.isLoggable(Level.SEVERE)) {
									SylavexLogger.sylavexLogger
											.severe(
													"updateAppContext() 3 Exception "
															+ tlv2);
								}
								tlv2.printStackTrace();
							}
						}

						String emvTags = transactionData.emvTags;

						if ((emvTags != null) && (!emvTags.isEmpty())) {
							try {
								// Only one tag is handled here; all other EMV tags are skipped
								// without logging.
								for (TagEntry tlv1 : new TagList(emvTags)) {
									switch (tlv1.tag) {
										case 40730 :
											this.emvTagValue = TagList
													.parseIntAscii(tlv1.value);
											break;
									}
								}
							} catch (Exception tlv2) {
								if (SylavexLogger.sylavexLogger
										.isLoggable(Level.SEVERE)) {
									SylavexLogger.sylavexLogger
											.severe(
													"updateAppContext() 4 Exception "
															+ tlv2);
								}
								tlv2.printStackTrace();
							}
						}
					}
				}
			}

			// this.response is the same object as the parameter; the header's merchant id
			// overwrites the one taken from the context, even when it is null.
			MessageHeader messageHeader = this.response.messageHeader;

			if (messageHeader != null) {
				this.merchantIdentifier = messageHeader.merchantIdentifier;
			}

			// Data rows are read even when the body held no transaction data.
			if ((body != null) && (body.getDataResponse != null)
					&& (body.getDataResponse.body != null)) {
				List<Row> rows = body.getDataResponse.body.rowList;

				if (rows != null) {
					for (Row row : rows) {
						String role = null;
						String accessLevelRef = null;
						String managerIdRef = null;

						// Role, reference and manager id come from field ids "1", "2" and "3",
						// matched without regard to case, and the row is applied once all three
						// have been seen. For example, fields 1="S", 2="ADMIN", 3="42" put "42" to
						// "ADMIN" into accessRoles; role "M" sets managerId from field 3, and any
						// other role is ignored.
						for (RowField field : row.fieldList) {
							String id = field.id;
							String val = field.val;

							if (id.equalsIgnoreCase(FLAG_ONE)) {
								role = val;
							} else if (id.equalsIgnoreCase(FLAG_TWO)) {
								accessLevelRef = val;
							} else if (id.equalsIgnoreCase("3")) {
								managerIdRef = val;
							}

							if ((role == null) || (accessLevelRef == null)
									|| (managerIdRef == null))
								continue;
							if ((role.equalsIgnoreCase("U"))
									&& (accessLevelRef
											.equalsIgnoreCase("AccessLevel"))) {
								// Field 3 must be a decimal integer here, since it becomes
								// accessLevel.
								this.accessLevel = Integer
										.parseInt(managerIdRef);
							} else {
								if (role.equalsIgnoreCase("S")) {
									this.accessRoles.put(managerIdRef,
											accessLevelRef);
									continue;
								}

								if (!role.equalsIgnoreCase("M"))
									continue;
								this.managerId = managerIdRef;
							}
						}
					}
				}
			}
		}
	}

	public final void setGlobalStatus(String globalStatus) {
		this.globalStatus = globalStatus;
	}

	public final void setPosNumber(BigDecimal posNumber) {
		this.posNumber = posNumber;
	}

	public final void setExtendedResults(List<Integer> extendedResults) {
		this.extendedResults = extendedResults;
	}

	public final void setContactlessFlag(boolean contactlessFlag) {
		this.contactlessFlag = contactlessFlag;
	}

	public final int getTerminalConfigCode() {
		return this.terminalConfigCode;
	}

	public final String getTerminalConfigName() {
		return terminalConfigName;
	}

	public final boolean isSchemeFlag() {
		return schemeFlag;
	}

	public final String getSchemeDetail() {
		return schemeDetail;
	}

	public final String getAltSchemeDetail() {
		return altSchemeDetail;
	}

	public final boolean isAltSchemeFlag() {
		return altSchemeFlag;
	}

	/**
	 * Returns the live map, so callers see it emptied and refilled by the next updateAppContext.
	 */
	public final Map<String, String> getTagValues() {
		return tagValues;
	}

	/**
	 * Returns the live map, which keeps growing across updates.
	 */
	public final Map<String, String> getAccessRoles() {
		return accessRoles;
	}

	public final String getSessionToken() {
		return sessionToken;
	}

	public final String getStoreIdentifier() {
		return storeIdentifier;
	}

	// DUKPT is active when CLI_DukptActivation is "1" or "2"
	public final boolean isDukptActivated() {
		String activation = tagValues.get("CLI_DukptActivation");
		return activation != null && (activation.contentEquals(FLAG_ONE)
				|| activation.contentEquals(FLAG_TWO));
	}

	/**
	 * True only for "2", a narrower test than isDukptActivated, which also accepts "1".
	 */
	public final boolean isDukptActivation2() {
		String activation = tagValues.get("CLI_DukptActivation");
		return activation != null && activation.contentEquals(FLAG_TWO);
	}

	public final boolean isAlipayEnabled() {
		return alipayEnabled;
	}

	public final String getManagerId() {
		return managerId;
	}

	public final void setEmvIccKeyFile(HeaderParameterFile emvIccKeyFile) {
		this.emvIccKeyFile = emvIccKeyFile;
	}

	public final void setMerchantIdentifier(String merchantIdentifier) {
		this.merchantIdentifier = merchantIdentifier;
	}

	public final String getUserToken() {
		return userToken;
	}

	public final void setEmvCtlFile(HeaderParameterFile emvCtlFile) {
		this.emvCtlFile = emvCtlFile;
	}

	public final void setCurrencyList(String currencyList) {
		this.currencyList = currencyList;
	}

	public final String getGlobalStatus() {
		return globalStatus;
	}

	public final void setCurrencyFile(HeaderParameterFile currencyFile) {
		this.currencyFile = currencyFile;
	}

	public final void setForbiddenProducts(String forbiddenProducts) {
		this.forbiddenProducts = forbiddenProducts;
	}

	public final List<Integer> getExtendedResults() {
		return extendedResults;
	}

	public final void setForbiddenProductsFile(
			HeaderParameterFile forbiddenProductsFile) {
		this.forbiddenProductsFile = forbiddenProductsFile;
	}

	public final void setUserToken(String userToken) {
		this.userToken = userToken;
	}

	public final String getUserName() {
		return userName;
	}

	public final void setTerminalConfigFile(
			HeaderParameterFile terminalConfigFile) {
		this.terminalConfigFile = terminalConfigFile;
	}

	public final void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}

	public final String getSerialNumber() {
		return serialNumber;
	}

	public final void setStoreIdentifier(String storeIdentifier) {
		this.storeIdentifier = storeIdentifier;
	}

	public final String getDeviceId() {
		return deviceId;
	}

	// True when terminal authentication is on, a menu access code is set
	// and the given version is a 2.x version above 2.30.63
	public final boolean isTerminalAuthenticationSupported(String version) {
		String authentication = tagValues.get("CLI_AuthenticationOnTerminal");
		if (authentication != null && authentication.contentEquals(FLAG_ONE)) {
			String menuAccessCode = tagValues.get("CLI_MenuAccessCode");
			if (menuAccessCode != null && !menuAccessCode.isEmpty()) {
				// A leading "t" is stripped, so "t2.31.0" is tested as "2.31.0".
				if (version.startsWith("t")) {
					version = version.substring(1);
				}
				// compareTo compares the strings char by char, not as numbers: "2.31.0" is above
				// "2.30.63" because '1' beats '0' at index 3, and "2.30.7" also counts as above
				// because '7' beats '6' at index 5.
				if (version.startsWith("2.")
						&& version.compareTo("2.30.63") > 0) {
					return true;
				}
			}
		}
		return false;
	}

	public final String getSoftwareVersion() {
		return softwareVersion;
	}

	public final String getTerminalModel() {
		return terminalModel;
	}

	public final XPDEResponse getResponse() {
		return response;
	}

	public final String getMerchantIdentifier() {
		return merchantIdentifier;
	}

	public final HeaderParameterFile getEmvIccAidFile() {
		return emvIccAidFile;
	}

	public final HeaderParameterFile getEmvIccKeyFile() {
		return emvIccKeyFile;
	}

	public final HeaderParameterFile getEmvCtlFile() {
		return emvCtlFile;
	}

	public final HeaderParameterFile getCurrencyFile() {
		return currencyFile;
	}

	public final HeaderParameterFile getForbiddenProductsFile() {
		return forbiddenProductsFile;
	}

	public final byte[] getAidBytes() {
		return aidBytes;
	}

	public final byte[] getKeyBytes() {
		return keyBytes;
	}

	public final byte[] getCtlBytes() {
		return ctlBytes;
	}

	public final String getCurrencyList() {
		return currencyList;
	}

	public final String getForbiddenProducts() {
		return forbiddenProducts;
	}

	public final int getAccessLevel() {
		return accessLevel;
	}

	/**
	 * Multi-line text for logs: it reports only whether userToken is set, never its value, and
	 * lists table name, creation time and checksum for each parameter file header that has been
	 * received.
	 */
	public final String toDebugString() {
		StringBuilder builder = new StringBuilder("\nApplication context: \n");
		builder.append("userName: " + userName + "\n");
		builder.append(userToken != null
				? "userToken: is not null\n"
				: "userToken: is null\n");
		builder.append("terminalSerialNumber: " + serialNumber + "\n");
		builder.append("merchantIdentifier: " + merchantIdentifier + "\n");
		builder.append("timeGap : " + timeGap + "\n");
		if (debugTimeGapError != null) {
			builder.append("debugtimeGap : " + debugTimeGapError + "\n");
		}
		builder.append("globalStatus: " + globalStatus + "\n");
		// Read once into a local variable so that a null check and the loop both use the same
		// list.
		List<Integer> extendedResults = this.extendedResults;
		if (extendedResults != null) {
			for (Integer extendedResult : extendedResults) {
				builder.append("extendedResult : " + extendedResult + "\n");
			}
		}
		if (emvIccAidFile != null) {
			builder.append("emvIccAidParameterFile.TableName "
					+ emvIccAidFile.tableName + "\n");
			builder.append("emvIccAidParameterFile.CreationTimestamp "
					+ emvIccAidFile.creationTimestamp + "\n");
			builder.append("emvIccAidParameterFile.Checksum "
					+ emvIccAidFile.checksum + "\n");
		}
		if (emvIccKeyFile != null) {
			builder.append("emvIccKeyParameterFile.TableName "
					+ emvIccKeyFile.tableName + "\n");
			builder.append("emvIccKeyParameterFile.CreationTimestamp "
					+ emvIccKeyFile.creationTimestamp + "\n");
			builder.append("emvIccKeyParameterFile.Checksum "
					+ emvIccKeyFile.checksum + "\n");
		}
		if (emvCtlFile != null) {
			builder.append("emvCtlParameterFile.TableName "
					+ emvCtlFile.tableName + "\n");
			builder.append("emvCtlParameterFile.CreationTimestamp "
					+ emvCtlFile.creationTimestamp + "\n");
			builder.append("emvCtlParameterFile.Checksum "
					+ emvCtlFile.checksum + "\n");
		}
		if (currencyFile != null) {
			builder.append("currencyParameterFile.TableName "
					+ currencyFile.tableName + "\n");
			builder.append("currencyParameterFile.CreationTimestamp "
					+ currencyFile.creationTimestamp + "\n");
			builder.append("currencyParameterFile.Checksum "
					+ currencyFile.checksum + "\n");
		}
		if (forbiddenProductsFile != null) {
			builder.append("forbiddenProductsParameterFile.TableName "
					+ forbiddenProductsFile.tableName + "\n");
			builder.append("forbiddenProductsParameterFile.CreationTimestamp "
					+ forbiddenProductsFile.creationTimestamp + "\n");
			builder.append("forbiddenProductsParameterFile.Checksum "
					+ forbiddenProductsFile.checksum + "\n");
		}
		if (terminalConfigFile != null) {
			builder.append("terminalConfigParameterFile.TableName "
					+ terminalConfigFile.tableName + "\n");
			builder.append("terminalConfigParameterFile.CreationTimestamp "
					+ terminalConfigFile.creationTimestamp + "\n");
			builder.append("terminalConfigParameterFile.Checksum "
					+ terminalConfigFile.checksum + "\n");
		}
		return builder.toString();
	}

	public final BigDecimal getPosNumber() {
		return posNumber;
	}

	public final String getAidName() {
		return aidName;
	}
}
