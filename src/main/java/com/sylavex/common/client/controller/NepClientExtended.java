/*
 * Queues data-lookup and notification requests for another thread and turns exchanges with the
 * XPDE server into callbacks for the user interface. The public synchronized methods append a
 * request to pendingRequests and call notify(), so a thread waiting on this object's monitor can
 * take it and run processGetRequest or processNotificationRequest. Those two create the shared
 * webClient on first use and send XPDE requests through it. They parse the returned rows into
 * Transaction or Reconciliation objects, or a status into a SylavexResponse, and report through
 * extendedCallback. processClosingRequest reads webClient.callback, so an earlier request must
 * already have created webClient; the password methods instead build a short-lived NepWebClient of
 * their own and answer through callback.loginEnded.
 */
package com.sylavex.common.client.controller;

import android.content.Context;

import com.sylavex.ApplicationContext2;
import com.sylavex.ByteUtils;
import com.sylavex.EmvTransaction;
import com.sylavex.FieldSet;
import com.sylavex.NepWebClient;
import com.sylavex.RejectionCode;
import com.sylavex.TagEntry;
import com.sylavex.TagList;
import com.sylavex.XpdeRequestFactory;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UIExtendedCallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.NotificationMode;
import com.sylavex.common.client.model.NotificationRequest;
import com.sylavex.common.client.model.Reconciliation;
import com.sylavex.common.client.model.TimePeriod;
import com.sylavex.common.client.model.Transaction;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.ViewName;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.GetDataResponse;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PrintOutput;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Property;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.TransactionData;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

/**
 * Subclasses supply close() and whatever drains pendingRequests; the fields callback and
 * errorResponse used below come from NepClient, and each process method ends by calling exactly
 * one result method on callback or extendedCallback.
 */
public abstract class NepClientExtended extends NepClient {

	/**
	 * Android context handed to every NepWebClient built here; when it is null, both password
	 * methods stop at once with result code 13.
	 */
	protected Context context;
	/**
	 * Shared across calls: the first processGetRequest or processNotificationRequest that finds it
	 * null creates it, and its ApplicationContext2 keeps the username, device and sam of that
	 * first request for all later ones.
	 */
	protected NepWebClient webClient;

	/**
	 * Work queue shared with the consuming thread; producers add to it while holding this object's
	 * monitor, and the wrapper keeps list access consistent for a consumer that does not hold that
	 * lock.
	 */
	protected List<SylavexRequest> pendingRequests = Collections.synchronizedList(new ArrayList<SylavexRequest>());

	/**
	 * Receives the results of data lookups and notifications; processGetRequest and
	 * processNotificationRequest check it for null before posting any UI message.
	 */
	protected UIExtendedCallback extendedCallback;


	public abstract void close();

	/**
	 * Returns a new one-element list holding the fixed string "Device@Device" and logs at SEVERE
	 * level each time it is called.
	 */
	public synchronized List<String> getPairedDevices() {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			SylavexLogger.sylavexLogger
					.severe("getPairedDevices() not done");
		List<String> pairedDevices = new ArrayList<String>();
		pairedDevices.add("Device@Device");

		return pairedDevices;

	}

	/**
	 * The warning for a non-empty queue is informational only: the request is still appended, so
	 * several requests can wait in order, and notify() wakes at most one waiting thread.
	 */
	public synchronized void getReconciliation(GetDataRequest getDataRequest) {
		SylavexLogger.sylavexLogger.severe("getReconciliation()");

		// notify() needs the monitor held, which the synchronized modifier provides; without it
		// the call would throw IllegalMonitorStateException.
		if (!pendingRequests.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("[NepClientExtended] - getReconciliation() there is already a request in the list!!!");
		}

		pendingRequests.add(getDataRequest);
		notify();
	}


	/**
	 * Queues the request in the same way as getReconciliation; which result callback fires later
	 * depends on the request's view name and object identifier, not on which of the four get
	 * methods was called.
	 */
	public synchronized void getReconciliationList(
			GetDataRequest getDataRequest) {
		SylavexLogger.sylavexLogger.severe("getReconciliationList()");

		if (!pendingRequests.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("[NepClientExtended] - getReconciliationList() there is already a request in the list!!!");
		}

		pendingRequests.add(getDataRequest);
		notify();

	}


	/**
	 * Same queueing as the other get methods; a Transaction_View request with an object identifier
	 * later ends in getTransactionEnded, without one in getTransactionListEnded.
	 */
	public synchronized void getTransaction(GetDataRequest getDataRequest) {
		SylavexLogger.sylavexLogger.severe("getTransaction()");

		if (!pendingRequests.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("[NepClientExtended] - getTransaction() there is already a request in the list!!!");
		}

		pendingRequests.add(getDataRequest);
		notify();

	}


	/**
	 * Queues a list lookup; processGetRequest sends no follow-up reprint request when the object
	 * identifier is null.
	 */
	public synchronized void getTransactionList(GetDataRequest getDataRequest) {
		SylavexLogger.sylavexLogger.severe("getTransactionList()");

		if (!pendingRequests.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("[NepClientExtended] - getTransactionList() there is already a request in the list!!!");
		}

		pendingRequests.add(getDataRequest);
		notify();

	}


	/**
	 * Notification requests share the queue with data requests, so the consumer must tell the two
	 * apart by type before choosing processNotificationRequest.
	 */
	public synchronized void sendNotification(NotificationRequest notificationRequest) {
		SylavexLogger.sylavexLogger.severe("sendNotification()");

		if (!pendingRequests.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("[NepClientExtended] - sendNotification() there is already a request in the list!!!");
		}

		pendingRequests.add(notificationRequest);
		notify();

	}

