/*
 * Base class for one card transaction flow. Subclasses supply execute, prepare, getOutcome,
 * getMode, getCardInfo and getSecondaryInfo, and this class holds the shared UI callback,
 * transaction, terminal and web client plus the dialog and decision steps they call. The
 * constructor primes the transaction's force flag, language selector, result codes and PIN blocks,
 * and may ask for a STAN. callWebMethod2 adds capability and terminal tags to each request and
 * sends it. While the server answers with an intermediate interaction status, it shows the prompt,
 * records the reply in the request and sends again. The merchant dialogs set TVR fields and error
 * state on the transaction and mostly return 1 to accept and 0 to refuse.
 */
package com.sylavex;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RequestBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Status;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Constructing an instance with arguments mutates the passed transaction and, when a reader
 * session is given, makes this flow that session's state.
 */
public abstract class TransactionFlow {

	protected UICallback uiCallback;
	protected EmvTransaction transaction;
	protected Terminal session;
	protected NepWebClient link;
	/**
	 * Set to 1 by the argument constructor and back to 0 by finish.
	 */
	private int mode;
	private boolean forced;
	private ReaderSession listener;

	/**
	 * Leaves every field null and mode 0, so any method that reads transaction, session or link
	 * throws NullPointerException on such an instance.
	 */
	public TransactionFlow() {
	}

