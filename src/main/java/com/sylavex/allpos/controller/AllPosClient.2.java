package com.sylavex.allpos.controller;
import com.sylavex.Terminal;
import com.sylavex.PrefStore;
import com.sylavex.ByteUtils;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.Code105List;
import com.sylavex.Code106List;
import com.sylavex.Code104List;
import com.sylavex.ClientBinding;
import com.sylavex.WatchDog;
import com.sylavex.SylavexLibrary;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

public class AllPosClient extends NepClientExtended implements UICallback {
    private static final SylavexLibrary nepLibrary = new SylavexLibrary();

    private String token = null;

    private int messageId = 0;

    private boolean libInitialised = false;

    private boolean ackSkipped = false;

    private List<Integer> logoutErrorCodes = new Code105List(this);

    private List<Integer> ackCodes = new Code106List(this);

    private List<Integer> logoutPendingCodes = new Code104List(this);

    private boolean busy;

    private static String settingsFileName = "NSettings.dat";

    private static WatchDog cachedSettings;

    private Terminal callbackHandler;

    /**
     * Response kept for the request that is waiting for the terminal's answer.
     */
    private Object pendingResponse;

    /**
     * Builds a PosRequest from a TransactionRequest. The request type picks MESSAGE_TYPE, and some
     * types also set SUB_MESSAGE_TYPE or SERVICE_LABEL.
     */
    private void fillTrsMessage(long messageHandle, TransactionRequest req) {
        String dueDate = null;
        String serviceLabel = null;
        SylavexLogger.sylavexLogger.info("fillTrsMessage() start");
        dueDate = req.getLastDueDate();
        if (dueDate != null && !dueDate.isEmpty()) {
            // Hyphens are stripped, so a YYYY-MM-DD value is sent as YYYYMMDD.
            nepLibrary.setField(messageHandle, "LAST_DUE_DATE", dueDate.replaceAll("-", ""));
        }
        serviceLabel = req.getServiceLabel();
        if (serviceLabel != null && !serviceLabel.isEmpty()) {
            nepLibrary.setField(messageHandle, "SERVICE_LABEL", serviceLabel);
        }
        String trsType;
        switch (req.getType()) {
            case CREDIT:
                trsType = "Refund";
                break;
            case CREDIT_VAD:
            case VAD_CREDIT:
                nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "VAD");
                trsType = "Refund";
                break;
            case DEBIT:
                trsType = "Debit";
                break;
            case DEBIT_VAD:
            case VAD_DEBIT:
                nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "VAD");
                trsType = "Debit";
                break;
            case DEBIT3xCB:
                // This runs after the request's own service label was written, so for this type
                // NxCB is written last.
                nepLibrary.setField(messageHandle, "SERVICE_LABEL", "NxCB");
                trsType = "Debit";
                break;
            case DUPLICATE:
                trsType = "ReprintLastTrs";
                break;
            case HARDWARE_REPORT:
                nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "HardwareReport");
                trsType = "Report";
                break;
            case SUMMARY_REPORT:
                nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "SummaryReport");
                trsType = "Report";
                break;
            case RECONCILIATION_REPORT:
                nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "ReconciliationReport");
                trsType = "Report";
                break;
            case VOID:
                trsType = "Reversal";
                break;
            case VOID_VAD:
            case VAD_VOID:
                nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "VAD");
                trsType = "Reversal";
                break;
            case VOID3xCB:
                nepLibrary.setField(messageHandle, "SERVICE_LABEL", "NxCB");
                trsType = "Reversal";
                break;
            case LAST_TRANSACTION:
                trsType = "LastTransaction";
                break;
            case REPORT:
                // Generic reports take their sub type straight from the request, unlike the fixed
                // report types above.
                nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE",req.getSubMessageType());
                trsType = "Report";
                break;
            case CAPTURE:
                trsType = "InitialReservation";
                break;
            case CLOSURE:
                trsType = "ClosingPayment";
                break;
            default:
                // should never reach here
                trsType = null;
                SylavexLogger.sylavexLogger.severe("fillTrsMessage() Unknow type of transaction");
        }

        // Add the mandatory fields
        nepLibrary.setField(messageHandle, "MESSAGE_NAME", "PosRequest");
        nepLibrary.setField(messageHandle, "MESSAGE_TYPE", trsType);
        // MESSAGE_ID
        messageId++;
        setMessageId(messageHandle);
        // USER, MERCHANT_CODE & Token
        if (token != null && !token.isEmpty()) {
            nepLibrary.setField(messageHandle, "TOKEN", token);
        } else {
            // token null (first login), so add the settings (merchant, user)
            String dataStr = ByteUtils.readFile(SylavexLibrary.context, settingsFileName);
            if (dataStr != null) {
                // The file holds "user;merchant". For example, "u1;M42" gives USER u1 and
                // MERCHANT_CODE M42. A missing second part only drops MERCHANT_CODE.
                String[] compas = dataStr.split(";");
                if (compas.length > 0) {
                    String user = compas[0];
                    if (user != null && !user.isEmpty()) {
                        nepLibrary.setField(messageHandle, "USER", user);
                    }
                }

                if (compas.length > 1) {
                    String merchantCode = compas[1];
                    if (merchantCode != null && !merchantCode.isEmpty()) {
                        nepLibrary.setField(messageHandle, "MERCHANT_CODE", merchantCode);
                    }
                }
            }
            // The stored token is cached in the field, so later transactions skip the settings
            // file once a token exists.
            token = PrefStore.getPref(context, "allPosToken", null);
            if (token != null && !token.isEmpty()) {
                nepLibrary.setField(messageHandle, "TOKEN", token);
            }
        }

        nepLibrary.setField(messageHandle, "AMOUNT", Long.toString(req.getAmount()));
        nepLibrary.setField(messageHandle, "CURRENCY_CODE", Integer.toString(req.getCurrency().getNumericalCode()));
        nepLibrary.setField(messageHandle, "CURRENCY_FRACTION", Integer.toString(req.getCurrency().getFraction()));
        nepLibrary.setField(messageHandle, "CURRENCY_ALPHA", req.getCurrency().getAlphaCode());
        nepLibrary.setField(messageHandle, "TICKET_TYPE", "50");
        // Boolean.toString never returns an empty string, so IS_FORCED_CALL is always sent, as
        // "true" or "false".
        String forceCall = Boolean.toString(req.forceCall);
        if (!forceCall.isEmpty()) {
            nepLibrary.setField(messageHandle, "IS_FORCED_CALL", forceCall);
        }
        String merchantTrsId = req.getMerchantTransactionId();
        if (merchantTrsId != null && !merchantTrsId.isEmpty()) {
            nepLibrary.setField(messageHandle, "MERCHANT_TRS_ID", merchantTrsId);
        }

        String reservationId = req.getReservationId();
        if (reservationId != null && !reservationId.isEmpty()) {
            nepLibrary.setField(messageHandle, "RESERVATION_ID", reservationId);
        }
        // Reservation or closing payment without reservation ID: the transaction ID is used instead
        if ((reservationId == null || reservationId.isEmpty()) && merchantTrsId != null && !merchantTrsId.isEmpty()) {
            if (trsType != null && (trsType.contentEquals("InitialReservation") || trsType.contentEquals("ClosingPayment"))) {
                SylavexLogger.sylavexLogger.warning("fillTrsMessage() Transaction ID used as reservation ID (set reservation ID instead)");
                nepLibrary.setField(messageHandle, "RESERVATION_ID", merchantTrsId);
            }
        }

        String refTrsId = req.getRefMerchantTransactionId();
        if (refTrsId != null && !refTrsId.isEmpty()) {
            nepLibrary.setField(messageHandle, "REF_MERCHANT_TRS_ID", refTrsId);
        }
        String merchantData = req.getPrivateData();
        if (merchantData != null && !merchantData.isEmpty()) {
            nepLibrary.setField(messageHandle, "MERCHANT_PRIVATE_DATA", merchantData);
        }
        String meanOfPayment = req.getMeanOfPayment();
        if (meanOfPayment != null && !meanOfPayment.isEmpty()) {
            nepLibrary.setField(messageHandle, "MEAN_OF_PAYMENT", meanOfPayment);
        }
        String walletData = req.getWalletData();
        if (walletData != null && !walletData.isEmpty()) {
            nepLibrary.setField(messageHandle, "WALLET_DATA", walletData);
        }

        // The flag is sent only when set. There is no explicit "0".
        if (req.cardRemovalBeforeResponse) {
            nepLibrary.setField(messageHandle, "IS_CARD_REMOVAL_BEFORE_RESPONSE", "1");
        }

        nepLibrary.setField(messageHandle, "POS_CAPABILITIES", "4111");

        SylavexLogger.sylavexLogger.info("fillTrsMessage() end");
    }

    /**
     * Fills a Login PosRequest. USER and PASSWORD are skipped when null or empty, whereas the URL
     * and merchant code are skipped only when null, so an empty string is still sent for those
     * two.
     */
    private void fillLoginMessage(long messageHandle, String user, String secret, String nepwebUrl, String storeNumber, int timeout, boolean isUpdateActivated) {
        SylavexLogger.sylavexLogger.info("fillLoginMessage() start");

        // Add the mandatory fields
        int res = nepLibrary.setField(messageHandle, "MESSAGE_NAME", "PosRequest");
        if (res <= 0) {
            SylavexLogger.sylavexLogger.severe("fillLoginMessage() SetNepField for MESSAGE_NAME returned " + res);
        }
        res = nepLibrary.setField(messageHandle, "MESSAGE_TYPE", "Login");
        if (res <= 0) {
            SylavexLogger.sylavexLogger.severe("fillLoginMessage() SetNepField for MESSAGE_TYPE returned " + res);
        }
        if (this.extendedCallback != null) {
            res = nepLibrary.setField(messageHandle, "CLI", "1");
            if (res <= 0) {
                SylavexLogger.sylavexLogger.severe("fillLoginMessage() SetNepField for CLI returned " + res);
            }
        }
        // MESSAGE_ID
        messageId++;
        setMessageId(messageHandle);

        // USER, MERCHANT_CODE & Token
        if (user != null && !user.isEmpty()) {
            res = nepLibrary.setField(messageHandle, "USER", user);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for WEB_SERVICE_URL returned " + res);
            }
        }
        if (secret != null && !secret.isEmpty()) {
            res = nepLibrary.setField(messageHandle, "PASSWORD", secret);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for WEB_SERVICE_URL returned " + res);
            }
        }
        if (nepwebUrl != null) {
            res = nepLibrary.setField(messageHandle, "WEB_SERVICE_URL", nepwebUrl);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for WEB_SERVICE_URL returned " + res);
            }
        }
        if (storeNumber != null) {
            res = nepLibrary.setField(messageHandle, "MERCHANT_CODE", storeNumber);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for MERCHANT_CODE returned " + res);
            }
        }

        res = nepLibrary.setField(messageHandle, "UPDATE_ACTIVATED", isUpdateActivated ? "1" : "0");
        if (res <= 0) {
            SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for UPDATE_ACTIVATED returned " + res);
        }

        nepLibrary.setField(messageHandle, "POS_CAPABILITIES", "4111");

        SylavexLogger.sylavexLogger.info("fillLoginMessage() end");
    }

    /**
     * Sends a UI request to the terminal as an EftDisplay message, whatever the action type. Image
     * and text are attached only when non-empty.
     */
    private void processUIRequest(UIRequest req) {
        SylavexLogger.sylavexLogger.info("processUIRequest()");

        Object response = null;
        long messageHandle = nepLibrary.createMessage();

        // add message Id
        messageId++;
        setMessageId(messageHandle);

        // The timeout travels as a decimal string of milliseconds, for example 30000.
        String timeout = String.valueOf(req.getTimeoutMs());
        nepLibrary.setField(messageHandle, "TIMEOUT", timeout);

        nepLibrary.setField(messageHandle, "MESSAGE_NAME", "PosRequest");

        // every action type is sent as a display message
        nepLibrary.setField(messageHandle, "MESSAGE_TYPE", "EftDisplay");

        // Custom image ?
        if (req.getImageBase64() != null && !req.getImageBase64().isEmpty()) {
            nepLibrary.setField(messageHandle, "IMAGE", req.getImageBase64());
        }
        if (req.getMessage() != null && !req.getMessage().isEmpty()) {
            nepLibrary.setField(messageHandle, "TEXT", req.getMessage());
        }

        // While busy, the display is sent as NO_ACK so the terminal does not hold an
        // acknowledgement open for it.
        if (busy) {
            nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "NO_ACK");
        }
        // The sendMessage result has three outcomes: negative means the link failed and the error
        // is reported at once, positive means the terminal accepted the message and the answer
        // comes later, and zero is reported at once as a communication error.
        int rc = nepLibrary.sendMessage(messageHandle);
        if (rc < 0) {
            SylavexLogger.sylavexLogger.severe("processUIRequest() SendNepMessage() response ko : " + rc);
            response = new ClientBinding(this, "Sys_ConnectionError");
            sendToCallback2(response);
        } else {
            // A positive result while busy only records that the acknowledgement was skipped.
            // Otherwise a Timeout result is parked in pendingResponse, and it is what remains if
            // the terminal never answers.
            if (rc != 0) {
                if (busy) {
                    ackSkipped = true;
                } else {
                    pendingResponse = new ClientBinding(this, "Timeout");
                }
            } else {
                SylavexLogger.sylavexLogger.warning("processUIRequest() SendNepMessage() problem Ack : " + rc);
                response = new ClientBinding(this, "Sys_CommunicationError");
                sendToCallback2(response);
            }
        }
        // The handle is freed on every path, including after an error was already sent to the
        // callback.
        nepLibrary.freeMessage(messageHandle);
    }

    /**
     * Resets the session, opens the library on the chosen terminal link, and sends a Login
     * message. The result either goes to the callback at once or is parked as pendingResponse.
     */
    private void processLoginRequest(LoginRequest req) {
        SylavexLogger.sylavexLogger.info("processLoginRequest() start");
        // The token is cleared both in memory and in the stored preference. The next transaction
        // will then send USER and MERCHANT_CODE from the settings file until a new token is
        // stored.
        token = null;
        PrefStore.setPref(context, "allPosToken", "");
        // Only the first web service URL is used, so the list must hold at least one entry or this
        // line throws.
        String currentNepwebUrl = req.getNepwebUrlList()[0];
        String currentUserName = req.getUsername();
        String currentSecret = req.getPassword();
        String currentMerchantId = req.getMerchantId();
        boolean isUpdateActivated = req.updateActivated;

        try {
            String paramString;

            if (req.getConnectedTerminal() != null && req.getConnectedTerminal().getConnectivity() == Connectivity.USB) {
                paramString = "USB";
            } else if (req.getTerminalIp() != null && !req.getTerminalIp().isEmpty()) {
                paramString = req.getTerminalIp() + ":8888";
            } else if (req.getConnectedTerminal() != null && req.getConnectedTerminal().getLabel() != null
                    && req.getConnectedTerminal().getLabel().length() > 0) {
                paramString = "BT://" + req.getConnectedTerminal().getLabel();
            } else {
                paramString = "BT";
            }

            //Store settings
            saveSettings(currentUserName, currentMerchantId, paramString);

            // Any result of zero or less is treated as failure. The exception is caught below, so
            // libInitialised stays false, but the login message is still built and sent.
            int rc = nepLibrary.init(paramString);
            if (rc <= 0) {
                SylavexLogger.sylavexLogger.severe("AllPosClient() Unable to init NepLib, status = " + rc);
                throw new Exception("unable to init dll");
            }
            SylavexLogger.sylavexLogger.info("AllPosClient() Init NepLib OK");
            libInitialised = true;

        } catch (Exception ex) {
            SylavexLogger.sylavexLogger.severe("processLoginRequest() " + ex);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            SylavexLogger.sylavexLogger.severe("processLoginRequest() " + sw.toString());
        }


        long loginMsgHandle = nepLibrary.createMessage();

        SylavexLogger.sylavexLogger.info("fillLoginMessage() start");

        // Add the mandatory fields
        int res = nepLibrary.setField(loginMsgHandle, "MESSAGE_NAME", "PosRequest");
        if (res <= 0) {
            SylavexLogger.sylavexLogger.severe("fillLoginMessage() SetNepField for MESSAGE_NAME returned " + res);
        }
        res = nepLibrary.setField(loginMsgHandle, "MESSAGE_TYPE", "Login");
        if (res <= 0) {
            SylavexLogger.sylavexLogger.severe("fillLoginMessage() SetNepField for MESSAGE_TYPE returned " + res);
        }
        // CLI is only announced when an extended callback is registered.
        if (this.extendedCallback != null) {
            res = nepLibrary.setField(loginMsgHandle, "CLI", "1");
            if (res <= 0) {
                SylavexLogger.sylavexLogger.severe("fillLoginMessage() SetNepField for CLI returned " + res);
            }
        }
        // MESSAGE_ID
        messageId++;
        setMessageId(loginMsgHandle);

        // USER, MERCHANT_CODE & Token
        if (currentUserName != null && !currentUserName.isEmpty()) {
            res = nepLibrary.setField(loginMsgHandle, "USER", currentUserName);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for WEB_SERVICE_URL returned " + res);
            }
        }
        if (currentSecret != null && !currentSecret.isEmpty()) {
            res = nepLibrary.setField(loginMsgHandle, "PASSWORD", currentSecret);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for WEB_SERVICE_URL returned " + res);
            }
        }
        if (currentNepwebUrl != null) {
            res = nepLibrary.setField(loginMsgHandle, "WEB_SERVICE_URL", currentNepwebUrl);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for WEB_SERVICE_URL returned " + res);
            }
        }
        if (currentMerchantId != null) {
            res = nepLibrary.setField(loginMsgHandle, "MERCHANT_CODE", currentMerchantId);
            if (res <= 0) {
                SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for MERCHANT_CODE returned " + res);
            }
        }

        // The flag is always sent, as "1" or "0", never omitted.
        res = nepLibrary.setField(loginMsgHandle, "UPDATE_ACTIVATED", isUpdateActivated ? "1" : "0");
        if (res <= 0) {
            SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for UPDATE_ACTIVATED returned " + res);
        }

        nepLibrary.setField(loginMsgHandle, "POS_CAPABILITIES", "4111");

        SylavexLogger.sylavexLogger.info("fillLoginMessage() end");

        Object response;
        // Same three-way result as for display messages. On a positive result, the pending-logout
        // error codes become the fallback answer until the terminal replies, instead of being sent
        // immediately.
        int rc = nepLibrary.sendMessage(loginMsgHandle);
        if (rc < 0) {
            SylavexLogger.sylavexLogger.severe("processLoginRequest() SendNepMessage() response ko : " + rc);
            response = new LoginResponse(ResultEnumeration.ERROR.value, logoutErrorCodes, null, null, null, -1, null, null, -1,null);
            sendToCallback2(response);
        } else {
            if (rc != 0) {
                pendingResponse = new LoginResponse(ResultEnumeration.ERROR.value, logoutPendingCodes, null, null, null, -1, null, null, -1,null);
            } else {
                SylavexLogger.sylavexLogger.warning("processLoginRequest() SendNepMessage() problem Ack : " + rc);
                response = new LoginResponse(ResultEnumeration.ERROR.value, ackCodes, null, null, null, -1, null, null, -1,null);
                sendToCallback2(response);
            }
        }

        nepLibrary.freeMessage(loginMsgHandle);
        SylavexLogger.sylavexLogger.info("processLoginRequest() end");

    }
}
