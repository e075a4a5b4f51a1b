package com.sylavex.allpos.controller;

import com.sylavex.AbortRequest;
import com.sylavex.TerminalInformationRequest;
import com.sylavex.LogoutRequest;
import com.sylavex.LogoutResponse;
import com.sylavex.Terminal;
import com.sylavex.PrefStore;
import com.sylavex.ByteUtils;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.NotificationRequest;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.MessageProxy;
import com.sylavex.Code105List;
import com.sylavex.Code106List;
import com.sylavex.Code104List;
import com.sylavex.ClientBinding;
import com.sylavex.WatchDog;
import com.sylavex.MessageType;
import com.sylavex.SylavexLibrary;
import com.sylavex.BtSppInterface;
import com.sylavex.NepMessage;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/**
 * Client thread that drains pendingRequests one at a time and, when the queue is empty and the
 * library is initialised, polls for incoming messages. Only one request is expected to be in
 * flight; the public entry points log an error when another is already queued, but they still add
 * it.
 */
public class AllPosClient extends NepClientExtended implements UICallback  {
	
	private static String settingsFileName = "NSettings.dat";
	private static WatchDog cachedSettings;
	
	private final static boolean enabled = true;
	private final static SylavexLibrary nepLibrary = new SylavexLibrary();
	
	private Object pendingResponse;
	private Terminal callbackHandler;
	private LoginRequest pendingLoginRequest;
	private LoginRequest lastLoginRequest;
	private String token = null;
	private int messageId = 0;
	private boolean running = false;
	private boolean libInitialised = false;
	
	private boolean ackSkipped = false;
	
	private List<Integer> logoutErrorCodes = new Code105List(this);
	private List<Integer> ackCodes = new Code106List(this);
	private List<Integer> logoutPendingCodes = new Code104List(this);
	private boolean busy = false;
	