	public TransactionFlow(UICallback uiCallback, EmvTransaction transaction, Terminal session, NepWebClient link,
			ReaderSession listener) {
		// Marks the flow as running until finish resets it.
		mode = 1;
		this.uiCallback = uiCallback;
		this.transaction = transaction;
		this.session = session;
		this.link = link;
		this.listener = listener;
		// A transaction allowed to be forced starts with the merchant-forced-online field already
		// set in its TVR.
		if (transaction.allowForceFlag) {
			transaction.getTvr().setField(RejectionCode.FORCED_ONLINE_MERCHANT);
		}
		// The language selector only stays alive when CB55 is enabled: otherwise it is turned off,
		// and a REQUESTED selector is promoted to ACTIVE.
		if (!link.callback.isCb55Enabled())
			transaction.languageSelector = SelectorState.NONE;
		else if (transaction.languageSelector == SelectorState.REQUESTED)
			transaction.languageSelector = SelectorState.ACTIVE;
		// An active selector marks the error state as -1 before the flow has run.
		if (transaction.languageSelector == SelectorState.ACTIVE)
			transaction.errorState = -1;
		if (transaction.getExtendedResultCodes() != null)
			transaction.getExtendedResultCodes().clear();
		if (this.listener != null)
			this.listener.state = this;
		// Clears PIN data so a block captured by an earlier flow on the same transaction object is
		// not sent again.
		transaction.pinBlockB = null;
		transaction.pinOnlineBlock = null;
		// For refunds and reversals with NFC enabled, the operator is asked for the STAN with a 30
		// second key entry.
		if ((transaction.bankCode == BankCode.REFUND || transaction.bankCode == BankCode.REVERSAL)
				&& link.callback.isNfcEnabled()) {
			String response = uiCallback.postUIRequest(
					new UIRequest(ActionType.KEYS_ENTRY, "STAN ?", 30000L, false, CardholderDialog.validCancelButtons, MessageCode.STAN_KEY_ENTRY));
			// The reply is expected as "VALIDER;digits". For "VALIDER;001234" the STAN becomes
			// "001234". Any other first token, or a reply with no second token, leaves the STAN
			// unchanged.
			if (response != null && !response.isEmpty()) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
					SylavexLogger.sylavexLogger.info("STAN key entry: " + response);
				String[] tokens = response.split(";");
				if (tokens.length > 1 && tokens[0].equalsIgnoreCase("VALIDER"))
					transaction.stan = tokens[1];
				// Leaving here only skips the log line below, which reports a null or empty reply.
				return;
			}
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
				SylavexLogger.sylavexLogger.info("STAN key entry: is null or empty");
		}
	}

	// Number of hex characters taken by the tag at offset: 0 at the end of the stream, -1 if malformed
	private static int previsionForwardLen(String tlvStream, int offset) {
		// The tag follows BER-TLV rules. If the low five bits of the first byte are all ones, more
		// tag bytes follow, and each later byte with bit 8 set is followed by another. For "5A"
		// the result is 2, and for "9F02" it is 4, since 0x9F has all low bits set and 0x02 has
		// bit 8 clear.
		if (tlvStream == null)
			return -1;
		// Fewer than two characters left means the stream has ended cleanly.
		if (tlvStream.length() < offset + 2)
			return 0;
		byte[] tagByte = new byte[1];
		// A pair that does not convert to one byte, such as non-hex text, makes the tag malformed.
		if (ByteUtils.hexToBytes(tagByte, 0, tlvStream, offset, 1) != 1)
			return -1;
		if ((tagByte[0] & 0x1f) != 31)
			return 2;
		// A multi-byte tag whose next pair is cut off or unreadable is malformed rather than
		// ended.
		if (tlvStream.length() < offset + 4 || ByteUtils.hexToBytes(tagByte, 0, tlvStream, offset + 2, 1) != 1)
			return -1;
		if ((tagByte[0] & 0x80) != 128)
			return 4;
		if (tlvStream.length() < offset + 6 || ByteUtils.hexToBytes(tagByte, 0, tlvStream, offset + 4, 1) != 1)
			return -1;
		if ((tagByte[0] & 0x80) != 128)
			return 6;
		// The fourth byte must end the tag, so a tag needing a fifth byte returns -1.
		if (tlvStream.length() >= offset + 8 && ByteUtils.hexToBytes(tagByte, 0, tlvStream, offset + 6, 1) == 1
				&& (tagByte[0] & 0x80) != 128)
			return 8;
		return -1;
	}

	/**
	 * Walks the stream tag by tag with previsionForwardLen and stops at the end or at the first
	 * malformed tag. tlvStream must not be null, or length() throws.
	 */
	private static String validateTlvs(Terminal session, String tlvStream) {

		TagList tlvs = new TagList();

		List<String> objectsList = new ArrayList<>();
		int offset = 0;
		// Only the tag length moves the offset, apart from the "00" skip. For "5A009F02" the
		// labels are "5A", with "00" skipped, and then "9F02", leaving offset 8.
		while (offset < tlvStream.length()) {
			int len = previsionForwardLen(tlvStream, offset);
			if (len <= 0) {
				break;
			}

			String tagLabel = tlvStream.substring(offset, offset + len);
			objectsList.add(tagLabel);

			// a one-byte tag followed by "00" also skips those two characters
			if (len == 2 && tlvStream.length() >= offset + len + 2 && tlvStream.charAt(offset + len) == '0'
					&& tlvStream.charAt(offset + len + 1) == '0') {
				offset++;
				offset++;
			}
			offset += len;
		}

		for (String scannedTag : objectsList) {
			// An eight-character label above 7FFFFFFF, for example a four-byte tag starting with
			// 9F8F, makes parseInt throw NumberFormatException.
			int numericTag = Integer.parseInt(scannedTag, 16);
		}
		return tlvs.toString();
	}

	/**
	 * Records the reply to one server interaction in the application tags of the first
	 * TransactionData. Any earlier reply with the same index is replaced, so resending the request
	 * carries exactly one reply per index. A null request, body, list or first entry leaves the
	 * request untouched.
	 */
	private static void addInteractionResponse(XPDERequest xpdeRequest, long idx, long returnCode, String resultValue) {
		if (xpdeRequest == null) {
			return;
		}
		try {
			RequestBody requestBody = xpdeRequest.requestBody;
			if (requestBody == null)
				return;

			List<TransactionData> txDataList = requestBody.transactionDataList;
			if (txDataList == null || txDataList.isEmpty())
				return;

			TransactionData txData = txDataList.get(0);
			if (txData == null)
				return;

			String appTags = txData.appTags;
			if (appTags == null)
				appTags = "";

			TagList root = new TagList(appTags);
			TagList updatedRoot = new TagList();

			// drop any previous response carrying the same interaction index
			for (TagEntry child : root) {
				// Entries of the interaction tag that carry no index, or a different index, are
				// kept in their original order.
				if (child.tag == -2064032) {
					TagList interactionSeq = new TagList(child.value);
					TagEntry idxTlv = interactionSeq.findNode(-538803871);
					if (idxTlv != null) {
						long existingIdx = TagList.parseLongAscii(idxTlv.value);
						if (existingIdx == idx) {
							continue;
						}
					}
				}
				updatedRoot.appendNode(child);
			}

			TagList response = new TagList();
			// The reply holds the index, the return code (1 when the user answered, 0 otherwise)
			// and, only when non-null, the answer text under the option tag.
			response.appendLong(-538803871, idx);
			response.appendLong(-538803865, returnCode);
			if (resultValue != null) {
				response.appendString(-538738331, resultValue);
			}

			// The fresh reply goes after all kept entries, so it is always the last interaction
			// entry.
			updatedRoot.appendNested(-2064032, response);
			txData.appTags = updatedRoot.toString();
		} catch (Exception ex) {
			SylavexLogger.sylavexLogger.severe("addInteractionResponseToRequest() " + ex);
		}
	}

	/**
	 * Produces zlib-format output from Deflater at the best compression level. data must not be
	 * null.
	 */
	public static byte[] compress(byte[] data) {
		Deflater deflater = new Deflater();
		deflater.setLevel(Deflater.BEST_COMPRESSION);
		deflater.setInput(data);
		// finish() must come before the loop, or finished() never turns true. Each pass then
		// copies at most 1024 deflated bytes into the stream.
		deflater.finish();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length);
		byte[] buffer = new byte[1024];

		while (!deflater.finished()) {
			int count = deflater.deflate(buffer);
			outputStream.write(buffer, 0, count);
		}

		try {
			// ByteArrayOutputStream.close has no effect, so the bytes written so far remain
			// readable through toByteArray.
			outputStream.close();
		} catch (Exception ex) {
			SylavexLogger.sylavexLogger.severe("compress() " + ex.getMessage());
			return null;
		}

		return outputStream.toByteArray();
	}

	// returns base with the first element of suffix appended
	private static <T> T[] appendArray(T[] base, T[] suffix) {
		@SuppressWarnings("unchecked")
		T[] result = (T[]) Array.newInstance(base.getClass().getComponentType(), base.length + 1);
		System.arraycopy(base, 0, result, 0, base.length);
		System.arraycopy(suffix, 0, result, base.length, 1);
		return result;
	}

	/**
	 * Returns the hex label of each tag found, using the same walk and "00" skip as validateTlvs.
	 * A malformed tag ends the scan, and the labels found before it are still returned.
	 */
	private static List<String> splitTlvs(String tlvStream) {

		List<String> objectsList = new ArrayList<>();
		int offset = 0;
		while (offset < tlvStream.length()) {
			int len = previsionForwardLen(tlvStream, offset);
			if (len <= 0) {
				return objectsList;
			}

			String tagLabel = tlvStream.substring(offset, offset + len);
			objectsList.add(tagLabel);

			// a one-byte tag followed by "00" also skips those two characters
			if (len == 2 && tlvStream.length() >= offset + len + 2 && tlvStream.charAt(offset + len) == '0'
					&& tlvStream.charAt(offset + len + 1) == '0') {
				offset++;
				offset++;
			}
			offset += len;
		}

		return objectsList;
	}

	/**
	 * Adds a capabilities entry to the first TransactionData unless one is already present.
	 * callWebMethod2 calls this before every send, including resends, so the check keeps a single
	 * copy.
	 */
	private static void addClientCapabilities(XPDERequest xpdeRequest) {
		if (xpdeRequest == null) {
			return;
		}
		try {
			RequestBody requestBody = xpdeRequest.requestBody;
			if (requestBody == null)
				return;

			List<TransactionData> txDataList = requestBody.transactionDataList;
			if (txDataList == null || txDataList.isEmpty())
				return;

			TransactionData txData = txDataList.get(0);
			if (txData == null)
				return;

			String appTags = txData.appTags;
			// A null tag string is treated as empty, so the presence search is skipped.
			if (appTags == null)
				appTags = "";
			else {
				TagList tagSequence = new TagList(appTags);
				TagEntry capsTlv = tagSequence.findNode(-538803873);
				if (capsTlv != null) {
					return;
				}
			}

			TagList appendedTags = new TagList();
			// The three bits set match the interaction kinds callWebMethod2 can serve: menu, key
			// entry and display text.
			BitFlags64 capabilities = new BitFlags64().setBit(CapabilityType.MENU_CAPABLE.value);
			capabilities.setBit(CapabilityType.KEY_ENTRY_CAPABLE.value);
			capabilities.setBit(CapabilityType.DISPLAY_TEXT_CAPABLE.value);

			appendedTags.appendLong(-538803873, capabilities.bits);

			// The new entry is appended as text after the existing tags, which keep their order.
			txData.appTags = appTags + appendedTags.toString();

		} catch (Exception ex) {
			SylavexLogger.sylavexLogger.severe("addClientCapabilitiesToRequest() " + ex);
			return;
		}
	}

	/**
	 * Reverses compress and returns null on corrupt input. compressed must not be null.
	 */
	public static byte[] decompress(byte[] compressed) {
		Inflater inflater = new Inflater();
		inflater.setInput(compressed);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream(compressed.length);
		byte[] buffer = new byte[1024];

		while (!inflater.finished()) {
			try {
				int count = inflater.inflate(buffer);
				// inflate returns 0 when it needs more input or a preset dictionary. Stopping here
				// keeps a truncated stream from looping forever and returns whatever was inflated.
				if (count == 0)
					break;
				outputStream.write(buffer, 0, count);
			} catch (DataFormatException ex) {
				SylavexLogger.sylavexLogger.severe("deCompressAsArray() " + ex.getMessage());
				return null;
			}
		}

		try {
			outputStream.close();
		} catch (Exception ex) {
			SylavexLogger.sylavexLogger.severe("deCompressAsArray() " + ex.getMessage());
			return null;
		}

		return outputStream.toByteArray();
	}

	/**
	 * Decodes with the platform default charset. A null from decompress makes the String
	 * constructor throw NullPointerException.
	 */
	private static String inflateToString(byte[] payload) {
		byte[] inflatedBytes = decompress(payload);
		return new String(inflatedBytes);
	}

	/**
	 * Adds a nested terminal entry holding the serial number and model to the first
	 * TransactionData, unless that entry already exists.
	 */
	private void addTerminalSerialNumber(XPDERequest xpdeRequest) {
		if (xpdeRequest == null) {
			return;
		}
		try {
			RequestBody requestBody = xpdeRequest.requestBody;
			if (requestBody == null)
				return;

			List<TransactionData> txDataList = requestBody.transactionDataList;
			if (txDataList == null || txDataList.isEmpty())
				return;

			TransactionData txData = txDataList.get(0);
			if (txData == null)
				return;

			String appTags = txData.appTags;
			if (appTags == null)
				appTags = "";
			else {
				TagList existingTags = new TagList(appTags);
				TagEntry walker = existingTags.findNode(16769880);
				if (walker != null)
					return;
			}

			TagList appendedTags = new TagList();
			TagList terminalNode = new TagList();

			String serialNumber = session.getSerialNumber();
			// A null or empty serial number is left out of the nested entry.
			if (serialNumber != null && !serialNumber.isEmpty()) {
				terminalNode.appendString(14672736, session.getSerialNumber());
			}
			String terminalModel = session.getModel();
			// getModel must return non-null. Otherwise isEmpty throws, the catch below logs it,
			// and the tags stay unchanged.
			if (!terminalModel.isEmpty()) {
				terminalNode.appendString(14672729, session.getModel());
			}

			// The nested entry is appended even when both children were skipped, giving an empty
			// terminal node.
			appendedTags.appendNested(16769880, terminalNode);

			txData.appTags = appTags + appendedTags.toString();

		} catch (Exception ex) {
			SylavexLogger.sylavexLogger.severe("addTerminalSerialNumberToRequest() " + ex);
			return;
		}
	}

	/**
	 * Returns 1 when the risk response fields mark this transaction for online authorization, or
	 * when any input needed for the check is missing or has the wrong length, and 0 otherwise.
	 */
	private int isAuthMandatory() {
		byte[] tvrA = transaction.tvrBytes;
		byte[] tvrMask = session.getSignature();
		byte[] combinedTvr = new byte[5];

		int nx = 0;
		// Copies up to five bytes of tvrBytes. A shorter or null array leaves the remaining bytes
		// zero.
		while (nx < 5) {
			if (tvrA != null && tvrA.length > nx) {
				combinedTvr[nx] |= tvrA[nx];
			}
			if (nx < 0) {
				combinedTvr[nx] |= tvrMask[nx];
			}
			nx++;
		}

		byte[] tvrRpo = transaction.riskResponseBytes;
		// riskResponseBytes must be exactly five bytes, matching the combined TVR width.
		if (tvrRpo == null || tvrRpo.length != 5) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("isAuthMandatory(): bad tvrRPO");
			return 1;
		}

		FieldSet tvrVectorA = transaction.getTvr();
		if (tvrVectorA == null) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("isAuthMandatory(): bad extendedTVR");
			return 1;
		}

		FieldSet tvrRpoVector = transaction.responseTvr;
		if (tvrRpoVector == null) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("isAuthMandatory(): bad extendedTVRRPO");
			return 1;
		}

		nx = 0;
		// Any bit set in both arrays decides. tvrBytes {00,80,00,00,00} against {00,80,00,00,00}
		// matches at octet 1 and returns 1.
		while (nx < 5) {
			if ((combinedTvr[nx] & tvrRpo[nx]) != 0) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
					SylavexLogger.sylavexLogger.info("isAuthMandatory(): RPO found: TVR EQUAL tvrRPO at octet:" + nx);
				return 1;
			}
			nx++;
		}

		// After the byte check, any field in the transaction's extended TVR that responseTvr also
		// sets returns 1.
		for (RejectionCode fieldA : tvrVectorA) {
			if (tvrRpoVector.isFieldSet(fieldA)) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
					SylavexLogger.sylavexLogger.info("isAuthMandatory(): RPO found:" + fieldA);
				return 1;
			}
		}

		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger.info("isAuthMandatory(): RPO not found");
		return 0;
	}

	public abstract int execute();

	private static int defaultResult() {
		return 1;
	}

	/**
	 * Asks the merchant to confirm a reversal, showing the masked card number, amount and
	 * currency. Returns 1 only for the exact, case-sensitive "OUI".
	 */
	private int reversalConfirmation() {
		String questionText = "Choix commerçant\nANNULATION ?\n";
		try {
			String extractedBin = getCardInfo();
			// Only card text longer than four characters is shown. The last four characters are
			// kept and '#' is padded in front up to the original length, so 16 digits ending 9012
			// become twelve '#' followed by 9012.
			if (extractedBin != null && extractedBin.length() > 4) {
				String trailingDigits = extractedBin.substring(extractedBin.length() - 4);
				while (trailingDigits.length() < extractedBin.length()) {
					trailingDigits = "#" + trailingDigits;
				}
				questionText = "Choix commerçant\nANNULATION ?\n" + trailingDigits;
			}
			questionText = questionText + "\n";
			questionText = questionText + transaction.amountAlpha + " " + transaction.currencyAlpha;
			questionText = questionText + "\n";
		} catch (Exception ex) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
				SylavexLogger.sylavexLogger.info("reversalConfirmation() " + ex);
		}

		String[] buttonLabels = { "OUI", "NON" };
		String postingResult = uiCallback.postUIRequest(
				new UIRequest(ActionType.QUESTION, questionText, 30000L, true, buttonLabels, MessageCode.REVERSAL_QUESTION));
		// A 30 second timeout or an empty reply counts as no confirmation.
		if (postingResult == null || postingResult.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
				SylavexLogger.sylavexLogger.warning("reversalConfirmation() Timeout");
			return 0;
		}

		if (!postingResult.contentEquals(buttonLabels[0])) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
				SylavexLogger.sylavexLogger.warning("reversalConfirmation() Reversal not confirmed");
			return 0;
		}

		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger.info("reversalConfirmation() Reversal confirmed");
		return 1;
	}

	private static void onStart() {
	}

	public abstract void prepare();

	/**
	 * Ignores finishState, resets mode to 0 and always returns 0.
	 */
	public int finish(int finishState) {
		mode = 0;
		return 0;
	}

	/**
	 * Unknown languages fall back to the French labels. dealAmountValidation builds the same table
	 * inline.
	 */
	private String[] getYesNoOptions() {
		if (transaction.languageCode == Language.FRENCH) {
			return new String[] { "OUI", "NON" };
		}
		if (transaction.languageCode == Language.ENGLISH) {
			return new String[] { "YES", "NO" };
		}
		if (transaction.languageCode == Language.GERMAN) {
			return new String[] { "JA", "NEIN" };
		}
		if (transaction.languageCode == Language.ITALIAN || transaction.languageCode == Language.SPANISH) {
			return new String[] { "SI", "NO" };
		}
		if (transaction.languageCode == Language.DUTCH) {
			return new String[] { "JA", "NEEN" };
		}
		return new String[] { "OUI", "NON" };
	}

	/**
	 * Sends the request with the default timeout. If the server answers INTERMEDIATE with extended
	 * result 100 and an interaction entry, it runs that interaction on the UI, writes the reply
	 * into the same request object and calls itself again. Each further interaction adds one stack
	 * frame. Any other response, including null, goes back to the caller unchanged.
	 */
	protected XPDEResponse callWebMethod2(XPDERequest xpdeRequest) throws Exception {
		try {
			// The client tags are added before every send. Their presence checks keep a resend
			// from duplicating them.
			addClientCapabilities(xpdeRequest);
			addTerminalSerialNumber(xpdeRequest);

			XPDEResponse xpdeResponse = link.sendRequest(xpdeRequest, AppConstants.defaultTimeout);
			if (xpdeResponse == null)
				return null;
			ResponseBody responseBody = xpdeResponse.responseBody;
			if (responseBody == null)
				return xpdeResponse;
			Status globalStatus = responseBody.globalStatus;
			if (globalStatus == null)
				return xpdeResponse;
			String globalResult = globalStatus.result;
			// Only a global result equal to INTERMEDIATE whose extended list contains "100" goes
			// on to the interaction handling.
			if (globalResult == null || !globalResult.contentEquals(ResultEnumeration.INTERMEDIATE.value))
				return xpdeResponse;
			if (!globalStatus.extendedResultList.contains(Integer.toString(100)))
				return xpdeResponse;
			// Only the first TransactionData is read. A null or empty list throws here, and the
			// catch below handles it.
			TransactionData txData = responseBody.transactionDataList.get(0);
			if (txData == null)
				return xpdeResponse;
			String appTags = txData.appTags;
			if (appTags == null || appTags.isEmpty())
				return xpdeResponse;
			TagList pseudoTlvSequence = new TagList(appTags);
			TagEntry interactionTlv = pseudoTlvSequence.findNode(-2064032);
			if (interactionTlv == null)
				return xpdeResponse;

			// An active session skips the interaction and hands back the intermediate response as
			// it is.
			if (session.isActive()) {
				return xpdeResponse;
			}

			List<String> menuChoices = new ArrayList<>();
			TagList interactionTlvs = new TagList(interactionTlv.value);
			Iterator<TagEntry> tlvIterator = interactionTlvs.iterator();

			String interactionString = null;
			long interactionIndex = 0L;
			String promptText = null;
			long timeoutSecs = 0L;

			// Collects the fields of the interaction entry. An unknown tag is logged and skipped,
			// because break leaves only the switch and the loop goes on to the next entry.
			while (tlvIterator.hasNext()) {
				TagEntry tlv = tlvIterator.next();
				switch (tlv.tag) {
				case -538738334: // interaction type
					interactionString = new String(tlv.value);
					continue;
				// These three tags are accepted and ignored.
				case -538869402:
				case -538803864:
				case -538803863:
					continue;
				case -538803871: // interaction index
					interactionIndex = TagList.parseLongAscii(tlv.value);
					continue;
				case -538803869: // timeout
					timeoutSecs = TagList.parseLongAscii(tlv.value);
					continue;
				case -538738332: // prompt text
					promptText = new String(tlv.value);
					continue;
				case -538738331: // option
					menuChoices.add(new String(tlv.value));
					continue;
				default:
					SylavexLogger.sylavexLogger.severe("callWebMethod() not handled" + Integer.toHexString(tlv.tag));
					break;
				}
			}

			if (interactionString == null) {
				SylavexLogger.sylavexLogger.severe("callWebMethod() mandatory TLV.INTERACTION_TYPE missing");
				return xpdeResponse;
			}

			String userResponse;
			byte interactionKind = -1;
			// The hash code picks a candidate type and equals confirms it. An unrecognised type
			// keeps interactionKind at -1 and returns the response unchanged.
			switch (interactionString.hashCode()) {
			case -332863830:
				if (interactionString.equals("DISPLAY_TEXT")) {
					interactionKind = 2;
				}
				break;
			case 2044045906:
				if (interactionString.equals("KEY_ENTRY")) {
					interactionKind = 1;
				}
				break;
			case 2362719:
				if (interactionString.equals("MENU")) {
					interactionKind = 0;
				}
				break;
			}

			switch (interactionKind) {
			case 0:
				String[] options = menuChoices.toArray(new String[0]);
				// The server timeout is in seconds and is scaled to milliseconds, so 30 becomes
				// 30000. A null or empty reply is sent back with return code 0.
				userResponse = uiCallback.postUIRequest(
						new UIRequest(ActionType.MENU, promptText, timeoutSecs * 1000L, false, options, MessageCode.UNKNOWN));
				addInteractionResponse(xpdeRequest, interactionIndex, userResponse != null && !userResponse.isEmpty() ? 1L : 0L,
						userResponse);
				// The resend carries the reply just recorded in the same request object.
				return this.callWebMethod2(xpdeRequest);
			case 1:
				options = menuChoices.toArray(new String[0]);
				userResponse = uiCallback.postUIRequest(
						new UIRequest(ActionType.KEYS_ENTRY, promptText, timeoutSecs * 1000L, false, options, MessageCode.UNKNOWN));
				addInteractionResponse(xpdeRequest, interactionIndex, userResponse != null && !userResponse.isEmpty() ? 1L : 0L,
						userResponse);
				return this.callWebMethod2(xpdeRequest);
			case 2:
				// The display text is shown without a timeout. The loop then polls every 10 ms
				// until ByteUtils.isTimeoutElapsed reports the server timeout over or the session
				// turns active.
				uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, promptText, 0L, MessageCode.UNKNOWN));
				long startTime = System.currentTimeMillis();
				while (true) {
					if (!ByteUtils.isTimeoutElapsed(startTime, timeoutSecs) && !session.isActive()) {
						ByteUtils.sleep(10);
						continue;
					}
					// If the session turned active, the response is returned without a reply.
					// Otherwise the elapsed display is acknowledged with code 1 and no text, and
					// the request is sent again.
					if (session.isActive()) {
						return xpdeResponse;
					}

					addInteractionResponse(xpdeRequest, interactionIndex, 1L, null);
					return this.callWebMethod2(xpdeRequest);
				}
			default:
				break;
			}

			return xpdeResponse;
		} catch (Exception ex) {
			SylavexLogger.sylavexLogger.severe("callWebMethod() " + ex);
			transaction.getExtendedResultCodes().add(108);
			throw ex;
		}
	}

	/**
	 * Runs the same tag walk as validateTlvs as an instance method that subclasses can call.
	 * tlvStream must not be null.
	 */
	protected String validateTlv(String tlvStream) {

		TagList tlvs = new TagList();

		List<String> objectsList = new ArrayList<>();
		int offset = 0;
		while (offset < tlvStream.length()) {
			int len = previsionForwardLen(tlvStream, offset);
			if (len <= 0) {
				break;
			}

			String tagLabel = tlvStream.substring(offset, offset + len);
			objectsList.add(tagLabel);

			// a one-byte tag followed by "00" also skips those two characters
			if (len == 2 && tlvStream.length() >= offset + len + 2 && tlvStream.charAt(offset + len) == '0'
					&& tlvStream.charAt(offset + len + 1) == '0') {
				offset++;
				offset++;
			}
			offset += len;
		}

		for (String scannedTag : objectsList) {
			int numericTag = Integer.parseInt(scannedTag, 16);
		}
		return tlvs.toString();
	}

	public abstract int getOutcome();

	public abstract int getMode();

	/**
	 * Returns 0 when the server forbids forcing or when the same test as isAuthMandatory yields 1,
	 * and 1 otherwise. Missing or wrong-length risk data also yields 0.
	 */
	protected int isForcable() {
		if (!transaction.allowForce) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.warning("isForcable(): forcing forbidden due to server force flag");
			return 0;
		}

		byte[] tvrA = transaction.tvrBytes;
		byte[] tvrMask = session.getSignature();
		byte[] combinedTvr = new byte[5];

		int nx = 0;
		while (nx < 5) {
			if (tvrA != null && tvrA.length > nx) {
				combinedTvr[nx] |= tvrA[nx];
			}
			if (nx < 0) {
				combinedTvr[nx] |= tvrMask[nx];
			}
			nx++;
		}

		// Repeats isAuthMandatory's test inline: 1 on missing data, on a shared bit in the byte
		// arrays, or on a shared field in the two field sets, and 0 otherwise.
		int decision;
		byte[] tvrRpo = transaction.riskResponseBytes;
		if (tvrRpo == null || tvrRpo.length != 5) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("isAuthMandatory(): bad tvrRPO");
			decision = 1;
		} else {
			FieldSet tvrVectorA = transaction.getTvr();
			if (tvrVectorA == null) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
					SylavexLogger.sylavexLogger.severe("isAuthMandatory(): bad extendedTVR");
				decision = 1;
			} else {
				FieldSet tvrRpoVector = transaction.responseTvr;
				if (tvrRpoVector == null) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						SylavexLogger.sylavexLogger.severe("isAuthMandatory(): bad extendedTVRRPO");
					decision = 1;
				} else {
					decision = 0;

					for (nx = 0; nx < 5; ++nx) {
						if ((combinedTvr[nx] & tvrRpo[nx]) != 0) {
							if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
								SylavexLogger.sylavexLogger.info("isAuthMandatory(): RPO found: TVR EQUAL tvrRPO at octet:" + nx);
							}
							decision = 1;
							break;
						}
					}

					// The field-set comparison runs only when no byte overlap was found, matching
					// isAuthMandatory's order.
					if (decision == 0) {
						for (RejectionCode fieldA : tvrVectorA) {
							if (tvrRpoVector.isFieldSet(fieldA)) {
								if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
									SylavexLogger.sylavexLogger.info("isAuthMandatory(): RPO found:" + fieldA);
								}
								decision = 1;
								break;
							}
						}
					}

					if (decision == 0 && SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
						SylavexLogger.sylavexLogger.info("isAuthMandatory(): RPO not found");
					}
				}
			}
		}

		if (decision == 1) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.warning("isForcable(): forcing forbidden due to RPO");
			}
			return 0;
		}

		if (decision < 0) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("isForcable(): isAuthMandatory failed!!!");
			}
			return -1;
		}

		if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
			SylavexLogger.sylavexLogger.info("isForcable(): transaction can be forced");
		}
		return 1;
	}

	/**
	 * Shows the decline message for 2 seconds, then asks "FORCAGE ?" with a 120 second timeout.
	 * Returns 1 only for "OUI" in any case. It sets no TVR field itself.
	 */
	protected int manageForcing() {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
			SylavexLogger.sylavexLogger.info("Enter manageForcing");
		}
		uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "PAIEMENT REFUSE", MessageCode.PAYMENT_DECLINED));
		ByteUtils.sleep(2000);

		String[] buttonLabels = { "OUI", "NON" };
		String postingResult = uiCallback.postUIRequest(
				new UIRequest(ActionType.QUESTION, "FORCAGE ?", 120000L, true, buttonLabels,
						MessageCode.FORCED_TRANSACTION_QUESTION));
		// A timeout or any other answer shows ABANDON for 2 seconds and then the please-wait
		// message before returning 0.
		if (postingResult == null || !postingResult.equalsIgnoreCase("OUI")) {
			uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "ABANDON"));
			ByteUtils.sleep(2000);
			CardholderDialog.postResultWithDelay(uiCallback, "PATIENTEZ", CardholderMessage.PLEASE_WAIT, transaction.languageCode, 0);
			return 0;
		}
		return 1;
	}

	/**
	 * Returns 0 when forcing before authorization is not allowed or the merchant chooses the
	 * automatic call, 1 when forcing is confirmed, and -1 for any other menu reply, such as an
	 * empty string.
	 */
	protected int manageManualAuth() {
		if (!transaction.forceBeforeAuthAllowed) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.info("manageManualAuth(): forcing before authorization not allowed");
			return 0;
		}
		String[] menuChoices;
		UIRequest request;
		// isForcable is checked again on each round, so the forcing choice only appears while
		// forcing is still permitted.
		if (isForcable() > 0) {
			menuChoices = new String[] { "APPEL AUTO ?", "FORCAGE ?" };
			request = new UIRequest(ActionType.MENU, "Choix Accepteur", 30000L, false, menuChoices,
					MessageCode.MENU_FORCED_TRANSACTION);
		} else {
			menuChoices = new String[] { "APPEL AUTO ?" };
			request = new UIRequest(ActionType.MENU, "Choix Accepteur", 30000L, false, menuChoices,
					MessageCode.MENU_FORCED_TRANSACTION);
		}

		String postingResult = uiCallback.postUIRequest(request);
		// A timed-out menu calls this method again and shows the menu anew. Each repeat adds a
		// stack frame.
		if (postingResult == null)
			return manageManualAuth();

		if (postingResult.equalsIgnoreCase("APPEL AUTO ?")) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
				SylavexLogger.sylavexLogger.info("manageManualAuth(): autorization call accepted");
			return 0;
		}

		if (postingResult.equalsIgnoreCase("FORCAGE ?")) {
			String[] buttonLabels = { "OUI", "NON" };
			UIRequest questionRequest = new UIRequest(ActionType.QUESTION, "FORCAGE ?", 120000L, true, buttonLabels,
					MessageCode.FORCED_TRANSACTION_QUESTION);
			String reply = uiCallback.postUIRequest(questionRequest);
			if (reply != null && reply.equalsIgnoreCase("OUI")) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
					SylavexLogger.sylavexLogger.info("manageManualAuth(): forcing before authorization OK");
				return 1;
			}
			// Declining or letting the forcing question time out returns to the menu through
			// another recursive call.
			return manageManualAuth();
		}
		return -1;
	}

	/**
	 * Runs the phone referral dialog when the TVR carries the referral or authorization-incident
	 * field. Returns -1 without a TVR, 0 when neither field is set or the referral is refused, and
	 * 1 once an authorization number is stored.
	 */
	protected int dealReferral() {
		FieldSet tvrVector = transaction.getTvr();

		if (tvrVector == null) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("dealReferral()...");
			return -1;
		}
		String questionPrompt;
		if (tvrVector.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
			questionPrompt = "APPEL PHONIE ?";
		} else {
			if (!tvrVector.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) {
				return 0;
			}
			questionPrompt = "Phonie\n(autorisation) ?";
		}

		String[] buttonLabels = { "OUI", "NON" };
		UIRequest request = new UIRequest(ActionType.QUESTION, questionPrompt, 600000L, true, buttonLabels, MessageCode.REFERRAL_QUESTION);
		String postingResult = uiCallback.postUIRequest(request);
		// Any non-null reply other than "NON" goes ahead, so an empty string is taken as yes. A
		// null reply after the 600 second timeout is taken as no.
		if (postingResult != null && !postingResult.contentEquals(buttonLabels[1])) {
			// The key-entry prompt lists the reference label, card info and secondary info, each
			// on its own line when present, before "NUM AUTO ?".
			String phonePrompt = transaction.referenceLabel != null ? transaction.referenceLabel + "\n" : "";
			String cardText = getCardInfo();
			if (cardText != null) {
				phonePrompt = phonePrompt + cardText + "\n";
			}

			String cardholderText = getSecondaryInfo();
			if (cardholderText != null) {
				phonePrompt = phonePrompt + cardholderText + "\n";
			}

			phonePrompt = phonePrompt + "NUM AUTO ?";

			while (true) {
				// Only an invalid code length loops back through continue. Every other path leaves
				// the method.
				while (true) {
					request = new UIRequest(ActionType.KEYS_ENTRY, phonePrompt, 600000L, false, CardholderDialog.validCancelButtons,
							MessageCode.REFERRAL_NUMBER);
					String numericEntry = uiCallback.postUIRequest(request);
					if (numericEntry != null && !numericEntry.isEmpty()) {
						String[] keyEntryTokens = numericEntry.split(";");
						if (keyEntryTokens[0].contentEquals("VALIDER")) {
							String fullAuthCode = keyEntryTokens.length > 1 ? keyEntryTokens[1] : "";
							// The authorization number must be 4 to 6 characters long. "1234" is
							// accepted and padded with spaces to "1234  ", and "123" shows "Numéro
							// invalide" for 2 seconds and asks again.
							if (fullAuthCode.length() > 6 || fullAuthCode.length() < 4) {
								uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "Numéro invalide"));
								ByteUtils.sleep(2000);
								continue;
							}

							while (fullAuthCode.length() < 6) {
								fullAuthCode = fullAuthCode + " ";
							}

							// On success REFERRAL_DONE is set, the padded code is saved on the
							// transaction and passed to ByteUtils.storeBytes, and the please-wait
							// message is posted.
							tvrVector.setField(RejectionCode.REFERRAL_DONE);
							transaction.referenceCode = fullAuthCode;
							ByteUtils.storeBytes(fullAuthCode.getBytes());
							CardholderDialog.postResultWithDelay(uiCallback, "PATIENTEZ", CardholderMessage.PLEASE_WAIT, transaction.languageCode,
									0);
							return 1;
						}

						// A first token other than "VALIDER", or a null or empty entry, leads to
						// REFERRAL_REFUSED and 0.
						if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
							SylavexLogger.sylavexLogger.info("dealReferral() The keys entry was aborted");
						}
					} else if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
						SylavexLogger.sylavexLogger.info("dealReferral() The answer is timeout or nothing");
					}

					tvrVector.setField(RejectionCode.REFERRAL_REFUSED);
					return 0;
				}
			}
		} else {
			// A "NON" answer or timeout shows ABANDON for 2 seconds and the please-wait message,
			// then sets REFERRAL_REFUSED.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
				SylavexLogger.sylavexLogger.info("dealReferral() The answer is timeout or no");
			uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "ABANDON"));
			ByteUtils.sleep(2000);
			CardholderDialog.postResultWithDelay(uiCallback, "PATIENTEZ", CardholderMessage.PLEASE_WAIT, transaction.languageCode,
					0);
			tvrVector.setField(RejectionCode.REFERRAL_REFUSED);
			return 0;
		}
	}

	/**
	 * Builds two lines: the amount formatted with the transaction's currency, then the localized
	 * enter-PIN text.
	 */
	public String getPinPrompt() {
		ApplicationContext2 appContext = link.callback;
		Currency currency = new Currency(transaction.currencyAlpha, transaction.currencyFraction, transaction.tacSelector);
		String prompt = "" + AmountFormatter.formatCurrencyAmount(transaction.amount, currency);
		prompt = prompt + "\n";
		prompt = prompt + CardholderMessage.ENTER_PIN.getText(transaction.languageCode);
		return prompt;
	}

	public String getIncorrectPinMessage() {
		return CardholderMessage.INCORRECT_PIN.getText(transaction.languageCode);
	}

	public String getPinOkMessage() {
		return CardholderMessage.PIN_OK.getText(transaction.languageCode);
	}

	public String getCardNotAcceptedMessage() {
		return CardholderMessage.CARD_NOT_ACCEPTED.getText(transaction.languageCode);
	}

	public void onComplete() {
	}

	/**
	 * Picks the confirmation by CodeIndexMap.indexMap[bankCode - 1], so bankCode must be at least
	 * 1 and within the map, or the lookup throws. Returns 1 on confirmation, 16 when "..." is
	 * chosen and 0 otherwise.
	 */
	protected int reversalRefundConfirmation() {
		String[] buttonLabels = { "OUI", "NON" };
		switch (CodeIndexMap.indexMap[transaction.bankCode - 1]) {
		case 4:
			// Index 4 asks the credit question. Its timeout comes from the CLI_AVT preference in
			// seconds, so the default "60" gives 60000 ms, and a non-numeric preference throws
			// NumberFormatException.
			String prompt = "Choix client\nCREDIT ?\n" + transaction.amountAlpha + " " + transaction.currencyAlpha;
			prompt = prompt + "\n";
			// A pending MORE_OPTION selector adds a "..." button once and is reset to NONE, so a
			// later dialog does not offer it again.
			if (transaction.languageSelector == SelectorState.MORE_OPTION) {
				transaction.languageSelector = SelectorState.NONE;
				buttonLabels = appendArray(buttonLabels, new String[] { "..." });
			}

			String timeoutStr = session.getPreference("CLI_AVT", "60");
			int timeoutMillis = Integer.parseInt(timeoutStr) * 1000;
			UIRequest request = new UIRequest(ActionType.QUESTION, prompt, timeoutMillis, true, buttonLabels, MessageCode.CREDIT_QUESTION);
			String postingResult = uiCallback.postUIRequest(request);
			if ("...".equals(postingResult)) {
				return 16;
			}
			// A timeout or any reply other than "OUI" marks an error, sets MERCHANT_ABORT and
			// clears merchantAccepted.
			if (postingResult == null || !postingResult.contentEquals(buttonLabels[0])) {
				transaction.errorState = 1;
				transaction.getTvr().setField(RejectionCode.MERCHANT_ABORT);
				transaction.merchantAccepted = false;
				return 0;
			}
			break;
		case 5:
			if (reversalConfirmation() != 1) {
				transaction.errorState = 1;
				// A card already flagged as removed keeps that flag without MERCHANT_ABORT being
				// added. dealCardRemoved sets that flag.
				if (!transaction.getTvr().isFieldSet(RejectionCode.CARD_REMOVED)) {
					transaction.getTvr().setField(RejectionCode.MERCHANT_ABORT);
				}
				transaction.merchantAccepted = false;
				return 0;
			}
			break;
		default:
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("reversalRefundConfirmation() should not be here");
			// An unexpected index marks an error but sets no TVR field.
			transaction.errorState = 1;
			return 0;
		}
		return 1;
	}

	public abstract String getCardInfo();

	public abstract String getSecondaryInfo();

	public EmvTransaction getTransaction() {
		return transaction;
	}

	/**
	 * Asks the cardholder to confirm the amount with yes and no labels in the transaction's
	 * language. It returns 1 straight away when CB55 is disabled. A timeout or empty reply also
	 * returns 1, the same as a confirmation. A "..." reply returns 16, and any other reply returns
	 * 0.
	 */
	protected int dealAmountValidation() {
		if (!link.callback.isCb55Enabled())
			return 1;
		String prompt = transaction.amountAlpha + " " + transaction.currencyAlpha;
		prompt = prompt + "\n";
		prompt = prompt + CardholderMessage.CONFIRM.getText(transaction.languageCode);
		String[] buttonLabels = null;
		if (transaction.languageCode == Language.FRENCH)
			buttonLabels = new String[] { "OUI", "NON" };
		else if (transaction.languageCode == Language.ENGLISH)
			buttonLabels = new String[] { "YES", "NO" };
		else if (transaction.languageCode == Language.GERMAN)
			buttonLabels = new String[] { "JA", "NEIN" };
		else if (transaction.languageCode == Language.ITALIAN || transaction.languageCode == Language.SPANISH)
			buttonLabels = new String[] { "SI", "NO" };
		else if (transaction.languageCode == Language.DUTCH)
			buttonLabels = new String[] { "JA", "NEEN" };
		else
			buttonLabels = new String[] { "OUI", "NON" };
		String timeoutStr = session.getPreference("CLI_AVT", "60");
		int timeoutMillis = Integer.parseInt(timeoutStr) * 1000;
		UIRequest request = new UIRequest(ActionType.QUESTION, prompt, timeoutMillis, false, buttonLabels,
				MessageCode.AMOUNT_CONFIRMATION_PROMPTED);
		// The request is rebuilt so the added "..." button is shown, while buttonLabels[0] stays
		// the localized yes used in the comparison below.
		if (transaction.languageSelector == SelectorState.MORE_OPTION) {
			transaction.languageSelector = SelectorState.NONE;
			buttonLabels = appendArray(buttonLabels, new String[] { "..." });
			request = new UIRequest(ActionType.QUESTION, prompt, timeoutMillis, false, buttonLabels,
					MessageCode.AMOUNT_CONFIRMATION_PROMPTED);
		}

		String postingResult = uiCallback.postUIRequest(request);
		if (postingResult == null || postingResult.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
				SylavexLogger.sylavexLogger.warning("dealAmountValidation() Timeout");
			return 1;
		}
		if ("...".equals(postingResult)) {
			return 16;
		}
		// The comparison is case-sensitive against the yes label for the language, for example
		// "JA" in German.
		if (!postingResult.contentEquals(buttonLabels[0])) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
				SylavexLogger.sylavexLogger.warning("dealAmountValidation() Amount not confirmed");
			return 0;
		}
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger.info("dealAmountValidation() Amount confirmed");
		return 1;
	}

	/**
	 * Asks the cashier to accept a partial payment, showing the authorized amount and the second,
	 * remaining amount. Returns -1 when either amount is not positive, 1 on "OUI" and 0 otherwise.
	 */
	protected int dealPartialAuthorization() {
		if (transaction.authorizedAmount <= 0L) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("dealPartialAuthorization(): missing authorizedAmount !!");
			return -1;
		}
		if (transaction.authorizedAmountSecond <= 0L) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger.severe("dealPartialAuthorization(): missing remainingAmount !!");
			return -1;
		}
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger.info("dealPartialAuthorization(): authorizedAmount remainingAmount !!");
		Currency currency = new Currency(transaction.currencyAlpha, transaction.currencyFraction, transaction.tacSelector);
		String[] buttonLabels = { "OUI", "NON" };
		String prompt = "Choix commerçant\nMONTANT DU PAIEMENT\n"
				+ AmountFormatter.formatCurrencyAmount(transaction.authorizedAmount, currency);
		prompt = prompt + "\n\n";
		prompt = prompt + "MONTANT DU COMPLEMENT";
		prompt = prompt + "\n";
		prompt = prompt + AmountFormatter.formatCurrencyAmount(transaction.authorizedAmountSecond, currency);
		prompt = prompt + "\n\n";
		prompt = prompt + "VALIDER ?";
		String timeoutStr = session.getPreference("CLI_AVT", "60");
		int timeoutMillis = Integer.parseInt(timeoutStr) * 1000;
		UIRequest request = new UIRequest(ActionType.QUESTION, prompt, timeoutMillis, false, buttonLabels,
				MessageCode.AMOUNT_CONFIRMATION_PROMPTED);
		String postingResult = uiCallback.postUIRequest(request);
		// A timeout or refusal adds extended result 30, sets PARTIAL_AUTHORIZATION_REFUSED and
		// shows "REFUS PORTEUR" for 1 second.
		if (postingResult == null || postingResult.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
				SylavexLogger.sylavexLogger.warning("dealPartialAuthorization() Timeout by cashier");
			transaction.addExtendedResultCode(30);
			transaction.getTvr().setField(RejectionCode.PARTIAL_AUTHORIZATION_REFUSED);
			uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "REFUS PORTEUR", MessageCode.USER_ABORT));
			ByteUtils.sleep(1000);
			return 0;
		}
		if (!postingResult.contentEquals(buttonLabels[0])) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
				SylavexLogger.sylavexLogger.warning("dealPartialAuthorization() Amount not confirmed by cashier");
			transaction.addExtendedResultCode(30);
			transaction.getTvr().setField(RejectionCode.PARTIAL_AUTHORIZATION_REFUSED);
			uiCallback.postUIRequest(new UIRequest(ActionType.MESSAGE, "REFUS PORTEUR", MessageCode.USER_ABORT));
			ByteUtils.sleep(1000);
			return 0;
		}
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger.info("dealPartialAuthorization() Amount confirmed  by cashier");
		transaction.getTvr().setField(RejectionCode.PARTIAL_AUTHORIZATION_ACCEPTED);
		return 1;
	}

	/**
	 * Marks the transaction as failed with the CARD_REMOVED field and posts the card-removed
	 * message with that message code's ordinal, then pauses 1 second. reversalRefundConfirmation
	 * checks the same field so it does not add MERCHANT_ABORT afterwards.
	 */
	void dealCardRemoved() {
		transaction.errorState = 1;
		transaction.getTvr().setField(RejectionCode.CARD_REMOVED);
		CardholderDialog.postResultWithDelay(uiCallback, "CARTE ARRACHEE", CardholderMessage.CARD_REMOVED, transaction.languageCode,
				MessageCode.CARD_REMOVED.ordinal());
		ByteUtils.sleep(1000);
	}
}
