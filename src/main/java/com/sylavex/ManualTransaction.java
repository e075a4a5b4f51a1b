/*
 * Runs a keyed card payment from data entry to completion. getMode asks the user for either a card
 * number and expiry date or, for one bank code, a reservation reference, and stores a request
 * builder on the shared transaction. execute then opens the transaction on the server, reads the
 * extended TVR flags of the combined open/risk-management answer, runs the authorization when it
 * is still required, and sends the completion. The steps talk only through the transaction object
 * (errorState, globalResult, authorizationRequired, the TVR flags) and through integer codes: a
 * positive code goes on, 0 is a refusal and a negative code is an error.
 */
package com.sylavex;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.Iterator;
import java.util.logging.Level;

/**
 * Handles the complete life cycle of a manual (keyed) transaction.
 */
public final class ManualTransaction extends TransactionFlow {

	/**
	 * @param uiCallback
	 *            the event handler for communication with the UI.
	 * @param transaction
	 *            the EmvTransaction object.
	 * @param terminalContext
	 *            the Terminal object.
	 * @param terminalTransactionContext
	 *            the web client.
	 * @param readerSession
	 *            not used by the manual flow.
	 */
	public ManualTransaction(final UICallback uiCallback,
            final EmvTransaction transaction, final Terminal terminalContext,
            final NepWebClient terminalTransactionContext,
            final ReaderSession readerSession) {

        // The reader session argument is not forwarded: the parent always gets null here, because
        // keyed entry works only through the UI callback.
        super(uiCallback, transaction, terminalContext,
                terminalTransactionContext, null);

        // Set at construction, before execute builds any server request from this transaction.
        transaction.entryMode = EntryModeEnumeration.ENTRY_MODE_KEYED;

		// Zero delay, so the wait screen shows at once; execute posts the same message again after
		// the card data has been entered.
		CardholderDialog.postResultWithDelay(uiCallback,
				"PATIENTEZ",
				CardholderMessage.PLEASE_WAIT,
				transaction.languageCode,
				0);
	}

	/**
	 * Do the LUHN check of the given card number.
	 * 
	 * @param cardNumber
	 * @return true if the card number is correct.
	 */
	private static boolean checkLuhn(final String cardNumber) {
		// Standard Luhn sum: from the rightmost digit, every second digit is doubled. Example
		// "79927398713" (length 11, par 1): the odd indices hold 9,2,3,8,1 and give 9,4,6,7,2 =
		// 28, the even indices give 7+9+7+9+7+3 = 42, and the total 70 ends in 0, so the number is
		// valid.
		int sum = 0;
		final int len = cardNumber.length();
		// The parity of the length picks which indices get doubled, so that the rightmost digit
		// (index len-1) is never doubled. For length 16, par is 0 and indices 0,2,...,14 are
		// doubled.
		final int par = len & 1;
		for (int i = (len - 1); i >= 0; --i) {
			// Subtracting the code of '0' turns a character '0'..'9' into its digit value.
			int k = cardNumber.charAt(i) - 0x30;
			if ((i & 1) == par) {
				k <<= 1;
			}
			// A doubled digit above 9 minus 9 equals the sum of its two digits, for example 8
			// becomes 16 and then 7.
			if (k > 9) {
				k -= 9;
			}
			sum += k;
		}
		return (sum % 10) == 0;
	}

