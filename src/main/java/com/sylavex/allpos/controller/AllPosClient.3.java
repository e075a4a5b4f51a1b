package com.sylavex.allpos.controller;

import com.sylavex.AbortRequest;
import com.sylavex.BtSppInterface;
import com.sylavex.ByteUtils;
import com.sylavex.ClientBinding;
import com.sylavex.Code104List;
import com.sylavex.Code105List;
import com.sylavex.Code106List;
import com.sylavex.LogoutRequest;
import com.sylavex.LogoutResponse;
import com.sylavex.MessageProxy;
import com.sylavex.SylavexLibrary;
import com.sylavex.PrefStore;
import com.sylavex.SseClient;
import com.sylavex.TerminalInformationRequest;
import com.sylavex.WatchDog;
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

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

/** class AllPosClient
 *  Client that forwards requests to the Sylavex library
 *                                                       */
public class AllPosClient extends NepClientExtended implements UICallback {

    private final static boolean LIBTEST = true;

    /** library singleton */
    private final static SylavexLibrary nepLibrary = new SylavexLibrary();

    /** library initialisation */
    private boolean libInitialised = false;

    private static WatchDog cachedSettings;
    private static String settingsFileName = "NSettings.dat";

    private String token = null;

    private Object pendingResponse;
    private SseClient sseClient;
    private LoginRequest pendingLoginRequest;
    private LoginRequest lastLoginRequest;
    private int messageId = 0;
    private boolean ackSkipped = false;
    private List<Integer> logoutErrorCodes = new Code105List(this);
    private List<Integer> ackCodes = new Code106List(this);
    private List<Integer> logoutPendingCodes = new Code104List(this);
    private boolean busy = false;

    private void processRequest(SylavexRequest req) {
        lastLoginRequest = null;
        try {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info(req.toString());
            }
        } catch (Exception e) {}