	/**
	 * Returns false without sending anything to the given device.
	 */
	public synchronized boolean sendPrintCommand(String bluetoothId, String report) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
			SylavexLogger.sylavexLogger
					.severe("sendPrintCommand() not done");
		return false;
	}

	/**
	 * Copies the EMV result fields into a TransactionResponse, adding the terminal model from
	 * webClient and a test-card flag read from the TVR. When emv.getTvr() is null the flag stays
	 * null rather than false. The device stays null until webClient and its callback exist.
	 */
	protected final TransactionResponse buildTransactionResponse(EmvTransaction emv) {
		Boolean testCard = emv.getTvr() != null
				? Boolean.valueOf(emv.getTvr().isFieldSet(RejectionCode.TEST_CARD)) : null;
		NepWebClient client = this.webClient;
		String device = client != null && client.callback != null ? this.webClient.callback.getTerminalModel() : null;
		String merchantTicket = emv.extraReceiptText;
		// The mask pattern becomes a regex by turning '#' and '.' into \d and '*' into the whole
		// pattern, and each match is replaced by the pattern itself: with maskPattern "####", "PAN
		// 1234" becomes "PAN ####". A null or empty pattern leaves the ticket unchanged.
		String maskedMerchantTicket = merchantTicket != null && emv.maskPattern != null && !emv.maskPattern.isEmpty()
				? merchantTicket.replaceAll(emv.maskPattern.replace("#", "\\d").replace("*", emv.maskPattern).replace(".", "\\d"),
						emv.maskPattern)
				: merchantTicket;

		TransactionResponse transactionResponse = new TransactionResponse(emv.globalResult,
				emv.getExtendedResultCodes(), emv.merchantTransactionId, emv.authorizationCode,
				emv.receiptText, emv.alternateReceiptText, emv.maskedAccountIdentifier, emv.expirationDate,
				emv.applicationLabel, emv.maskPattern, emv.accountIdentifier, emv.authorizationResponseCode, device,
				false, 0, emv.terminalIdentifier, emv.getTransactionDateTime(), emv.merchantId,
				maskedMerchantTicket, emv.applicationNetwork, null, testCard, emv.customerReference,
				emv.contractNumber, emv.reservationReference, emv.extensionData);
		// The amount is set apart from the constructor, so it is copied even though the
		// constructor receives no amount argument.
		transactionResponse.setAmount(emv.amount);

		// Maps each listed entry mode to 1 through 13 in the order shown, for example
		// ENTRY_MODE_ICC gives 7, and any other constant gives 0. A null entryMode leaves the
		// response's entry mode at whatever TransactionResponse starts with.
		if (emv.entryMode != null) {
			int entryMode;
			switch (emv.entryMode) {
				case ENTRY_MODE_MANUAL:
					entryMode = 1;
					break;
				case ENTRY_MODE_KEYED:
					entryMode = 2;
					break;
				case ENTRY_MODE_FILE:
					entryMode = 3;
					break;
				case ENTRY_MODE_SCANNED:
					entryMode = 4;
					break;
				case ENTRY_MODE_MAGSTRIPE:
					entryMode = 5;
					break;
				case ENTRY_MODE_MAGSTRIPE_FALLBACK:
					entryMode = 6;
					break;
				case ENTRY_MODE_ICC:
					entryMode = 7;
					break;
				case ENTRY_MODE_SYNC_ICC:
					entryMode = 8;
					break;
				case ENTRY_MODE_NFC:
					entryMode = 9;
					break;
				case ENTRY_MODE_TAPPED:
					entryMode = 10;
					break;
				case ENTRY_MODE_EMV_CONTACTLESS:
					entryMode = 11;
					break;
				case ENTRY_MODE_MOBILE:
					entryMode = 12;
					break;
				case ENTRY_MODE_RFID:
					entryMode = 13;
					break;
				default:
					entryMode = 0;
					break;
			}
			transactionResponse.setEntryMode(entryMode);
		}

		// The try block keeps a failing toString() from stopping the response from being returned.
		try {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
				SylavexLogger.sylavexLogger
						.info(transactionResponse.toString());
		} catch (Exception e) {
		}

		return transactionResponse;
	}

	/**
	 * Runs one queued data lookup: it builds a get-data request from the filter and view name and
	 * sends it through the shared webClient. When exactly one row comes back for a given object
	 * identifier, it sends a second request for the tickets or report. Any failure ends in one
	 * ERROR response carrying code 108.
	 */
	protected final void processGetRequest(GetDataRequest getDataRequest, String device, String sam) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger
					.info("Processing get request...");

		// Collects every failure path, including the null callback, the "-1" identifier and any
		// exception, so that the single block at the end sends the error response.
		boolean error = false;
		if (extendedCallback == null) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("The extended callback is null!");

			error = true;
		}

		if (!error) {
			// Shows the loading message before any network work; the reply from postUIRequest is
			// not used here.
			UIRequest uiRequest = new UIRequest(ActionType.MESSAGE, "Loading data...", MessageCode.LOADING_DATA);
			callback.postUIRequest(uiRequest);

			String[] nepWebUrlList = getDataRequest.getNepWebUrlList();
			LoadBalancingAlgorithm loadBalancingAlgorithm = getDataRequest.getLoadBalancingAlgorithm();

			// With an empty URL list nothing is sent and error stays false, so the method returns
			// without calling any result method.
			if (nepWebUrlList.length > 0) {
				// the web client is created once and then reused
				if (webClient == null) {
					// Because of the null check, a later request with other URLs or another
					// username still goes through the first client and its ApplicationContext2.
					webClient = new NepWebClient(nepWebUrlList,
						loadBalancingAlgorithm.code, context, true);

					webClient.callback = new ApplicationContext2(
							getDataRequest.getUsername(), device, sam, null, null, null);
				}

				try {

					// The value -1 stands for "not set" in every filter argument when the request
					// has no filter.
					int pageNumber = -1;
					int resultPerPage = -1;
					int periodCount = -1;
					int periodType = -1;
					String viewName = null;
					String objectIdentifier = null;

					if (getDataRequest.getRequestFilter() != null) {
						pageNumber = getDataRequest.getRequestFilter().getPage();
						resultPerPage = getDataRequest.getRequestFilter()
								.getPerPage();
						periodCount = getDataRequest.getRequestFilter()
								.getPeriodCount();
						TimePeriod timePeriod = getDataRequest.getRequestFilter().getTimePeriod();
						// the first three time periods map to the period types 1 to 3
						switch (timePeriod.ordinal()) {
							case 0:
								periodType = 1;
								break;
							case 1:
								periodType = 2;
								break;
							case 2:
								periodType = 3;
								break;
						}
					}

					// View names other than these two leave viewName null, and no result branch
					// below matches them.
					switch (getDataRequest.getViewName()) {
						case Reconciliation_View:
							viewName = "View_Session";
							break;
						case Transaction_View:
							viewName = "View_Transaction";
							break;
					}

					objectIdentifier = getDataRequest.getObjectIdentifier();

					if(objectIdentifier != null){
						if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
							SylavexLogger.sylavexLogger
									.info("objectIdentifier: " + objectIdentifier);

						// An identifier of "-1", in any letter case, skips the server call and
						// reports the ERROR response with code 108.
						if(objectIdentifier.equalsIgnoreCase("-1")){
							error = true;
						}

					}

					if(!error){

						XPDERequest xpdeGetDataRequest = XpdeRequestFactory.createGetDataRequest(
								getDataRequest.getUsername(),
								getDataRequest.getPermanentToken(),
								viewName,
								periodCount,
								periodType,
								pageNumber,
								resultPerPage,
								objectIdentifier);

						XPDEResponse xPDEResponse = webClient.sendRequest(xpdeGetDataRequest);

						// The status and extended codes of the first response seed the result; the
						// reprint step below may overwrite the status or add codes.
						String status = XpdeRequestFactory.getResultStatus(xPDEResponse);
						List<Integer> resultList = XpdeRequestFactory.getExtendedResultCodes(xPDEResponse);
						com.sylavex.common.client.model.GetDataResponse getDataResponse = new com.sylavex.common.client.model.GetDataResponse(status, resultList);
						if (getDataRequest.getViewName() == ViewName.Transaction_View) {
							List<Transaction> transactionList = parseTransactions(xPDEResponse);
							getDataResponse.setTransactionList(transactionList);
							// The ticket request is sent only when the identifier picked out
							// exactly one row; a list lookup or an empty result skips it.
							if (transactionList != null && transactionList.size() == 1
									&& objectIdentifier != null) {

								XPDERequest reprintRequest = XpdeRequestFactory
										.createReprintRequest(
												objectIdentifier,
												getDataRequest.getUsername(),
												getDataRequest.getPermanentToken(),
												null, -1, webClient.callback);

								XPDEResponse reprintResponse = webClient.sendRequest(reprintRequest);

								String reprintResultStatus = XpdeRequestFactory
										.getResultStatus(reprintResponse);
								List<Integer> reprintResultList = XpdeRequestFactory
										.getExtendedResultCodes(reprintResponse);

								// A non-success reprint status replaces the global status, and its
								// codes are appended to the first response's list, for example [5]
								// and [9] give [5, 9]. A successful reprint leaves both untouched.
								if (!reprintResultStatus
										.equalsIgnoreCase(ResultEnumeration.SUCCESS.value)) {
									getDataResponse.setGlobalStatus(reprintResultStatus);
									if (resultList != null) {
										resultList.addAll(reprintResultList);
										getDataResponse.setExtendedResultList(resultList);
									} else {
										getDataResponse.setExtendedResultList(reprintResultList);
									}
								}

								// Tickets are filled in whether or not the reprint succeeded; a
								// response without tickets leaves both fields null.
								fillTransactionTickets(reprintResponse,
										transactionList.get(0));
							}
							// A non-null identifier marks a single-object lookup even when the
							// reprint step was skipped.
							if (objectIdentifier != null) {
								extendedCallback.getTransactionEnded(getDataResponse);
							} else {
								extendedCallback.getTransactionListEnded(getDataResponse);
							}

						} else if (getDataRequest.getViewName() == ViewName.Reconciliation_View) {
							// Same two-step flow as the transaction branch, but the second request
							// is a reconciliation request, and its print output becomes the
							// report.
							List<Reconciliation> reconciliationList = parseReconciliations(xPDEResponse);
							getDataResponse.setReconciliationList(reconciliationList);
							if (reconciliationList != null
									&& reconciliationList.size() == 1
									&& objectIdentifier != null) {

								XPDERequest reprintRequest = XpdeRequestFactory
										.createReconciliationRequest(
												objectIdentifier,
												getDataRequest.getUsername(),
												getDataRequest.getPermanentToken(),
												null, -1, webClient.callback);

								XPDEResponse reprintResponse = webClient
										.sendRequest(reprintRequest);

								String reprintResultStatus = XpdeRequestFactory
										.getResultStatus(reprintResponse);
								List<Integer> reprintResultList = XpdeRequestFactory
										.getExtendedResultCodes(reprintResponse);

								if (!reprintResultStatus
										.equalsIgnoreCase(ResultEnumeration.SUCCESS.value)) {
									getDataResponse.setGlobalStatus(reprintResultStatus);
									if (resultList != null) {
										resultList.addAll(reprintResultList);
										getDataResponse.setExtendedResultList(resultList);
									} else {
										getDataResponse.setExtendedResultList(reprintResultList);
									}
								}

								fillReconciliationReport(reprintResponse,
										reconciliationList.get(0));
							}
							if (objectIdentifier != null) {
								extendedCallback.getReconciliationEnded(getDataResponse);
							} else {
								extendedCallback.getReconciliationListEnded(getDataResponse);
							}
						}
					}
				} catch (Exception e) {
					// Any exception, including a NumberFormatException from parsing an amount,
					// lands here and turns the result into the 108 error response.
					error = true;
					e.printStackTrace();
				}
			}
		}

		if(error){
			// The error response carries the fixed code 108 no matter which step failed, and is
			// routed by view name and identifier just like a successful result.
			List<Integer> resultList = new ArrayList<Integer>(1);
			resultList.add(108);

			com.sylavex.common.client.model.GetDataResponse getDataResponse = new com.sylavex.common.client.model.GetDataResponse(
					ResultEnumeration.ERROR.value, resultList);

			switch (getDataRequest.getViewName()) {
				case Transaction_View:
					if (getDataRequest.getObjectIdentifier() != null) {
						extendedCallback.getTransactionEnded(getDataResponse);
					} else {
						extendedCallback.getTransactionListEnded(getDataResponse);
					}
					break;

				case Reconciliation_View:
					if (getDataRequest.getObjectIdentifier() != null) {
						extendedCallback.getReconciliationEnded(getDataResponse);
					} else {
						extendedCallback.getReconciliationListEnded(getDataResponse);
					}
					break;
			}
		}
	}

	/**
	 * Sends a receipt or report by e-mail or SMS. The notification content must be
	 * "type;identifier": "transaction;0" asks for the last transaction, "transaction;1234" for
	 * transaction 1234, and "reconciliation;55" for report 55. The contact and mode (1 for EMAIL,
	 * 2 for SMS) go into the request, and the outcome reaches
	 * extendedCallback.sendNotificationEnded.
	 */
	protected final void processNotificationRequest(NotificationRequest notificationRequest, String device, String sam) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger
					.info("Processing notification request...");

		boolean error = false;

		SylavexResponse sylavexResponse = null;
		XPDEResponse xPDEResponse = null;

		try {
			if (extendedCallback == null) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
					SylavexLogger.sylavexLogger
							.severe("The extended callback is null!");

				error = true;
			}

			if (!error) {
				UIRequest uiRequest = new UIRequest(
						ActionType.MESSAGE, "Envoi notification...",
						MessageCode.SENDING_NOTIFICATION);
				callback.postUIRequest(uiRequest);

				// Unlike processGetRequest, an empty URL list here does not stop the method;
				// webClient stays null and the request building below then throws into the catch.
				if (webClient == null) {
					String[] nepWebUrlList = notificationRequest.getNepWebUrlList();
					LoadBalancingAlgorithm loadBalancingAlgorithm = notificationRequest.getLoadBalancingAlgorithm();

					if (nepWebUrlList.length > 0) {
						webClient = new NepWebClient(nepWebUrlList,
								loadBalancingAlgorithm.code, context, true);

						webClient.callback = new ApplicationContext2(
								notificationRequest.getUsername(), device, sam, null, null, null);
					}
				}

				if (notificationRequest.getNotificationMode() == NotificationMode.EMAIL
						|| notificationRequest.getNotificationMode() == NotificationMode.SMS) {

					String values[] = notificationRequest.getNotificationContent().split(";");
					// A content string without exactly two parts is only logged; error stays false
					// and flow goes on to the status read below with xPDEResponse still null.
					if (values.length == 2) {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
							SylavexLogger.sylavexLogger
									.info("Content: " + notificationRequest.getNotificationContent());

						int mode = notificationRequest.getNotificationMode() == NotificationMode.EMAIL ? 1 : 2;

						String objectType = values[0];
						String objectIdentifier = values[1];

						XPDERequest reprintRequest = null;

						if (objectType.equalsIgnoreCase("transaction")) {
							// The identifier "0" selects the last transaction, and the contact and
							// mode travel in holderName and statusCode of an otherwise empty
							// EmvTransaction.
							if (objectIdentifier.contentEquals("0")) {
								EmvTransaction transaction = new EmvTransaction();
								transaction.holderName = notificationRequest.getNotificationContact();
								transaction.statusCode = mode;
								reprintRequest = XpdeRequestFactory
										.createReprintLastRequest(
												webClient.callback, transaction);
							} else {
								reprintRequest = XpdeRequestFactory
										.createReprintRequest(
												objectIdentifier,
												notificationRequest.getUsername(),
												notificationRequest.getPermanentToken(),
												notificationRequest.getNotificationContact(),
												mode, webClient.callback);
							}
							xPDEResponse = webClient.sendRequest(reprintRequest);
						} else if (objectType.equalsIgnoreCase("reconciliation")) {
							reprintRequest = XpdeRequestFactory
									.createReconciliationRequest(
											objectIdentifier,
											notificationRequest.getUsername(),
											notificationRequest.getPermanentToken(),
											notificationRequest.getNotificationContact(),
											mode, webClient.callback);
							xPDEResponse = webClient.sendRequest(reprintRequest);
						} else {
							if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
								SylavexLogger.sylavexLogger
										.severe("The following object is not supported: "
												+ objectType);
							}

							error = true;
						}

					} else {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
							SylavexLogger.sylavexLogger
									.severe("The content has an incorrect format :"
											+ notificationRequest.getNotificationContent());
					}
				} else {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
						SylavexLogger.sylavexLogger
								.severe("The following notification mode is not supported: "
										+ notificationRequest.getNotificationMode());
					}

					error = true;
				}

				// The status is read even when error was set above; the error block further down
				// then replaces whatever response was built here.
				String status = XpdeRequestFactory.getResultStatus(xPDEResponse);
				List<Integer> resultList = XpdeRequestFactory.getExtendedResultCodes(xPDEResponse);
				// Any status other than SUCCESS, compared without regard to letter case, is
				// reported as ERROR but keeps the server's extended codes.
				if (status.equalsIgnoreCase(ResultEnumeration.SUCCESS.value))
					sylavexResponse = new SylavexResponse(
							ResultEnumeration.SUCCESS.value, resultList);
				else {
					sylavexResponse = new SylavexResponse(
							ResultEnumeration.ERROR.value, resultList);
				}

			}
		} catch (Exception e) {
			error = true;

			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("processNotificationRequest(): Exception " + e);

			e.printStackTrace();
		}

		if(error){
			List<Integer> resultList = new ArrayList<Integer>(1);
			resultList.add(108);
			// The fixed code 108 replaces the server's codes on every error path.
			sylavexResponse = new SylavexResponse(ResultEnumeration.ERROR.value, resultList);
		}

		// The single exit point: every path that reaches it, success or error, reports through
		// sendNotificationEnded.
		extendedCallback.sendNotificationEnded(sylavexResponse);
	}


	/**
	 * Builds one Transaction per row of the get-data body, or returns null when there is no data
	 * response or no body. Field ids are compared without regard to letter case, null or empty
	 * values are skipped, and a later field with the same id overwrites an earlier one.
	 */
	private static List<Transaction> parseTransactions(XPDEResponse xPDEResponse) {
		// Assumes responseBody is present; only the data response and its body are checked for
		// null.
		GetDataResponse getDataResponse = xPDEResponse.responseBody.getDataResponse;
		List<Transaction> transactionList = null;
		if (getDataResponse != null && getDataResponse.body != null) {
			List<Row> rowList = getDataResponse.body.rowList;
			transactionList = new ArrayList<Transaction>(rowList.size());

			for (Row row : rowList) {
				Transaction transaction = new Transaction();

				for (RowField rowField : row.fieldList) {
					if (rowField.id.equalsIgnoreCase("merchantTransactionIdentifier")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setIdentifier(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("transactionType")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setType(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("transactionAmountFormated")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setAmountAlpha(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("transactionStatus")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setStatus(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("transactionAppliLocalTime")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setDateTime(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("login")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setUserLogin(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("scheme")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setScheme(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("terminal")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setTerminalSerialNumber(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("realisationMode")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setDetailedStatus(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("transactionUploadStatus")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						transaction.setReconciliationStatus(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("transactionAmount")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						// A value that is not a whole number throws NumberFormatException out of
						// this method, and processGetRequest handles it as an error.
						transaction.setAmountInCents(Long.parseLong(rowField.val));
					}

					if (rowField.id.equalsIgnoreCase("transactionCurrencyAlpha")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						// Currencies other than EUR leave the transaction's currency unset.
						if (rowField.val.equalsIgnoreCase("EUR")) {
							// euro: 2 fraction digits, ISO numeric code 978
							transaction.setCurrency(new Currency(rowField.val, 2, 978));
						}
					}
				}

				transactionList.add(transaction);
			}
		}

		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
			if (transactionList != null) {
				SylavexLogger.sylavexLogger
						.info("Transaction list size : " + transactionList.size());
			} else {
				SylavexLogger.sylavexLogger
						.info("Transaction list is null");
			}
		}

		return transactionList;
	}

	/**
	 * Builds one Reconciliation per row with the same null and empty rules as parseTransactions,
	 * and returns null when there is no data response or body.
	 */
	private static List<Reconciliation> parseReconciliations(
			XPDEResponse xPDEResponse) {
		List<Reconciliation> reconciliationList = null;
		GetDataResponse getDataResponse = xPDEResponse.responseBody.getDataResponse;
		if (getDataResponse != null && getDataResponse.body != null) {
			List<Row> rowList = getDataResponse.body.rowList;
			reconciliationList = new ArrayList<Reconciliation>(rowList.size());

			for (Row row : rowList) {
				Reconciliation reconciliation = new Reconciliation();

				for (RowField rowField : row.fieldList) {

					if (rowField.id.equalsIgnoreCase("sessionNumber")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						// Session number and application identifier are joined with "-" in a fixed
						// order whatever order the fields come in: "A1" then "12" gives "12-A1",
						// and "12" then "A1" also gives "12-A1".
						reconciliation.setIdentifier((reconciliation.getIdentifier() != null && !reconciliation.getIdentifier().isEmpty()) ? rowField.val + "-" + reconciliation.getIdentifier() : rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("applicationIdentifier")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setIdentifier((reconciliation.getIdentifier() != null && !reconciliation.getIdentifier().isEmpty()) ? reconciliation.getIdentifier() + "-" + rowField.val : rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("sessionAppliLocalTime")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setDateTime(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("status")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setStatus(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("nbDebit")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setDebitCount(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("totalAmountDebit")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setDebitAmountAlpha(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("nbReversalDebit")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setReversalCount(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("totalAmountReversalDebit")
							&& rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setReversalAmountAlpha(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("nbRefund") && rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setRefundCount(rowField.val);
					}

					if (rowField.id.equalsIgnoreCase("totalAmountRefund") && rowField.val != null && !rowField.val.isEmpty()) {
						reconciliation.setRefundAmountAlpha(rowField.val);
					}

				}

				// When debit, refund and reversal counts are all "0", the debit count and amount
				// are taken from the closing-payment fields instead. These are copied as they
				// stand, including null or empty values, and if the fields are absent the debit
				// values stay "0".
				if (reconciliation.getDebitCount() != null && reconciliation.getRefundCount() != null && reconciliation.getReversalCount() != null) {
					if (reconciliation.getDebitCount().contentEquals("0") && reconciliation.getRefundCount().contentEquals("0") && reconciliation.getReversalCount().contentEquals("0")) {

						for (RowField rowField : row.fieldList) {

							if (rowField.id.equalsIgnoreCase("nbCLOSING_PAYMENT")) {
								reconciliation.setDebitCount(rowField.val);
							}

							if (rowField.id.equalsIgnoreCase("totalAmountCLOSING_PAYMENT") ) {
								reconciliation.setDebitAmountAlpha(rowField.val);
							}

						}

					}
				}

				reconciliationList.add(reconciliation);
			}
		}

		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
			if (reconciliationList != null) {
				SylavexLogger.sylavexLogger
						.info("Reconciliation list size : " + reconciliationList.size());
			} else {
				SylavexLogger.sylavexLogger
						.info("Reconciliation list is null");
			}
		}


		return reconciliationList;
	}

	/**
	 * Sets the report to the print output's ticket bytes decoded with the platform default
	 * charset, or to null when the response has no body or no print output.
	 */
	private static void fillReconciliationReport(
			XPDEResponse xPDEResponse, Reconciliation reconciliation) {
		String report = null;
		if (xPDEResponse.responseBody != null) {
			PrintOutput printOutput = xPDEResponse.responseBody.printOutput;
			if (printOutput != null) {
				byte[] data = printOutput.getTicketBytes();
				report = new String(data);
			}
		}

		reconciliation.setReport(report);
	}

	/**
	 * Reads the first transaction data entry of a reprint response and parses its app tags as a
	 * TLV list. Each ticket value is hexadecimal text that is decoded to bytes and then to a
	 * String. Tickets not found stay null, and tickets found before a parsing exception are kept.
	 */
	private static void fillTransactionTickets(
			XPDEResponse xPDEResponse, Transaction transaction) {
		String customerTicket = null;
		String handwrittenTicket = null;
		String tlvString = null;
		byte[] tlvBytes = null;

		if (xPDEResponse.responseBody != null) {
			TransactionData transactionData = xPDEResponse.responseBody.transactionDataList.get(0);
			if (transactionData != null && transactionData.appTags != null && !transactionData.appTags.isEmpty()) {
				tlvString = transactionData.appTags;

				try {

					TagList tlvSequence = new TagList(tlvString);
					// Tags other than the listed cases are skipped by the default branch.
					for (TagEntry tlv : tlvSequence) {

						switch (tlv.tag) {

							case 0xDFE317:
								tlvString = new String(tlv.value);
								tlvBytes = ByteUtils.hexToBytes(tlvString);
								if (tlvBytes != null) {
									customerTicket = new String(tlvBytes);
								}

								break;
							case 0xDFE318:
								tlvString = new String(tlv.value);
								tlvBytes = ByteUtils.hexToBytes(tlvString);
								if (tlvBytes != null) {
									String merchantTicket = new String(tlvBytes);
								}

								break;

							case 0xDFE373:
								tlvString = new String(tlv.value);
								tlvBytes = ByteUtils.hexToBytes(tlvString);
								if (tlvBytes != null) {
									handwrittenTicket = new String(tlvBytes);
								}

								break;
							
							
							default:
								break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					SylavexLogger.sylavexLogger
							.info("fillTicketsFromDuplicateResponse() " + e);
				}
			}
		}

		transaction.setCustomerTicket(customerTicket);
		transaction.setHandwrittenTicket(handwrittenTicket);
	}

	/**
	 * Sends a duplicate request for emv and copies the reply into it. The global status and print
	 * output are applied first, and then the app tags, so a result tag or a receipt-text tag
	 * overrides what the body gave. Exceptions from sending propagate to the caller, while tag
	 * parsing errors are only logged.
	 */
	private void applyDuplicateResponse(ApplicationContext2 applicationContext, EmvTransaction emv) throws Exception {
		XPDERequest duplicateRequest = XpdeRequestFactory.createDuplicateRequest(applicationContext, emv);
		// The raw response is kept on emv.lastResponse before its body is read, so callers can
		// inspect it even when the body is null.
		ResponseBody responseBody = (emv.lastResponse = this.webClient.sendRequest(duplicateRequest)).responseBody;
		if (responseBody != null) {
			if (responseBody.globalStatus != null) {
				emv.globalResult = responseBody.globalStatus.result;
				emv.setExtendedResultCodesFromStrings(responseBody.globalStatus.extendedResultList);
			}
			PrintOutput printOutput = responseBody.printOutput;
			if (printOutput != null) {
				emv.receiptText = new String(printOutput.getTicketBytes());
			}
		}

		// Only the first transaction data entry is read; further entries are ignored.
		if (responseBody != null && responseBody.transactionDataList != null) {
			TransactionData transactionData = responseBody.transactionDataList.get(0);
			if (transactionData != null) {
				try {
					String appTags = transactionData.appTags;
					if (appTags != null && !appTags.isEmpty()) {
						for (TagEntry tlv : new TagList(appTags)) {
							// Each tag has its own try block, so one value that fails to parse
							// does not stop the tags after it.
							try {
								switch (tlv.tag) {
									case 0xDFE38136:
										// This value is turned into hexadecimal from its raw
										// bytes, whereas the ticket tags below hold hexadecimal
										// text that is decoded back to bytes.
										emv.tsiRecord = new FieldSet(ByteUtils.bytesToHex(tlv.value));
										break;
									case 0xDFE219: {
										// 1 = success, 2 = refused, anything else = error
										int result = TagList.parseIntAscii(tlv.value);
										emv.globalResult = result == 1 ? ResultEnumeration.SUCCESS.value
												: result == 2 ? ResultEnumeration.REFUSED.value
												: ResultEnumeration.ERROR.value;
										break;
									}
									case 0xDFE302: {
										String hexValue = ByteUtils.bytesToHex(tlv.value);
										emv.tvr = new FieldSet(hexValue);
										break;
									}
									case 0xDFE317: {
										byte[] ticketBytes = ByteUtils.hexToBytes(new String(tlv.value));
										emv.receiptText = new String(ticketBytes);
										break;
									}
									case 0xDFE318: {
										byte[] ticketBytes = ByteUtils.hexToBytes(new String(tlv.value));
										emv.extraReceiptText = new String(ticketBytes);
										break;
									}
									case 0xDFE34C:
										emv.additionalText = new String(tlv.value);
										break;
									case 0xDFE373: {
										byte[] ticketBytes = ByteUtils.hexToBytes(new String(tlv.value));
										emv.alternateReceiptText = new String(ticketBytes);
										break;
									}
									default:
										// isLoggable(Level.ALL) is true only when the logger's
										// level is ALL, so unknown tags are normally skipped
										// without logging.
										if (SylavexLogger.sylavexLogger.isLoggable(Level.ALL))
											SylavexLogger.sylavexLogger
													.info("setDuplicateResponse(): ignore APP tag:"
															+ Integer.toHexString(tlv.tag));
										break;
								}
							} catch (Exception e) {
								if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
									SylavexLogger.sylavexLogger
											.severe("setDuplicateResponse() 1 : Exception " + e);
								e.printStackTrace();
							}
						}
					}
				} catch (Exception e) {
					if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
						SylavexLogger.sylavexLogger
								.severe("setDuplicateResponse(): Exception " + e);
					e.printStackTrace();
				}
			}
		}
	}



	/**
	 * Asks the user for a reservation reference with three buttons and a five-minute timeout (1000
	 * * 60 * 5 = 300000 ms). The reply comes back as "button;text": "VALIDER;AB12" gives ("AB12",
	 * false), "VALIDER (NO SHOW);AB12" gives ("AB12", true), and any other button, a reply with
	 * fewer than two parts or an empty reply gives null.
	 */
	private AbstractMap.SimpleEntry<String, Boolean> askReservationReference() {

		final String BUTTON_VALIDATE = "VALIDER";
		final String BUTTON_VALIDATE_NO_SHOW = "VALIDER (NO SHOW)";
		final String BUTTON_CANCEL = "ANNULER";
		String[] buttonList = new String[]{
				BUTTON_VALIDATE,
				BUTTON_VALIDATE_NO_SHOW,
				BUTTON_CANCEL
		};

		Set<String> properties = new HashSet<String>();
		properties.add("AlphaNum");
		UIRequest uiRequest = new UIRequest(ActionType.KEYS_ENTRY, "ENTRER NUMERO DE DOSSIER / RRN", (long) 1000 * 60 * 5, false,
				buttonList, 5, 32, MessageCode.RESERVATION_REFERENCE);
		uiRequest.setProperties(properties);

		String keyEntry = this.callback.postUIRequest(uiRequest);
		if (keyEntry != null && !keyEntry.isEmpty()) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
				SylavexLogger.sylavexLogger
						.info("key entry: " + keyEntry);
			}

			// Parts after the second are ignored, so the entered text must not contain ';' if it
			// is to come back whole.
			String[] actions = keyEntry.split(";");
			if (actions.length < 2) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
					SylavexLogger.sylavexLogger
							.severe("askReservationReference() key entry bad result" + keyEntry);
				}

				return null;
			}

			// contentEquals needs an exact match, so "VALIDER" does not match "VALIDER (NO SHOW)"
			// and the two flags cannot both be true.
			boolean good = actions[0].contentEquals(BUTTON_VALIDATE);
			boolean noshow = actions[0].contentEquals(BUTTON_VALIDATE_NO_SHOW);
			if (!good && !noshow) {
				if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
					SylavexLogger.sylavexLogger
							.warning("askReservationReference() key entry refused");
				}

				return null;
			}

			String reservationDossierNumber = "" + actions[1];
			return new AbstractMap.SimpleEntry<String, Boolean>(reservationDossierNumber, noshow);
		}

		if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
			SylavexLogger.sylavexLogger
					.severe("askReservationReference() key entry: is null or empty");
		}

		return null;
	}


	/**
	 * Asks the server to reset the user's password through a NepWebClient built for this call
	 * only, without touching the shared webClient. A null context gives code 13, an empty or null
	 * URL list code 7, and an exception code 108. Otherwise the result is SUCCESS or REFUSED with
	 * an empty code list.
	 */
	protected final void processResetPasswordRequest(LoginRequest loginRequest,
													  String device,
													  String sam,
													  String appId) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger
					.info("Processing reset password request...");
		ArrayList<Integer> resultCodes = new ArrayList<>(1);

		if (this.context == null) {
			resultCodes.add(13);
			callback.loginEnded(
					new LoginResponse(ResultEnumeration.ERROR.value,
							resultCodes,
							null,
							null,
							null,
							-1,null,null,-1,null));
			return;
		}

		try {
			String[] nepWebUrlList = loginRequest.getNepwebUrlList();
			if (nepWebUrlList != null && nepWebUrlList.length != 0) {
				LoadBalancingAlgorithm loadBalancingAlgorithm = loginRequest.getLoadBalancingAlgorithm();
				NepWebClient nwc = new NepWebClient(nepWebUrlList,
						loadBalancingAlgorithm.code, context, true);
				nwc.callback = new ApplicationContext2(loginRequest.getUsername(),
						device, sam, null, null, null);

				UIRequest uiRequest = new UIRequest(ActionType.MESSAGE,
						"Authentification serveur Monétique...", MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
				callback.postUIRequest(uiRequest);

				ByteUtils.pause(1000);
				XPDERequest resetPasswordRequest = XpdeRequestFactory.createLoginResetRequest(
						loginRequest.getUsername(),
						device,
						appId);

				XPDEResponse xPDEResponse = nwc.sendRequest(resetPasswordRequest);
				String status;
				// A response that is missing its body or global status throws here and reaches the
				// catch, which reports code 108.
				if (xPDEResponse != null && xPDEResponse.responseBody.globalStatus.result.contentEquals(ResultEnumeration.SUCCESS.value)) {
					status =  ResultEnumeration.SUCCESS.value;
				} else {
					status = ResultEnumeration.REFUSED.value;
				}

				// The same notice is shown whatever the status, with a single button and a
				// 30-second timeout (1000 * 30 = 30000 ms), so the screen does not reveal whether
				// the account exists.
				UIRequest ir = new UIRequest(ActionType.QUESTION,
						"Si ce compte existe, un mot de passe temporaire sera envoyé à l'adresse email associée à ce compte.", (long) 1000 * 30, false,
						validateOnlyButtons, MessageCode.UNKNOWN);
				callback.postUIRequest(ir);



				callback.loginEnded(new LoginResponse(status, resultCodes, null, null,null, -1, null, null, -1, null));
				return;
			}

			resultCodes.add(7);
			callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, resultCodes, null, null,null, -1, null, null, -1, null));
			return;
		} catch (Exception e) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("processResetPasswordRequest(): Exception " + e);

			resultCodes.add(108);

			callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, resultCodes, null, null,null, -1, null, null, -1, null));
		}
	}



	/**
	 * Runs a closing operation for a reservation. It uses the request's reservation id, or asks
	 * the user for one, marks a no-show in pinAttempts, and sends a duplicate request through the
	 * shared webClient. It then reports the filled EmvTransaction through
	 * buildTransactionResponse. A missing reference gives errorResponse(31) and any exception
	 * gives errorResponse(4).
	 */
	protected final void processClosingRequest(TransactionRequest transactionRequest) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
			SylavexLogger.sylavexLogger
					.info("Closing Request...");
		}


		UIRequest uiRequest = new UIRequest(ActionType.MESSAGE,
				"Closing Request...", MessageCode.HARDWARE_REPORT_CALL);
		callback.postUIRequest(uiRequest);



		EmvTransaction emv = new EmvTransaction(8,
				transactionRequest.getAmount(), transactionRequest
				.getCurrency().getFraction(), transactionRequest
				.getCurrency().getAlphaCode(), transactionRequest
				.getCurrency().getNumericalCode(),
				transactionRequest.getMerchantTransactionId(),
				transactionRequest.getRefMerchantTransactionId(),
				transactionRequest.enrolCard,
				transactionRequest.getPrivateData(),
				transactionRequest.getLastDueDate());

		try {

			String reservation = transactionRequest.getReservationId();

			// A reservation id from the request skips the prompt, and the no-show flag can then
			// only be set through the prompt.
			if (reservation == null || reservation.isEmpty()) {
				AbstractMap.SimpleEntry<String, Boolean> reservationEntry = askReservationReference();
				// Every field of the entry is checked, so the Boolean unboxed below is known to be
				// non-null.
				if (reservationEntry == null || reservationEntry.getKey() == null
						|| reservationEntry.getKey().isEmpty() || reservationEntry.getValue() == null) {
					callback.transactionEnded(errorResponse(31));
					return;
				}

				reservation = reservationEntry.getKey();

				if (reservationEntry.getValue()) {//no show ?
					emv.pinAttempts = 0x02;
				}
			}

			emv.reservationReference = reservation;
			// Reads webClient.callback, so a get or notification request must have created
			// webClient first; otherwise the exception is caught and answered with
			// errorResponse(4).
			applyDuplicateResponse(webClient.callback, emv);



		} catch (Exception e) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("processClosingRequest(): Exception " + e);

			e.printStackTrace();
			callback.transactionEnded(errorResponse(4));
			return;
		}


		// Reached only when the duplicate request completed without an exception; the server's
		// result, even a refusal, is reported through the normal response.
		callback.transactionEnded(buildTransactionResponse(emv));
	}



	private final static String BUTTON_VALIDATE = "VALIDER";
	private final static String BUTTON_CANCEL = "ANNULER";
	/**
	 * Shared by both password methods as the single-button set for their closing dialogs.
	 */
	private final static String[] validateOnlyButtons = { BUTTON_VALIDATE };

	/**
	 * Changes a password when the login token starts with the marker prefix; the rest of the token
	 * is the new password, so the prefix followed by "Abc123" gives "Abc123". The request uses the
	 * fixed language "fr". Status and dialog text come from the server, and a server "info"
	 * property replaces the default message.
	 */
	protected final void processChangePasswordRequest(LoginRequest loginRequest,
													   String device,
													   String sam,
													   String appId) {
		if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
			SylavexLogger.sylavexLogger
					.info("Processing change password request...");
		ArrayList<Integer> resultCodes = new ArrayList<>(1);

		if (this.context == null) {
			resultCodes.add(13);
			callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, resultCodes, null, null,null, -1, null, null, -1, null));
			return;
		}

		try {
			String[] nepWebUrlList = loginRequest.getNepwebUrlList();
			if (nepWebUrlList != null && nepWebUrlList.length != 0) {
				LoadBalancingAlgorithm loadBalancingAlgorithm = loginRequest.getLoadBalancingAlgorithm();
				NepWebClient nwc = new NepWebClient(nepWebUrlList,
						loadBalancingAlgorithm.code, context, true);
				nwc.callback = new ApplicationContext2(loginRequest.getUsername(),
						device, sam, null, null, null);

				UIRequest uiRequest = new UIRequest(ActionType.MESSAGE,
						"Authentification serveur Monétique...", MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
				callback.postUIRequest(uiRequest);

				ByteUtils.pause(1000);


				// Defaults used before the server replies; both are replaced on every path that
				// reaches the dialog.
				String infoMsg = null;
				String status = ResultEnumeration.SUCCESS.value;
				String token = loginRequest.getToken();
				String pwdMsg = "Modification OK";

				if (token != null && token.startsWith("__CH@NG3_P@SSW0RD__")) {
					String newPassword = token.replace("__CH@NG3_P@SSW0RD__", "");

					XPDERequest changePasswordRequest = XpdeRequestFactory.createPasswordChangeRequest(
							loginRequest.getUsername(),
							loginRequest.getPassword(),
							"fr",
							device,
							appId,
							newPassword);

					XPDEResponse xPDEResponse = nwc.sendRequest(changePasswordRequest);
					if (xPDEResponse != null && xPDEResponse.responseBody.globalStatus.result.contentEquals(ResultEnumeration.SUCCESS.value)) {
						status =  ResultEnumeration.SUCCESS.value;
						pwdMsg = "Modification OK";

					} else {
						status = ResultEnumeration.REFUSED.value;
						pwdMsg = "Echec modification";
					}

					// Expects transactionDataList to be present whenever there is a body; the
					// first entry's user properties are scanned, and the first "info" key found
					// supplies the message.
					if (xPDEResponse != null && xPDEResponse.responseBody != null && !xPDEResponse.responseBody.transactionDataList.isEmpty()){
						TransactionData transactionData = xPDEResponse.responseBody.transactionDataList.get(0);
						if (transactionData != null){
							for(Property prop : transactionData.user.propertyList){
								if (prop.key.contentEquals("info")){
									infoMsg = prop.value;
									pwdMsg = infoMsg;
									break;
								}
							}
						}
					}
					// The dialog is shown before loginEnded, so the login result is reported only
					// after postUIRequest returns.
					UIRequest ir = new UIRequest(ActionType.QUESTION, pwdMsg, (long) 1000 * 30, false,
							validateOnlyButtons, MessageCode.UNKNOWN);
					callback.postUIRequest(ir);

					callback.loginEnded(new LoginResponse(status, resultCodes, null, null,null, -1, null, null, -1, null));
				} else {
					// A null token or one without the prefix sends nothing and reports ERROR with
					// code 7.
					resultCodes.add(7);
					callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, resultCodes, null, null,null, -1, null, null, -1, null));
				}

				return;
			}

			resultCodes.add(7);
			callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, resultCodes, null, null,null, -1, null, null, -1, null));
			return;
		} catch (Exception e) {
			if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE))
				SylavexLogger.sylavexLogger
						.severe("processChangePasswordRequest(): Exception " + e);

			resultCodes.add(108);

			callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, resultCodes, null, null,null, -1, null, null, -1, null));
		}
	}

}
