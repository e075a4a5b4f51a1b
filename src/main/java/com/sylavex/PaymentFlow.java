/*
 * Runs the cashier and cardholder dialogs of a card payment, while abstract subclasses supply the
 * start, finish, outcome and card-number steps. The constructor adjusts the shared EmvTransaction
 * before any step runs: it sets force and language flags, clears earlier codes and PIN blocks, and
 * asks for a STAN for some bank codes. Each dialog helper posts a UIRequest through the UICallback
 * and compares the returned caption text. It records the outcome as RejectionCode flags on the
 * transaction's TVR field set and returns a small int (1 go on, 0 stop, -1 error, 16 navigate).
 * callWebMethod enriches the first TransactionData's app tags, sends through the gateway, and
 * answers server interactions by resending recursively.
 */
package com.sylavex;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Status;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import static com.sylavex.common.nepsa.utils.SylavexLogger.sylavexLogger;

public abstract class PaymentFlow {
	private boolean initialized;
	/**
	 * Set to 1 by the constructor and to 0 by setInactive; nothing else in this class reads or
	 * writes it.
	 */
	private int state;
	private UICallback uiCallback;
	private EmvTransaction transaction;
	private Terminal terminal;
	private NepWebClient gateway;
	/**
	 * Receives this flow as its current step: the constructor stores this into the owner's state
	 * field.
	 */
	private FlowListener owner;
	public PaymentFlow(
		UICallback uiCallback,
		EmvTransaction transaction,
		Terminal terminal,
		NepWebClient gateway,
		FlowListener owner
	) {
		state = 1;
		this.uiCallback = uiCallback;
		this.transaction = transaction;
		this.terminal = terminal;
		this.gateway = gateway;
		this.owner = owner;
		// When the transaction allows forcing, the forced-online flag is set before any dialog
		// runs, so later TVR checks already see it.
		if (transaction.allowForceFlag) transaction.getTvr().setField(RejectionCode.FORCED_ONLINE_MERCHANT);
		// With the gateway's cb55Enabled off the language selector is cleared to NONE; with it on,
		// a REQUESTED selector becomes SKIPPED, and the next line then sets errorState to -1. A
		// gateway callback that is not a GatewayConfig makes the cast throw ClassCastException.
		if (!((GatewayConfig) gateway.callback).cb55Enabled) transaction.languageSelector = AmountState.NONE; else if (transaction.languageSelector == AmountState.REQUESTED) transaction.languageSelector = AmountState.SKIPPED;
		if (transaction.languageSelector == AmountState.SKIPPED) transaction.errorState = -1;
		// Existing extended result codes are cleared, so codes such as 30 or 108 added later
		// describe this flow only.
		if (transaction.getExtendedResultCodes() != null) transaction.getExtendedResultCodes().clear();
		// The cast requires the concrete subclass to be a FlowStep; otherwise construction fails
		// with ClassCastException after the fields are already set.
		if (this.owner != null) this.owner.state = (FlowStep) this;
		// Both PIN blocks are dropped so no PIN data is carried into this flow.
		transaction.pinBlockB = null; transaction.pinOnlineBlock = null;
		// Only these two bank codes, and only with NFC enabled in the gateway config, make the
		// cashier enter a STAN before the flow starts.
		if ((transaction.bankCode == BankCode.BP_B || transaction.bankCode == BankCode.CCB) && ((GatewayConfig) gateway.callback).nfcEnabled) {
			// Blocks up to 30 seconds; the answer comes back as the pressed button and the entered
			// value joined by ';'.
			String stan = uiCallback.postUIRequest(new UIRequest(ActionType.KEYS_ENTRY, "STAN ?", 30000L, false, ActionDialogs.validButtons, MessageCode.STAN_KEY_ENTRY)); 
			if(stan != null && !stan.isEmpty()){
				if(sylavexLogger.isLoggable(Level.INFO))
					sylavexLogger.info("STAN key entry: " + stan);
				String[] stanTab = stan.split(";");
				// Example: "VALIDER;000123" sets stan to "000123"; another button, or no value
				// after the separator, leaves stan as it was.
				if(stanTab.length > 1 && stanTab[0].equalsIgnoreCase("VALIDER")){
					transaction.stan = stanTab[1];
				}
			}else{
				if(sylavexLogger.isLoggable(Level.INFO))
					sylavexLogger.info("STAN key entry: is null or empty");
			}
		}
	}
	public abstract String getPromptDetail();
	/**
	 * Marks the flow inactive; the argument is ignored and the result is always 0.
	 */
	public final int setInactive(int result) {
		state = 0;
		return 0;
	}
	public final EmvTransaction getTransaction() {
		return transaction;
	}
	/**
	 * Decides whether authorization is mandatory by comparing the transaction's TVR with the
	 * response-side data: returns 1 when any bit or RejectionCode is set on both sides, 0 when
	 * none is. Missing or malformed inputs also give 1, so bad data is never read as "not
	 * mandatory".
	 */
	private int checkAuthMandatory() {
		// aTVR is a five-byte mask built from the transaction's TVR bytes; a null or shorter
		// tvrBytes leaves the missing octets at zero.
		byte[] tvrRPO = transaction.tvrBytes, tvr = terminal.getSignature(), aTVR = new byte[5];
		for (int i = 0; i < 5; ++i) {
			if (tvrRPO != null && tvrRPO.length > i)
				aTVR[i] |= tvrRPO[i];
			if (i < 0)
				aTVR[i] |= tvr[i];
		}
		// tvrRPO is reused for the response-side bytes, which must be exactly five long for the
		// octet comparison below.
		tvrRPO = transaction.responseBytesA;
		if (tvrRPO == null || tvrRPO.length != 5) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("isAuthMandatory(): bad tvrRPO");
			return 1;
		}
		FieldSet extendedTVR = transaction.getTvr();
		if (extendedTVR == null) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("isAuthMandatory(): bad extendedTVR");
			return 1;
		}
		FieldSet extendedTVRRPO = transaction.responseTvr;
		if (extendedTVRRPO == null) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("isAuthMandatory(): bad extendedTVRRPO");
			return 1;
		}
		// Example: aTVR[2] = 0x08 and tvrRPO[2] = 0x0C share bit 0x08, so the method returns 1 at
		// octet 2 without checking the later octets.
		for (int i = 0; i < 5; ++i) {
			if ((aTVR[i] & tvrRPO[i]) != 0) {
				if (sylavexLogger.isLoggable(Level.INFO))
					sylavexLogger.info("isAuthMandatory(): RPO found: TVR EQUAL" + " tvrRPO" + " at octet:" + i);
				return 1;
			}
		}
		// Second check, reached only when no octet matched: a RejectionCode flagged on the
		// transaction's TVR that is also flagged on the response TVR makes authorization
		// mandatory.
		for (RejectionCode refusalReason : extendedTVR) {
			if (extendedTVRRPO.isFieldSet(refusalReason)) {
				if (sylavexLogger.isLoggable(Level.INFO))
					sylavexLogger.info("isAuthMandatory(): RPO found:" + refusalReason);
				return 1;
			}
		}
		if (sylavexLogger.isLoggable(Level.INFO))
			sylavexLogger.info("isAuthMandatory(): RPO not found");
		return 0;
	}
	private static void noOp() {
	}
	private static int alwaysOne() {
		return 1;
	}
	/**
	 * Runs the same tag walk as splitTlvs and parses each collected tag as hex. A tag that is not
	 * valid hex or exceeds int range throws NumberFormatException. The result is the text of
	 * newTlvSequence, to which nothing is appended.
	 */
	private static String sanitizeTerminalTlv(Terminal terminal, String tlvData) {
		TagList newTlvSequence = new TagList();
		List<String> tags = new ArrayList<>();
		for (int currentOffset = 0; currentOffset < tlvData.length(); ) {
			int tagLength;
			if (tlvData != null) {
				if (tlvData.length() < currentOffset + 2) tagLength = 0;
				else {
					byte[] octets = new byte[1];
					if (ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x1f) != 31) tagLength = 2;
					else if (tlvData.length() < currentOffset + 4 || ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 2, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x80) != 128) tagLength = 4;
					else if (tlvData.length() < currentOffset + 6 || ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 4, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x80) != 128) tagLength = 6;
					else if (tlvData.length() >= currentOffset + 8 && ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 6, 1) == 1
						&& (octets[0] & 0x80) != 128) tagLength = 8;
					else tagLength = -1;
				}
			} else tagLength = -1;
			if (tagLength <= 0)
				break;
			int tagEnd = currentOffset + tagLength;
			tags.add(tlvData.substring(currentOffset, tagEnd));
			currentOffset = tagEnd;
			// after a one-byte tag, a following "00" is skipped too
			if (tagLength == 2 && tlvData.length() >= tagEnd + 2 && tlvData
				.charAt(tagEnd) == '0' && tlvData
				.charAt(tagEnd + 1) == '0') currentOffset += 2;
		}
		for (String tag : tags) Integer.parseInt(tag, 16);
		return newTlvSequence.toString();
	}
	/**
	 * Appends one TLV of capability flags (menu, key entry, text display) to the first
	 * TransactionData's app tags. A node with that tag already present stops it, so repeated calls
	 * add it once. Any missing part of the request returns quietly, and exceptions are logged, not
	 * thrown.
	 */
	private static void addClientCapabilities(XPDERequest request) {
		if (request == null) return;
		try {
			RequestBody transactionRequest = request.requestBody;
			if (transactionRequest == null) return;
			List<TransactionData> tdList = transactionRequest.transactionDataList;
			if (tdList == null || tdList.isEmpty()) return;
			TransactionData td = tdList.get(0);
			if (td == null) return;
			String appTags = td.appTags;
			// A null appTags is treated as empty; an existing capability node means the request
			// already carries the flags.
			if (appTags == null) appTags = ""; else if (new TagList(appTags)
				.findNode(-538803873) != null) return;
			TagList capabilities = new TagList();
			BitFlags64 flags = new BitFlags64().setBit(Capability.MENU_CAPABLE.value);
			flags.setBit(Capability.KEY_ENTRY_CAPABLE.value);
			flags.setBit(Capability.DISPLAY_TEXT_CAPABLE.value);
			// The three capability bits are packed in a 64-bit mask and written as one long value.
			capabilities.appendLong(-538803873, flags.bits);
			td.appTags = appTags + capabilities.toString();
		} catch (Exception error) {
			sylavexLogger.severe("addClientCapabilitiesToRequest() " + error);
		}
	}
	/**
	 * Adds a nested TLV holding the terminal serial number and software version to the first
	 * TransactionData's app tags. Like the capability helper, it does nothing when the outer tag
	 * is already present, which keeps the recursive resends in callWebMethod from adding it again.
	 */
	private void addTerminalSerialNumber(XPDERequest request) {
		if (request == null) return;
		try {
			RequestBody transactionRequest = request.requestBody;
			if (transactionRequest == null) return;
			List<TransactionData> tdList = transactionRequest.transactionDataList;
			if (tdList == null || tdList.isEmpty()) return;
			TransactionData td = tdList.get(0);
			if (td == null) return;
			String appTags = td.appTags;
			if (appTags == null) appTags = ""; else if (new TagList(appTags)
				.findNode(16769880) != null) return;
			TagList serialNumberSequences = new TagList();
			TagList serialNumbers = new TagList();
			String serialNumber = terminal.getSerialNumber();
			// A null or empty serial number is left out, but the outer tag is still written,
			// possibly with only the version or with no child at all.
			if (serialNumber != null && !serialNumber.isEmpty())
				serialNumbers.appendString(14672736, terminal
					.getSerialNumber());
			// A null software version throws here; the catch below logs it and td.appTags stays
			// unchanged because the assignment comes last.
			if (!terminal.getSoftwareVersion().isEmpty())
				serialNumbers.appendString(14672729, terminal.getSoftwareVersion());
			serialNumberSequences.appendHex(16769880, serialNumbers
				.toString());
			td.appTags = appTags + serialNumberSequences.toString();
		} catch (Exception error) {
			sylavexLogger.severe("addTerminalSerialNumberToRequest() " + error);
		}
	}
	/**
	 * Records the terminal's answer to a server interaction in the first TransactionData's app
	 * tags, so the next send of the same request carries it. Does nothing when the request, its
	 * body or the first TransactionData is missing, or when the data list is null or empty.
	 * Exceptions are logged and swallowed.
	 */
	private static void addInteractionResponse(XPDERequest request, long interactionId, long
		interactionResult, String response) {
		if (request == null) return;
		try {
			RequestBody transactionRequest = request.requestBody;
			if (transactionRequest == null) return;
			List<TransactionData> tdList = transactionRequest.transactionDataList;
			if (tdList != null && !tdList.isEmpty()) {
				TransactionData td = tdList.get(0);
				if (td == null) return;
				String appTags = td.appTags;
				if (appTags == null) appTags = "";
				TagList enrichedAppTags = new TagList(appTags);
				TagList updatedAppTags = new TagList();
				// drops a previous answer to the same interaction
				for (TagEntry appTag : enrichedAppTags) {
					// Only interaction containers are inspected; every other tag is copied through
					// unchanged and in order.
					if (appTag.tag == -2064032) {
						TagEntry interactionIdTlv = new TagList(appTag.value)
							.findNode(-538803871);
						// Example: a stored container with id 7 is skipped when interactionId is
						// 7, so answering the same interaction twice leaves only the newest
						// answer.
						if (interactionIdTlv != null && TagList.parseIntAscii(interactionIdTlv
							.value) == interactionId)
							continue;
					}
					updatedAppTags.appendNode(appTag);
				}
				TagList newInteractionField = new TagList();
				newInteractionField.appendLong(-538803871, interactionId);
				newInteractionField.appendLong(-538803865, interactionResult);
				// A null response writes only the id and result, as the DISPLAY_TEXT case does.
				if (response != null) newInteractionField.appendString(-538738331, response);
				// The new container always goes last, after all kept tags.
				updatedAppTags.appendNested(-2064032, newInteractionField);
				td.appTags = updatedAppTags.toString();
			}
		} catch (Exception error) {
			sylavexLogger.severe("addInteractionResponseToRequest() " + error);
			return;
		}
	}
	/**
	 * Maps the transaction language to the yes/no captions; any other language, null included,
	 * falls back to OUI/NON. Callers treat index 0 as yes.
	 */
	private String[] getYesNoOptions() {
		return transaction.languageCode == Language.FRENCH ? new String[]{"OUI", "NON"}
				: transaction.languageCode == Language.ENGLISH ?
				new String[]{"YES", "NO"} : transaction.languageCode == Language.GERMAN ?
				new String[]{"JA", "NEIN"} : transaction.languageCode == Language.SPANISH ||
				transaction.languageCode == Language.ITALIAN ?
				new String[]{"SI", "NO"} : transaction.languageCode == Language.DUTCH ?
				new String[]{"JA", "NEEN"} : new String[]{"OUI", "NON"};
	}
	/**
	 * Returns a copy of first that is one element longer, with second[0] in the last slot. Only
	 * that one element of second is copied, so second must hold at least one element. The new
	 * array keeps first's runtime component type, so the unchecked cast back to T[] holds.
	 */
	private static <T> T[] appendArray(T[] first, T[] second) {
		int firstLength = first.length;
		Object[] newArray = (Object[])Array.newInstance(first.getClass().getComponentType(),
			firstLength + 1);
		System.arraycopy(first, 0, newArray, 0, firstLength);
		System.arraycopy(second, 0, newArray, firstLength, 1);
		return (T[]) newArray;
	}
	/**
	 * Splits a hex string of bare tags, with no length or value fields between them, into each
	 * tag's hex text in order. Example: "95009F0257" gives "95" (its following "00" skipped),
	 * "9F02" and "57". The walk stops quietly at the first tag it cannot read in full, so any text
	 * after it is dropped.
	 */
	private static List<String> splitTlvs(String tlvData) {
		List<String> tags = new ArrayList<>();
		// The loop condition calls tlvData.length() before the null check below runs, so a null
		// argument throws NullPointerException.
		for (int currentOffset = 0; currentOffset < tlvData.length(); ) {
			int tagLength;
			if (tlvData != null) {
				// Fewer than two hex characters left gives length 0, which ends the walk.
				if (tlvData.length() < currentOffset + 2) tagLength = 0;
				else {
					byte[] octets = new byte[1];
					// A first byte whose low five bits are not all set is a one-byte tag (2
					// characters); otherwise each next byte with its top bit set means another
					// byte follows, up to four bytes. Example: 0x9F has low bits 0x1F, then 0x02
					// has its top bit clear, so "9F02" is 4 characters.
					if (ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x1f) != 31) tagLength = 2;
					else if (tlvData.length() < currentOffset + 4 || ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 2, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x80) != 128) tagLength = 4;
					else if (tlvData.length() < currentOffset + 6 || ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 4, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x80) != 128) tagLength = 6;
					else if (tlvData.length() >= currentOffset + 8 && ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 6, 1) == 1
						&& (octets[0] & 0x80) != 128) tagLength = 8;
					else tagLength = -1;
				}
			} else tagLength = -1;
			// Both 0 (too short) and -1 (bad hex, or a tag running past four bytes or past the
			// string) end the walk.
			if (tagLength <= 0)
				break;
			int tagEnd = currentOffset + tagLength;
			tags.add(tlvData.substring(currentOffset, tagEnd));
			currentOffset = tagEnd;
			// after a one-byte tag, a following "00" is skipped too
			if (tagLength == 2 && tlvData.length() >= tagEnd + 2 && tlvData
				.charAt(tagEnd) == '0' && tlvData
				.charAt(tagEnd + 1) == '0') currentOffset += 2;
		}
		return tags;
	}
	/**
	 * Chooses the confirmation by the bank code's switch index: index 5 asks the merchant to
	 * confirm a reversal, index 4 asks the customer to accept a credit. Returns 1 to go on, and 0
	 * when refused or for any other index, which also sets errorState to 1. Returns 16 when the
	 * customer picks the navigation option.
	 */
	protected final int confirmReversalRefund() {
		String[] yesNo = new String[]{"OUI", "NON"};
		// bankCode is used as a 1-based index into the switch map, so a bankCode of 0 or past the
		// table's end throws ArrayIndexOutOfBoundsException.
		switch (BankCodeSwitchMap.indexes[transaction.bankCode - 1]) {
			case 5:
				switch (confirmReversal()) {
					case 1:
						break;
					default:
						transaction.errorState = 1;
						// A card-removed flag already set stays the reason; MERCHANT_ABORT is
						// added only when the card was not removed.
						if (!transaction.getTvr().isFieldSet(RejectionCode.CARD_REMOVED))
							transaction.getTvr().setField(RejectionCode.MERCHANT_ABORT);
						transaction.proceed = false;
						return 0;
				}
				break;
			case 4:
			{
				StringBuilder msgBuilder = new StringBuilder("Choix client\nCREDIT ?\n");
				msgBuilder.append(transaction.amountAlpha).append(' ').append(transaction
					.currencyAlpha);
				msgBuilder.append('\n');
				// The NAVIGABLE state is consumed here, so the "..." option is offered once and
				// later prompts show only yes and no.
				if (transaction.languageSelector == AmountState.NAVIGABLE) {
					transaction.languageSelector = AmountState.NONE;
					String[] nav = new String[]{"..."};
					yesNo = appendArray(yesNo, nav);
				}
				// CLI_AVT gives the timeout in seconds, default 60, giving 60000 ms; a non-numeric
				// preference makes parseInt throw NumberFormatException.
				String delay = terminal.getPreference("CLI_AVT", "60");
				UIRequest request = new UIRequest(ActionType.QUESTION, msgBuilder.toString(),
					Integer.parseInt(delay) * 1000, true, yesNo, MessageCode
					.CREDIT_QUESTION);
				String answer = uiCallback.postUIRequest(request);
				// 16 tells the caller the customer navigated instead of answering.
				if ("...".equals(answer)) return 16;
				// Only the exact first caption counts as yes; a timeout (null) or NON falls
				// through to the abort below.
				if (answer != null && answer.contentEquals(yesNo[0])) return 1;
				transaction.errorState = 1;
				transaction.getTvr().setField(RejectionCode.MERCHANT_ABORT);
				transaction.proceed = false;
				return 0;
			}
			default:
				if (sylavexLogger.isLoggable(Level.SEVERE))
					sylavexLogger.severe("reversalRefundConfirmation() should not be here");
				transaction.errorState = 1;
				return 0;
		}
		return 1;
	}
	/**
	 * Asks the cashier to accept a split payment: the authorized amount now and the remaining
	 * amount as a complement. Returns -1 when either amount is zero or negative, 1 when accepted,
	 * and 0 when refused or timed out.
	 */
	final int dealPartialAuthorization() {
		if (transaction.authorizedAmount <= 0L) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("dealPartialAuthorization(): missing " +
					"authorizedAmount !!");
			return -1;
		}
		if (transaction.authorizedAmountSecond <= 0L) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("dealPartialAuthorization(): missing " +
					"remainingAmount !!");
			return -1;
		}
		if (sylavexLogger.isLoggable(Level.INFO))
			sylavexLogger.info("dealPartialAuthorization(): authorizedAmount " +
				"remainingAmount !!");
		// Both amounts are formatted with the transaction's currency code, fraction digits and
		// tacSelector.
		com.sylavex.common.client.model.Currency currency = new Currency(
			transaction.currencyAlpha, transaction.currencyFraction, transaction.tacSelector);
		String[] yesNo = new String[]{"OUI", "NON"};
		StringBuilder msgBuilder = new StringBuilder("Choix commerçant\nMONTANT DU PAIEMENT\n");
		msgBuilder.append(AmountFormatter.formatCurrencyAmount(transaction.authorizedAmount,
			currency));
		msgBuilder.append("\n\n");
		msgBuilder.append("MONTANT DU COMPLEMENT");
		msgBuilder.append("\n");
		msgBuilder.append(AmountFormatter.formatCurrencyAmount(transaction.authorizedAmountSecond,
			currency));
		msgBuilder.append("\n\n");
		msgBuilder.append("VALIDER ?");
		String delay = terminal.getPreference("CLI_AVT", "60");
		UIRequest request = new UIRequest(ActionType.QUESTION, msgBuilder.toString(),
			Integer.parseInt(delay) * 1000, false, yesNo, MessageCode
			.AMOUNT_CONFIRMATION_PROMPTED);
		String answer = uiCallback.postUIRequest(request);
		// A timeout is handled like NON: extended result 30, the refused flag and a "REFUS
		// PORTEUR" message.
		if (answer == null || answer.isEmpty()) {
			if (sylavexLogger.isLoggable(Level.WARNING))
				sylavexLogger.warning("dealPartialAuthorization() " +
					"Timeout by cashier");
			transaction.addExtendedResultCode(30);
			transaction.getTvr().setField(RejectionCode
				.PARTIAL_AUTHORIZATION_REFUSED);
			uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "REFUS " +
				"PORTEUR", MessageCode.USER_ABORT));
		} else if (answer.contentEquals(yesNo[0])) {
			if (sylavexLogger.isLoggable(Level.INFO)) {
				sylavexLogger.info("dealPartialAuthorization() Amount confirmed  " +
					"by cashier");
			}
			transaction.getTvr().setField(RejectionCode
				.PARTIAL_AUTHORIZATION_ACCEPTED);
			return 1;
		} else {
			if (sylavexLogger.isLoggable(Level.WARNING))
				sylavexLogger.warning("dealPartialAuthorization() Amount not confirmed by " +
					"cashier");
			transaction.addExtendedResultCode(30);
			transaction.getTvr().setField(RejectionCode
				.PARTIAL_AUTHORIZATION_REFUSED);
			uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "REFUS " +
				"PORTEUR", MessageCode.USER_ABORT));
		}
		// The one-second pause keeps the refusal message on screen; the accepted path returns
		// before it.
		ByteUtils.sleep(1000);
		return 0;
	}
	/**
	 * After a decline, offers the cashier to force the payment. Returns 1 on OUI; otherwise it
	 * shows ABANDON, then a please-wait screen, and returns 0. Each message is held for two
	 * seconds.
	 */
	protected final int manageForcing() {
		if (sylavexLogger.isLoggable(Level.SEVERE)) sylavexLogger.info("Enter " +
			"manageForcing");
		uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "PAIEMENT REFUSE",
			MessageCode.PAYMENT_DECLINED));
		ByteUtils.sleep(2000);
		String[] options = new String[]{"OUI", "NON"};
		UIRequest request = new UIRequest(ActionType.QUESTION, "FORCAGE ?", 120000L,
			true, options, MessageCode.FORCED_TRANSACTION_QUESTION);
		String answer = uiCallback.postUIRequest(request);
		// The comparison ignores case, so "oui" also forces; a timeout gives null and ends in
		// ABANDON.
		if (answer != null && answer.equalsIgnoreCase("OUI")) return 1;
		uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "ABANDON"));
		ByteUtils.sleep(2000);
		ActionDialogs.postResultWithDelay(uiCallback, "PATIENTEZ", Prompt.PLEASE_WAIT,
			transaction.languageCode, 0);
		return 0;
	}
	/**
	 * Returns 1 when the server allows forcing and no authorization-mandatory condition matches,
	 * else 0. The check after the server flag repeats checkAuthMandatory inline, including the
	 * rule that missing or malformed inputs count as mandatory.
	 */
	protected final int isForcable() {
		if (!transaction.serverForceAllowed) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.warning("isForcable(): forcing forbidden due to " +
					"server force flag");
			return 0;
		}
		byte[] tvrRPO = transaction.tvrBytes, tvr = terminal.getSignature(), aTVR = new byte[5];
		for (int i = 0; i < 5; ++i) {
			if (tvrRPO != null && tvrRPO.length > i)
				aTVR[i] |= tvrRPO[i];
			if (i < 0)
				aTVR[i] |= tvr[i];
		}
		tvrRPO = transaction.responseBytesA;
		int authMandatory;
		if (tvrRPO == null || tvrRPO.length != 5) {
			authMandatory = 1;
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("isAuthMandatory(): bad tvrRPO");
		} else {
			FieldSet extendedTVR = transaction.getTvr();
			if (extendedTVR == null) {
				authMandatory = 1;
				if (sylavexLogger.isLoggable(Level.SEVERE))
					sylavexLogger.severe("isAuthMandatory(): bad extendedTVR");
			} else {
				FieldSet extendedTVRRPO = transaction.responseTvr;
				if (extendedTVRRPO == null) {
					authMandatory = 1;
					if (sylavexLogger.isLoggable(Level.SEVERE))
						sylavexLogger.severe("isAuthMandatory(): bad extendedTVRRPO");
				} else {
					authMandatory = 0;
					for (int i = 0; i < 5; ++i)
						if ((aTVR[i] & tvrRPO[i]) != 0) {
							authMandatory = 1;
							if (sylavexLogger.isLoggable(Level.INFO))
								sylavexLogger.info("isAuthMandatory(): RPO found: TVR EQUAL" +
									" tvrRPO" + " at octet:" + i);
							break;
						}
					// The RejectionCode comparison runs only when no TVR octet matched.
					if (authMandatory == 0)
						for (RejectionCode refusalReason : extendedTVR) {
							if (extendedTVRRPO.isFieldSet(refusalReason)) {
								authMandatory = 1;
								if (sylavexLogger.isLoggable(Level.INFO))
									sylavexLogger.info("isAuthMandatory(): RPO found:" + refusalReason);
								break;
							}
						}
					if (authMandatory == 0)
						if (sylavexLogger.isLoggable(Level.INFO))
							sylavexLogger.info("isAuthMandatory(): RPO not found");
				}
			}
		}
		if (authMandatory == 1) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.warning("isForcable(): forcing forbidden due to RPO");
			return 0;
		}
		if (authMandatory < 0) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("isForcable(): isAuthMandatory failed!!!");
			return -1;
		}
		if (sylavexLogger.isLoggable(Level.SEVERE))
			sylavexLogger.info("isForcable(): transaction can be forced");
		return 1;
	}
	/**
	 * Handles a voice referral after the authorization reply. Returns 1 with the authorization
	 * code stored and REFERRAL_DONE set, and -1 when the TVR field set is missing. Returns 0
	 * otherwise, with REFERRAL_REFUSED set whenever a referral question was shown.
	 */
	protected final int dealReferral() {
		FieldSet extendedTVR = transaction.getTvr();
		if (extendedTVR == null) {
			if (sylavexLogger.isLoggable(Level.SEVERE))
				sylavexLogger.severe("dealReferral()...");
			return -1;
		}
		String askCall;
		// A referral flag takes precedence over an incident flag; with neither set the method
		// returns 0 without asking and without setting REFERRAL_REFUSED.
		if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
			askCall = "APPEL PHONIE ?";
		} else if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) {
			askCall = "Phonie\n(autorisation) ?";
		} else return 0;
		String[] options = new String[]{"OUI", "NON"};
		UIRequest request = new UIRequest(ActionType.QUESTION, askCall, 600000L, true,
			options, MessageCode.REFERRAL_QUESTION);
		String answer = uiCallback.postUIRequest(request);
		// Any answer other than a timeout or NON, an empty string included, is taken as yes.
		if (answer != null && !answer.contentEquals(options[1])) {
			StringBuilder msgBuilder = new StringBuilder();
			String message = transaction.referralInfo;
			if (message != null) msgBuilder.append(message).append('\n');
			// Each header line is added only when its source is non-null; getCardNumber and
			// getPromptDetail come from the subclass.
			if ((message = getCardNumber()) != null) msgBuilder.append(message).append('\n');
			if ((message = getPromptDetail()) != null)
				msgBuilder.append(message).append('\n');
			msgBuilder.append("NUM AUTO ?");
			// Repeats until a valid number is entered or the cashier times out or cancels; an
			// invalid length shows a message for two seconds and asks again.
			do {
				request = new UIRequest(ActionType.KEYS_ENTRY, msgBuilder.toString() , 600000L,
					false, ActionDialogs.validButtons, MessageCode.REFERRAL_NUMBER);
				answer = uiCallback.postUIRequest(request);
				if (answer == null || answer.isEmpty()) {
					if (sylavexLogger.isLoggable(Level.INFO))
						sylavexLogger.info("dealReferral() The answer is timeout or nothing");
					break;
				}
				String[] split = answer.split(";");
				if (!split[0].contentEquals("VALIDER")) {
					if (sylavexLogger.isLoggable(Level.INFO)) {
						sylavexLogger.info("dealReferral() The keys entry was " +
							"aborted");
					}
					break;
				}
				String authNumber = split.length > 1 ? split[1] : "";
				// Example: "VALIDER;1234" gives "1234", padded with spaces to "1234  " so the
				// stored code is always six characters; 3 or 7 characters are rejected.
				if (authNumber.length() <= 6 && authNumber.length() >= 4) {
					while (authNumber.length() < 6) authNumber += ' ';
					extendedTVR.setField(RejectionCode.REFERRAL_DONE);
					transaction.authorizationCode = authNumber;
					ByteUtils.toHex(authNumber.getBytes());
					ActionDialogs.postResultWithDelay(uiCallback, "PATIENTEZ", Prompt
						.PLEASE_WAIT, transaction.languageCode, 0);
					return 1;
				}
				uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "Numéro invalide"));
				ByteUtils.sleep(2000);
			} while (true);
		} else {
			if (sylavexLogger.isLoggable(Level.INFO))
				sylavexLogger.info("dealReferral() The answer is timeout or no");
			uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "ABANDON"));
			ByteUtils.sleep(2000);
			ActionDialogs.postResultWithDelay(uiCallback, "PATIENTEZ", Prompt.PLEASE_WAIT,
				transaction.languageCode, 0);
		}
		// Reached on timeout, cancel or NON, so every exit except a valid number marks the
		// referral refused.
		extendedTVR.setField(RejectionCode.REFERRAL_REFUSED);
		return 0;
	}
	/**
	 * Lets the acceptor choose between an authorization call and forcing before authorization, for
	 * as long as the transaction allows forcing before auth. Returns 0 for the call or when
	 * forcing before auth is not allowed, 1 for confirmed forcing, and -1 for any other menu
	 * answer.
	 */
	protected final int manageManualAuth() {
		while (transaction.forcingBeforeAuthAllowed) {
			String[] options1 = new String[]{"APPEL AUTO ?", "FORCAGE ?"};
			String[] options2 = new String[]{"APPEL AUTO ?"};
			// isForcable is evaluated again on each pass, so the forcing option appears only while
			// it returns a positive value.
			UIRequest request = isForcable() <= 0 ? new UIRequest(ActionType.MENU,
				"Choix " + "Accepteur", 30000L, false, options2, MessageCode
				.MENU_FORCED_TRANSACTION) : new UIRequest(ActionType.MENU, "Choix " +
				"Accepteur", 30000L, false, options1, MessageCode
				.MENU_FORCED_TRANSACTION);
			String answer = uiCallback.postUIRequest(request);
			// A menu timeout shows the menu again; the loop has no retry limit.
			if (answer == null) continue;
			if (answer.equalsIgnoreCase("APPEL AUTO ?")) {
				if (sylavexLogger.isLoggable(Level.INFO)) sylavexLogger.info
					("manageManualAuth(): autorization call accepted");
				return 0;
			}
			if (answer.equalsIgnoreCase("FORCAGE ?")) {
				String[] yesNo = new String[]{"OUI", "NON"};
				request = new UIRequest(ActionType.QUESTION, "FORCAGE ?", 120000L, 
				true, yesNo, MessageCode.FORCED_TRANSACTION_QUESTION);
				answer = uiCallback.postUIRequest(request);
				// Declining or timing out the forcing confirmation goes back to the menu instead
				// of returning.
				if (answer != null && answer.equalsIgnoreCase("OUI")) {
					if (sylavexLogger.isLoggable(Level.INFO))
						sylavexLogger.info("manageManualAuth(): forcing before authorization " +
							"OK");
					return 1;
				}
			} else return -1;
		}
		if (sylavexLogger.isLoggable(Level.SEVERE))
			sylavexLogger.info("manageManualAuth(): forcing before authorization not " +
				"allowed");
		return 0;
	}
	/**
	 * Asks the cardholder to confirm the amount in their language when cb55Enabled is on. Returns
	 * 1 when that config is off, on confirm or on timeout. Returns 0 on any other caption and 16
	 * on "...".
	 */
	protected final int validateAmount() {
		if (!((GatewayConfig) gateway.callback).cb55Enabled) return 1;
		StringBuilder msgBuilder = new StringBuilder();
		msgBuilder.append(transaction.amountAlpha).append(' ').append(transaction
			.currencyAlpha).append('\n');
		msgBuilder.append(Prompt.CONFIRM.getText(transaction.languageCode));
		String[] yesNo = getYesNoOptions();
		String delay = terminal.getPreference("CLI_AVT", "60");
		UIRequest request = new UIRequest(ActionType.QUESTION, msgBuilder.toString(),
			Integer.parseInt(delay) * 1000, false, yesNo, MessageCode
			.AMOUNT_CONFIRMATION_PROMPTED);
		// The request is rebuilt because the options array changes; the NAVIGABLE state is
		// consumed so navigation is offered only once.
		if (transaction.languageSelector == AmountState.NAVIGABLE) {
			transaction.languageSelector = AmountState.NONE;
			String[] nav = new String[]{"..."};
			yesNo = appendArray(yesNo, nav);
			request = new UIRequest(ActionType.QUESTION, msgBuilder.toString(),
				Integer.parseInt(delay) * 1000, false, yesNo, MessageCode
				.AMOUNT_CONFIRMATION_PROMPTED);
		}
		String answer = uiCallback.postUIRequest(request);
		if (answer == null || answer.isEmpty()) {
			if (sylavexLogger.isLoggable(Level.WARNING))
				sylavexLogger.warning("dealAmountValidation() Timeout");
			return 1;
		}
		if ("...".equals(answer)) return 16;
		if (!answer.contentEquals(yesNo[0])) {
			if (sylavexLogger.isLoggable(Level.WARNING))
				sylavexLogger.warning("dealAmountValidation() Amount not confirmed");
			return 0;
		}
		if (sylavexLogger.isLoggable(Level.INFO))
			sylavexLogger.info("dealAmountValidation() Amount confirmed");
		return 1;
	}

	public abstract int startTransaction();
	public abstract int finishTransaction();
	public abstract int getOutcome();
	public abstract void resetTransaction();
	public abstract String getCardNumber();
	/**
	 * Asks the merchant to confirm a reversal, showing the masked card number, amount and
	 * currency, with a 30-second timeout. Returns 1 only on OUI and 0 on timeout or any other
	 * answer.
	 */
	private int confirmReversal() {
		String message = "Choix commerçant\nANNULATION ?\n";
		try {
			String pan = getCardNumber();
			// Example: "1234567890123456" becomes "############3456"; a card number of four
			// characters or fewer is left out of the message.
			if (pan != null && pan.length() > 4) {
				String maskedPan = pan.substring(pan.length() - 4);
				while (maskedPan.length() < pan.length()) maskedPan = "#" + maskedPan;
				message += maskedPan;
			}
			message += "\n";
			message += transaction.amountAlpha + " " + transaction.currencyAlpha;
			message += "\n";
		} catch (Exception puiException) {
			if (sylavexLogger.isLoggable(Level.INFO))
				sylavexLogger.info("reversalConfirmation() " + puiException);
		}
		String[] options = new String[]{"OUI", "NON"};
		UIRequest request = new UIRequest(ActionType.QUESTION, message, 30000L, true,
			options, MessageCode.REVERSAL_QUESTION);
		String answer = uiCallback.postUIRequest(request);
		if (answer == null || answer.isEmpty()) {
			if (sylavexLogger.isLoggable(Level.WARNING))
				sylavexLogger.warning("reversalConfirmation() Timeout");
			return 0;
		}
		if (!answer.contentEquals(options[0])) {
			if (sylavexLogger.isLoggable(Level.WARNING))
				sylavexLogger.warning("reversalConfirmation() Reversal not confirmed");
			return 0;
		}
		if (sylavexLogger.isLoggable(Level.INFO))
			sylavexLogger.info("reversalConfirmation() Reversal confirmed");
		return 1;
	}
	/**
	 * Marks the transaction as failed by card removal, shows the card-removed message and pauses
	 * one second so it stays readable.
	 */
	final void handleCardRemoved() {
		transaction.errorState = 1;
		transaction.getTvr().setField(RejectionCode.CARD_REMOVED);
		ActionDialogs.postResultWithDelay(uiCallback, "CARTE ARRACHEE", Prompt
			.CARD_REMOVED, transaction
			.languageCode, MessageCode.CARD_REMOVED.ordinal());
		ByteUtils.sleep(1000);
	}
	/**
	 * Rebuilds a bare-tag hex string with the same walk as splitTlvs: tags are appended in order,
	 * the "00" after a one-byte tag is dropped, and the walk stops at the first unreadable tag.
	 * Example: "95009F02" gives "959F02" after the text of a fresh TagList.
	 */
	protected final String sanitizeTlv(String tlvData) {
		TagList newTlvSequence = new TagList();
		List<String> tags = new ArrayList<>();
		for (int currentOffset = 0; currentOffset < tlvData.length(); ) {
			int tagLength;
			if (tlvData != null) {
				if (tlvData.length() < currentOffset + 2) tagLength = 0;
				else {
					byte[] octets = new byte[1];
					if (ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x1f) != 31) tagLength = 2;
					else if (tlvData.length() < currentOffset + 4 || ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 2, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x80) != 128) tagLength = 4;
					else if (tlvData.length() < currentOffset + 6 || ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 4, 1) != 1) tagLength = -1;
					else if ((octets[0] & 0x80) != 128) tagLength = 6;
					else if (tlvData.length() >= currentOffset + 8 && ByteUtils.hexToBytes(octets, 0, tlvData, currentOffset + 6, 1) == 1
						&& (octets[0] & 0x80) != 128) tagLength = 8;
					else tagLength = -1;
				}
			} else tagLength = -1;
			if (tagLength <= 0)
				break;
			int tagEnd = currentOffset + tagLength;
			tags.add(tlvData.substring(currentOffset, tagEnd));
			currentOffset = tagEnd;
			// after a one-byte tag, a following "00" is skipped too
			if (tagLength == 2 && tlvData.length() >= tagEnd + 2 && tlvData
				.charAt(tagEnd) == '0' && tlvData
				.charAt(tagEnd + 1) == '0') currentOffset += 2;
		}
		StringBuilder sanitized = new StringBuilder(newTlvSequence.toString());
		for (String tag : tags) {
			// Each tag is parsed as hex even though only its text is kept; an eight-character tag
			// starting with a digit above 7 exceeds int range and throws NumberFormatException,
			// ending the method.
			Integer.parseInt(tag, 16);
			sanitized.append(tag);
		}
		return sanitized.toString();
	}
	/**
	 * Sends a request through the gateway and handles server-driven interactions. Before sending,
	 * it adds capability flags and the terminal serial number. When the reply asks for an
	 * interaction, the answer is written into the same request and the method calls itself to
	 * resend. The last response is returned.
	 */
	protected final XPDEResponse callWebMethod(XPDERequest request) throws Exception {
		try {
			if (request != null) {
				try {
					RequestBody transactionRequest = request.requestBody;
					if (transactionRequest != null) {
						List<TransactionData> tdList = transactionRequest.transactionDataList;
						if (tdList != null && !tdList.isEmpty()) {
							TransactionData td = tdList.get(0);
							// The labeled block lets an existing capability tag skip the add while
							// the rest of the method still runs; it does the same as
							// addClientCapabilities.
							capabilities:
							if (td != null) {
								String appTags = td.appTags;
								if (appTags == null) appTags = ""; else if (new TagList(appTags)
									.findNode(-538803873) != null)
									break capabilities;
								TagList capabilities = new TagList();
								BitFlags64 flags = new BitFlags64().setBit(Capability.MENU_CAPABLE
									.value);
								flags.setBit(Capability.KEY_ENTRY_CAPABLE.value);
								flags.setBit(Capability.DISPLAY_TEXT_CAPABLE.value);
								capabilities.appendLong(-538803873, flags.bits);
								td.appTags = appTags + capabilities.toString();
							}
						}
					}
				} catch (Exception error) {
					sylavexLogger.severe("addClientCapabilitiesToRequest() " + error);
				}
			}
			addTerminalSerialNumber(request);
			// CallMode.DEFAULT is used for every send, including the recursive resends below.
			XPDEResponse response = gateway.sendRequest(request, CallMode.DEFAULT);
			if (response == null) return null;
			ResponseBody transactionResponse = response.responseBody;
			if (transactionResponse == null) return response;
			Status status = transactionResponse.globalStatus;
			if (status == null) return response;
			String result = status.result;
			// Only an INTERMEDIATE result is examined; any other response is returned as received.
			if (result != null && result.contentEquals(ResultEnumeration.INTERMEDIATE
				.value)) {
				// 100: the server asks for an interaction before going on
				if (!status.extendedResultList.contains(Integer.toString(100))) return response;
				// Only the first TransactionData of the response is searched for the interaction
				// container.
				TransactionData td = transactionResponse.transactionDataList.get(0);
				if (td == null) return response;
				String appTags = td.appTags;
				if (appTags == null || appTags.isEmpty()) return response;
				TagEntry interaction = new TagList(appTags).findNode(-2064032);
				if (interaction == null) return response;
				// An active terminal skips the interaction and returns the intermediate response
				// to the caller.
				if (terminal.isActive())
					return response;
				List<String> interactions = new ArrayList<>();
				long interactionId = 0L;
				String interactionType = null;
				String message = null;
				long interactionTimer = 0L;
				// Unknown tags are logged and skipped, and three listed tags are ignored. For a
				// repeated id, timer, type or message tag the last value wins, while each option
				// tag adds one menu or key entry.
				for (TagEntry tlv : new TagList(interaction.value))
					switch (tlv.tag) {
						case -538869402:
						case -538803864:
						case -538803863:
							break;
						case -538803871:
							// Id and timer are read as ASCII decimal; the timer becomes the
							// timeout of the UIRequest and of the wait loop below.
							interactionId = TagList.parseLongAscii(tlv.value);
							break;
						case -538803869:
							interactionTimer = TagList.parseLongAscii(tlv.value);
							break;
						case -538738334:
							interactionType = new String(tlv.value);
							break;
						case -538738332:
							message = new String(tlv.value);
							break;
						case -538738331:
							interactions.add(new String(tlv.value));
							break;
						default:
							sylavexLogger.severe("callWebMethod() not handled" + Integer
								.toHexString(tlv.tag));
							break;
					}
				if (interactionType == null) {
					sylavexLogger.severe("callWebMethod() mandatory TLV" +
						".INTERACTION_TYPE missing");
					return response;
				}
				switch (interactionType) {
					case "MENU":
						UIRequest menuRequest = new UIRequest(ActionType.MENU, message, interactionTimer,
							false, interactions.toArray(new String[0]), MessageCode.UNKNOWN);
						String menuResult = uiCallback.postUIRequest(menuRequest);
						// A null or empty selection is reported with result 0 and any selection
						// with 1; the answer goes into the original request, which is then resent,
						// so each nested interaction adds one level of recursion.
						addInteractionResponse(request, interactionId, menuResult == null ||
							menuResult.isEmpty() ? 0 : 1, menuResult);
						response = callWebMethod(request);
						break;
					case "DISPLAY_TEXT":
						uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, message, 0L,
							MessageCode.UNKNOWN));
						long now = System.currentTimeMillis();
						// Polls every 10 ms until the timer elapses or the terminal becomes
						// active.
						while (!ByteUtils.isTimeElapsed(now, interactionTimer) && !terminal.isActive())
							ByteUtils.sleep(10);
						// If the terminal became active during the wait, the intermediate response
						// is returned without an answer being sent.
						if (terminal.isActive())
							return response;
						addInteractionResponse(request, interactionId, 1L, null);
						response = callWebMethod(request);
						break;
					case "KEY_ENTRY":
						UIRequest keyRequest = new UIRequest(ActionType.KEYS_ENTRY, message,
							interactionTimer, false, interactions
							.toArray(new String[0]), MessageCode.UNKNOWN);
						String keyResult = uiCallback.postUIRequest(keyRequest);
						addInteractionResponse(request, interactionId, keyResult == null ||
							keyResult.isEmpty() ? 0 : 1, keyResult);
						response = callWebMethod(request);
						break;
					// An unknown interaction type returns the intermediate response unanswered.
					default:
						break;
				}
			}
			return response;
		} catch (Exception error) {
			sylavexLogger.severe("callWebMethod() " + error);
			transaction.getExtendedResultCodes().add(108);
			throw error;
		}
	}
	/**
	 * Builds the PIN prompt: the transaction amount formatted with its currency, a newline, then
	 * the enter-PIN text in the transaction language.
	 */
	public final String getPinPrompt() {
		GatewayCallback callback = gateway.callback;
		com.sylavex.common.client.model.Currency currency = new Currency(
			transaction.currencyAlpha, transaction.currencyFraction, transaction.tacSelector);
		String prompt = "" + AmountFormatter.formatCurrencyAmount(transaction.amount,currency);
		prompt += '\n';
		prompt += Prompt.ENTER_PIN.getText(transaction.languageCode);
		return prompt;
	}
	/**
	 * Returns the localized text for the transaction language; the three getters below follow the
	 * same pattern with their own Prompt.
	 */
	public final String getIncorrectPinMessage() {
		return Prompt.INCORRECT_PIN.getText(transaction.languageCode);
	}
	public final String getPinOkMessage() {
		return Prompt.PIN_OK.getText(transaction.languageCode);
	}
	public final String getCardNotAcceptedMessage() {
		return Prompt.CARD_NOT_ACCEPTED.getText(transaction.languageCode);
	}
	/**
	 * Has an empty body, so calling it leaves the flow's state and transaction unchanged.
	 */
	public final void reset() {
	}
}