        if (req instanceof LoginRequest) {
            LoginRequest lr = (LoginRequest) req;
            pendingLoginRequest = lr;
            lastLoginRequest = lr;
            BtSppInterface.silentMode = lr.silentMode;

            // Special password: reset the client and reinitialise the library
            if (lr.getPassword() != null &&
                    lr.getPassword().contentEquals("__R3S3T_P@SSW0RD__")) {
                try {
                    String connString = "BT";
                    if (((LoginRequest) req).getConnectedTerminal() != null &&
                            ((LoginRequest) req).getConnectedTerminal().getConnectivity() == Connectivity.USB) {
                        connString = "USB";
                    } else {
                        // set the connectivity mode (BT / IP)
                        if (((LoginRequest) req).getTerminalIp() != null && !((LoginRequest) req).getTerminalIp().isEmpty()) {
                            connString = ((LoginRequest) req).getTerminalIp() + ":8888";
                        } else {
                            connString = "BT";
                            if (((LoginRequest) req).getConnectedTerminal() != null && ((LoginRequest) req).getConnectedTerminal().getLabel() != null && ((LoginRequest) req).getConnectedTerminal().getLabel().length() > 0) {
                                connString = "BT://" + ((LoginRequest) req).getConnectedTerminal().getLabel();
                            }
                        }
                    }
                    saveSettings(((LoginRequest) req).getUsername(), ((LoginRequest) req).getMerchantId(), connString);
                    int status = nepLibrary.init(connString);
                    if (status > 0) {
                        SylavexLogger.sylavexLogger.info("AllPosClient() Init NepLib OK");
                        libInitialised = true;
                    } else {
                        SylavexLogger.sylavexLogger.severe("AllPosClient() Unable to init NepLib, status = " + status);
                        throw new Exception("unable to init dll");
                    }
                    processResetPasswordRequest(lr, sseClient.getSessionId(), null, sseClient.getToken());
                    return;
                } catch (Exception e) {
                    SylavexLogger.sylavexLogger.severe("processLoginRequest() " + e);
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    SylavexLogger.sylavexLogger.severe("processLoginRequest() " + sw.toString());
                    List<Integer> errorCodes = new ArrayList<Integer>(1);
                    errorCodes.add(105);
                    this.callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, errorCodes, null, null, null, -1, null, null, -1, null));
                    return;
                }
            } else if (lr.getToken() != null &&
                    lr.getToken().startsWith("__CH@NG3_P@SSW0RD__")) {
                try {
                    String connString = "BT";
                    if (((LoginRequest) req).getConnectedTerminal() != null &&
                            ((LoginRequest) req).getConnectedTerminal().getConnectivity() == Connectivity.USB) {
                        connString = "USB";
                    } else {
                        // set the connectivity mode (BT / IP)
                        if (((LoginRequest) req).getTerminalIp() != null && !((LoginRequest) req).getTerminalIp().isEmpty()) {
                            connString = ((LoginRequest) req).getTerminalIp() + ":8888";
                        } else {
                            connString = "BT";
                            if (((LoginRequest) req).getConnectedTerminal() != null && ((LoginRequest) req).getConnectedTerminal().getLabel() != null && ((LoginRequest) req).getConnectedTerminal().getLabel().length() > 0) {
                                connString = "BT://" + ((LoginRequest) req).getConnectedTerminal().getLabel();
                            }
                        }
                    }
                    saveSettings(((LoginRequest) req).getUsername(), ((LoginRequest) req).getMerchantId(), connString);
                    int status = nepLibrary.init(connString);
                    if (status > 0) {
                        SylavexLogger.sylavexLogger.info("AllPosClient() Init NepLib OK");
                        libInitialised = true;
                    } else {
                        SylavexLogger.sylavexLogger.severe("AllPosClient() Unable to init NepLib, status = " + status);
                        throw new Exception("unable to init dll");
                    }
                    processChangePasswordRequest(lr, sseClient.getSessionId(), null, sseClient.getToken());
                    return;
                } catch (Exception e) {
                    SylavexLogger.sylavexLogger.severe("processLoginRequest() " + e);
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    SylavexLogger.sylavexLogger.severe("processLoginRequest() " + sw.toString());
                    List<Integer> errorCodes = new ArrayList<Integer>(1);
                    errorCodes.add(105);
                    this.callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, errorCodes, null, null, null, -1, null, null, -1, null));
                    return;
                }
            } else {
                processLoginRequest(lr);
            }
            return;
        }

        if (!libInitialised) {
            SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Sylavex library is not initialised");

            String aux = ByteUtils.readString(SylavexLibrary.context, settingsFileName);
            String[] content;
            if (aux != null && !aux.isEmpty()) {
                content = aux.split(";");
                if (content != null && content.length > 2) {
                    String connString = content[2];
                    if (connString != null && !connString.isEmpty()) {
                        int status = nepLibrary.init(connString);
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

        if (req instanceof TransactionRequest) {
            TransactionRequest trsReq = (TransactionRequest) req;
            SylavexLogger.sylavexLogger.info("processTransactionRequest() start");

            long nepMessage = nepLibrary.createMessage();
            String trsType = null;
            SylavexLogger.sylavexLogger.info("fillTrsMessage() start");

            // Adjust LAST_DUE_DATE pattern
            String date = trsReq.getLastDueDate();
            if (date != null && !date.isEmpty()) {
                nepLibrary.setField(nepMessage, "LAST_DUE_DATE", date.replaceAll("-", ""));
            }
            // Add service label
            String sl = trsReq.getServiceLabel();
            if (sl != null && !sl.isEmpty()) {
                nepLibrary.setField(nepMessage, "SERVICE_LABEL", sl);
            }
            switch (trsReq.getType()) {
                case REPORT:
                    nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", trsReq.getSubMessageType());
                    trsType = "Report";
                    break;
                case DEBIT:
                    trsType = "Debit";
                    break;
                case CREDIT:
                    trsType = "Refund";
                    break;
                case DEBIT3xCB:
                    trsType = "Debit";
                    nepLibrary.setField(nepMessage, "SERVICE_LABEL", "NxCB");
                    break;
                case CAPTURE:
                    trsType = "InitialReservation";
                    break;
                case CLOSURE:
                    trsType = "ClosingPayment";
                    break;
                case VOID:
                    trsType = "Reversal";
                    break;
                case VOID3xCB:
                    trsType = "Reversal";
                    nepLibrary.setField(nepMessage, "SERVICE_LABEL", "NxCB");
                    break;
                case VAD_DEBIT:
                case DEBIT_VAD:
                    trsType = "Debit";
                    nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "VAD");
                    break;
                case VAD_CREDIT:
                case CREDIT_VAD:
                    trsType = "Refund";
                    nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "VAD");
                    break;
                case VAD_VOID:
                case VOID_VAD:
                    trsType = "Reversal";
                    nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "VAD");
                    break;
                case DUPLICATE:
                    trsType = "ReprintLastTrs";
                    break;
                case SUMMARY_REPORT:
                    nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "SummaryReport");
                    trsType = "Report";
                    break;
                case RECONCILIATION_REPORT:
                    nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "ReconciliationReport");
                    trsType = "Report";
                    break;
                case HARDWARE_REPORT:
                    nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "HardwareReport");
                    trsType = "Report";
                    break;
                case LAST_TRANSACTION:
                    trsType = "LastTransaction";
                    break;
                default:
                    SylavexLogger.sylavexLogger.severe("fillTrsMessage() Unknow type of transaction");
                    trsType = null;
                    break;
            }
            nepLibrary.setField(nepMessage, "MESSAGE_NAME", "PosRequest");
            nepLibrary.setField(nepMessage, "MESSAGE_TYPE", trsType);
            messageId++;
            setMessageId(nepMessage);
            if (null == token || token.isEmpty()) {
                String aux = ByteUtils.readString(SylavexLibrary.context, settingsFileName);
                String[] content;
                if (aux != null) {
                    content = aux.split(";");
                    if (content.length > 0) {
                        String us = content[0];
                        if (us != null && !us.isEmpty()) {
                            nepLibrary.setField(nepMessage, "USER", us);
                        }
                    }
                    if (content.length > 1) {
                        String merc = content[1];
                        if (merc != null && !merc.isEmpty()) {
                            nepLibrary.setField(nepMessage, "MERCHANT_CODE", merc);
                        }
                    }
                }
                token = PrefStore.getPref(this.context, "allPosToken", null);
                if (token != null && !token.isEmpty()) {
                    nepLibrary.setField(nepMessage, "TOKEN", token);
                }
            } else {
                nepLibrary.setField(nepMessage, "TOKEN", token);
            }
            nepLibrary.setField(nepMessage, "AMOUNT", Long.toString(trsReq.getAmount()));
            nepLibrary.setField(nepMessage, "CURRENCY_CODE", Integer.toString(trsReq.getCurrency().getNumericalCode()));
            nepLibrary.setField(nepMessage, "CURRENCY_FRACTION", Integer.toString(trsReq.getCurrency().getFraction()));
            nepLibrary.setField(nepMessage, "CURRENCY_ALPHA", trsReq.getCurrency().getAlphaCode());
            nepLibrary.setField(nepMessage, "TICKET_TYPE", "50");
            // forceCall
            String strTmp = Boolean.toString(trsReq.forceCall);
            if (!strTmp.isEmpty()) {
                nepLibrary.setField(nepMessage, "IS_FORCED_CALL", strTmp);
            }
            // use merchant transaction ID
            strTmp = trsReq.getMerchantTransactionId();
            if (strTmp != null && !strTmp.isEmpty()) {
                nepLibrary.setField(nepMessage, "MERCHANT_TRS_ID", strTmp);
            }
            // use reservationId ID
            strTmp = trsReq.getReservationId();
            if (strTmp != null && !strTmp.isEmpty()) {
                nepLibrary.setField(nepMessage, "RESERVATION_ID", strTmp);
            }
            if ((strTmp == null || strTmp.isEmpty()) && trsReq.getMerchantTransactionId() != null &&
                    !trsReq.getMerchantTransactionId().isEmpty() && trsType != null &&
                    (trsType.contentEquals("InitialReservation") || trsType.contentEquals("ClosingPayment"))) {
                SylavexLogger.sylavexLogger.warning("fillTrsMessage() Transaction ID used as reservation ID (set reservation ID instead)");
                nepLibrary.setField(nepMessage, "RESERVATION_ID", trsReq.getMerchantTransactionId());
            }
            // use reference merchant transaction ID
            strTmp = trsReq.getRefMerchantTransactionId();
            if (strTmp != null && !strTmp.isEmpty()) {
                nepLibrary.setField(nepMessage, "REF_MERCHANT_TRS_ID", strTmp);
            }
            //use merchant private data
            strTmp = trsReq.getPrivateData();
            if (strTmp != null && !strTmp.isEmpty()) {
                nepLibrary.setField(nepMessage, "MERCHANT_PRIVATE_DATA", strTmp);
            }
            //use merchant mean of payment
            strTmp = trsReq.getMeanOfPayment();
            if (strTmp != null && !strTmp.isEmpty()) {
                nepLibrary.setField(nepMessage, "MEAN_OF_PAYMENT", strTmp);
            }
            // wallet data
            strTmp = trsReq.getWalletData();
            if (strTmp != null && !strTmp.isEmpty()) {
                nepLibrary.setField(nepMessage, "WALLET_DATA", strTmp);
            }
            // card removal before response
            if (trsReq.cardRemovalBeforeResponse) {
                nepLibrary.setField(nepMessage, "IS_CARD_REMOVAL_BEFORE_RESPONSE", "1");
            }
            nepLibrary.setField(nepMessage, "POS_CAPABILITIES", "4111");
            SylavexLogger.sylavexLogger.info("fillTrsMessage() end");
            int res = nepLibrary.sendMessage(nepMessage);
            if (res < 0) {
                SylavexLogger.sylavexLogger.severe("processTransactionRequest() SendNepMessage() response ko : " + res);
                TransactionResponse trsRes = parseLoginMessage(105);
                sendToCallback(trsRes);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processTransactionRequest() SendNepMessage() problem Ack : " + res);
                TransactionResponse trsRes = parseLoginMessage(106);
                sendToCallback(trsRes);
            } else {
                //Ack
                MessageProxy.clearServiceFields();
                pendingResponse = parseLoginMessage(104);
            }

            nepLibrary.freeMessage(nepMessage);
            SylavexLogger.sylavexLogger.info("processTransactionRequest() end");
        } else if (req instanceof TerminalInformationRequest) {
            SylavexLogger.sylavexLogger.info("processGetInfoRequest() start");
            long nepMessage = nepLibrary.createMessage();

            nepLibrary.setField(nepMessage, "MESSAGE_NAME", "PosRequest");
            nepLibrary.setField(nepMessage, "MESSAGE_TYPE", "Status");
            nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "TerminalInfo");
            messageId++;
            setMessageId(nepMessage);

            int res = nepLibrary.sendMessage(nepMessage);
            if (res < 0) {
                SylavexLogger.sylavexLogger.severe("processGetInfoRequest() SendNepMessage() response ko : " + res);
                TerminalInformation info = new TerminalInformation(null, null, null, null, null, -1);
                sendToCallback(info);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processGetInfoRequest() SendNepMessage() problem Ack : " + res);
                TerminalInformation info = new TerminalInformation(null, null, null, null, null, -1);
                sendToCallback(info);
            } else {
                //Ack
                pendingResponse = new TerminalInformation(null, null, null, null, null, -1);
            }

            nepLibrary.freeMessage(nepMessage);
            SylavexLogger.sylavexLogger.info("processGetInfoRequest() end");
        } else if (req instanceof LogoutRequest) {
            SylavexLogger.sylavexLogger.info("processLogoutRequest() start");
            long nepMessage = nepLibrary.createMessage();
            nepLibrary.setField(nepMessage, "MESSAGE_NAME", "PosRequest");
            nepLibrary.setField(nepMessage, "MESSAGE_TYPE", "Logout");
            messageId++;
            setMessageId(nepMessage);

            int res = nepLibrary.sendMessage(nepMessage);
            if (res < 0) {
                SylavexLogger.sylavexLogger.severe("processLogoutRequest() SendNepMessage() response ko : " + res);
                LogoutResponse logoutRes = new LogoutResponse(ResultEnumeration.ERROR.value, logoutErrorCodes, -1);
                sendToCallback(logoutRes);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processLogoutRequest() SendNepMessage() problem Ack : " + res);
                LogoutResponse logoutRes = new LogoutResponse(ResultEnumeration.ERROR.value, ackCodes, -1);
                sendToCallback(logoutRes);
            } else {
                //Ack
                pendingResponse = new LogoutResponse(ResultEnumeration.ERROR.value, logoutPendingCodes, -1);
            }

            nepLibrary.freeMessage(nepMessage);
            SylavexLogger.sylavexLogger.info("processLogoutRequest() end");
        } else if (req instanceof AbortRequest) {
            SylavexLogger.sylavexLogger.info("processAbortRequest() start");
            long nepMessage = nepLibrary.createMessage();
            SylavexLogger.sylavexLogger.info("fillAbortMessage() start");
            int ret = nepLibrary.setField(nepMessage, "MESSAGE_NAME", "PosAbort");
            if (ret <= 0) {
                SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_NAME returned " + ret);
            }
            ret = nepLibrary.setField(nepMessage, "MESSAGE_TYPE", "PosAbort");
            if (ret <= 0) {
                SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_TYPE returned " + ret);
            }
            setMessageId(nepMessage);
            TransactionResponse trsRes;
            SylavexLogger.sylavexLogger.info("fillAbortMessage() end");
            int res = nepLibrary.sendMessage(nepMessage);
            if (res < 0) {
                SylavexLogger.sylavexLogger.severe("processAbortRequest() SendNepMessage() response ko : " + res);
                trsRes = parseLoginMessage(105);
                sendToCallback(trsRes);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processAbortRequest() SendNepMessage() problem Ack : " + res);
                trsRes = parseLoginMessage(106);
                sendToCallback(trsRes);
            } // else nothing to wait
            nepLibrary.freeMessage(nepMessage);
            SylavexLogger.sylavexLogger.info("processAbortRequest() end");
        } else if (req instanceof UIRequest) {
            UIRequest uiReq = (UIRequest) req;
            SylavexLogger.sylavexLogger.info("processUIRequest()");
            long nepMessage = nepLibrary.createMessage();
            messageId++;
            setMessageId(nepMessage);
            nepLibrary.setField(nepMessage, "TIMEOUT", String.valueOf(uiReq.getTimeoutMs()));
            nepLibrary.setField(nepMessage, "MESSAGE_NAME", "PosRequest");
            // every action type is sent as a display message
            switch (uiReq.getActionType()) {
                default:
                    nepLibrary.setField(nepMessage, "MESSAGE_TYPE", "EftDisplay");
                    break;
            }
            if (uiReq.getImageBase64() != null && !uiReq.getImageBase64().isEmpty()) {
                nepLibrary.setField(nepMessage, "IMAGE", uiReq.getImageBase64());
            }
            if (uiReq.getMessage() != null && !uiReq.getMessage().isEmpty()) {
                nepLibrary.setField(nepMessage, "TEXT", uiReq.getMessage());
            }
            if (busy) {
                nepLibrary.setField(nepMessage, "SUB_MESSAGE_TYPE", "NO_ACK");
            }

            int res = nepLibrary.sendMessage(nepMessage);
            if (res < 0) {
                SylavexLogger.sylavexLogger.severe("processUIRequest() SendNepMessage() response ko : " + res);
                ClientBinding binding = new ClientBinding(this, "Sys_ConnectionError");
                sendToCallback(binding);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processUIRequest() SendNepMessage() problem Ack : " + res);
                ClientBinding binding = new ClientBinding(this, "Sys_CommunicationError");
                sendToCallback(binding);
            } else {
                //Ack
                if (busy) {
                    ackSkipped = true;
                } else {
                    pendingResponse = new ClientBinding(this, "Timeout");
                }
            }

            nepLibrary.freeMessage(nepMessage);
        } else if (req instanceof NotificationRequest) {
            NotificationRequest notifReq = (NotificationRequest) req;
            String sid = sseClient.getSessionId();
            sseClient.getToken();
            processNotificationRequest(notifReq, sid, null);
        } else if (req instanceof GetDataRequest) {
            GetDataRequest notifReq = (GetDataRequest) req;
            String sid = sseClient.getSessionId();
            sseClient.getToken();
            processGetRequest(notifReq, sid, null);
        } else {
            SylavexLogger.sylavexLogger.severe("processRequest() request unknown");
        }
    }
    
}// end AllPosClient