	/**
	 * Opens the transaction on the server and analyses the terminal risk
	 * management response.
	 * 
	 * @return 1 to go on with the authorization, 2 when already completed, 0 when refused,
	 *         negative on error.
	 */
	private int openTransactionAndTrm() {

		try {
            final XPDERequest trReq =
                                        XpdeRequestFactory.createOpenTransactionRequest(
                                                                      link.context,
                                                                      transaction);
            
            // One web call serves both the open-transaction step and terminal risk management, so
            // the same response is stored under both roles below.
            final XPDEResponse xpdeResponse = callWebMethod2(trReq);

            transaction.setOpenTransactionResponse(xpdeResponse);
            transaction.setTerminalRiskManagementResponse(xpdeResponse);

			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
				SylavexLogger.sylavexLogger.info("Server transaction global status: "
						+ transaction.globalResult);
			}

			// May return 21 when online PIN is flagged. The check below lets 21 through, and it
			// then collapses to 1 or 2 like any other continuation.
			final int res = analyseOpenTransactionResponse();

			// Any other code (0 for a refusal, negative for an error) turns off the authorization
			// and marks the error state. execute then skips authorization, and on a 0 it still
			// sends the completion.
			if (res != 1 && res != 22 && res != 23 && res != 21) {
				transaction.authorizationRequired = false;
				transaction.errorState = 1;
				return res;
			}

			// For these two bank codes the transaction is finished straight after the risk
			// response, unless it is already in error. A completion error is given back to
			// execute as is, otherwise 2 tells execute that the transaction is already completed.
			if ((transaction.bankCode == ResultCode.codeThree
                || transaction.bankCode == ResultCode.codeFour)
                && transaction.errorState != 1) {
				// Completion is sent here already, so returning 2 makes execute end with 1 without
				// a second completion call. A negative completion result is passed back unchanged
				// so that execute flags the error.
				final int outcome = getOutcome();
				return (outcome < 0) ? outcome : 2;
			}
			return 1;
		}
		catch (final Exception e) {
			// Any exception thrown while building or sending the request ends as -1, and execute
			// turns that into a global ERROR result.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("openTransactionAndTRM() " + e);
			}
			return -1;
		}
	}

	/**
	 * Analyses the extended TVR returned by the open transaction / terminal
	 * risk management request.
	 * 
	 * @return 1 or 21 to go on, 0 when refused, negative on error.
	 */
	private int analyseOpenTransactionResponse() {

		// With no transaction, control drops to the technical-incident message at the end, which
		// uses the default language, and the method returns -1.
		if (transaction == null) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() ...");
			}
		}
		else {
			// The flags are checked in a fixed priority. The first else-if chain of hard
			// rejections stops at the first match, the test-card notice does not stop, and then
			// come forbidden, refused, expired, not-yet-valid, entry-mode and chip checks before
			// the success path. A TVR with both AMOUNT_TOO_HIGH and TEST_CARD therefore returns 0
			// and shows no test-card message.
			final FieldSet tvr = transaction.getTvr();
			if (null != tvr) {
				if (tvr.isFieldSet(RejectionCode.TRANSACTION_NOT_ALLOWED)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_ALLOWED");
					}
					// The two amount refusals below return 0 without any cardholder message; only
					// some branches post a UI request.
					CardholderDialog.askTransactionTypeRefused(uiCallback);
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.AMOUNT_TOO_HIGH)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_HIGH");
					}
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.AMOUNT_TOO_LOW)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_LOW");
					}
					return 0;

				}
				else if (tvr.isFieldSet(RejectionCode.UNKNOWN_CURRENCY)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.info("analyseOpenTransactionAndTRMResponse(): UNKNOWN_CURRENCY 1658");
					}
					// A one-button question with a 30 s timeout. The answer is not read, and the
					// refusal code 0 follows whatever the user does.
					final UIRequest validationRequest = new UIRequest(
							ActionType.QUESTION,
							"MONNAIE REFUSEE",
							30000l,
							false,
							CardholderDialog.validButtons,
							MessageCode.CURRENCY_DECLINED
						);
					uiCallback.postUIRequest(validationRequest);
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.PAN_LENGTH_INVALID)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyzeTerminalRiskManagementResponse(): PAN_LENGTH_INVALID");
					}
					final UIRequest validationRequest = new UIRequest(
							ActionType.QUESTION,
							"CARTE INVALIDE",
							30000l,
							false,
							CardholderDialog.validButtons,
							MessageCode.INVALID_CARD
						);
					uiCallback.postUIRequest(validationRequest);
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.LUHN_KEY_INVALID)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): LUHN_KEY_INVALID");
					}
					final UIRequest validationRequest = new UIRequest(
							ActionType.QUESTION,
							"CARTE INVALIDE",
							30000l,
							false,
							CardholderDialog.validButtons,
							MessageCode.INVALID_CARD
						);
					uiCallback.postUIRequest(validationRequest);
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.UNKNOWN_SERVICE_CODE)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() UNKNOWN_SERVICE_CODE");
					}
					uiCallback.postUIRequest(new UIRequest(
							ActionType.QUESTION,
							"CARTE INVALIDE",
							30000l,
							false,
							CardholderDialog.validButtons,
							MessageCode.INVALID_CARD
						));
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.TRANSACTION_NOT_FOUND)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_FOUND");
					}
					// No cardholder message for this case; the extended result code 27 on the
					// transaction is the only trace. The already-voided case below does the same
					// with 28.
					transaction.addExtendedResultCode(27);
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.ALREADY_VOIDED)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): ALREADY_VOIDED");
					}
					transaction.addExtendedResultCode(28);
					return 0;
				}

				// INFORMATIVE CODES
				if (tvr.isFieldSet(RejectionCode.TEST_CARD)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): Test card");
					}
					uiCallback.postUIRequest(new UIRequest(
							ActionType.QUESTION,
							"CARTE DE TEST",
							30000l,
							false,
							CardholderDialog.validButtons,
							MessageCode.TEST_CARD
						));
				}

				// A forbidden BIN or card is checked before a refused one, so a TVR carrying both
				// shows the forbidden text.
				if ((tvr.isFieldSet(RejectionCode.BIN_FORBIDDEN)) || (tvr.isFieldSet(RejectionCode.CARD_FORBIDDEN))) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_FORBIDDEN or CARD_FORBIDDEN");
					}
					CardholderDialog.askResultQuestion(uiCallback,
							"CARTE INTERDITE",
							CardholderMessage.CARD_DENIED,
							transaction.languageCode,
							30000,
							MessageCode.FORBIDDEN_CARD);
					return 0;
				}

				// REFUSED
				if ((tvr.isFieldSet(RejectionCode.BIN_REFUSED)) || (tvr.isFieldSet(RejectionCode.CARD_REFUSED))) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_REFUSED or CARD_REFUSED");
					}
					CardholderDialog.askResultQuestion(uiCallback,
							"CARTE REFUSEE",
							CardholderMessage.CARD_DENIED,
							transaction.languageCode,
							30000,
							MessageCode.REFUSED_CARD);
					return 0;
				}

				// OTHER FAILURE
				if (tvr.isFieldSet(RejectionCode.CARD_EXPIRED)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() CARD_EXPIRED");
					}
					CardholderDialog.askResultQuestion(uiCallback,
							"CARTE PERIMEE",
							CardholderMessage.CARD_EXPIRED,
							transaction.languageCode,
							30000,
							MessageCode.EXPIRED_CARD);
					return 0;
				}
				if (tvr.isFieldSet(RejectionCode.CARD_NOT_YET_VALID)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() CARD_NOT_YET_VALID");
					}
					CardholderDialog.askResultQuestion(uiCallback,
							"CARTE INVALIDE",
							CardholderMessage.CARD_NOT_ACCEPTED,
							transaction.languageCode,
							30000,
							MessageCode.UNKNOWN);
					return 0;
				}
				// A wrong entry mode refuses silently. The chip case that follows tells the user
				// to use the chip reader instead.
				if (tvr.isFieldSet(RejectionCode.WRONG_ENTRY_MODE)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() WRONG_ENTRY_MODE");
					}
					return 0;
				}
				else if (tvr.isFieldSet(RejectionCode.CHIP_MUST_BE_USED)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() CHIP_MUST_BE_USED");
					}
					uiCallback.postUIRequest(new UIRequest(
							ActionType.QUESTION,
							"LECTURE PUCE",
							30000l,
							false,
							CardholderDialog.validButtons,
							MessageCode.SMARTCARD_READER
						));
					return 0;
				}
				else if ((transaction.globalResult != null) && (transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value))) {

					// Declining a duplicate is an error, not a refusal. A null or empty answer, or
					// anything other than VALIDER (case ignored), returns -1, and execute then
					// stops without sending the completion.
					if (tvr.isFieldSet(RejectionCode.DUPLICATE_TRS)) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() DUPLICATE_TRS");
						}

						final UIRequest validationRequest = new UIRequest(
								ActionType.QUESTION,
								"Transaction en double, souhaitez vous poursuivre ?",
								30000l,
								false,
								CardholderDialog.validCancelButtons,
								MessageCode.DUPLICATE_TRANSACTION
							);

						final String answer = uiCallback.postUIRequest(validationRequest);
						if (answer == null || answer.isEmpty()) {
							return -1;
						}
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
							SylavexLogger.sylavexLogger.info("Continue on duplicate transaction: " + answer);
						}
						if (!answer.equalsIgnoreCase("VALIDER")) {
							return -1;
						}
						// Clearing the flag once the user has confirmed keeps the duplicate from
						// counting against the transaction in later TVR checks.
						tvr.clearField(RejectionCode.DUPLICATE_TRS);
					}

					// Asked with a 60 s timeout. Only a VALIDER answer sets deferredDebitAccepted;
					// a timeout or cancel leaves the field as it was.
					if (transaction.deferredDebitOffered) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
							SylavexLogger.sylavexLogger.info("analyseOpenTransactionAndTRMResponse(): DIFFERED DEBIT");
						}
						final int timeOut = 60000;
						final UIRequest validationRequest = new UIRequest(
								ActionType.QUESTION,
								"DEBIT DIFFERE ?",
								timeOut,
								false,
								CardholderDialog.validCancelButtons,
								MessageCode.DIFERRED_DEBIT
							);

						final String answer = uiCallback.postUIRequest(validationRequest);
						if ((answer != null) && (answer.equalsIgnoreCase("VALIDER"))) {
							transaction.deferredDebitAccepted = true;
						}
					}

					// Online PIN returns 21 before any CVV prompt, so the CVV is never asked in
					// that case.
					if (tvr.isFieldSet(RejectionCode.PIN_ONLINE_REQUIRED)) {

						return 21;

					}

					// askCvvIfNeeded gives 0 when no CVV is needed and 1 when one was entered or
					// could be skipped. Only a negative result becomes a refusal here.
					final int resultCvv = askCvvIfNeeded();
					if (resultCvv < 0) {
						transaction.errorState = 1;
						return 0;
					}

					return 1;
				}
				else {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): Server refused");
					}
				}
				// Reached only from the server-refused branch; every other branch of the chain has
				// already returned.
				transaction.errorState = 1;
				return 0;
			}
			// A response without an extended TVR is treated as a technical incident.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): no extendedTVR");
			}
		}
		CardholderDialog.postResultWithDelay(uiCallback,
				"INCID TECHNIQUE",
				CardholderMessage.PROCESSING_ERROR,
				Language.defaultLanguage,
				2000);
		return -1;
	}

	/**
	 * Asks the CVV when the server sent CVV entry parameters.
	 * 
	 * @return 1 when entered or skippable, 0 when not needed, -1 on failure.
	 */
	private int askCvvIfNeeded() {

		// No CVV parameters from the server means no prompt; 0 is not an error for the caller.
		if ((transaction.cvvEntryParameters == null) || (transaction.cvvEntryParameters.isEmpty())) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
				SylavexLogger.sylavexLogger.info("askCVVIfNeeded() not needed");
			}
			return 0;
		}

		try {
			// Defaults are a mandatory CVV of exactly 3 digits. Each parameter tag that is present
			// overrides one default, and unknown tags are skipped.
			final TagList seq = new TagList(transaction.cvvEntryParameters);
			final Iterator<TagEntry> iter = seq.iterator();
			boolean cvvRequired = true;
			int minLength = 3;
			int maxLength = 3;
			while (iter.hasNext()) {
				final TagEntry entry = iter.next();
				switch (entry.tag) {
					case -538869443: // entry mandatory flag
						cvvRequired = TagList.readBoolean(entry.value);
						break;
					case -538738342: // minimum length
						minLength = TagList.readUnsigned(entry.value);
						break;
					case -538738341: // maximum length
						maxLength = TagList.readUnsigned(entry.value);
						break;
					case -538738331:
						new String(entry.value);
					default:
						break;
				}
			}

			// Three attempts. After each invalid entry the check below returns -1 once the counter
			// reaches 0, so the third bad entry ends the method from inside the loop.
			int retries = 3;
			while (retries-- > 0) {
				final UIRequest cvvRequest = new UIRequest(
						ActionType.KEYS_ENTRY,
						"Code CVV",
						600000l,
						false,
						CardholderDialog.validCancelButtons,
						minLength,
						maxLength,
						MessageCode.UNKNOWN);

				// The UI answers "BUTTON;digits". A null answer, such as a timeout, is an
				// immediate failure with no retry.
				final String cvvResultString = uiCallback.postUIRequest(cvvRequest);
				if (cvvResultString == null) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("askCVVIfNeeded() result is null");
					}
					return -1;
				}

				// String.split drops trailing empty fields, so an answer of ";" alone gives an
				// empty array.
				final String cvvResults[] = cvvResultString.split(";");

				if (cvvResults.length <= 0) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("askCVVIfNeeded() result is empty");
					}
					return -1;
				}

				// Here the button must match VALIDER exactly, with case; the duplicate prompt
				// ignores case.
				if (!cvvResults[0].equals("VALIDER")) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("askCVVIfNeeded() entry aborted");
					}
					return -1;
				}

				// A missing digits field is handled as an empty entry, so it can still pass the
				// optional-CVV rule below.
				String cvvString = (cvvResults.length > 1) ? cvvResults[1] : null;

				if (cvvString == null) {
					cvvString = "";
				}

				// Length is the only check made. With minLength 3 and maxLength 4, "123" and
				// "1234" pass and "12" fails.
				if ((cvvString.length() >= minLength) && (cvvString.length() <= maxLength)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
						SylavexLogger.sylavexLogger.info("askCVVIfNeeded() cvv keyed");
					}
					return 1;
				}

				// An empty entry counts as a success only when the parameters made the CVV
				// optional; a too-short non-empty entry is always retried.
				if (cvvString.isEmpty() && !cvvRequired) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("askCVVIfNeeded() no entry is allowed");
					}
					return 1;
				}

				// The user must acknowledge the invalid entry, with a 600 s timeout, before the
				// next attempt.
				final UIRequest invalidCvvRequest = new UIRequest(
						ActionType.QUESTION,
						"CVV INVALIDE",
						600000l,
						false,
						CardholderDialog.validButtons,
						MessageCode.UNKNOWN
					);
				uiCallback.postUIRequest(invalidCvvRequest);

				if (retries <= 0) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("askCVVIfNeeded() too many tries");
					}
					return -1;
				}
			}
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("askCVVIfNeeded() never here");
			}
		}
		catch (final Exception e) {
			// A parse error in the CVV parameters or a UI exception ends with the -1 below.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("askCVVIfNeeded() " + e);
			}
		}
		return -1;
	}

	/**
	 * Requests the authorization when needed and analyses the answer.
	 * 
	 * @return 1 when done, -1 on error.
	 */
	private int authorization() {

		int res;
		try {
			// When no authorization is needed, the branches at the end only settle errorState.
			if (transaction.authorizationRequired) {

				// A result of 1 means the merchant forced the transaction before the call: the
				// flag, operation type, referral code and the Y1 response code are set, and the
				// authorization request is still sent afterwards.
				final int forcedBeforeCallStatus = manageManualAuth();
				if (forcedBeforeCallStatus == 1) {
					// ok
					transaction.getTvr().setField(RejectionCode.FORCED_BEFORE_CALL);
					transaction.operationType = 2;
					transaction.referralCode = 2;
					transaction.authorizationResponseCode = "Y1";
				}
				else {
					// even if false, go on
					final UIRequest validationRequest = new UIRequest(
							ActionType.MESSAGE,
							"AUTOR EN COURS",
							MessageCode.AUTOR_IN_PROGRESS
						);
					uiCallback.postUIRequest(validationRequest);
				}

				final XPDERequest authReq =
				                                XpdeRequestFactory.createAuthorizationRequest(
				                                                                            link.context,
				                                                                            transaction);
                                                                                
                // The response is stored on the transaction, and the TVR read just below is
                // expected to reflect it.
                final XPDEResponse authResponse = callWebMethod2(authReq);

                transaction.setAuthorizationResponse(authResponse);

				if (transaction == null) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no context");
					}
					transaction.errorState = 1;
					return 1;
				}

				final FieldSet tvr = transaction.getTvr();
				if (null == tvr) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no extendedTVR");
					}
					CardholderDialog.postResultWithDelay(uiCallback,
							"INCID TECHNIQUE",
							CardholderMessage.PROCESSING_ERROR,
							Language.defaultLanguage,
							2000);
					transaction.errorState = 1;
					return 1;
				}

				// first of all, check if there is a merchant message
				final String authDisplayMerchantMessage = transaction.authorizationFirstText;
				if ((authDisplayMerchantMessage != null) && (!authDisplayMerchantMessage.isEmpty())) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
						SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayMerchantMessage: "
								+ authDisplayMerchantMessage);
					}
					CardholderDialog.postMessageWithDelaySmart(uiCallback,
							authDisplayMerchantMessage,
							1000,
							MessageCode.ACQUIRER_CUSTOM_MESSAGE);
				}

				final String authDisplayCardHolderMessage = transaction.authorizationSecondText;
				if ((authDisplayCardHolderMessage != null) && (!authDisplayCardHolderMessage.isEmpty())) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
						SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayCardHolderMessage: "
								+ authDisplayCardHolderMessage);
					}
					CardholderDialog.postMessageWithCode(uiCallback,
							authDisplayCardHolderMessage,
							1000,
							MessageCode.ACQUIRER_CUSTOM_MESSAGE);
				}

				// Refused, incident and referral fall through to the referral and forcing steps
				// below. Forbidden, partial and approved return at once.
				int authResult;
				if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFUSED)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFUSED");
					}
					authResult = AuthResultCode.REFUSED;
				}
				else if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_FORBIDDEN)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_FORBIDDEN");
					}
					CardholderDialog.postResultWithDelay(uiCallback,
							"CARTE INTERDITE",
							CardholderMessage.CARD_DENIED,
							transaction.languageCode,
							2000);
					// The user must confirm that the card has been captured; the answer is not
					// read.
					uiCallback.postUIRequest(new UIRequest(
							ActionType.QUESTION,
							"CARTE INTERDITE\nCAPTURER CARTE",
							30000l,
							false,
							CardholderDialog.validButtons,
							MessageCode.FORBIDDEN_CARD_WITH_CATCH_CARD));

					authResult = AuthResultCode.FORBIDDEN;
					transaction.errorState = 1;
					// Every normal exit of this method returns 1, and the outcome travels to
					// getOutcome in errorState (0 accepted, 1 not). Only an exception gives -1.
					return 1;
				}
				else if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_INCIDENT");
					}
					uiCallback.postUIRequest(new UIRequest(
							ActionType.MESSAGE,
							"ECHEC AUTOR",
							0L,
							false,
							null,
							MessageCode.AUTOR_ERROR));
					// Keeps the failure message on screen for 2 s before the referral or forcing
					// prompts.
					ByteUtils.sleep(2000);
					authResult = AuthResultCode.INCIDENT;
				}
				else if (tvr.isFieldSet(RejectionCode.PARTIAL_AUTHORIZATION)) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION");
					}
					authResult = AuthResultCode.PARTIAL;
					final int res2 = dealPartialAuthorization();
					if (res2 == 1) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
							SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION ok");
						}
						transaction.errorState = 0;
						return 1;
					}
					else {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
							SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION returned " + res2);
						}
						transaction.errorState = 1;
						return 1;
					}
				}
				else if (!tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
					authResult = AuthResultCode.APPROVED;
					transaction.errorState = 0;
					return 1;
				}
				else {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFERRAL");
					}
					authResult = AuthResultCode.REFERRAL;
				}

				// A referral, or an incident when isForcable returns exactly 1, first goes through
				// dealReferral. A result of 1 accepts; any other result falls on to the forcing
				// step.
				if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL) || ((tvr.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT))
															&& (isForcable() == 1))) {
					final int res2 = dealReferral();
					if (res2 == 1) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
							SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ok");
						}
						transaction.errorState = 0;
						return 1;
					}
					else if (res2 == 0) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
							SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ko");
						}
					}
					else {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
							SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): dealReferral returned " + res2);
						}
					}
				}

				// The merchant may force the refused or referred transaction. Result 1 sets
				// FORCED_AFTER_CALL and accepts, 0 declines, and any other result also sets
				// MERCHANT_ABORT.
				if (isForcable() > 0) {
					final int dealForcageResult = manageForcing();

					if (dealForcageResult == 1) {
						transaction.getTvr().setField(RejectionCode.FORCED_AFTER_CALL);
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
							SylavexLogger.sylavexLogger.info("analyzeMagStripeAuthorizationResponse(): force after ok");
						}
						transaction.errorState = 0;
						return 1;
					}
					else if (dealForcageResult == 0) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
							SylavexLogger.sylavexLogger.info("analyzeMagStripeAuthorizationResponse(): force after ko");
						}
						transaction.errorState = 1;
						return 1;
					}
					else {
						tvr.setField(RejectionCode.MERCHANT_ABORT);
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
							SylavexLogger.sylavexLogger.severe("analyzeMagStripeAuthorizationResponse(): dealForcage returned " + dealForcageResult);
						}
						transaction.errorState = 1;
						return 1;
					}

				}
				else if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
					tvr.setField(RejectionCode.MERCHANT_ABORT);
				}
				// Refusals that were neither accepted on referral nor forced end here as not
				// accepted.
				transaction.errorState = 1;
				res = 1;
			}
			else if ((transaction.errorState == -1) && (transaction.globalResult != null)
					&& (transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value))) {
				transaction.errorState = 0;
				res = 1;
			}
			else {
				res = 1;
			}
		}
		catch (final Exception e) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("authorization() " + e);
			}
			res = -1;
		}

		return res;
	}

	/**
	 * Analyses the authorization answer.
	 * 
	 * @return 1 when accepted, 0 when refused, -1 on error.
	 */
	private int analyseAuthorizationResponse() {

		// Applies the same decision chain as the analysis inside authorization, but gives the
		// result as 1, 0 or -1 and leaves errorState untouched.
		int authResult;

		// Returns -1 before any message is shown.
		if (transaction == null) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no context");
			}
			return -1;
		}

		final FieldSet tvr = transaction.getTvr();
		if (null == tvr) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no extendedTVR");
			}
			CardholderDialog.postResultWithDelay(uiCallback,
					"INCID TECHNIQUE",
					CardholderMessage.PROCESSING_ERROR,
					Language.defaultLanguage,
					2000);
			return -1;
		}

		// first of all, check if there is a merchant message
		final String authDisplayMerchantMessage = transaction.authorizationFirstText;
		if ((authDisplayMerchantMessage != null) && (!authDisplayMerchantMessage.isEmpty())) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
				SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayMerchantMessage: " + authDisplayMerchantMessage);
			}
			CardholderDialog.postMessageWithDelaySmart(uiCallback,
					authDisplayMerchantMessage,
					1000,
					MessageCode.ACQUIRER_CUSTOM_MESSAGE);
		}

		final String authDisplayCardHolderMessage = transaction.authorizationSecondText;
		if ((authDisplayCardHolderMessage != null) && (!authDisplayCardHolderMessage.isEmpty())) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
				SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayCardHolderMessage: " + authDisplayCardHolderMessage);
			}
			CardholderDialog.postMessageWithCode(uiCallback,
					authDisplayCardHolderMessage,
					1000,
					MessageCode.ACQUIRER_CUSTOM_MESSAGE);
		}

		// The flags are checked in the same order as in authorization, so the two methods reach
		// the same decision for the same TVR.
		if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFUSED)) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
				SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFUSED");
			}
			authResult = AuthResultCode.REFUSED;
		}
		else if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_FORBIDDEN)) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
				SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_FORBIDDEN");
			}
			CardholderDialog.postResultWithDelay(uiCallback,
					"CARTE INTERDITE",
					CardholderMessage.CARD_DENIED,
					transaction.languageCode,
					2000);
			uiCallback.postUIRequest(new UIRequest(
					ActionType.QUESTION,
					"CARTE INTERDITE\nCAPTURER CARTE",
					30000l,
					false,
					CardholderDialog.validButtons,
					MessageCode.FORBIDDEN_CARD_WITH_CATCH_CARD));

			authResult = AuthResultCode.FORBIDDEN;
			// A forbidden card returns 0 at once, with no referral or forcing step.
			return 0;

		}
		else if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
				SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_INCIDENT");
			}
			uiCallback.postUIRequest(new UIRequest(
					ActionType.MESSAGE,
					"ECHEC AUTOR",
					0L,
					false,
					null,
					MessageCode.AUTOR_ERROR));
			ByteUtils.sleep(2000);
			authResult = AuthResultCode.INCIDENT;
		}
		else if (tvr.isFieldSet(RejectionCode.PARTIAL_AUTHORIZATION)) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
				SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION");
			}
			authResult = AuthResultCode.PARTIAL;
			// Here a partial authorization gives 1 only when dealPartialAuthorization accepts; any
			// other result is a plain refusal.
			final int res2 = dealPartialAuthorization();
			if (res2 == 1) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
					SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION ok");
				}
				return 1;
			}
			else {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION returned " + res2);
				}
				return 0;
			}
		}
		else if (!tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
			authResult = AuthResultCode.APPROVED;
			return 1;
		}
		else {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
				SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFERRAL");
			}
			authResult = AuthResultCode.REFERRAL;
		}

		// An incident is sent to referral only when isForcable returns exactly 1, while the
		// forcing step below needs any positive value.
		if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL) || ((tvr.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) && (isForcable() == 1))) {
			final int res2 = dealReferral();
			if (res2 == 1) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
					SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ok");
				}
				return 1;
			}
			else if (res2 == 0) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
					SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ko");
				}
			}
			else {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): dealReferral returned " + res2);
				}
			}
		}

		// The forcing result is mapped to 1 when forced, and otherwise to 0, with MERCHANT_ABORT
		// set for an abort.
		if (isForcable() > 0) {
			final int dealForcageResult = manageForcing();

			if (dealForcageResult == 1) {
				transaction.getTvr().setField(RejectionCode.FORCED_AFTER_CALL);
				if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
					SylavexLogger.sylavexLogger.info("analyzeMagStripeAuthorizationResponse(): force after ok");
				}
				return 1;
			}
			else if (dealForcageResult == 0) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
					SylavexLogger.sylavexLogger.info("analyzeMagStripeAuthorizationResponse(): force after ko");
				}
				return 0;
			}
			else {
				tvr.setField(RejectionCode.MERCHANT_ABORT);
				if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
					SylavexLogger.sylavexLogger.severe("analyzeMagStripeAuthorizationResponse(): dealForcage returned " + dealForcageResult);
				}
				return 0;
			}

		}
		else if (tvr.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
			tvr.setField(RejectionCode.MERCHANT_ABORT);
		}
		// Reached by refused answers and by referrals that were neither accepted nor forced.
		return 0;
	}

	/**
	 * Runs the whole manual transaction flow.
	 * 
	 * @return 1 on success, negative on error.
	 */
	@Override
	public final int execute() {

		int result;

		// The card data is collected first. If the user cancels or the data is invalid, the global
		// result is set to ERROR and no server call is made.
		if (getMode() != 1) {
			transaction.globalResult = ResultEnumeration.ERROR.value;
			return -1;
		}
		CardholderDialog.postResultWithDelay(uiCallback,
				"PATIENTEZ",
				CardholderMessage.PLEASE_WAIT,
				transaction.languageCode,
				0);

		// A negative result stops with ERROR, 2 means the completion was already sent, 1 runs the
		// authorization, and 0 (a refusal) skips straight to the completion.
		result = openTransactionAndTrm();
		if (result < 0) {
			transaction.globalResult = ResultEnumeration.ERROR.value;
			transaction.errorState = 1;
			return result;
		}
		if (result == 2) {
			return 1;
		}
		if (result > 0) {
			// authorization returns 1 unless an exception occurs, so the approval or decline is
			// carried by errorState, not by this code.
			result = authorization();
			if (result < 0) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger.severe(" startFlow() AUTHORIZATION FAILED or ABORTED");
				}
				transaction.globalResult = ResultEnumeration.ERROR.value;
				transaction.errorState = 1;
				return result;
			}

		}

		// The completion is sent both after a refusal and after an authorization, so the server
		// always learns the final errorState unless an error stopped the flow earlier.
		result = getOutcome();
		if (result < 0) {
			transaction.globalResult = ResultEnumeration.ERROR.value;
			transaction.errorState = 1;
			return result;
		}

		return 1;
	}

	/**
	 * Asks the card data (or the reservation reference) to the user.
	 * 
	 * @return 1 on success, -1 when cancelled or invalid.
	 */
	@Override
	public final int getMode() {

		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
			SylavexLogger.sylavexLogger.info("TransactionMANUAL initTransaction()");
		}

		// The same 600000 ms timeout is used for every prompt and error message in this method.
		final int timeOut = 60 * 10 * 1000; // 10 mins
		
		String cardNumber = null;
		String expirationDate = null;
		String reservationReference = null;

		// For this bank code, unless pinAttempts is 1, a reservation reference is asked instead of
		// card data, and cardNumber and expirationDate stay null. openTransactionAndTrm checks the
		// same bank code to finish right after the risk response.
		if (transaction.bankCode == ResultCode.codeFour && transaction.pinAttempts != 1) {

			int retries = 3;
			
			while (retries-- > 0) {
				// The 5 to 32 character bounds are passed to the UI entry; the code does not check
				// the length again.
				final UIRequest reservationReferenceRequest = new UIRequest(
						ActionType.KEYS_ENTRY,
						"ENTRER NUMERO DE DOSSIER / RRN",
						timeOut,
						false,
						CardholderDialog.validCancelButtons,
						5,
						32,
						MessageCode.RESERVATION_REFERENCE);

				final String reservationReferenceResultString = uiCallback.postUIRequest(reservationReferenceRequest);

				// A cancel or null answer ends at once without using a retry; only a missing value
				// uses up one of the three attempts.
				if (reservationReferenceResultString == null
						|| reservationReferenceResultString.split(";")[0].equals("ANNULER")) {
					return -1;
				}
				
				// Any value in the second field is accepted as the reference, with no format
				// check.
				if (reservationReferenceResultString.split(";").length > 1) {

					reservationReference = reservationReferenceResultString.split(";")[1];
					break;
				}
				else {
					final UIRequest invalidCvvRequest = new UIRequest(
							ActionType.QUESTION,
							"invalid RRN",
							timeOut,
							false,
							CardholderDialog.validButtons,
							MessageCode.UNKNOWN);
					uiCallback.postUIRequest(invalidCvvRequest);
					if (retries <= 0) {
						return -1;
					}
				}
			}
		}
		else {

			int retries = 3;

			while (retries-- > 0) {

				// No length bounds are given to the UI here; the number is accepted only if it
				// passes the Luhn check below.
				final UIRequest cardNumberRequest = new UIRequest(
						ActionType.KEYS_ENTRY,
						"Numero de carte",
						timeOut,
						false,
						CardholderDialog.validCancelButtons,
						MessageCode.UNKNOWN
					);

				final String panResultString = uiCallback.postUIRequest(cardNumberRequest);

				if (panResultString == null
						|| panResultString.split(";")[0].equals("ANNULER")) {
					return -1;
				}

				// For example, "VALIDER;79927398713" passes and sets the card number, while a
				// failed check shows PAN INVALIDE and uses up one of the three attempts.
				if (panResultString.split(";").length > 1 && checkLuhn(panResultString.split(";")[1])) {

					cardNumber = panResultString.split(";")[1];
					break;
				}
				else {
					final UIRequest invalidCvvRequest = new UIRequest(
							ActionType.QUESTION,
							"PAN INVALIDE",
							timeOut,
							false,
							CardholderDialog.validButtons,
							MessageCode.UNKNOWN
						);
					uiCallback.postUIRequest(invalidCvvRequest);
					if (retries <= 0) {
						return -1;
					}
				}
			}

			// The counter is reset so that the expiry date gets its own three attempts.
			retries = 3;

			while (retries-- > 0) {

				final UIRequest expirationDateRequest = new UIRequest(
						ActionType.KEYS_ENTRY,
						"Date de fin de validite (MMAA)",
						timeOut,
						false,
						CardholderDialog.validCancelButtons,
						MessageCode.UNKNOWN
					);

				final String expirationDateResultString = uiCallback.postUIRequest(expirationDateRequest);

				if (expirationDateResultString == null
						|| expirationDateResultString.split(";")[0].equals("ANNULER")) {
					return -1;
				}

				if (expirationDateResultString.split(";").length > 1) {
					expirationDate = expirationDateResultString.split(";")[1];
				}

				// The MMYY text is read as a number in 101..1299. "0125" gives 125 and passes,
				// "1325" gives 1325 and fails, and "0099" gives 99 and fails.
				if (expirationDate != null && expirationDate.length() == 4
						&& Integer.parseInt(expirationDate) >= 101 && Integer.parseInt(expirationDate) <= 1299) {
					break;
				}
				else {
					final UIRequest invalidCvvRequest = new UIRequest(
							ActionType.QUESTION,
							"DATE INVALIDE",
							timeOut,
							false,
							CardholderDialog.validButtons,
							MessageCode.UNKNOWN
						);
					uiCallback.postUIRequest(invalidCvvRequest);
					if (retries <= 0) {
						return -1;
					}
				}
			}
		}

		// The second argument is always null in the keyed flow; the builder gets either the card
		// pair or the reservation reference, and the other values are null.
		transaction.requestBuilder = new XpdeRequestBuilder(cardNumber, null, expirationDate, reservationReference);

		// Entry fails when the builder has neither a complete id/value pair nor a length.
		if ((transaction.requestBuilder.tagId == null || transaction.requestBuilder.tagValue == null)
			&&
			 transaction.requestBuilder.tagLength == null) {
			return -1;
		}

		// The status text joins both values with "D". For example, card info 1234 and secondary
		// info 5678 give "1234D5678".
		if (getCardInfo() != null && getSecondaryInfo() != null) {
			transaction.transactionStatusText = getCardInfo() + "D" + getSecondaryInfo();
		}

		return 1;
	}

	/**
	 * Sends the completion of the transaction to the server.
	 * 
	 * @return 1 on success, -1 on error.
	 */
	@Override
	public final int getOutcome() {

		try {

			// An errorState still at -1 is resolved from the global result before the completion
			// request is built: SUCCESS gives 0, anything else gives 1.
			if (transaction.errorState == -1) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger.severe("should be handled !!!!");
				}

				if ((transaction.globalResult != null) && (transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value))) {
					transaction.errorState = 0;
				}
				else {
					transaction.errorState = 1;
				}
			}

            // Unlike the open and authorization requests, the completion request also takes the
            // merchant id.
            final XPDERequest compReq =
                                     XpdeRequestFactory.createCompletionRequest(
                                                                     link.context,
                                                                     transaction,
                                                                     transaction.merchantId);
            
            final XPDEResponse comResponse = callWebMethod2(compReq);

            // The global result logged next is the value that applies once the completion response
            // has been stored.
            transaction.setCompletionResponse(comResponse);

			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
				SylavexLogger.sylavexLogger.info("Server transaction global status: " + transaction.globalResult);
			}

		}
		catch (final Exception e) {
			// A failed completion marks the transaction as in error, and execute then sets the
			// global result to ERROR.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
				SylavexLogger.sylavexLogger.severe("completion() " + e);
			}
			transaction.errorState = 1;
			return -1;
		}
		return 1;
	}

	/**
	 * The keyed flow needs no preparation step, so this method is empty.
	 */
	@Override
	public final void prepare() {
	}

	/**
	 * @return the card info.
	 */
	@Override
	public final String getCardInfo() {
		// getMode must have built the request builder first; getSecondaryInfo below has the same
		// precondition.
		return transaction.requestBuilder.tagId;
	}

	/**
	 * @return the secondary card info.
	 */
	@Override
	public final String getSecondaryInfo() {
		return transaction.requestBuilder.tagValue;
	}
}