	// Main loop
	@Override
	public void run() {
		running = true;

		SylavexLogger.sylavexLogger.info("[AllPosClient] - run()");

		try {
			long messageHandle = 0;

			while (running) {
				if (!pendingRequests.isEmpty()) {
					SylavexRequest request = pendingRequests.remove(0);
					
					// Cleared for every request, so lastLoginRequest is non-null only while a
					// login request is being handled.
					lastLoginRequest = null;
					
					try {
						if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
							SylavexLogger.sylavexLogger.info(request.toString());
						} 
					} catch (Exception e) {}
					
					if (request instanceof LoginRequest) {
						pendingLoginRequest = (LoginRequest)request;
						
						lastLoginRequest = (LoginRequest)request;
						BtSppInterface.silentMode = lastLoginRequest.silentMode;
						
						// The reset-password and change-password paths first build a connection
						// string, save it and initialise the library. Only then is the request
						// processed. If init returns a status of 0 or below, an exception is
						// thrown and reported to the caller as a login error with code 105.
						if (((LoginRequest)request).getPassword() != null && ((LoginRequest)request).getPassword().contentEquals("__R3S3T_P@SSW0RD__")) {
							String connection = "BT";
							try {
								
								if (((LoginRequest)request).getConnectedTerminal() != null && ((LoginRequest)request).getConnectedTerminal().getConnectivity() == Connectivity.USB) {
									connection = "USB";
								} else {
									if (((LoginRequest)request).getTerminalIp() != null && !((LoginRequest)request).getTerminalIp().isEmpty()) {
										connection = ((LoginRequest)request).getTerminalIp() + ":8888";
									} else if (((LoginRequest)request).getConnectedTerminal() != null && ((LoginRequest)request).getConnectedTerminal().getLabel() != null && ((LoginRequest)request).getConnectedTerminal().getLabel().length() > 0) {
										connection = "BT" + "://" + ((LoginRequest)request).getConnectedTerminal().getLabel();
									}
								}
								
								// Settings are saved as user;merchant;connection. Non-login
								// requests later read field 2 to re-initialise the library, and
								// fields 0 and 1 to fill USER and MERCHANT_CODE when no token is
								// held.
								saveSettings(((LoginRequest)request).getUsername(), ((LoginRequest)request).getMerchantId(), connection);
								
								
								int status = nepLibrary.init(connection);
		
								if (status <= 0) {
									SylavexLogger.sylavexLogger.severe("AllPosClient() Unable to init NepLib, status = " + status);
									throw new Exception("unable to init dll");
								}
								
								SylavexLogger.sylavexLogger.info("AllPosClient() Init NepLib OK");
								libInitialised = true;
								
								processResetPasswordRequest2((LoginRequest)request, callbackHandler.getPermanentToken(), null, callbackHandler.getTerminalSerialNumber());
							} catch (Exception e) {
								SylavexLogger.sylavexLogger.severe("processLoginRequest() " + e);
		
								final StringWriter sw = new StringWriter();
								final PrintWriter pw = new PrintWriter(sw);
								e.printStackTrace(pw);
								SylavexLogger.sylavexLogger.severe("processLoginRequest() " + sw.toString());
		
								List<Integer> messages = new ArrayList<Integer>(1);
								messages.add(105);
								
								callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, messages, null, null, null, -1, null, null, -1, null));
							}
						} else {
							// Only a token that begins with this prefix takes the change-password
							// path; all other logins go to processRequest2.
							if (((LoginRequest)request).getToken() != null && ((LoginRequest)request).getToken().startsWith("__CH@NG3_P@SSW0RD__")) {
								String connection = "BT";
								try {
									
									if (((LoginRequest)request).getConnectedTerminal() != null && ((LoginRequest)request).getConnectedTerminal().getConnectivity() == Connectivity.USB) {
										connection = "USB";
									} else {
										if (((LoginRequest)request).getTerminalIp() != null && !((LoginRequest)request).getTerminalIp().isEmpty()) {
											connection = ((LoginRequest)request).getTerminalIp() + ":8888";
										} else if (((LoginRequest)request).getConnectedTerminal() != null && ((LoginRequest)request).getConnectedTerminal().getLabel() != null && ((LoginRequest)request).getConnectedTerminal().getLabel().length() > 0) {
											connection = "BT" + "://" + ((LoginRequest)request).getConnectedTerminal().getLabel();
										}
									}
									
									saveSettings(((LoginRequest)request).getUsername(), ((LoginRequest)request).getMerchantId(), connection);
									
									
									int status = nepLibrary.init(connection);
			
									if (status <= 0) {
										SylavexLogger.sylavexLogger.severe("AllPosClient() Unable to init NepLib, status = " + status);
										throw new Exception("unable to init dll");
									}
									
									SylavexLogger.sylavexLogger.info("AllPosClient() Init NepLib OK");
									libInitialised = true;
									
									processChangePasswordRequest2((LoginRequest)request, callbackHandler.getPermanentToken(), null, callbackHandler.getTerminalSerialNumber());
								} catch (Exception e) {
									SylavexLogger.sylavexLogger.severe("processLoginRequest() " + e);
			
									final StringWriter sw = new StringWriter();
									final PrintWriter pw = new PrintWriter(sw);
									e.printStackTrace(pw);
									SylavexLogger.sylavexLogger.severe("processLoginRequest() " + sw.toString());
			
									List<Integer> messages = new ArrayList<Integer>(1);
									messages.add(105);
									
									callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, messages, null, null, null, -1, null, null, -1, null));
								}
							} else {
								processRequest2((LoginRequest)request);
								
							}
						}
					} else {
						// Requests other than login initialise the library lazily from the saved
						// settings. The file must hold at least three ';'-separated fields with a
						// non-empty connection. If init fails, the request is still built and
						// sent.
						if (!libInitialised) {
							// check if settings are cached
							SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Sylavex library is not initialised");
							
							//now, if not initialised, check if there are settings to reuse
							
							String txt = ByteUtils.readFile(SylavexLibrary.context, settingsFileName);
							
							if (txt != null && !txt.isEmpty()) {
								String tab[] = txt.split(";");
								if (tab != null && tab.length > 2) {
									String connection = tab[2];
									if (connection != null && !connection.isEmpty()) {
										int status = nepLibrary.init(connection);
		
										if (status <= 0) {
											SylavexLogger.sylavexLogger.severe("initNepLibIfNeeded() Unable to init NepLib, status = " + status);
										} else {
											SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Init NepLib OK");
											libInitialised = true;
										}
									}
								} 
							}
						}
						
						if (request instanceof TransactionRequest) {
							TransactionRequest r = (TransactionRequest)request;
							SylavexLogger.sylavexLogger.info("processTransactionRequest() start");
							
							long requestHandle = nepLibrary.createMessage();
							
							// Transaction code
							String type = null;
							SylavexLogger.sylavexLogger.info("fillTrsMessage() start");
							
							if (r.getLastDueDate() != null && !r.getLastDueDate().isEmpty()) {
								// Dashes are stripped from the date, so "2024-01-31" becomes
								// "20240131".
								nepLibrary.setField(requestHandle, "LAST_DUE_DATE", r.getLastDueDate().replaceAll("-", ""));
							}
							if (r.getServiceLabel() != null && !r.getServiceLabel().isEmpty()) {
								nepLibrary.setField(requestHandle, "SERVICE_LABEL", r.getServiceLabel());
							}
							
							// An unmapped type is only logged. MESSAGE_TYPE is then set to null
							// and the message is still sent.
							switch (r.getType()) {
								case DEBIT :
									type = "Debit";
									break;
								case CREDIT :
									type = "Refund";
									break;
								case VAD_CREDIT:
								case CREDIT_VAD:
									type = "Refund";
									nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "VAD");
									break;
								case CAPTURE :
									type = "InitialReservation";
									break;
								case CLOSURE :
									type = "ClosingPayment";
									break;
								case SUMMARY_REPORT :
									type = "Report";
									nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "SummaryReport");
									break;
								case RECONCILIATION_REPORT :
									type = "Report";
									nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "ReconciliationReport");
									break;
								case HARDWARE_REPORT :
									type = "Report";
									nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "HardwareReport");
									break;
								case REPORT :
									type = "Report";
									nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", r.getSubMessageType());
									break;
								case DUPLICATE :
									type = "ReprintLastTrs";
									break;
								case VOID :
									type = "Reversal";
									break;
								case VOID_VAD:
								case VAD_VOID:
									type = "Reversal";
									nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "VAD");
									break;
								case DEBIT3xCB :
									type = "Debit";
									nepLibrary.setField(requestHandle, "SERVICE_LABEL", "NxCB");
									break;
								case VOID3xCB :
									type = "Reversal";
									nepLibrary.setField(requestHandle, "SERVICE_LABEL", "NxCB");
									break;
								case VAD_DEBIT:
								case DEBIT_VAD:
									type = "Debit";
									nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "VAD");
									break;
								case LAST_TRANSACTION :
									type = "LastTransaction";
									break;
								default :
									SylavexLogger.sylavexLogger.severe("fillTrsMessage() Unknow type of transaction");
							}
							
							nepLibrary.setField(requestHandle, "MESSAGE_NAME", "PosRequest");
							nepLibrary.setField(requestHandle, "MESSAGE_TYPE", type);
							
							messageId++;
							
							// messageId is incremented before setMessageId, so every outgoing
							// request carries a fresh ID. Replies are then matched against this
							// same value when a message arrives.
							setMessageId(requestHandle);
							
							
							// When no token is held in memory, the saved user and merchant are
							// sent, and the token is reloaded from the "allPosToken" preference. A
							// token loaded this way is cached in the field for later requests.
							if (token != null && !token.isEmpty()) {
								nepLibrary.setField(requestHandle, "TOKEN", token);
							} else {
								// no token in memory: use the saved settings and the stored token
								String txt = ByteUtils.readFile(SylavexLibrary.context, settingsFileName);
								
								if (txt != null) {
									String[] txtList = txt.split(";");
									
									if (txtList.length > 0 && txtList[0] != null && !txtList[0].isEmpty()) { 
										nepLibrary.setField(requestHandle, "USER", txtList[0]);
									}
									if (txtList.length > 1 && txtList[1] != null && !txtList[1].isEmpty()) { 
										nepLibrary.setField(requestHandle, "MERCHANT_CODE", txtList[1]);
									}
								}
								token = PrefStore.getPref(context, "allPosToken", null);
								
								if (token != null && !token.isEmpty()) {
									nepLibrary.setField(requestHandle, "TOKEN", token);
								}
							}
							
							// Transaction amount/currency
	
							nepLibrary.setField(requestHandle, "AMOUNT", Long.toString(r.getAmount()));
							nepLibrary.setField(requestHandle, "CURRENCY_CODE", Integer.toString(r.getCurrency().getNumericalCode()));
							nepLibrary.setField(requestHandle, "CURRENCY_FRACTION", Integer.toString(r.getCurrency().getFraction()));
							nepLibrary.setField(requestHandle, "CURRENCY_ALPHA", r.getCurrency().getAlphaCode());
							
							nepLibrary.setField(requestHandle, "TICKET_TYPE", "50");
							
							// Boolean.toString never yields an empty string, so this field is
							// always sent as "true" or "false".
							String isForcedCall = Boolean.toString(r.forceCall);
							if (!isForcedCall.isEmpty()) {
								nepLibrary.setField(requestHandle, "IS_FORCED_CALL", isForcedCall);
							}
							
							String merchantTransactionID = r.getMerchantTransactionId();
							if (merchantTransactionID != null && !merchantTransactionID.isEmpty()) {
								nepLibrary.setField(requestHandle, "MERCHANT_TRS_ID", merchantTransactionID);
							}
							
							String reservationID = r.getReservationId();
							if (reservationID != null && !reservationID.isEmpty()) {
								nepLibrary.setField(requestHandle, "RESERVATION_ID", reservationID);
							}
							// For reservation and closing requests that have no reservation ID,
							// the merchant transaction ID is sent in its place.
							if ((reservationID == null || reservationID.isEmpty()) && 
									(merchantTransactionID != null && !merchantTransactionID.isEmpty()) && 
									(type != null && (type.contentEquals("InitialReservation") || type.contentEquals("ClosingPayment")))) {
								
								SylavexLogger.sylavexLogger.warning("fillTrsMessage() Transaction ID used as reservation ID (set reservation ID instead)");
								nepLibrary.setField(requestHandle, "RESERVATION_ID", merchantTransactionID);
							}
							String refMerchantTransactionID = r.getRefMerchantTransactionId();
							if (refMerchantTransactionID != null && !refMerchantTransactionID.isEmpty()) {
								nepLibrary.setField(requestHandle, "REF_MERCHANT_TRS_ID", refMerchantTransactionID);
							}
							
							String privateData = r.getPrivateData();
							if (privateData != null && !privateData.isEmpty()) {
								nepLibrary.setField(requestHandle, "MERCHANT_PRIVATE_DATA", privateData);
							}
							
							String meanOfPayment = r.getMeanOfPayment();
							if (meanOfPayment != null && !meanOfPayment.isEmpty()) {
								nepLibrary.setField(requestHandle, "MEAN_OF_PAYMENT", meanOfPayment);
							}
							
							String walletData = r.getWalletData();
							if (walletData != null && !walletData.isEmpty()) {
								nepLibrary.setField(requestHandle, "WALLET_DATA", walletData);
							}
							
							if (r.cardRemovalBeforeResponse == true) {
								nepLibrary.setField(requestHandle, "IS_CARD_REMOVAL_BEFORE_RESPONSE", "1");
							}
							
							
							nepLibrary.setField(requestHandle, "POS_CAPABILITIES", "4111");
							SylavexLogger.sylavexLogger.info("fillTrsMessage() end");
							int status = nepLibrary.sendMessage(requestHandle);
							
							// sendMessage status has three outcomes. Negative means a send failure
							// and reports error code 105 right away. Positive means the message
							// was sent and acknowledged, so a 104 placeholder is parked in
							// pendingResponse until the real reply arrives. Zero means no
							// acknowledgement and reports 106 right away.
							if (status < 0) {
								TransactionResponse response;
								SylavexLogger.sylavexLogger.severe("processTransactionRequest() SendNepMessage() response ko : " + status);
								response = errorResponse(105);
		
								sendToCallback2(response);
							} else {
								if (status != 0) {
									// Service fields are cleared only when the transaction was
									// acknowledged.
									MessageProxy.clearServiceFields();
									pendingResponse = errorResponse(104);
								} else {
									TransactionResponse response;
									SylavexLogger.sylavexLogger.warning("processTransactionRequest() SendNepMessage() problem Ack : " + status);
									response = errorResponse(106);
									sendToCallback2(response);
								}
							}
							
							// Every request handle is freed after sending, whatever the status.
							nepLibrary.freeMessage(requestHandle);
							SylavexLogger.sylavexLogger.info("processTransactionRequest() end");
						} else {
							if (request instanceof TerminalInformationRequest) {
								SylavexLogger.sylavexLogger.info("processGetInfoRequest() start");
								
								long requestHandle = nepLibrary.createMessage();
								String type = "Status";
								
								nepLibrary.setField(requestHandle, "MESSAGE_NAME", "PosRequest");
								nepLibrary.setField(requestHandle, "MESSAGE_TYPE", type);
								
								nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "TerminalInfo");	
								
								messageId++;
								
								setMessageId(requestHandle);
								
								int status = nepLibrary.sendMessage(requestHandle);
								
								if (status < 0) {
									TerminalInformation response;
									SylavexLogger.sylavexLogger.severe("processGetInfoRequest() SendNepMessage() response ko : " + status);
									response = new TerminalInformation(null, null, null, null, null, -1);
									
									sendToCallback2(response);
								} else if (status != 0) {
									pendingResponse = new TerminalInformation(null, null, null, null, null, -1);
								} else {
									TerminalInformation response;
									SylavexLogger.sylavexLogger.warning("processGetInfoRequest() SendNepMessage() problem Ack : " + status);
									response = new TerminalInformation(null, null, null, null, null, -1);
									sendToCallback2(response);
								}
								
								nepLibrary.freeMessage(requestHandle);
								
								SylavexLogger.sylavexLogger.info("processGetInfoRequest() end");
							} else {
								if (request instanceof LogoutRequest) {
									SylavexLogger.sylavexLogger.info("processLogoutRequest() start");
									
									long requestHandle = nepLibrary.createMessage();
									String type = "Logout";
									
									nepLibrary.setField(requestHandle, "MESSAGE_NAME", "PosRequest");
									nepLibrary.setField(requestHandle, "MESSAGE_TYPE", type);
									
									messageId++;
									
									setMessageId(requestHandle);
									
									int status = nepLibrary.sendMessage(requestHandle);
									
									if (status < 0) {
										LogoutResponse response;
										SylavexLogger.sylavexLogger.severe("processLogoutRequest() SendNepMessage() response ko : " + status);
										response = new LogoutResponse(ResultEnumeration.ERROR.value, logoutErrorCodes, -1);
										
										sendToCallback2(response);
									} else if (status != 0) {
										pendingResponse = new LogoutResponse(ResultEnumeration.ERROR.value, logoutPendingCodes, -1);
									} else {
										LogoutResponse response;
										SylavexLogger.sylavexLogger.warning("processLogoutRequest() SendNepMessage() problem Ack : " + status);
										response = new LogoutResponse(ResultEnumeration.ERROR.value, ackCodes, -1);
										
										sendToCallback2(response);
									}
									
									nepLibrary.freeMessage(requestHandle);
									
									SylavexLogger.sylavexLogger.info("processLogoutRequest() end");
								} else {
									if (request instanceof AbortRequest) {
										SylavexLogger.sylavexLogger.info("processAbortRequest() start");
										
										long requestHandle = nepLibrary.createMessage();
										
										SylavexLogger.sylavexLogger.info("fillAbortMessage() start");
										
										int rslt = nepLibrary.setField(requestHandle, "MESSAGE_NAME", "PosAbort");
										if (rslt <= 0) {
											SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_NAME returned " + rslt);
										}
										
										rslt = nepLibrary.setField(requestHandle, "MESSAGE_TYPE", "PosAbort");
										if (rslt <= 0) {
											SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_TYPE returned " + rslt);
										}
									
										
										// Unlike the other request types, messageId is not
										// incremented here. The abort therefore reuses the ID of
										// the request it targets.
										setMessageId(requestHandle);
										
										SylavexLogger.sylavexLogger.info("fillAbortMessage() end");
										
										int status = nepLibrary.sendMessage(requestHandle);
										
										if (status < 0) {
											TransactionResponse response;
											SylavexLogger.sylavexLogger.severe("processAbortRequest() SendNepMessage() response ko : " + status);
											response = errorResponse(105);
					
											sendToCallback2(response);
										} else {
											// A positive status parks nothing in pendingResponse,
											// because the abort's outcome arrives as the reply to
											// the interrupted transaction.
											if (status == 0) {
												TransactionResponse response;
												SylavexLogger.sylavexLogger.warning("processAbortRequest() SendNepMessage() problem Ack : " + status);
												response = errorResponse(106);
					
												sendToCallback2(response);
											}
										}
										
										nepLibrary.freeMessage(requestHandle);
										
										SylavexLogger.sylavexLogger.info("processAbortRequest() end");
									} else {
										if (request instanceof UIRequest) {
											UIRequest r = (UIRequest)request;
											
											SylavexLogger.sylavexLogger.info("processUIRequest()");
											
											long requestHandle = nepLibrary.createMessage();
											
											messageId++;
											
											setMessageId(requestHandle);
											
											nepLibrary.setField(requestHandle, "TIMEOUT", String.valueOf(r.getTimeoutMs()));
											
											switch(r.getActionType()) {
												default :
													nepLibrary.setField(requestHandle, "MESSAGE_NAME", "PosRequest");
													nepLibrary.setField(requestHandle, "MESSAGE_TYPE", "EftDisplay");
													
													if (r.getImageBase64() != null && !r.getImageBase64().isEmpty()) {
														nepLibrary.setField(requestHandle, "IMAGE", r.getImageBase64());
													}
													if (r.getMessage() != null && !r.getMessage().isEmpty()) {
														nepLibrary.setField(requestHandle, "TEXT", r.getMessage());
													}
													// While busy, the display request is sent with
													// NO_ACK, and on a positive status ackSkipped is set
													// instead of parking a timeout response.
													if (busy) {
														nepLibrary.setField(requestHandle, "SUB_MESSAGE_TYPE", "NO_ACK");
													}
													break;
											}
											
											int status = nepLibrary.sendMessage(requestHandle);
											ClientBinding response;
											
											if (status < 0) {
												SylavexLogger.sylavexLogger.severe("processUIRequest() SendNepMessage() response ko : " + status);
												response = new ClientBinding(this, "Sys_ConnectionError");
												
												sendToCallback2(response);
											} else if (status != 0) {
												// ackSkipped releases the wait in startUIRequest. It
												// is only set when busy is true. Otherwise that wait
												// runs until its 10 s limit, and a Timeout result is
												// parked as pendingResponse.
												if (!busy) {
													pendingResponse = new ClientBinding(this, "Timeout");
												} else {
													ackSkipped = true;
												}
											} else {
												SylavexLogger.sylavexLogger.warning("processUIRequest() SendNepMessage() problem Ack : " + status);
												response = new ClientBinding(this, "Sys_CommunicationError");
												sendToCallback2(response);
											}
											
											nepLibrary.freeMessage(requestHandle);
										} else {
											if (request instanceof NotificationRequest) {
												NotificationRequest r = (NotificationRequest)request;
												// This local variable shadows the token field; the
												// in-memory session token is not used for
												// notification or get-data requests.
												String token = callbackHandler.getPermanentToken();
												callbackHandler.getTerminalSerialNumber();
												
												processNotificationRequest2(r, token, null);
											} else {
												if (request instanceof GetDataRequest) {
													GetDataRequest r = (GetDataRequest)request;
													String token = callbackHandler.getPermanentToken();
													callbackHandler.getTerminalSerialNumber();
													
													processGetRequest(r, token, null);
												} else {
													SylavexLogger.sylavexLogger.severe("processRequest() request unknown");
												}
											}
										}
									}
								}
							}
						}
					}
					
					if (!pendingRequests.isEmpty()) {
						SylavexLogger.sylavexLogger.info("[AllPosClient] - run() there is already a waiting request to proceed !");
					}
				} else {
					// receive message
					if (!libInitialised) {
						ByteUtils.sleep(100);
						
						// While the library is not initialised, any leftover receive handle is
						// released, and the loop sleeps 100 ms so it does not spin.
						if (messageHandle != 0) {
							nepLibrary.freeMessage(messageHandle);
							messageHandle = 0;
						}
					} else {
						// One receive handle is reused across polls and is recreated only after an
						// error or after a message has been handled.
						if (messageHandle == 0) {
							messageHandle = nepLibrary.createMessage();
						}
						
						int status;
						
						if (nepLibrary.physicalInterface == null) {
							SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() library not initialized step 1");
							status = -1;
						} else {
							if (nepLibrary.proxy == null) {
								SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() library not initialized step 2");
								status = -1;
							} else {
								NepMessage m = nepLibrary.messages.get(messageHandle);
								
								if (m != null) {
									
									NepMessage message;
									
									MessageProxy p = nepLibrary.proxy;
									
									boolean bMessageArrived = false;
									long timeStart = System.currentTimeMillis();
									
									// poll the incoming queue for up to 10 ms
									do {
										// The lock guards incomingQueue against the proxy that
										// fills it. Sleeping happens outside the lock so the
										// producer can still enqueue.
										p.queueLock.lock();
										
										if (!p.incomingQueue.isEmpty()) {
											message = p.incomingQueue.get(0);
											p.incomingQueue.remove(0);
											m.data = message.data;
											bMessageArrived = true;
										}
										p.queueLock.unlock();
										
										if (!bMessageArrived) {
											ByteUtils.sleep(1);
										}
									} while (!bMessageArrived && !ByteUtils.hasTimedOut(timeStart, 10)); 
									
									if (bMessageArrived) {
										SylavexLogger.sylavexLogger.info("Message Received : " + m.data);
										status = 1;
									} else {
										status = 0;
									}
								} else {
									SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() message not found");
									status = -1;
								}
							}
						}
						
						if (status != 0 && SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
							SylavexLogger.sylavexLogger.fine("ReceiveNepMessage() returned " + status);
						}
						
						// After a receive error, the loop pauses 50 ms and replaces the handle
						// before polling again.
						if (status < 0) {
							// Receive error
							SylavexLogger.sylavexLogger.warning("run() ReceiveNepMessage error, status = " + status);
							
							ByteUtils.sleep(50);
							
							nepLibrary.freeMessage(messageHandle);
							
							messageHandle = nepLibrary.createMessage();
						} else {
							if (status == 0) {
								// Not received
							} else {
								SylavexLogger.sylavexLogger.info("run() ReceiveNepMessage Message received");
								
								SylavexLogger.sylavexLogger.info("dealMessage() start");
								
								if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
									SylavexLogger.sylavexLogger.fine("analyse() start");
								}
								
								String value = nepLibrary.getField(messageHandle, "MESSAGE_ID");
								
								
								if (value == null) {
									SylavexLogger.sylavexLogger.severe("analyse() MESSAGE_ID value is null");
								} else {
									// The reply's MESSAGE_ID is compared with the counter as it
									// stands now. An abort does not increment it, so a reply to an
									// abort is checked against the ID of the request it
									// interrupts. A mismatch is only logged; the message is still
									// dispatched below.
									if (!value.contentEquals(Integer.toString(messageId))) {
										SylavexLogger.sylavexLogger.severe("message ID incorrect =>  actuel = " + value + " , expected " + messageId);
									} else {
										if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
											SylavexLogger.sylavexLogger.fine("analyse() field MESSAGE_ID = " + value);
										}
									}
								}
								
								if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
									SylavexLogger.sylavexLogger.fine("analyse() end");
								}
								
								
								String msgValue;
								msgValue = nepLibrary.getField(messageHandle, "MESSAGE_NAME");
								
								if (msgValue == null) {
									SylavexLogger.sylavexLogger.severe("dealMessage() MessageName null");
								} else {
									// Only PosResponse and EftRequest messages are dispatched; any
									// other message name is dropped without a log entry.
									switch (msgValue) {
										case "PosResponse" :
											SylavexLogger.sylavexLogger.info("dealPosResponse() start");
											// deal with pos response
											
											MessageType type = getTransactionType2(messageHandle);
											
											switch (type) {
												case LOGIN : parseLoginMessage(messageHandle); break;
												case LOGOUT : parseLogoutResponse(messageHandle); break;
												case STATUS : parseStatusResponse(messageHandle); break;
												
												case REPORT :
												case REPRINTLASTTRS :
												case RECONCILIATION :
												case REMOTEPARAMETERIZATION :
												case DEBIT :
												case REFUND :
												case REVERSAL :
												case ABANDON :
												case LAST_TRANSACTION :
												case INITIAL_RESERVATION :
												case ONE_TIME_RESERVATION :
												case CLOSURE :
													handleTransactionMessage(messageHandle); break;
												
												case INTERACTION_EFTDISPLAY :
													handleEftDisplay(messageHandle); break;
												default :
													SylavexLogger.sylavexLogger.severe("dealPosResponse() Message type unknown");
											}
											
											SylavexLogger.sylavexLogger.info("dealPosResponse() end");
											break;
										case "EftRequest" :
											SylavexLogger.sylavexLogger.warning("dealInteraction() start");
											// deal with transaction interaction
											MessageType type2 = getTransactionType2(messageHandle);
												
												switch (type2) {
													case INTERACTION_POSDISPLAY :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos Display receive");
														// deal with message display on POS
														dealPosDisplay2(messageHandle);
														break;
													case INTERACTION_POSENTRY :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos entry receive");
														// deal with entry on POS
														dealPosEntry2(messageHandle);
														break;
													case INTERACTION_POSMENU :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos menu receive");
														// deal with select menu on POS
														dealPosMenu2(messageHandle);
														break;
													case INTERACTION_POSQUESTION :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos question receive");
														// deal with question on POS
														dealPosQuestion2(messageHandle);
														break;
													default :
														SylavexLogger.sylavexLogger.severe("dealInteraction() Message type unknow");
												}
												
											SylavexLogger.sylavexLogger.info("dealInteraction() end");
											break;
										default :
											
									}
								}
								
								SylavexLogger.sylavexLogger.info("dealMessage() end");
								
								// A handled message's handle is freed and a fresh one created, so
								// field values do not carry over to the next message.
								nepLibrary.freeMessage(messageHandle);
								
								messageHandle = nepLibrary.createMessage();
							}
						}
					}
				}
			} 
			
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - run() leave loop");
			
		} catch (Exception e1) {
			e1.printStackTrace();

			SylavexLogger.sylavexLogger.severe("[AllPosClient] - Stopped" + e1.getMessage());
			running = false;
		}
	}
	
	/**
	 * Logs off before stopping the loop. Clearing running makes the loop exit after its current
	 * iteration.
	 */
	public synchronized void shutdown() {
		SylavexLogger.sylavexLogger.info("[AllPosClient] - shutdown()");
		logoff();
		if (running) {
			interrupt();
			running = false;
		}
	}
	
	
	
	@Override
	public synchronized void startTransaction(TransactionRequest request) {
		SylavexLogger.sylavexLogger.info("[AllPosClient] - startTransaction()");
		if (request != null) {
			SylavexLogger.sylavexLogger.info(request.toString());
		}
		
		startIfNotRunning2();
		
		if (!pendingRequests.isEmpty()) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startTransaction() there is already a request in the list!!!");
		}
		// The request is queued and the loop is woken without waiting for the result; the outcome
		// arrives through the callback.
		pendingRequests.add(request);
		notify();
	}

	@Override
	public synchronized String startUIRequest(UIRequest request) {
		SylavexLogger.sylavexLogger.info("[AllPosClient] - startUIRequest()");
		
		// A UI request is refused while a response is parked, meaning a request was acknowledged
		// but has not been answered yet.
		if (pendingResponse != null) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startUIRequest() Ignored as there is already a running request!!!");
			return null;
		}
		
		ackSkipped = false;
		
		if (request != null) {
			SylavexLogger.sylavexLogger.info(request.toString());
		}
		
		startIfNotRunning2();
		
		if (!pendingRequests.isEmpty()) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startUIRequest() there is already a request in the list!!!");
		}
		pendingRequests.add(request);
		
		notify();
		
		long timeStart = System.currentTimeMillis();
		
		// This busy-waits for up to 10000 ms while holding the monitor of this object. Other
		// synchronized entry points, such as shutdown and startTransaction, block until the wait
		// ends. The method always returns null, whatever the outcome.
		while (!ackSkipped && !ByteUtils.hasTimedOut(timeStart, 10000)) {
			ByteUtils.sleep(1);
		}
		
		if (!ackSkipped) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startUIRequest() timeout !!!");
		}
		
		return null;
	}

	/**
	 * Forwards the transaction result unchanged to the registered callback.
	 */
	@Override
	public void transactionEnded(TransactionResponse response) {
		this.callback.transactionEnded(response);
	}
}
