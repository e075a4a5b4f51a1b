/*
 * Runs a payment transaction whose card identifier is scanned or typed in rather than read from a
 * chip, against a remote server, and keeps the cardholder informed through UI prompts. execute
 * calls the steps in a fixed order: getMode obtains the identifier, openTransactionAndTrm sends a
 * combined open and risk-management request and reads the rejection flags in the transaction's TVR
 * field set, runAuthorization handles authorization with referral and forcing, and getOutcome
 * sends the completion. All steps share the inherited transaction object, whose errorState,
 * globalResult, authorizationRequired and TVR fields link them. Step methods return 1 to continue,
 * 0 for a refusal and a negative value for an error.
 */
package com.sylavex;

import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Extends TransactionFlow and inherits transaction, uiCallback, link and the server-call helpers.
 * Those inherited fields are what the step methods below read and update between calls.
 */
public final class ScanTransaction extends TransactionFlow {


	public  ScanTransaction(
			final UICallback uiCallback,
			final EmvTransaction currentTransaction,
			final Terminal terminal,
			final NepWebClient webClient,
			final ReaderSession session)
	{
		super(uiCallback, currentTransaction, terminal, webClient, null);
		// Any entry mode other than scanned or keyed is changed to scanned. getMode then asks for
		// a scan unless a code is already stored, and it returns -1 for any other entry mode.
		if ( (currentTransaction.entryMode != EntryModeEnumeration.ENTRY_MODE_SCANNED) && (currentTransaction.entryMode != EntryModeEnumeration.ENTRY_MODE_KEYED))
		{
			currentTransaction.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED;
		}
		// A delay of 0 shows the wait message at once, while the transaction is still being set
		// up.
		CardholderDialog.postResultWithDelay(uiCallback, "PATIENTEZ", CardholderMessage.PLEASE_WAIT, currentTransaction.languageCode, 0);
	}



	/**
	 * Opens the transaction and analyses the Terminal Risk Management response.
	 *
	 * @return 1 to continue, 0 if refused, -1 on error.
	 */
	private int openTransactionAndTrm()
	{
		// Reused by every refusal branch that builds its own prompt. Each prompt blocks in
		// postUIRequest until the cardholder answers or the request ends.
		UIRequest currentUiRequest;
		try
		{
			// One request both opens the transaction and runs terminal risk management. Both
			// setters below are fed the same response, so the opening data and the TVR flags read
			// next come from this single server reply.
			final XPDEResponse xpdeResponse = callWebMethod2(XpdeRequestBuilder.buildOpenAndTrmRequest(transaction));
			transaction.setOpenTransactionResponse(xpdeResponse);
			transaction.setTerminalRiskManagementResponse(xpdeResponse);
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			{
				SylavexLogger.sylavexLogger.info("Server transaction global status: " + transaction.globalResult);
			}
			// Starts at 0 so that branches which only log, such as AMOUNT_TOO_HIGH, AMOUNT_TOO_LOW
			// and WRONG_ENTRY_MODE, end as a refusal without setting it again. Only the success
			// branch raises it to 1.
			int continueProcess = 0;

			// This check comes after the setters above have already used transaction. A null here
			// leads to the technical-incident message in the default language and a result of -1.
			if (transaction == null)
			{
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				{
					SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() ...");
				}
				CardholderDialog.postResultWithDelay(uiCallback, "INCID TECHNIQUE", CardholderMessage.PROCESSING_ERROR,
						Language.defaultLanguage, 2000);
				continueProcess = -1;
			}
			else
			{
				// The TVR is a set of rejection flags filled from the server response. A null set
				// is treated as a technical incident further down, just like a missing
				// transaction.
				final FieldSet currentTVR = transaction.getTvr();
				if (currentTVR != null)
				{
					// The else-if chain sets the priority: only the first flag found is handled.
					// For example, if both AMOUNT_TOO_HIGH and LUHN_KEY_INVALID are set, only the
					// amount case is logged. The invalid-card prompt is never shown, and the
					// result stays 0.
					if (currentTVR.isFieldSet(RejectionCode.TRANSACTION_NOT_ALLOWED))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
						{
							SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_ALLOWED");
						}
						CardholderDialog.askTransactionTypeRefused(uiCallback);
					}
					else if (currentTVR.isFieldSet(RejectionCode.AMOUNT_TOO_HIGH))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
						{
							SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_HIGH");
						}
					}
					else if (currentTVR.isFieldSet(RejectionCode.AMOUNT_TOO_LOW))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
						{
							SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_LOW");
						}
					}
					else if (currentTVR.isFieldSet(RejectionCode.UNKNOWN_CURRENCY))
					{
						// isLoggable(Level.ALL) is true only when the logger's level is set to
						// ALL. These messages, including the ones written through severe(),
						// therefore stay silent at the usual levels.
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.info("analyseOpenTransactionAndTRMResponse(): UNKNOWN_CURRENCY 1658");
						}
						// The cardholder has to acknowledge the refusal with the valid buttons.
						// The answer is ignored, and continueProcess stays 0.
						currentUiRequest =
							new UIRequest(ActionType.QUESTION, "MONNAIE REFUSEE", 30000,
								false, CardholderDialog.validButtons, MessageCode.CURRENCY_DECLINED);
						uiCallback.postUIRequest(currentUiRequest);
					}
					else if (currentTVR.isFieldSet(RejectionCode.PAN_LENGTH_INVALID))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.severe("analyzeTerminalRiskManagementResponse(): PAN_LENGTH_INVALID");
						}
						currentUiRequest =
							new UIRequest(ActionType.QUESTION, "CARTE INVALIDE", 30000, false,
									CardholderDialog.validButtons, MessageCode.INVALID_CARD);
						uiCallback.postUIRequest(currentUiRequest);
					}
					else if (currentTVR.isFieldSet(RejectionCode.LUHN_KEY_INVALID))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): LUHN_KEY_INVALID");
						}
						currentUiRequest =
							new UIRequest(ActionType.QUESTION, "CARTE INVALIDE", 30000, false,
								CardholderDialog.validButtons, MessageCode.INVALID_CARD);
						uiCallback.postUIRequest(currentUiRequest);
					}
					else if (currentTVR.isFieldSet(RejectionCode.UNKNOWN_SERVICE_CODE))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() UNKNOWN_SERVICE_CODE");
						}
						currentUiRequest =
							new UIRequest(ActionType.QUESTION, "CARTE INVALIDE", 30000, false,
								CardholderDialog.validButtons, MessageCode.INVALID_CARD);
						uiCallback.postUIRequest(currentUiRequest);
					}
					else if (currentTVR.isFieldSet(RejectionCode.TRANSACTION_NOT_FOUND))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_FOUND");
						}
						// The extended result code is stored on the transaction and no prompt is
						// shown. The flow then ends as a refusal.
						transaction.addExtendedResultCode(27);
					}
					else if (currentTVR.isFieldSet(RejectionCode.ALREADY_VOIDED))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): ALREADY_VOIDED");
						}
						transaction.addExtendedResultCode(28);
					}
					else
					{
						// TEST_CARD does not stop the chain. The warning prompt is shown first,
						// and the checks below still decide the result, so a test card can go on
						// to success.
						if (currentTVR.isFieldSet(RejectionCode.TEST_CARD))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
							{
								SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): Test card");
							}
							currentUiRequest =
								new UIRequest(ActionType.QUESTION, "CARTE DE TEST",
									30000, false, CardholderDialog.validButtons, MessageCode.TEST_CARD);
							uiCallback.postUIRequest(currentUiRequest);
						}

						// Forbidden is tested before refused, and both come before expiry and
						// validity dates. When several card flags are set, only the first match
						// gets its prompt.
						if ( (currentTVR.isFieldSet(RejectionCode.BIN_FORBIDDEN)) || (currentTVR.isFieldSet(RejectionCode.CARD_FORBIDDEN)))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_FORBIDDEN or CARD_FORBIDDEN");
							}
							CardholderDialog.askResultQuestion(uiCallback, "CARTE INTERDITE",
								CardholderMessage.CARD_DENIED, transaction.languageCode, 30000,
									MessageCode.FORBIDDEN_CARD);
						}
						else if ( (currentTVR.isFieldSet(RejectionCode.BIN_REFUSED)) || (currentTVR.isFieldSet(RejectionCode.CARD_REFUSED)))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_REFUSED or CARD_REFUSED");
							}
							CardholderDialog.askResultQuestion(uiCallback, "CARTE REFUSEE", CardholderMessage.CARD_DENIED,
									transaction.languageCode, 30000, MessageCode.REFUSED_CARD);
						}
						else if (currentTVR.isFieldSet(RejectionCode.CARD_EXPIRED))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
							{
								SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() CARD_EXPIRED");
							}
							CardholderDialog.askResultQuestion(uiCallback, "CARTE PERIMEE",
								CardholderMessage.CARD_EXPIRED, transaction.languageCode, 30000,
									MessageCode.EXPIRED_CARD);
						}
						else if (currentTVR.isFieldSet(RejectionCode.CARD_NOT_YET_VALID))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() CARD_NOT_YET_VALID");
							}
							// A card that is not yet valid reuses the invalid-card text with
							// MessageCode.UNKNOWN rather than a dedicated code.
							CardholderDialog.askResultQuestion(uiCallback, "CARTE INVALIDE",
								CardholderMessage.CARD_NOT_ACCEPTED, transaction.languageCode, 30000,
									MessageCode.UNKNOWN);
						}
						else if (currentTVR.isFieldSet(RejectionCode.WRONG_ENTRY_MODE))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() WRONG_ENTRY_MODE");
							}
							// A wrong entry mode is a silent refusal: nothing is shown to the
							// cardholder, and the result stays 0.
							continueProcess = 0;
						}
						else if ( (transaction.globalResult != null) &&
							(transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)))
						{
							continueProcess = 1;
							// A duplicate is the one flag that can be overridden. The cardholder
							// is asked whether to go on with the valid and cancel buttons.
							if (currentTVR.isFieldSet(RejectionCode.DUPLICATE_TRS))
							{
								if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
								{
									SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() DUPLICATE_TRS");
								}

								final String userChoice =
									uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION,
										"Transaction en double, souhaitez vous poursuivre ?", 30000,
										false, CardholderDialog.validCancelButtons, MessageCode.DUPLICATE_TRANSACTION));
								// A null or empty answer, for example when the prompt times out,
								// counts as a cancel and gives -1.
								if ((userChoice!=null) && !userChoice.isEmpty())
								{
									if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
									{
										SylavexLogger.sylavexLogger.info("Continue on duplicate transaction: " + userChoice);
									}
									// Only "VALIDER", in any letter case, accepts the duplicate.
									// Clearing the flag removes DUPLICATE_TRS from the shared TVR,
									// so later steps see no duplicate rejection. Any other answer
									// aborts with -1.
									if (userChoice.equalsIgnoreCase("VALIDER"))
									{
										currentTVR.clearField(RejectionCode.DUPLICATE_TRS);
									}
									else
									{
										continueProcess=-1;
									}
								}
								else
								{
									continueProcess=-1;
								}
							}
						}
						else
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
							{
								SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): Server refused");
							}
							// errorState 1 marks the transaction as failed for the completion
							// request sent later by getOutcome.
							transaction.errorState = 1;
							continueProcess = 0;
						}
					}
				}
				else
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
					{
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): no extendedTVR");
					}
					CardholderDialog.postResultWithDelay(uiCallback, "INCID TECHNIQUE", CardholderMessage.PROCESSING_ERROR,
						Language.defaultLanguage, 2000);
					continueProcess = -1;
				}
			}

			// Any result other than 1 turns off authorization and marks an error. execute still
			// sends the completion for a refusal (0), so the server is told the transaction ended.
			if (continueProcess != 1)
			{
				transaction.authorizationRequired = false;
				transaction.errorState = 1;
				return continueProcess;
			}
			// Reversals and refunds get an extra confirmation step, and its return value replaces
			// the 1 computed here. Any value above 0 still leads execute into runAuthorization.
			if (((transaction.bankCode == BankCode.REVERSAL)
				|| (transaction.bankCode == BankCode.REFUND))
				&& (transaction.errorState != 1))
			{
				return reversalRefundConfirmation();
			}
			return continueProcess;
		}
		catch (final Exception e)
		{
			// An exception from building or sending the request, or from reading the response, is
			// logged and returned as -1. execute then sets globalResult to ERROR.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			{
				SylavexLogger.sylavexLogger.severe("openTransactionAndTRM() " + e);
			}
			return -1;
		}
	}


	/**
	 * Applies the same decision table as openTransactionAndTrm to a transaction whose response is
	 * already stored, without calling the server. Each branch returns at once, and the method
	 * skips the authorizationRequired and errorState bookkeeping and the reversal or refund
	 * confirmation.
	 */
	private int analyzeTerminalRiskResponse() {
		UIRequest currentUiRequest;
		// A missing transaction or a missing TVR both give the technical-incident message and -1.
		// Every flag-based refusal gives 0.
		if (transaction == null)
		{
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			{
				SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() ...");
			}
			CardholderDialog.postResultWithDelay(uiCallback, "INCID TECHNIQUE", CardholderMessage.PROCESSING_ERROR,Language.defaultLanguage, 2000);
			return  -1;
		}
		else
		{
			final FieldSet currentTVR = transaction.getTvr();
			if (currentTVR != null)
			{
				if (currentTVR.isFieldSet(RejectionCode.TRANSACTION_NOT_ALLOWED))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_ALLOWED");
					}
					CardholderDialog.askTransactionTypeRefused(uiCallback);
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.AMOUNT_TOO_HIGH))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_HIGH");
					}
					// The amount limits return 0 with no cardholder prompt, only a log entry.
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.AMOUNT_TOO_LOW))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): AMOUNT_TOO_LOW");
					}
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.UNKNOWN_CURRENCY))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
					{
						SylavexLogger.sylavexLogger.info("analyseOpenTransactionAndTRMResponse(): UNKNOWN_CURRENCY 1658");
					}
					currentUiRequest =
						new UIRequest(ActionType.QUESTION, "MONNAIE REFUSEE", 30000,
							false, CardholderDialog.validButtons, MessageCode.CURRENCY_DECLINED);
					uiCallback.postUIRequest(currentUiRequest);
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.PAN_LENGTH_INVALID))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
					{
						SylavexLogger.sylavexLogger.severe("analyzeTerminalRiskManagementResponse(): PAN_LENGTH_INVALID");
					}
					currentUiRequest =
						new UIRequest(ActionType.QUESTION, "CARTE INVALIDE", 30000, false,
							CardholderDialog.validButtons, MessageCode.INVALID_CARD);
					uiCallback.postUIRequest(currentUiRequest);
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.LUHN_KEY_INVALID))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
					{
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): LUHN_KEY_INVALID");
					}
					currentUiRequest =
						new UIRequest(ActionType.QUESTION, "CARTE INVALIDE", 30000, false,
							CardholderDialog.validButtons, MessageCode.INVALID_CARD);
					uiCallback.postUIRequest(currentUiRequest);
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.UNKNOWN_SERVICE_CODE))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
					{
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() UNKNOWN_SERVICE_CODE");
					}
					currentUiRequest =
						new UIRequest(ActionType.QUESTION, "CARTE INVALIDE", 30000, false,
							CardholderDialog.validButtons, MessageCode.INVALID_CARD);
					uiCallback.postUIRequest(currentUiRequest);
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.TRANSACTION_NOT_FOUND))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
					{
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): TRANSACTION_NOT_FOUND");
					}
					transaction.addExtendedResultCode(27);
					return  0;
				}
				else if (currentTVR.isFieldSet(RejectionCode.ALREADY_VOIDED))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
					{
						SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): ALREADY_VOIDED");
					}
					transaction.addExtendedResultCode(28);
					return  0;
				}
				else
				{
					// As above, a test card gets a warning prompt, but the later checks still
					// choose the result.
					if (currentTVR.isFieldSet(RejectionCode.TEST_CARD))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
						{
							SylavexLogger.sylavexLogger.warning("analyseOpenTransactionAndTRMResponse(): Test card");
						}
						currentUiRequest =
							new UIRequest(ActionType.QUESTION, "CARTE DE TEST",
								30000, false, CardholderDialog.validButtons, MessageCode.TEST_CARD);
						uiCallback.postUIRequest(currentUiRequest);
					}

					if ( (currentTVR.isFieldSet(RejectionCode.BIN_FORBIDDEN)) || (currentTVR.isFieldSet(RejectionCode.CARD_FORBIDDEN)))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_FORBIDDEN or CARD_FORBIDDEN");
						}
						CardholderDialog.askResultQuestion(uiCallback, "CARTE INTERDITE",
							CardholderMessage.CARD_DENIED, transaction.languageCode, 30000,
								MessageCode.FORBIDDEN_CARD);
						return  0;
					}
					else if ( (currentTVR.isFieldSet(RejectionCode.BIN_REFUSED)) || (currentTVR.isFieldSet(RejectionCode.CARD_REFUSED)))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() BIN_REFUSED or CARD_REFUSED");
						}
						CardholderDialog.askResultQuestion(uiCallback, "CARTE REFUSEE", CardholderMessage.CARD_DENIED,
								transaction.languageCode, 30000, MessageCode.REFUSED_CARD);
						return  0;
					}
					else if (currentTVR.isFieldSet(RejectionCode.CARD_EXPIRED))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() CARD_EXPIRED");
						}
						CardholderDialog.askResultQuestion(uiCallback, "CARTE PERIMEE",
							CardholderMessage.CARD_EXPIRED, transaction.languageCode, 30000,
								MessageCode.EXPIRED_CARD);
						return  0;
					}
					else if (currentTVR.isFieldSet(RejectionCode.CARD_NOT_YET_VALID))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() CARD_NOT_YET_VALID");
						}
						CardholderDialog.askResultQuestion(uiCallback, "CARTE INVALIDE",
							CardholderMessage.CARD_NOT_ACCEPTED, transaction.languageCode, 30000,
								MessageCode.UNKNOWN);
						return  0;
					}
					else if (currentTVR.isFieldSet(RejectionCode.WRONG_ENTRY_MODE))
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() WRONG_ENTRY_MODE");
						}
						return  0;
					}
					else if ( (transaction.globalResult != null) &&
						(transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)))
					{
						// A duplicate returns 1 only when the cardholder answers "VALIDER" in any
						// letter case, and then the flag is cleared first. A null, empty or other
						// answer returns -1.
						if (currentTVR.isFieldSet(RejectionCode.DUPLICATE_TRS))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse() DUPLICATE_TRS");
							}

							final String userChoice =
								uiCallback.postUIRequest(new UIRequest(ActionType.QUESTION,
									"Transaction en double, souhaitez vous poursuivre ?", 30000,
									false, CardholderDialog.validCancelButtons, MessageCode.DUPLICATE_TRANSACTION));
							if ((userChoice!=null) && !userChoice.isEmpty())
							{
								if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
								{
									SylavexLogger.sylavexLogger.info("Continue on duplicate transaction: " + userChoice);
								}
								if (userChoice.equalsIgnoreCase("VALIDER"))
								{
									currentTVR.clearField(RejectionCode.DUPLICATE_TRS);
									return  1;
								}
								else
								{
									return  -1;
								}
							}
							else
							{
								return  -1;
							}
						}
						// Reached when the server reports SUCCESS and no rejection flag, duplicate
						// included, remains.
						return  1;
					}
					else
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						{
							SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): Server refused");
						}
						// Only the server-refused case sets errorState here. The other refusals
						// leave it unchanged.
						transaction.errorState = 1;
						return  0;
					}
				}
			}
			else
			{
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				{
					SylavexLogger.sylavexLogger.severe("analyseOpenTransactionAndTRMResponse(): no extendedTVR");
				}
				CardholderDialog.postResultWithDelay(uiCallback, "INCID TECHNIQUE", CardholderMessage.PROCESSING_ERROR,
					Language.defaultLanguage, 2000);
				return  -1;
			}
		}
	}


	/**
	 * Every path except the exception handler returns 1. The authorization outcome is carried in
	 * transaction.errorState, where 0 means accepted and 1 means failed, so execute goes on to the
	 * completion in both cases. Only an exception gives -1.
	 */
	private int runAuthorization() {
		UIRequest currentUiRequest;
		try
		{
			// This flag may already be false, because openTransactionAndTrm clears it on every
			// non-1 result. The flag can also come false from the server response.
			if (transaction.authorizationRequired)
			{

				// When manageManualAuth returns 1, the transaction is marked as forced before the
				// call, and fixed refusal, referral and response codes are set. The server request
				// below is still sent.
				if (manageManualAuth() == 1)
				{
					transaction.getTvr().setField(RejectionCode.FORCED_BEFORE_CALL);
					transaction.refusalCode = 2;
					transaction.referralCode = 2;
					transaction.authorizationResponseCode = "Y1";
				}
				else
				{
					// Otherwise the cardholder sees that an authorization is in progress while the
					// blocking server call below runs.
					currentUiRequest =
							new UIRequest(ActionType.MESSAGE, "AUTOR EN COURS",
									MessageCode.AUTOR_IN_PROGRESS);
					uiCallback.postUIRequest(currentUiRequest);
				}

				// The authorization request is built with the link callback and the transaction.
				// The response refreshes the TVR and the text fields read below.
				final XPDEResponse xpdeResponse = callWebMethod2(XpdeRequestBuilder.buildAuthorizationRequest(link.callback, transaction));
				transaction.setAuthorizationResponse(xpdeResponse);

				// Checked after setAuthorizationResponse has already used transaction. The
				// no-context branch marks an error and returns 1.
				if (transaction != null)
				{
					// analyze TVR
					final FieldSet extendedTVR = transaction.getTvr();
					if (extendedTVR != null)
					{
						// The two optional texts from the response are shown before the flags are
						// examined, so the cardholder sees them whatever the outcome.
						if ((transaction.authorizationFirstText != null) && (!transaction.authorizationFirstText.isEmpty()))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
							{
								SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayMerchantMessage: " + transaction.authorizationFirstText);
							}
							CardholderDialog.postMessageWithDelaySmart(uiCallback,
									transaction.authorizationFirstText, 1000, MessageCode.ACQUIRER_CUSTOM_MESSAGE);
						}
						if ((transaction.authorizationSecondText != null) && (!transaction.authorizationSecondText.isEmpty()))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
							{
								SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayCardHolderMessage: " + transaction.authorizationSecondText);
							}
							CardholderDialog.postMessageWithCode(uiCallback,
									transaction.authorizationSecondText, 1000, MessageCode.ACQUIRER_CUSTOM_MESSAGE);
						}

						// The authResult locals in this chain are assigned only and never read.
						// The branches differ in whether they return at once or fall through to
						// the referral and forcing section below.
						if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFUSED))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
							{
								SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFUSED");
							}
							final int authResult = AuthResultCode.REFUSED;
						}
						else if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_FORBIDDEN))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
							{
								SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_FORBIDDEN");
							}
							// A forbidden card returns right away after two messages: a result
							// screen, then a question asking to capture the card. Referral and
							// forcing are never tried.
							final int authResult = AuthResultCode.FORBIDDEN;
							CardholderDialog.postResultWithDelay(uiCallback,
									"CARTE INTERDITE", CardholderMessage.CARD_DENIED,
									transaction.languageCode, 2000);
							currentUiRequest =
									new UIRequest(ActionType.QUESTION, "CARTE INTERDITE\nCAPTURER CARTE",
											30000, false, CardholderDialog.validButtons,  MessageCode.FORBIDDEN_CARD_WITH_CATCH_CARD);
							uiCallback.postUIRequest(currentUiRequest);
							// The failure is recorded in errorState, yet the method returns 1 like
							// every other outcome.
							transaction.errorState = 1;
							return 1;
						}
						else if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
							{
								SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_INCIDENT");
							}
							// An incident shows the failure message, waits 2000 through
							// ByteUtils.pause and then falls through. A referral can still be
							// tried if isForcable() returns exactly 1, and forcing if it returns
							// any value above 0.
							final int authResult = AuthResultCode.INCIDENT;
							currentUiRequest =
								new UIRequest(ActionType.MESSAGE, "ECHEC AUTOR", 0, false, null,  MessageCode.AUTOR_ERROR);
							uiCallback.postUIRequest(currentUiRequest);
							ByteUtils.pause(2000);
						}
						else if (extendedTVR.isFieldSet(RejectionCode.PARTIAL_AUTHORIZATION))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
							{
								SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION");
							}
							final int authResult = AuthResultCode.PARTIAL;
							// A partial authorization is settled completely by
							// dealPartialAuthorization. A result of 1 gives errorState 0, and any
							// other value gives errorState 1, with no referral or forcing.
							final int dealResponse = dealPartialAuthorization();
							if (dealResponse == 1)
							{
								if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
								{
									SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION ok");
								}
								// Reset to 0 so the completion treats the partially authorized
								// amount as accepted.
								transaction.errorState = 0;
								return 1;
							}
							else
							{
								if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
								{
									SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION returned " + dealResponse);
								}
								transaction.errorState = 1;
								return 1;
							}
						}
						else if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL))
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
							{
								SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFERRAL");
							}
							// A referral falls through to dealReferral below. A refusal also falls
							// through, but it matches neither the referral nor the incident test,
							// so it goes straight to the forcing check.
							final int authResult = AuthResultCode.REFERRAL;
						}
						else
						{
							// No authorization flag is set, so globalResult decides. SUCCESS gives
							// errorState 0, and anything else, null included, gives errorState 1.
							if ((transaction.globalResult != null)
									&& (transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)))
							{
								final int authResult = AuthResultCode.SUCCESS;
								transaction.errorState = 0;
								return 1;
							} else {
								if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
									SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): We were about to store a refused transaction");
								}
								transaction.errorState = 1;
								transaction.errorState = 1;
								return 1;
							}
						}
						// Example: an incident with isForcable() equal to 1 calls dealReferral. If
						// that returns 0, control goes on to manageForcing because 1 is above 0. A
						// refusal skips both this block and, when isForcable() is 0, forcing too.
						if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)
								|| ((extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT))
								&& (isForcable() == 1)))
						{
							// Only a result of 1 accepts the referral. Results of 0 or below are
							// logged and fall through to the forcing attempt.
							final int dealResponse = dealReferral();
							if (dealResponse == 1)
							{
								if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
								{
									SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ok");
								}
								transaction.errorState = 0;
								return 1;
							} else if (dealResponse == 0) {

								if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
									SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ko");
								}
							} else {
								if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
									SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): dealReferral returned " + dealResponse);
								}
							}
						}

						// Forceable transactions:

						if (isForcable() > 0)
						{
							// When manageForcing returns 1, the transaction is flagged as forced
							// after the call and accepted with errorState 0.
							final int dealResponse = manageForcing();
							if (dealResponse == 1)
							{
								// The flag is set through a new getTvr() call rather than the
								// extendedTVR local. Both refer to the TVR kept by the
								// transaction.
								transaction.getTvr().setField(RejectionCode.FORCED_AFTER_CALL);
								if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
								{
									SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): force after ok");
								}
								transaction.errorState = 0;
								return 1;
							} else if (dealResponse == 0)
							{
								if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
								{
									SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): force after ko");
								}
							} else {
								// Any result other than 1 or 0 from manageForcing() is recorded as a
								// merchant abort. A plain 0 leaves the TVR as it is.
								extendedTVR.setField(RejectionCode.MERCHANT_ABORT);
								if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL)) {
									SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): dealForcage returned " + dealResponse);
								}
							}
							// Every forcing result other than 1 ends with errorState 1.
							transaction.errorState = 1;
							return 1;
						} else {
							// Without forcing, a referral that was not accepted is recorded as a
							// merchant abort. A plain refusal or incident only gets errorState 1.
							if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)) {
								extendedTVR.setField(RejectionCode.MERCHANT_ABORT);
							}
							transaction.errorState = 1;
							return 1;
						}

					}
					else
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						{
							SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no extendedTVR");
						}
						CardholderDialog.postResultWithDelay(uiCallback, "INCID TECHNIQUE", CardholderMessage.PROCESSING_ERROR,
							Language.defaultLanguage, 2000);
						transaction.errorState = 1;
						return 1;
					}
				} else {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
					{
						SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no context");
					}
					transaction.errorState = 1;
					return 1;
				}
			} else {
				// With no authorization needed, errorState -1 means undecided. It becomes 0 only
				// when globalResult is SUCCESS; otherwise it stays -1 and getOutcome resolves it.
				if ((transaction.errorState == -1) && (transaction.globalResult != null)
						&& (transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)))
				{
					transaction.errorState = 0;
				}
				// The method returns 1 here so that execute continues to the completion step.
				return 1;
			}
		}
		catch (final Exception e)
		{
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			{
				SylavexLogger.sylavexLogger.severe("authorization() " + e);
			}
			return -1;
		}
	}

	/**
	 * Reads the stored authorization response with the same branch order as runAuthorization, but
	 * sends no request. The outcome comes back as the return value: 1 accepted, 0 refused or
	 * failed, -1 for a missing transaction or TVR. Most branches leave errorState unchanged.
	 */
	private int checkAuthorizationResponse() {
		UIRequest currentUiRequest;
		if (transaction != null)
		{
			// analyze TVR
			final FieldSet extendedTVR = transaction.getTvr();
			// The acquirer texts are shown before the flags are checked, just as in
			// runAuthorization.
			if (extendedTVR != null)
			{
				if ((transaction.authorizationFirstText != null) && (!transaction.authorizationFirstText.isEmpty()))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
					{
						SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayMerchantMessage: "
							+ transaction.authorizationFirstText);
					}
					CardholderDialog.postMessageWithDelaySmart(uiCallback, transaction.authorizationFirstText, 1000, MessageCode.ACQUIRER_CUSTOM_MESSAGE);
				}
				if ((transaction.authorizationSecondText != null) && (!transaction.authorizationSecondText.isEmpty()))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
					{
						SylavexLogger.sylavexLogger.info("analyseAuthorizationResponse(): AuthDisplayCardHolderMessage: "
							+ transaction.authorizationSecondText);
					}
					CardholderDialog.postMessageWithCode(uiCallback, transaction.authorizationSecondText, 1000, MessageCode.ACQUIRER_CUSTOM_MESSAGE);
				}

				if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFUSED))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFUSED");
					}
					final int authResult = AuthResultCode.REFUSED;
				}
				else if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_FORBIDDEN))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_FORBIDDEN");
					}
					final int authResult = AuthResultCode.FORBIDDEN;
					CardholderDialog.postResultWithDelay(uiCallback, "CARTE INTERDITE", CardholderMessage.CARD_DENIED,
						transaction.languageCode, 2000);
					currentUiRequest =
						new UIRequest(ActionType.QUESTION, "CARTE INTERDITE\nCAPTURER CARTE",
							30000, false, CardholderDialog.validButtons,  MessageCode.FORBIDDEN_CARD_WITH_CATCH_CARD);
					uiCallback.postUIRequest(currentUiRequest);
					// Here a forbidden card returns 0 after the capture-card prompt.
					// runAuthorization returns 1 in the same case and uses errorState instead.
					return 0;
				}
				else if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_INCIDENT");
					}
					final int authResult = AuthResultCode.INCIDENT;
					currentUiRequest =
						new UIRequest(ActionType.MESSAGE, "ECHEC AUTOR", 0, false, null,  MessageCode.AUTOR_ERROR);
					uiCallback.postUIRequest(currentUiRequest);
					ByteUtils.pause(2000);
				}
				else if (extendedTVR.isFieldSet(RejectionCode.PARTIAL_AUTHORIZATION))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION");
					}
					final int authResult = AuthResultCode.PARTIAL;
					// The partial result is mapped straight to 1 or 0. errorState is not touched
					// in either case.
					final int dealResponse = dealPartialAuthorization();
					if (dealResponse == 1)
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
						{
							SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION ok");
						}
						// The partially authorized amount was accepted by
						// dealPartialAuthorization.
						return 1;
					}
					else
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						{
							SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): PARTIAL_AUTHORIZATION returned "
								+ dealResponse);
						}
						return 0;
					}
				}
				else if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL))
				{
					if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING))
					{
						SylavexLogger.sylavexLogger.warning("analyzeAuthorizationResponse(): AUTHORIZATION_REFERRAL");
					}
					final int authResult = AuthResultCode.REFERRAL;
				}
				else
				{
					if ((transaction.globalResult != null)
						&& (transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)))
					{
						final int authResult = AuthResultCode.SUCCESS;
						// Success returns 1 without touching errorState. The refused branch below
						// is the only flag-free path that sets it.
						return 1;
					}
					else
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						{
							SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): We were about to store a refused transaction");
						}
						// The refusal is also recorded in errorState, so that it is kept alongside
						// the 0 returned here.
						transaction.errorState = 1;
						return 0;
					}
				}
				// An accepted referral returns 1. A referral that was refused or failed falls
				// through to forcing, and so does an incident when isForcable() returns 1.
				if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL)
					|| ((extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_INCIDENT)) && (isForcable() == 1)))
				{
					final int dealResponse = dealReferral();
					if (dealResponse == 1)
					{
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ok");
						}
						return 1;
					}
					else
					{
						if (dealResponse == 0)
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): referral ko");
							}
						}
						else
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
							{
								SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): dealReferral returned "
								+ dealResponse);
							}
						}
					}
				}
				// Forceable transactions:
				if (isForcable() > 0)
				{
					final int dealResponse = manageForcing();
					if (dealResponse == 1)
					{
						transaction.getTvr().setField(RejectionCode.FORCED_AFTER_CALL);
						if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
						{
							SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): force after ok");
						}
						return 1;
					}
					else
					{
						if (dealResponse == 0)
						{
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.info("analyzeAuthorizationResponse(): force after ko");
							}
						}
						else
						{
							extendedTVR.setField(RejectionCode.MERCHANT_ABORT);
							if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
							{
								SylavexLogger.sylavexLogger.severe("analyzeAuthorizationResponse(): dealForcage returned "
								+ dealResponse);
							}
						}
					}
				}
				else
				{
					if (extendedTVR.isFieldSet(RejectionCode.AUTHORIZATION_REFERRAL))
					{
						extendedTVR.setField(RejectionCode.MERCHANT_ABORT);
					}
				}
				// Every path through the referral and forcing steps that did not return 1 ends
				// here as a refusal.
				return 0;
			}
			else
			{
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				{
					SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no extendedTVR");
				}
				CardholderDialog.postResultWithDelay(uiCallback, "INCID TECHNIQUE", CardholderMessage.PROCESSING_ERROR,
					Language.defaultLanguage, 2000);
				return -1;
			}
		}
		else
		{
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			{
				SylavexLogger.sylavexLogger.severe("analyseAuthorizationResponse(): no context");
			}
			return -1;
		}
	}

	/**
	 * Executes a scan transaction.
	 *
	 * @return 1 if no error, a negative value else.
	 */
	@Override
	public final int execute()
	{
		// Holds each step's result in turn. A negative value at any step sets globalResult to
		// ERROR and errorState to 1 before returning.
		int returnCode;
		// Without a valid identifier, the server is never contacted and no completion is sent.
		if (getMode() != 1)
		{
			returnCode = -1;
			transaction.globalResult = ResultEnumeration.ERROR.value;
			transaction.errorState = 1;
			return returnCode;
		}

		// The wait message stays on screen during the blocking open request that follows.
		CardholderDialog.postResultWithDelay(uiCallback, "PATIENTEZ", CardholderMessage.PLEASE_WAIT,
				transaction.languageCode, 0);

		// A result of 0 skips authorization and goes straight to the completion. For example, an
		// expired card gives 0 from openTransactionAndTrm and 1 from getOutcome, so execute
		// returns 1. The refusal can then be seen only in errorState, which is 1.
		returnCode = openTransactionAndTrm();
		if (returnCode < 0)
		{
			transaction.globalResult = ResultEnumeration.ERROR.value;
			transaction.errorState = 1;
			return returnCode;
		}
		else if (returnCode > 0)
		{
			// Proceed with Authorization
			returnCode = runAuthorization();
			// runAuthorization returns -1 only from its exception handler. Its refusals arrive as
			// 1 with errorState 1 and are not treated as errors here.
			if (returnCode < 0)
			{
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				{
					SylavexLogger.sylavexLogger.severe(" startFlow() AUTHORIZATION FAILED or ABORTED");
				}
				transaction.globalResult = ResultEnumeration.ERROR.value;
				transaction.errorState = 1;
				return returnCode;
			}
		}
		// Runs after an open refusal and after every authorization outcome, so the server always
		// gets a completion once the transaction was opened without error.
		returnCode = getOutcome();
		if (returnCode < 0)
		{
			transaction.globalResult = ResultEnumeration.ERROR.value;
			transaction.errorState = 1;
			return returnCode;
		}

		// Returns 1 even when the transaction was refused. Callers have to read errorState and
		// globalResult to learn the business result.
		return 1;
	}


	/**
	 * Gets the scanned or keyed identifier.
	 *
	 * @return 1 (valid) or -1 (invalid).
	 */
	@Override
	public final int getMode()
	{
		// Logged on every call, whatever the logger's level is set to, since no isLoggable check
		// guards it.
		SylavexLogger.sylavexLogger.info("TransactionSCAN initTransaction()");

		/* Case already scanned?!. */
		if ((transaction.scannedCode != null) && (!transaction.scannedCode.isEmpty()))
		{
			// A code stored earlier is reused without prompting. The entry mode is normalised the
			// same way as in the constructor, and 1 is returned.
			SylavexLogger.sylavexLogger.info("TransactionSCAN initTransaction() already scanned");
			// The entry mode is normalised only when it is neither scanned nor keyed. A keyed mode
			// is kept as it is.
			if ((transaction.entryMode != EntryModeEnumeration.ENTRY_MODE_SCANNED)
				&& (transaction.entryMode != EntryModeEnumeration.ENTRY_MODE_KEYED))
			{
				transaction.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED;
			}
			return 1;
		}

		// Scan entry is tried once only, with no retry on an empty value.
		if (transaction.entryMode ==  EntryModeEnumeration.ENTRY_MODE_SCANNED)
		{
			/* Scan entry required. */
			final Set<String> tags = new HashSet<>();
			// The "SCAN" property is passed with the KEYS_ENTRY request to the UI through
			// setProperties. The keyed branch passes "AlphaNum" instead.
			tags.add("SCAN");
			final UIRequest uiRequest = new UIRequest(ActionType.KEYS_ENTRY,
					"Identifiant / Code", 90000, false, CardholderDialog.validCancelButtons, 16, 32,  MessageCode.UNKNOWN);
			uiRequest.setProperties(tags);
			final String response = uiCallback.postUIRequest(uiRequest);
			// The UI answer has the form "BUTTON;value". String.split drops trailing empty strings
			// and has no limit here. So "VALIDER;" gives a length of 1 and no code, and
			// "VALIDER;AB;CD" stores only "AB".
			if (response != null && response.split(";")[0].contentEquals("VALIDER"))
			{
				// VALIDER with no value leaves this branch without returning. The keyed check
				// below then fails for a scanned mode, so the method returns -1.
				if (response.split(";").length > 1)
				{
					transaction.scannedCode = response.split(";")[1];
					return 1;
				}
			}
			else
			{
				// A null answer or any button other than VALIDER cancels the entry.
				return -1;
			}
		}

		// Keyed entry retries when the validated value is empty, and cancels on any other button.
		if (transaction.entryMode == EntryModeEnumeration.ENTRY_MODE_KEYED)
		{
			/* Keypad entry of PAN required. */
			final Set<String> tags = new HashSet<>();
			// The "AlphaNum" property is passed to the UI for the keyed entry, in place of the
			// "SCAN" property used by the scan branch.
			tags.add("AlphaNum");
			final UIRequest uiRequest = new UIRequest(ActionType.KEYS_ENTRY,
					"Identifiant / Code", 90000, false, CardholderDialog.validCancelButtons, 16, 32,  MessageCode.UNKNOWN);
			uiRequest.setProperties(tags);
			// Limits how many times an empty validated entry is accepted before the method gives
			// up.
			int trials = 3;
			while (true)
			{
				final String response = uiCallback.postUIRequest(uiRequest);
				// This branch uses equals where the scan branch uses contentEquals. Both compare
				// the same String content.
				if (response != null && response.split(";")[0].equals("VALIDER"))
				{
					if (response.split(";").length > 1)
					{
						transaction.scannedCode = response.split(";")[1];
						return 1;
					}
					// erreur
					uiCallback.postUIRequest(
						new UIRequest(ActionType.QUESTION, "PAN INVALIDE", 60000, false,
							CardholderDialog.validButtons,  MessageCode.UNKNOWN ));
					// The post-decrement compares the old value. The first empty entry checks 3,
					// the second checks 2 and the third checks 1, which then breaks out. After
					// three "PAN INVALIDE" prompts, the method returns -1.
					if (trials-- <= 1)
					{
						break;
					}
				}
				else
				{
					// A null answer or a non-VALIDER button ends keyed entry at once, with no
					// further attempts.
					return -1;
				}
			}
		}
		// Reached after three empty keyed entries, after an empty validated scan, or when the
		// entry mode is neither scanned nor keyed.
		return -1;
	}

	/**
	 * Sends the completion to the server, to terminate the transaction choreography.
	 *
	 * @return 1 on success, -1 on error.
	 */
	@Override
	public final int getOutcome()
	{
		try
		{
			// An errorState of -1 is still undecided at this point. It is set to 0 or 1 from
			// globalResult before the completion request is built.
			if (transaction.errorState == -1)
			{
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				{
					SylavexLogger.sylavexLogger.severe("should be handled !!!!");
				}
				// Example: a transaction with globalResult equal to the SUCCESS value and
				// errorState -1 leaves here with errorState 0. A null globalResult gives 1.
				if ((transaction.globalResult != null)
					&& (transaction.globalResult.contentEquals(ResultEnumeration.SUCCESS.value)))
				{
					transaction.errorState = 0;
				}
				else
				{
					transaction.errorState = 1;
				}
			}
			// The completion request is built with the link callback and the transaction. Its
			// response is stored through setCompletionResponse.
			final XPDEResponse xpdeResponse = callWebMethod2(XpdeRequestBuilder.buildCompletionRequest(link.callback, transaction));
			transaction.setCompletionResponse(xpdeResponse);
			// The status logged is the transaction's globalResult as it stands after the
			// completion response has been stored.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			{
				SylavexLogger.sylavexLogger.info("Server transaction global status: " + transaction.globalResult);
			}

			// Returns 1 whatever the server reports. Only an exception leads to -1.
			return 1;
		}
		catch (final Exception e)
		{
			// A failed completion also marks the transaction as failed, so execute returns -1 with
			// globalResult set to ERROR.
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			{
				SylavexLogger.sylavexLogger.severe("completion() " + e);
			}
			transaction.errorState = 1;
			return -1;
		}
	}


	/**
	 * Execute any necessary preliminary step before actual execution.
	 */
	@Override
	public final void prepare() {

	}

	/**
	 * Returns information on transaction.
	 * @return Empty string.
	 */
	@Override
	public final String getCardInfo() {
		// Scanned or keyed transactions expose no card details here. Callers get an empty string.
		return "";
	}

	/**
	 * Returns information on transaction.
	 * @return Empty string.
	 */
	@Override
	public final String getSecondaryInfo() {
		// Likewise, no secondary information is provided for this flow.
		return "";
	}
}
