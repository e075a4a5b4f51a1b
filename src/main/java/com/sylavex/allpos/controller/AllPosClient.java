/*
 * Drives a payment terminal through the NepLibrary message API and reports each outcome to a
 * UICallback. The request methods (login, startTransaction, getTerminalInformation, abort,
 * startUIRequest) only queue a request in pendingRequests, and startUIRequest also waits for it to
 * finish. run() takes requests off that queue oldest first and builds a PosRequest or PosAbort
 * message with a fresh MESSAGE_ID. It sends the message, and on an acknowledge it parks a default
 * error result in pendingResponse. When the queue is empty and the library is initialised, run()
 * polls the proxy's incoming queue; parse and deal methods turn each PosResponse or EftRequest
 * into a result object or an interaction reply, and sendToCallback routes results to the callback.
 * State shared across these paths includes messageId, the session token mirrored under the
 * preference key allPosToken, and a settings file holding user, merchant code and connection
 * string separated by ';'.
 */
package com.sylavex.allpos.controller;

import android.content.Context;
import com.sylavex.LocalTransactionListResponse;
import com.sylavex.Terminal;
import com.sylavex.TransactionTypeCode;
import com.sylavex.PrefStore;
import com.sylavex.ByteUtils;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.MessageProxy;
import com.sylavex.Code105List;
import com.sylavex.Code106List;
import com.sylavex.Code104List;
import com.sylavex.ClientBinding;
import com.sylavex.WatchDog;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import java.io.PrintWriter;
import java.io.StringWriter;
import com.sylavex.AbortRequest;
import com.sylavex.BtSppInterface;
import com.sylavex.LogoutRequest;
import com.sylavex.LogoutResult;
import com.sylavex.TerminalInformationRequest;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.NotificationRequest;
import java.util.logging.Level;
import com.sylavex.LogoutResult;
import com.sylavex.AndroidTerminal;
import com.sylavex.MessageType;
import com.sylavex.NspTransfer;
import com.sylavex.common.client.callback.UIExtendedCallback;
import com.sylavex.ThreadUtils;
import com.sylavex.LocalTransactionListRequest;
import com.sylavex.NepLibrary;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.NepMessage;

/**
 * Client that drives the Sylavex library and routes each parsed response to the matching
 * UICallback method through sendToCallback.
 */
public class AllPosClient extends NepClientExtended implements UICallback {
    /**
     * Static, so the first client initialised in the process creates and starts the WatchDog;
     * later instances find it non-null in init and start no other.
     */
    private static WatchDog cachedSettings;
    private final static boolean enabled = true;
    private final static boolean debugEnabled = false;
    /**
     * The settings file is read and written through ByteUtils with NepLibrary.context. It holds
     * one line of the form user;merchantCode;connection; as written by saveSettings.
     */
    private static String settingsFileName = "NSettings.dat";
    /**
     * Logged together with revisionSuffix by init; getVersion returns the separate VERSION and
     * REVISION constants, which carry the same text.
     */
    private static String clientVersion = "2.0.7-a";
    private static String revisionSuffix = "-REV15050";
    /**
     * 95000 ms; parseLoginMessage sleeps LONG_DELAY_MS - 20000 = 75000 ms before replaying a
     * login, the same pause dealPosResponse hard-codes.
     */
    private static final int LONG_DELAY_MS = 95000;
    /**
     * Derived as 95000 - 85000 = 10000 ms.
     */
    private static final int SHORT_DELAY_MS = LONG_DELAY_MS - 85000;

    /**
     * Static, so every AllPosClient instance builds, sends and receives its request messages
     * through this same library object.
     */
    private static final NepLibrary nepLibrary = new NepLibrary();
    /**
     * Session token from the last login reply. processLoginRequest clears it, and when it is empty
     * the transaction builders reload it from the allPosToken preference before sending.
     */
    private String token;
    /**
     * Incremented before each new request is stamped. Replies to terminal interactions and abort
     * messages reuse the current value. Received messages are compared with it, but a mismatch is
     * only logged.
     */
    private int messageId;
    /**
     * AndroidTerminal created in init; it supplies the serial number and model handed to the
     * reset, change-password, notification and get-data handlers.
     */
    private Terminal callbackHandler;
    /**
     * Default error result set when a request was acknowledged and its reply is still awaited.
     * sendToCallback nulls it when any non-UI result is delivered, and startUIRequest refuses new
     * work while it is set.
     */
    private Object pendingResponse;
    /**
     * Login request kept so that a login reply with result 9 during an update can be replayed
     * once; the replay takes the value and nulls it.
     */
    private LoginRequest pendingLoginRequest;
    /**
     * Set true at the top of run() and cleared by shutdown or when run() exits on an exception;
     * the main loop runs while it is true and startIfNotRunning waits for it.
     */
    private boolean running;
    /**
     * True once nepLibrary.init returned a positive status. While it is false, run() does not poll
     * for incoming messages, and the next non-login request first tries to init from the settings
     * file.
     */
    private boolean libInitialised;
    /**
     * Completion flag for startUIRequest's wait loop. It is set by sendToCallback on a
     * ClientBinding result, by markTerminated, and when an acknowledged UI request is sent in busy
     * mode.
     */
    private boolean ackSkipped;
    /**
     * Code of the last PosDisplay text handled by dealPosDisplay; the login parsers check it for
     * POSMATE_FIRMWARE_UPDATE or UPDATING_APPLICATION when extended result 9 arrives.
     */
    private MessageCode lastMessageCode;
    /**
     * Login request currently being processed. It is reset to null as each request is dequeued, so
     * postUIRequest's silent-mode check applies only while a login request is the current one.
     */
    private LoginRequest lastLoginRequest;
    private boolean sessionActive;
    /**
     * Extended-result list attached to the login or logout error result when the send returns a
     * negative status.
     */
    private List<Integer> logoutErrorCodes = new Code105List(this);
    /**
     * Extended-result list attached to the login or logout error result when the send returns 0,
     * meaning no acknowledge.
     */
    private List<Integer> ackCodes = new Code106List(this);
    /**
     * Extended-result list carried by the login or logout placeholder parked in pendingResponse
     * after an acknowledge.
     */
    private List<Integer> logoutPendingCodes = new Code104List(this);
    /**
     * Set by an EftDisplay reply that carries a SUB_MESSAGE_TYPE. While it is true, UI requests
     * are sent with SUB_MESSAGE_TYPE NO_ACK, and an acknowledge sets ackSkipped instead of parking
     * a Timeout result.
     */
    private boolean busy;

    /**
     * Delegates with uiSynchronisation true, which init stores as BtSppInterface.sppUsed.
     */
    public AllPosClient(UICallback caller, Logger logger, Context ctx, boolean reversalEventHandling) {
        this(caller, logger, ctx, reversalEventHandling, true);
    }

    /**
     * Resets the session fields to their idle values, then init wires the callbacks, the static
     * library hooks and the WatchDog; the fifth argument arrives in init as isSppUsed.
     */
    public AllPosClient(UICallback caller, Logger logger, Context ctx, boolean reversalEventHandling, boolean uiSynchronisation) {
        token = null;
        messageId = 0;
        running = false;
        libInitialised = false;
        ackSkipped = false;
        lastMessageCode = MessageCode.UNKNOWN;
        busy = false;
        init(caller, logger, ctx, reversalEventHandling, uiSynchronisation);
    }

    /**
     * Static accessor that lets other classes holding the client read the placeholder result
     * awaiting a reply.
     */
    public static Object getPendingResponse(AllPosClient me) {
        return me.pendingResponse;
    }

    /**
     * Static entry point that delivers an object through sendToCallback's routing and returns its
     * answer string, or null for non-UI results.
     */
    public static String sendResponseTo(AllPosClient me, Object object) {
        return me.sendToCallback(object);
    }

    /**
     * Routes one result. A UIRequest goes to postUIRequest, and the user's answer string is
     * returned. Any other object clears pendingResponse and goes to the matching callback method,
     * and null is returned.
     */
    private String sendToCallback(Object response) {
        SylavexLogger.sylavexLogger.info("sendToCallback() There is something to send");

        if(response != null) {
            // The proxy call is only made for SylavexResponse objects, because it follows the
            // instanceof test. When it returns true, extended result 116 is appended to the list.
            // A list holding only 117 is emptied first, so [117] becomes [116] while [117, 3]
            // becomes [117, 3, 116].
            if (response instanceof  SylavexResponse && MessageProxy.consumeEmptyResponse()) {
                List<Integer> resultList = ((SylavexResponse)response).getExtendedResultList();

                if (resultList == null) {
                    resultList = new ArrayList<>();
                } else if (resultList.contains(117) && resultList.size() == 1) {
                    resultList.remove(0);
                }

                resultList.add(Integer.valueOf(116));
            }

            SylavexLogger.sylavexLogger.info(response.toString());
        }

        // A null response is not a UIRequest, so it falls to the else branch: it clears
        // pendingResponse and is logged as an unknown response.
        if (response instanceof UIRequest) {
            SylavexLogger.sylavexLogger.info("sendToCallback() postUIRequest");
            // lastActivity stays 0 while the blocking UI callback runs and is stamped with the
            // current time once it returns.
            MessageProxy.lastActivity = 0;
            String ackBody = postUIRequest((UIRequest)response);
            MessageProxy.lastActivity = System.currentTimeMillis();

            // A null answer, as returned in silent mode, is not logged but is still returned to
            // the interaction handler, which replies with status '4'.
            if (ackBody != null) {
                SylavexLogger.sylavexLogger.info("sendToCallback() postUIRequest response: " + ackBody);
            }

            return ackBody;
        } else {
            // Clearing pendingResponse here drops the placeholder error parked on acknowledge once
            // the real result arrives.
            pendingResponse = null;
            MessageProxy.lastActivity = 0;

            if (response instanceof TransactionResponse) {
                SylavexLogger.sylavexLogger.info("sendToCallback() transactionEnded");
                transactionEnded((TransactionResponse)response);
            } else if (response instanceof LoginResponse) {
                SylavexLogger.sylavexLogger.info("sendToCallback() loginEnded");
                loginEnded((LoginResponse)response);
            } else if (response instanceof TerminalInformation) {
                SylavexLogger.sylavexLogger.info("sendToCallback() getTerminalInformationEnded");
                getTerminalInformationEnded((TerminalInformation)response);
            } else if (response instanceof LocalTransactionListResponse) {
                SylavexLogger.sylavexLogger.info("sendToCallback() fetchLocalTransactionListEnded");
                // Only the count of the list response is forwarded to the callback.
                fetchLocalTransactionListEnded(((LocalTransactionListResponse)response).count);
            } else if (response instanceof ClientBinding) {
                SylavexLogger.sylavexLogger.info("sendToCallback() uiRequestEnded");
                // A ClientBinding result ends a UI request: setting ackSkipped releases the wait
                // loop in startUIRequest.
                ackSkipped = true;
            } else {
                SylavexLogger.sylavexLogger.severe("[AllPosClient] - sendToCallback() unknown response !!!");
            }

            return null;
        }
    }

    /**
     * Initialises the library once, from the connection string saved as the third ';' field of the
     * settings file. Missing, empty or short settings return silently and leave libInitialised
     * false.
     */
    private void initNepLibIfNeeded() {
        if(libInitialised) {
            return;
        }

        SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Sylavex library is not initialised");
        // NepLibrary.context is the static context set in init, so init must have run before this
        // read.
        String settingsRaw = ByteUtils.readSettings(NepLibrary.context, settingsFileName);
        String[] settingsFields;
        String terminalIp;
        // The assignments inside the condition short-circuit in order. For example, content
        // 'u;m;USB;' splits into three fields and terminalIp becomes 'USB', while content 'u;m'
        // gives two fields and returns.
        if (settingsRaw == null || settingsRaw.isEmpty() || (settingsFields = settingsRaw.split(";")) == null || settingsFields.length <= 2 || (terminalIp = settingsFields[2]) == null || terminalIp.isEmpty()) {
            return;
        }

        int initStatus;
        // Only a positive status counts as success; zero and negative values are logged and leave
        // libInitialised false.
        if((initStatus = nepLibrary.init(terminalIp)) <= 0) {
            SylavexLogger.sylavexLogger.severe("initNepLibIfNeeded() Unable to init NepLib, status = " + initStatus);
            return;
        }

        SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Init NepLib OK");
        libInitialised = true;
    }

    /**
     * Reads a Login PosResponse into a LoginResponse and delivers it. The defaults are status
     * Error, offline count -1 and access level -1. The catch falls through to the delivery, so
     * values read before an exception are kept and the rest stay at their defaults.
     */
    private void parseLoginMessage(long theMessage) {
        List<Integer> extendedResultList = null;
        String globalStatus = "Error";
        int offlineTrsCount = -1;
        Map<String, String> cliPropertiesMap = null;
        String label = null;
        String sn = null;
        List<Currency> currencies = null;
        int accessLevel = -1;

        try {
            extendedResultList = null;
            SylavexLogger.sylavexLogger.info("getLoginMessage() start");
            String param;
            // MESSAGE_NAME and MESSAGE_TYPE mismatches are only logged; parsing continues either
            // way.
            if ((param = nepLibrary.getField(theMessage, "MESSAGE_NAME")) == null || !param.contentEquals("PosResponse")) {
                SylavexLogger.sylavexLogger.severe("getLoginMessage() bad MESSAGE_NAME value = " + param);
            }

            if((param = nepLibrary.getField(theMessage, "MESSAGE_TYPE")) == null || !param.contentEquals("Login")) {
                SylavexLogger.sylavexLogger.severe("getLoginMessage() bad MESSAGE_TYPE value = " + param);
            }

            // A token in the reply replaces the cached one and is also stored under allPosToken,
            // so the transaction builders can reload it whenever the field is empty.
            if((param = nepLibrary.getField(theMessage, "TOKEN")) != null) {
                token = param;
                PrefStore.setPref(context, "allPosToken", token);
            } else {
                SylavexLogger.sylavexLogger.severe("getLoginMessage() TOKEN value is not set");
            }

            if((param = nepLibrary.getField(theMessage, "GLOBAL_STATUS")) == null) {
                SylavexLogger.sylavexLogger.severe("getLoginMessage() GlobalStatus error");
            } else {
                byte codeInt = -1;
                // A switch on String hashCode: 49 and 50 are the hash codes of the one-character
                // strings '1' and '2', and equals guards against collisions. '1' maps to Success,
                // '2' to Refused, and anything else leaves Error.
                switch(param.hashCode()) {
                    case 49: {
                        if(param.equals("1")) {
                            codeInt = 1;
                        }
                        break;
                    }
                    case 50: {
                        if(param.equals("2")) {
                            codeInt = 0;
                        }
                    }
                }

                switch(codeInt) {
                    case 1: {
                        globalStatus = "Success";
                        break;
                    }
                    case 0: {
                        globalStatus = "Refused";
                        break;
                    }
                }
            }

            // A present count is parsed, and a non-numeric value throws into the catch below. When
            // the count is absent it becomes 0 on Success and stays -1 otherwise.
            if((param = nepLibrary.getField(theMessage, "OFFLINE_TRS_COUNT")) != null) {
                offlineTrsCount = Integer.parseInt(param);
            } else if (globalStatus.contentEquals("Success")) {
                offlineTrsCount = 0;
            } else {
                SylavexLogger.sylavexLogger.warning("getLoginMessage() OFFLINE_TRS_COUNT value is not set");
            }

            // extendedResultList is only created here, so an exception before this point delivers
            // a LoginResponse with null result, currency and CLI lists.
            extendedResultList = new ArrayList<>();

            int i = 0;
            // Repeatable fields are read at index 0, 1, 2 and so on until the first null; the i++
            // inside the call advances the index each pass.
            while((param = nepLibrary.getRepeatableField(theMessage, "EXTENDED_RESULT", i++)) != null) {
                int as = Integer.parseInt(param);
                extendedResultList.add(as);
            }

            Iterator<Integer> resultIterator = extendedResultList.iterator();

            // Result 9 during a firmware or application update: log off, wait, then replay the saved login request
            while(resultIterator.hasNext()) {
                // Result 9 is acted on only when the last PosDisplay code was an update code. The
                // session is logged off, the thread sleeps 75000 ms, and the saved login request
                // is replayed through processRequest. This call then returns without delivering a
                // LoginResponse.
                if(resultIterator.next().intValue() == 9 && (lastMessageCode == MessageCode.POSMATE_FIRMWARE_UPDATE || lastMessageCode == MessageCode.UPDATING_APPLICATION)) {
                    pendingResponse = null;
                    logoff();
                    ByteUtils.sleep(LONG_DELAY_MS - 20000);
                    LoginRequest u = pendingLoginRequest;
                    if(u != null) {
                        pendingLoginRequest = null;
                        processRequest(u);
                        return;
                    }
                    // With no saved login to replay, parsing carries on after the logoff and the
                    // login result is delivered normally.
                    break;
                }
            }

            // CURRENCY_CODE, CURRENCY_FRACTION and CURRENCY_ALPHA are parallel repeatable fields
            // read at the same index. The loop ends at the first missing code.
            currencies = new ArrayList<>();
            i = 0;
            while(true) {
                if((param = nepLibrary.getRepeatableField(theMessage, "CURRENCY_CODE", i)) != null) {
                    String fraction = nepLibrary.getRepeatableField(theMessage, "CURRENCY_FRACTION", i);
                    if(fraction == null) {
                        SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_FRACTION value is not set");
                        // A missing fraction or alpha ends the loop too, keeping the currencies
                        // already added at indices 0 to i-1 and skipping any later entries.
                        break;
                    }

                    String prop = nepLibrary.getRepeatableField(theMessage, "CURRENCY_ALPHA", i);
                    if(prop == null) {
                        SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_ALPHA value is not set");
                        break;
                    }

                    // Currency takes the alpha code, the fraction and the numeric code in that
                    // order, the two ints parsed from the field text.
                    currencies.add(i, new Currency(prop, Integer.parseInt(fraction), Integer.parseInt(param)));
                    ++i;
                    continue;
                }

                // Only a reply with no currency at all is logged.
                if(i == 0) {
                    SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_CODE is not set");
                }
                break;
            }

            cliPropertiesMap = new HashMap<>();
            i = 0;
            // Each CLI entry is split at its first ':' (char 58), so 'A:B:C' gives key 'A' and
            // value 'B:C'. An entry with no colon, or one starting with ':', is logged and
            // skipped, and a repeated key keeps its last value.
            while((param = nepLibrary.getRepeatableField(theMessage, "CLI", i++)) != null) {
                int separatorIndex;
                if((separatorIndex = param.indexOf(58)) > 0) {
                    cliPropertiesMap.put(param.substring(0, separatorIndex), param.substring(separatorIndex + 1));
                } else {
                    SylavexLogger.sylavexLogger.severe("getLoginMessage() CLI wrong \'key:value\' format - " + param);
                }
            }

            // TRS_TYPE_ALLOWED is read as a flag string indexed by transaction type code. With a
            // code of n, the string must be at least n long and character n-1 must be '1' (char
            // 49); then PLBS=1 is put in the CLI map.
            if((param = nepLibrary.getField(theMessage, "TRS_TYPE_ALLOWED")) != null && param.length() >= TransactionTypeCode.INITIAL_RESERVATION.code && param.charAt(TransactionTypeCode.INITIAL_RESERVATION.code - 1) == 49) {
                cliPropertiesMap.put("PLBS", "1");
            }

            label = nepLibrary.getField(theMessage, "MERCHANT_LABEL");
            sn = nepLibrary.getField(theMessage, "TERMINAL_SN");
            // Access level stays -1 when the field is absent.
            if((param = nepLibrary.getField(theMessage, "ACCESS_LEVEL")) != null) {
                accessLevel = Integer.parseInt(param);
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.info("getLoginMessage() " + e);
        }

        // Delivered even after an exception, with whatever was parsed; the token passed is the
        // field value, which is still the earlier one if the reply carried none.
        sendToCallback(new LoginResponse(globalStatus, extendedResultList, token, null, currencies, accessLevel, cliPropertiesMap, label, offlineTrsCount, sn));
        SylavexLogger.sylavexLogger.info("getLoginMessage() end");
    }

    /**
     * Fills an outgoing transaction message from a TransactionRequest: date and service label, the
     * mapped message type, a new MESSAGE_ID, credentials, amount and currency, the optional
     * identifiers and fixed POS fields. It neither sends nor frees the handle; the caller owns
     * both.
     */
    private void fillTrsMessage(long messageHandle, TransactionRequest req) {
        String dueDate = null;
        String serviceLabel = null;
        SylavexLogger.sylavexLogger.info("fillTrsMessage() start");
        dueDate = req.getLastDueDate();
        // Every '-' is removed, so a hyphen-separated date pattern goes out as digits only.
        if (dueDate != null && !dueDate.isEmpty()) {
            nepLibrary.setField(messageHandle, "LAST_DUE_DATE", dueDate.replaceAll("-", ""));
        }
        serviceLabel = req.getServiceLabel();
        if (serviceLabel != null && !serviceLabel.isEmpty()) {
            nepLibrary.setField(messageHandle, "SERVICE_LABEL", serviceLabel);
        }
        String trsType;
        // Maps the request type to the terminal's MESSAGE_TYPE. VAD variants add SUB_MESSAGE_TYPE
        // VAD, and 3xCB variants write SERVICE_LABEL NxCB over any label set above. Report
        // variants name the report kind in SUB_MESSAGE_TYPE.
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
                // REPORT takes its SUB_MESSAGE_TYPE from the request instead of a fixed name.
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
        // trsType is null when the request type was not mapped, and that null is passed to
        // setField as is.
        nepLibrary.setField(messageHandle, "MESSAGE_TYPE", trsType);
        // MESSAGE_ID
        messageId++;
        // messageId is incremented first, so the reply to this request has to carry the new value
        // for the receive-side MESSAGE_ID check to match.
        setMessageId(messageHandle);
        // USER, MERCHANT_CODE & Token
        if (token != null && !token.isEmpty()) {
            nepLibrary.setField(messageHandle, "TOKEN", token);
        } else {
            // token null (first login), so add the settings (merchant, user)
            String dataStr = ByteUtils.readFile(NepLibrary.context, settingsFileName);
            // Settings file layout is user;merchantCode;connection as written by saveSettings;
            // only the first two fields are used here, and each only when non-empty.
            if (dataStr != null) {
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
            // The preference read overwrites the token field, so a token saved by an earlier login
            // is reused from then on. An empty stored value, as written when a login starts, adds
            // no TOKEN.
            token = PrefStore.getPref(context, "allPosToken", null);
            if (token != null && !token.isEmpty()) {
                nepLibrary.setField(messageHandle, "TOKEN", token);
            }
        }

        // The amount is sent as the request's raw long. The currency's numeric code, fraction
        // digits and alpha code travel alongside it.
        nepLibrary.setField(messageHandle, "AMOUNT", Long.toString(req.getAmount()));
        // getCurrency() is dereferenced three times, so a transaction request needs a currency.
        nepLibrary.setField(messageHandle, "CURRENCY_CODE", Integer.toString(req.getCurrency().getNumericalCode()));
        nepLibrary.setField(messageHandle, "CURRENCY_FRACTION", Integer.toString(req.getCurrency().getFraction()));
        nepLibrary.setField(messageHandle, "CURRENCY_ALPHA", req.getCurrency().getAlphaCode());
        nepLibrary.setField(messageHandle, "TICKET_TYPE", "50");
        // Boolean.toString returns 'true' or 'false' and is never empty, so IS_FORCED_CALL is
        // always set.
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

        // Only a true flag is sent, as '1'; false leaves the field out.
        if (req.cardRemovalBeforeResponse) {
            nepLibrary.setField(messageHandle, "IS_CARD_REMOVAL_BEFORE_RESPONSE", "1");
        }

        nepLibrary.setField(messageHandle, "POS_CAPABILITIES", "4111");

        SylavexLogger.sylavexLogger.info("fillTrsMessage() end");
    }

    /**
     * Fills a Login PosRequest from separate credential values, the same fields
     * processLoginRequest sets inline. A field whose setField returns a non-positive status is
     * logged, and the rest of the message is still built.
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
        // extendedCallback is set in init only when the caller implements UIExtendedCallback, so
        // only then is CLI=1 requested.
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
     * Sends a UIRequest as an EftDisplay message and records how the terminal took it. A negative
     * status delivers Sys_ConnectionError at once and 0 delivers Sys_CommunicationError. A
     * positive status either sets ackSkipped in busy mode or parks a Timeout ClientBinding until
     * the reply arrives.
     */
    private void processUIRequest(UIRequest req) {
        SylavexLogger.sylavexLogger.info("processUIRequest()");

        Object response = null;
        // A fresh message handle per request, freed at the end whatever the send outcome.
        long messageHandle = nepLibrary.createMessage();

        // add message Id
        messageId++;
        setMessageId(messageHandle);

        // The timeout goes out as the decimal string of getTimeoutMs.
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

        // In busy mode the message is flagged NO_ACK, and a positive send status below is then
        // taken as the end of the request.
        if (busy) {
            nepLibrary.setField(messageHandle, "SUB_MESSAGE_TYPE", "NO_ACK");
        }
        int rc = nepLibrary.sendMessage(messageHandle);
        if (rc < 0) {
            SylavexLogger.sylavexLogger.severe("processUIRequest() SendNepMessage() response ko : " + rc);
            response = new ClientBinding(this, "Sys_ConnectionError");
            sendToCallback(response);
        } else {
            if (rc != 0) {
                if (busy) {
                    ackSkipped = true;
                } else {
                    pendingResponse = new ClientBinding(this, "Timeout");
                }
            } else {
                SylavexLogger.sylavexLogger.warning("processUIRequest() SendNepMessage() problem Ack : " + rc);
                response = new ClientBinding(this, "Sys_CommunicationError");
                sendToCallback(response);
            }
        }
        // The handle is freed on every path after the send.
        nepLibrary.freeMessage(messageHandle);
    }

    /**
     * Starts a normal login. It drops the current token in both the field and the preference,
     * resolves and saves the terminal address, and initialises the library. Then it builds and
     * sends the Login message. A failed init is only logged, so the message is still created and
     * sent.
     */
    private void processLoginRequest(LoginRequest req) {
        SylavexLogger.sylavexLogger.info("processLoginRequest() start");
        token = null;
        PrefStore.setPref(context, "allPosToken", "");
        // Only the first URL of the list is used.
        String currentNepwebUrl = req.getNepwebUrlList()[0];
        String currentUserName = req.getUsername();
        String currentSecret = req.getPassword();
        String currentMerchantId = req.getMerchantId();
        boolean isUpdateActivated = req.updateActivated;

        try {
            String terminalAddress;

            if (req.getConnectedTerminal() != null && req.getConnectedTerminal().getConnectivity() == Connectivity.USB) {
                terminalAddress = "USB";
            } else if (req.getTerminalIp() != null && !req.getTerminalIp().isEmpty()) {
                terminalAddress = req.getTerminalIp() + ":8888";
            } else if (req.getConnectedTerminal() != null && req.getConnectedTerminal().getLabel() != null
                    && req.getConnectedTerminal().getLabel().length() > 0) {
                terminalAddress = "BT://" + req.getConnectedTerminal().getLabel();
            } else {
                terminalAddress = "BT";
            }

            //Store settings
            saveSettings(currentUserName, currentMerchantId, terminalAddress);

            int rc = nepLibrary.init(terminalAddress);
            if (rc <= 0) {
                SylavexLogger.sylavexLogger.severe("AllPosClient() Unable to init NepLib, status = " + rc);
                throw new Exception("unable to init dll");
            }
            SylavexLogger.sylavexLogger.info("AllPosClient() Init NepLib OK");
            libInitialised = true;

        } catch (Exception ex) {
            // The stack trace is rendered into a string so it lands in the same logger.
            SylavexLogger.sylavexLogger.severe("processLoginRequest() " + ex);
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            ex.printStackTrace(pw);
            SylavexLogger.sylavexLogger.severe("processLoginRequest() " + sw.toString());
        }


        // Field layout matches fillLoginMessage, including that method's name in the log lines.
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

        res = nepLibrary.setField(loginMsgHandle, "UPDATE_ACTIVATED", isUpdateActivated ? "1" : "0");
        if (res <= 0) {
            SylavexLogger.sylavexLogger.warning("fillLoginMessage() SetNepField for UPDATE_ACTIVATED returned " + res);
        }

        nepLibrary.setField(loginMsgHandle, "POS_CAPABILITIES", "4111");

        SylavexLogger.sylavexLogger.info("fillLoginMessage() end");

        Object response;
        int rc = nepLibrary.sendMessage(loginMsgHandle);
        if (rc < 0) {
            SylavexLogger.sylavexLogger.severe("processLoginRequest() SendNepMessage() response ko : " + rc);
            // A negative send status delivers the error LoginResponse at once.
            response = new LoginResponse(ResultEnumeration.ERROR.value, logoutErrorCodes, null, null, null, -1, null, null, -1,null);
            sendToCallback(response);
        } else {
            if (rc != 0) {
                // Acknowledged: this placeholder stays in pendingResponse until the login parser
                // delivers the real reply.
                pendingResponse = new LoginResponse(ResultEnumeration.ERROR.value, logoutPendingCodes, null, null, null, -1, null, null, -1,null);
            } else {
                SylavexLogger.sylavexLogger.warning("processLoginRequest() SendNepMessage() problem Ack : " + rc);
                response = new LoginResponse(ResultEnumeration.ERROR.value, ackCodes, null, null, null, -1, null, null, -1,null);
                sendToCallback(response);
            }
        }

        nepLibrary.freeMessage(loginMsgHandle);
        SylavexLogger.sylavexLogger.info("processLoginRequest() end");

    }

    private final static boolean LIBTEST = true;

    /**
     * Handles one request. A LoginRequest updates the login bookkeeping and takes the reset,
     * change-password or normal login path. Any other request first gets the library initialised
     * from saved settings if needed, then is built, sent and accounted for by its type.
     */
    private void processRequest(SylavexRequest req) {
        // Cleared for every request, so silent mode in postUIRequest holds only while a login
        // request is the current one.
        lastLoginRequest = null;
        try {
            // Logging is guarded and any exception from toString is swallowed, so a request whose
            // toString fails, including null, still goes on through the type checks.
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info(req.toString());
            }
        } catch (Exception e) {}

        if (req instanceof LoginRequest) {
            LoginRequest lr = (LoginRequest) req;
            pendingLoginRequest = lr;
            lastLoginRequest = lr;
            // silentMode is copied into a static BtSppInterface flag, so it stays in force for the
            // whole process until the next login sets it again.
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
                    processResetPasswordRequest(lr, callbackHandler.getSerialNumber(), null, callbackHandler.getModel());
                    return;
                } catch (Exception e) {
                    SylavexLogger.sylavexLogger.severe("processLoginRequest() " + e);
                    StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw);
                    e.printStackTrace(pw);
                    SylavexLogger.sylavexLogger.severe("processLoginRequest() " + sw.toString());
                    // An init failure or any exception here goes straight to callback.loginEnded
                    // with extended result 105, bypassing sendToCallback, so pendingResponse is
                    // left as it was.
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
                    processChangePasswordRequest(lr, callbackHandler.getSerialNumber(), null, callbackHandler.getModel());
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

        // A non-login request that arrives before a successful init tries the connection saved by
        // the last login; if that init fails, the request is still built and sent.
        if (!libInitialised) {
            SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Sylavex library is not initialised");

            // Reads the settings through ByteUtils.readString, where initNepLibIfNeeded uses
            // readSettings and run() uses readFile.
            String aux = ByteUtils.readString(NepLibrary.context, settingsFileName);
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

        // Builds the same transaction fields as fillTrsMessage inline, then sends. A negative
        // status delivers errorResponse(105) and 0 delivers errorResponse(106). An acknowledge
        // clears MessageProxy's service fields and parks errorResponse(104) until the reply
        // arrives.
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
                String aux = ByteUtils.readString(NepLibrary.context, settingsFileName);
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
                TransactionResponse trsRes = errorResponse(105);
                sendToCallback(trsRes);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processTransactionRequest() SendNepMessage() problem Ack : " + res);
                TransactionResponse trsRes = errorResponse(106);
                sendToCallback(trsRes);
            } else {
                //Ack
                MessageProxy.clearServiceFields();
                pendingResponse = errorResponse(104);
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
                LogoutResult logoutRes = new LogoutResult(ResultEnumeration.ERROR.value, logoutErrorCodes, -1);
                sendToCallback(logoutRes);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processLogoutRequest() SendNepMessage() problem Ack : " + res);
                LogoutResult logoutRes = new LogoutResult(ResultEnumeration.ERROR.value, ackCodes, -1);
                sendToCallback(logoutRes);
            } else {
                //Ack
                pendingResponse = new LogoutResult(ResultEnumeration.ERROR.value, logoutPendingCodes, -1);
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
                trsRes = errorResponse(105);
                sendToCallback(trsRes);
            } else if (res == 0) {
                //Nack
                SylavexLogger.sylavexLogger.warning("processAbortRequest() SendNepMessage() problem Ack : " + res);
                trsRes = errorResponse(106);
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
            String sid = callbackHandler.getSerialNumber();
            callbackHandler.getModel();
            processNotificationRequest(notifReq, sid, null);
        } else if (req instanceof GetDataRequest) {
            GetDataRequest notifReq = (GetDataRequest) req;
            String sid = callbackHandler.getSerialNumber();
            callbackHandler.getModel();
            processGetRequest(notifReq, sid, null);
        } else {
            SylavexLogger.sylavexLogger.severe("processRequest() request unknown");
        }
    }

    // Stores the values as one ';'-separated line in the settings file
    private static void saveSettings(String user, String merchantCode, String extraValue) {
        // Each value is followed by ';' and null becomes empty. For example, ('u1', null, 'USB')
        // writes 'u1;;USB;', which split(';') reads back as three fields with the connection at
        // index 2. A value that contains ';' would shift the later fields.
        StringBuilder builder = new StringBuilder();
        if (user != null) {
            builder.append(user);
        }
        builder.append(';');
        if (merchantCode != null) {
            builder.append(merchantCode);
        }
        builder.append(';');
        if (extraValue != null) {
            builder.append(extraValue);
        }
        builder.append(';');
        // The file is rewritten whole on each login, reset or change-password attempt.
        ByteUtils.writeFile(NepLibrary.context, settingsFileName, builder.toString());
    }

    /**
     * Static hook that drops the placeholder result; the argument is ignored and null is returned.
     */
    public static Object clearResult(AllPosClient client, Object argument) {
        client.pendingResponse = null;
        return null;
    }

    /**
     * Builds and sends a PosAbort with the current messageId. Only failures reach the callback:
     * 105 for a negative status and 106 for 0. An acknowledge leaves nothing pending, and the
     * handle is freed afterwards.
     */
    private void sendAbortRequest() {
        int errorCode;
        SylavexLogger.sylavexLogger.info("processAbortRequest() start");
        NepLibrary library = nepLibrary;
        long createMessage = library.createMessage();
        SylavexLogger.sylavexLogger.info("fillAbortMessage() start");
        String abortMessage = "PosAbort";
        int field = library.setField(createMessage, "MESSAGE_NAME", abortMessage);
        if (field <= 0) {
            SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_NAME returned " + field);
        }
        int field2 = library.setField(createMessage, "MESSAGE_TYPE", abortMessage);
        if (field2 <= 0) {
            SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_TYPE returned " + field2);
        }
        setMessageId(createMessage);
        SylavexLogger.sylavexLogger.info("fillAbortMessage() end");
        int sendMessage = library.sendMessage(createMessage);
        if (sendMessage < 0) {
            SylavexLogger.sylavexLogger.severe("processAbortRequest() SendNepMessage() response ko : " + sendMessage);
            errorCode = 105;
            sendToCallback(errorResponse(errorCode));
        } else if (sendMessage == 0) {
            SylavexLogger.sylavexLogger.warning("processAbortRequest() SendNepMessage() problem Ack : " + sendMessage);
            errorCode = 106;
            sendToCallback(errorResponse(errorCode));
        }
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processAbortRequest() end");
    }

    /**
     * Reads a Logout PosResponse into a LogoutResult: status from GLOBAL_STATUS, the offline count
     * and the extended result codes. An exception keeps the values read so far, and the list stays
     * null if it happens before the result loop.
     */
    private void parseLogoutResponse(long message) {
        List<Integer> list = null;
        String status = "Error";
        int offlineCount = -1;
        try {
            SylavexLogger.sylavexLogger.info("getLogoutMessage() start");
            NepLibrary library = nepLibrary;
            String messageName = library.getField(message, "MESSAGE_NAME");
            if (messageName == null || !messageName.contentEquals("PosResponse")) {
                SylavexLogger.sylavexLogger.severe("getLogoutMessage() bad MESSAGE_NAME value = " + messageName);
            }
            String messageType = library.getField(message, "MESSAGE_TYPE");
            if (messageType == null || !messageType.contentEquals("Logout")) {
                SylavexLogger.sylavexLogger.severe("getLogoutMessage() bad MESSAGE_TYPE value = " + messageType);
            }
            String globalStatus = library.getField(message, "GLOBAL_STATUS");
            if (globalStatus != null) {
                int statusIndex = -1;
                // Same hash-code switch as the login parser: 49 and 50 are the hash codes of '1'
                // and '2', '1' gives Success, '2' Refused, and anything else leaves Error.
                int hashCode = globalStatus.hashCode();
                if (hashCode != 49) {
                    if (hashCode == 50 && globalStatus.equals("2")) {
                        statusIndex = 0;
                    }
                } else if (globalStatus.equals("1")) {
                    statusIndex = 1;
                }
                if (statusIndex != 0) {
                    if (statusIndex == 1) {
                        status = "Success";
                    }
                } else {
                    status = "Refused";
                }
            } else {
                SylavexLogger.sylavexLogger.severe("getLogoutMessage() GlobalStatus error");
            }
            String offlineCountValue = library.getField(message, "OFFLINE_TRS_COUNT");
            if (offlineCountValue == null) {
                // status can only be Error, Success or Refused here, so contains matches exactly
                // the Success case; a missing count is then 0, otherwise it stays -1.
                if (status.contains("Success")) {
                    offlineCount = 0;
                } else {
                    SylavexLogger.sylavexLogger.warning("getLogoutMessage() OFFLINE_TRS_COUNT value is not set");
                }
            } else {
                offlineCount = Integer.parseInt(offlineCountValue);
            }
            list = new ArrayList<>();
            // Reads the repeated EXTENDED_RESULT entries until the first missing one
            for (int index = 0; ; index++) {
                String repeatableField = library.getRepeatableField(message, "EXTENDED_RESULT", index);
                if (repeatableField == null) {
                    break;
                }
                list.add(Integer.valueOf(Integer.parseInt(repeatableField)));
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.info("getLogoutMessage() " + e);
        }
        // Delivered even when parsing failed part way.
        sendToCallback(new LogoutResult(status, list, offlineCount));
        SylavexLogger.sylavexLogger.info("getLogoutMessage() end");
    }

    /**
     * Builds, sends and frees one transaction message; the field layout and the handling of the
     * send status match the TransactionRequest branch of processRequest.
     */
    private void sendTransactionRequest(TransactionRequest transactionRequest) {
        String messageType;
        String subMessageType;
        int errorCode;
        SylavexLogger.sylavexLogger.info("processTransactionRequest() start");
        NepLibrary library = nepLibrary;
        long createMessage = library.createMessage();
        SylavexLogger.sylavexLogger.info("fillTrsMessage() start");
        String lastDueDate = transactionRequest.getLastDueDate();
        if (lastDueDate != null && !lastDueDate.isEmpty()) {
            library.setField(createMessage, "LAST_DUE_DATE", lastDueDate.replaceAll("-", ""));
        }
        String serviceLabel = transactionRequest.getServiceLabel();
        if (serviceLabel != null && !serviceLabel.isEmpty()) {
            library.setField(createMessage, "SERVICE_LABEL", serviceLabel);
        }
        switch (transactionRequest.getType()) {
            case CREDIT:
                messageType = "Refund";
                break;
            case DEBIT:
                messageType = "Debit";
                break;
            case DEBIT3xCB:
                library.setField(createMessage, "SERVICE_LABEL", "NxCB");
                messageType = "Debit";
                break;
            case DUPLICATE:
                messageType = "ReprintLastTrs";
                break;
            case HARDWARE_REPORT:
                subMessageType = "HardwareReport";
                library.setField(createMessage, "SUB_MESSAGE_TYPE", subMessageType);
                messageType = "Report";
                break;
            case SUMMARY_REPORT:
                subMessageType = "SummaryReport";
                library.setField(createMessage, "SUB_MESSAGE_TYPE", subMessageType);
                messageType = "Report";
                break;
            case RECONCILIATION_REPORT:
                subMessageType = "ReconciliationReport";
                library.setField(createMessage, "SUB_MESSAGE_TYPE", subMessageType);
                messageType = "Report";
                break;
            case VOID:
                messageType = "Reversal";
                break;
            case VOID3xCB:
                library.setField(createMessage, "SERVICE_LABEL", "NxCB");
                messageType = "Reversal";
                break;
            case LAST_TRANSACTION:
                messageType = "LastTransaction";
                break;
            case REPORT:
                subMessageType = transactionRequest.getSubMessageType();
                library.setField(createMessage, "SUB_MESSAGE_TYPE", subMessageType);
                messageType = "Report";
                break;
            case VAD_DEBIT:
            case DEBIT_VAD:
                library.setField(createMessage, "SUB_MESSAGE_TYPE", "VAD");
                messageType = "Debit";
                break;
            case VAD_VOID:
            case VOID_VAD:
                library.setField(createMessage, "SUB_MESSAGE_TYPE", "VAD");
                messageType = "Reversal";
                break;
            case VAD_CREDIT:
            case CREDIT_VAD:
                library.setField(createMessage, "SUB_MESSAGE_TYPE", "VAD");
                messageType = "Refund";
                break;
            case CAPTURE:
                messageType = "InitialReservation";
                break;
            case CLOSURE:
                messageType = "ClosingPayment";
                break;
            default:
                SylavexLogger.sylavexLogger.severe("fillTrsMessage() Unknow type of transaction");
                messageType = null;
                break;
        }
        library.setField(createMessage, "MESSAGE_NAME", "PosRequest");
        library.setField(createMessage, "MESSAGE_TYPE", messageType);
        this.messageId++;
        setMessageId(createMessage);
        // With no token in memory, user and merchant code come from the settings file and the
        // token from the allPosToken preference, which then becomes the cached token.
        if (this.token == null || this.token.isEmpty()) {
            String settings = ByteUtils.readFile(NepLibrary.context, settingsFileName);
            if (settings != null) {
                String[] parts = settings.split(";");
                if (parts.length > 0) {
                    String user = parts[0];
                    if (user != null && !user.isEmpty()) {
                        library.setField(createMessage, "USER", user);
                    }
                }
                if (parts.length > 1) {
                    String merchantCode = parts[1];
                    if (merchantCode != null && !merchantCode.isEmpty()) {
                        library.setField(createMessage, "MERCHANT_CODE", merchantCode);
                    }
                }
            }
            this.token = PrefStore.getPref(context, "allPosToken", null);
            String storedToken = this.token;
            if (storedToken != null && !storedToken.isEmpty()) {
                library.setField(createMessage, "TOKEN", this.token);
            }
        } else {
            library.setField(createMessage, "TOKEN", this.token);
        }
        library.setField(createMessage, "AMOUNT", Long.toString(transactionRequest.getAmount()));
        library.setField(createMessage, "CURRENCY_CODE", Integer.toString(transactionRequest.getCurrency().getNumericalCode()));
        library.setField(createMessage, "CURRENCY_FRACTION", Integer.toString(transactionRequest.getCurrency().getFraction()));
        library.setField(createMessage, "CURRENCY_ALPHA", transactionRequest.getCurrency().getAlphaCode());
        library.setField(createMessage, "TICKET_TYPE", "50");
        String forcedCall = Boolean.toString(transactionRequest.forceCall);
        if (!forcedCall.isEmpty()) {
            library.setField(createMessage, "IS_FORCED_CALL", forcedCall);
        }
        String merchantTransactionId = transactionRequest.getMerchantTransactionId();
        if (merchantTransactionId != null && !merchantTransactionId.isEmpty()) {
            library.setField(createMessage, "MERCHANT_TRS_ID", merchantTransactionId);
        }
        String reservationId = transactionRequest.getReservationId();
        if (reservationId != null && !reservationId.isEmpty()) {
            library.setField(createMessage, "RESERVATION_ID", reservationId);
        }
        if ((reservationId == null || reservationId.isEmpty()) && merchantTransactionId != null && !merchantTransactionId.isEmpty() && messageType != null && (messageType.contentEquals("InitialReservation") || messageType.contentEquals("ClosingPayment"))) {
            SylavexLogger.sylavexLogger.warning("fillTrsMessage() Transaction ID used as reservation ID (set reservation ID instead)");
            library.setField(createMessage, "RESERVATION_ID", merchantTransactionId);
        }
        String refMerchantTransactionId = transactionRequest.getRefMerchantTransactionId();
        if (refMerchantTransactionId != null && !refMerchantTransactionId.isEmpty()) {
            library.setField(createMessage, "REF_MERCHANT_TRS_ID", refMerchantTransactionId);
        }
        String privateData = transactionRequest.getPrivateData();
        if (privateData != null && !privateData.isEmpty()) {
            library.setField(createMessage, "MERCHANT_PRIVATE_DATA", privateData);
        }
        String meanOfPayment = transactionRequest.getMeanOfPayment();
        if (meanOfPayment != null && !meanOfPayment.isEmpty()) {
            library.setField(createMessage, "MEAN_OF_PAYMENT", meanOfPayment);
        }
        String walletData = transactionRequest.getWalletData();
        if (walletData != null && !walletData.isEmpty()) {
            library.setField(createMessage, "WALLET_DATA", walletData);
        }
        if (transactionRequest.cardRemovalBeforeResponse) {
            library.setField(createMessage, "IS_CARD_REMOVAL_BEFORE_RESPONSE", "1");
        }
        library.setField(createMessage, "POS_CAPABILITIES", "4111");
        SylavexLogger.sylavexLogger.info("fillTrsMessage() end");
        int sendMessage = library.sendMessage(createMessage);
        if (sendMessage < 0) {
            SylavexLogger.sylavexLogger.severe("processTransactionRequest() SendNepMessage() response ko : " + sendMessage);
            errorCode = 105;
            sendToCallback(errorResponse(errorCode));
        } else if (sendMessage != 0) {
            MessageProxy.clearServiceFields();
            this.pendingResponse = errorResponse(104);
        } else {
            SylavexLogger.sylavexLogger.warning("processTransactionRequest() SendNepMessage() problem Ack : " + sendMessage);
            errorCode = 106;
            sendToCallback(errorResponse(errorCode));
        }
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processTransactionRequest() end");
    }

    /**
     * Sends a Logout request. A negative status delivers logoutErrorCodes and 0 delivers ackCodes.
     * An acknowledge parks a LogoutResult with logoutPendingCodes.
     */
    private void sendLogoutRequest() {
        LogoutResult response;
        SylavexLogger.sylavexLogger.info("processLogoutRequest() start");
        NepLibrary library = nepLibrary;
        long createMessage = library.createMessage();
        library.setField(createMessage, "MESSAGE_NAME", "PosRequest");
        library.setField(createMessage, "MESSAGE_TYPE", "Logout");
        this.messageId++;
        setMessageId(createMessage);
        int sendMessage = library.sendMessage(createMessage);
        if (sendMessage < 0) {
            SylavexLogger.sylavexLogger.severe("processLogoutRequest() SendNepMessage() response ko : " + sendMessage);
            response = new LogoutResult(ResultEnumeration.ERROR.value, this.logoutErrorCodes, -1);
            sendToCallback(response);
        } else if (sendMessage != 0) {
            this.pendingResponse = new LogoutResult(ResultEnumeration.ERROR.value, this.logoutPendingCodes, -1);
        } else {
            SylavexLogger.sylavexLogger.warning("processLogoutRequest() SendNepMessage() problem Ack : " + sendMessage);
            response = new LogoutResult(ResultEnumeration.ERROR.value, this.ackCodes, -1);
            sendToCallback(response);
        }
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processLogoutRequest() end");
    }

    /**
     * Reads a Status/TerminalInfo PosResponse into a TerminalInformation and delivers it, even
     * after an exception, with the fields read so far.
     */
    private void parseStatusResponse(long message) {
        String supplier = null;
        String model = null;
        String serialNumber = null;
        // This local shadows the static clientVersion field and holds the terminal's
        // CLIENT_VERSION.
        String clientVersion = null;
        String firmware = null;
        int offlineCount = -1;
        try {
            SylavexLogger.sylavexLogger.info("getStatusMessage() start");
            NepLibrary library = nepLibrary;
            String messageName = library.getField(message, "MESSAGE_NAME");
            if (messageName == null || !messageName.contentEquals("PosResponse")) {
                SylavexLogger.sylavexLogger.severe("getStatusMessage() bad MESSAGE_NAME value = " + messageName);
            }
            String messageType = library.getField(message, "MESSAGE_TYPE");
            if (messageType == null || !messageType.contentEquals("Status")) {
                SylavexLogger.sylavexLogger.severe("getStatusMessage() bad MESSAGE_TYPE value = " + messageType);
            }
            String subMessageType = library.getField(message, "SUB_MESSAGE_TYPE");
            if (subMessageType == null || !subMessageType.contentEquals("TerminalInfo")) {
                SylavexLogger.sylavexLogger.severe("getStatusMessage() bad SUB_MESSAGE_TYPE value = " + subMessageType);
            }
            // Values read before a failure are kept, the later ones stay null
            supplier = library.getField(message, "TERMINAL_SUPPLIER");
            model = library.getField(message, "TERMINAL_MODEL");
            serialNumber = library.getField(message, "TERMINAL_SN");
            clientVersion = library.getField(message, "CLIENT_VERSION");
            firmware = library.getField(message, "TERMINAL_FW");
            String globalStatus = library.getField(message, "GLOBAL_STATUS");
            // status only decides the default offline count here; it is not passed to
            // TerminalInformation.
            String status = "Error";
            if (globalStatus != null) {
                int statusIndex = -1;
                int hashCode = globalStatus.hashCode();
                if (hashCode != 49) {
                    if (hashCode == 50 && globalStatus.equals("2")) {
                        statusIndex = 0;
                    }
                } else if (globalStatus.equals("1")) {
                    statusIndex = 1;
                }
                if (statusIndex != 0) {
                    if (statusIndex == 1) {
                        status = "Success";
                    }
                } else {
                    status = "Refused";
                }
            } else {
                SylavexLogger.sylavexLogger.severe("getStatusMessage() GlobalStatus error");
            }
            String offlineCountValue = library.getField(message, "OFFLINE_TRS_COUNT");
            if (offlineCountValue == null) {
                if (status.contentEquals("Success")) {
                    offlineCount = 0;
                } else {
                    SylavexLogger.sylavexLogger.warning("getStatusMessage() OFFLINE_TRS_COUNT value is not set");
                }
            } else {
                offlineCount = Integer.parseInt(offlineCountValue);
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.info("getStatusMessage() " + e);
        }
        // The argument order is supplier, model, serial number, client version, firmware, offline
        // count.
        sendToCallback(new TerminalInformation(supplier, model, serialNumber, clientVersion, firmware, offlineCount));
        SylavexLogger.sylavexLogger.info("getStatusMessage() end");
    }

    /**
     * Sends a Status/TerminalInfo request. Both failure outcomes deliver an empty
     * TerminalInformation at once, and an acknowledge parks one in pendingResponse.
     */
    private void sendGetInfoRequest() {
        TerminalInformation information;
        SylavexLogger.sylavexLogger.info("processGetInfoRequest() start");
        NepLibrary library = nepLibrary;
        long createMessage = library.createMessage();
        library.setField(createMessage, "MESSAGE_NAME", "PosRequest");
        library.setField(createMessage, "MESSAGE_TYPE", "Status");
        library.setField(createMessage, "SUB_MESSAGE_TYPE", "TerminalInfo");
        this.messageId++;
        setMessageId(createMessage);
        int sendMessage = library.sendMessage(createMessage);
        if (sendMessage < 0) {
            SylavexLogger.sylavexLogger.severe("processGetInfoRequest() SendNepMessage() response ko : " + sendMessage);
            information = new TerminalInformation(null, null, null, null, null, -1);
            sendToCallback(information);
        } else if (sendMessage != 0) {
            this.pendingResponse = new TerminalInformation(null, null, null, null, null, -1);
        } else {
            SylavexLogger.sylavexLogger.warning("processGetInfoRequest() SendNepMessage() problem Ack : " + sendMessage);
            information = new TerminalInformation(null, null, null, null, null, -1);
            sendToCallback(information);
        }
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processGetInfoRequest() end");
    }

    /**
     * Reads an EftDisplay reply, maps GLOBAL_STATUS, switches to busy mode when a SUB_MESSAGE_TYPE
     * is present, and delivers a ClientBinding with the status.
     */
    private void handleEftDisplay(long nepMessageReception) {
        String sFinalResult = null;
        try {
            SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() start");
            String value_temp = nepLibrary.getField(nepMessageReception, "MESSAGE_NAME");
            if (value_temp == null || !value_temp.contentEquals("PosResponse"))
                SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() bad MESSAGE_NAME value = " + value_temp);

            value_temp = nepLibrary.getField(nepMessageReception, "MESSAGE_TYPE");
            if (value_temp == null || !value_temp.contentEquals("EftDisplay"))
                SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() bad MESSAGE_TYPE value = " + value_temp);

            value_temp = nepLibrary.getField(nepMessageReception, "GLOBAL_STATUS");
            if (value_temp != null)
            {
                // '1' gives Success and '2' Refused; any other value or a missing field gives
                // Error.
                switch (value_temp) {
                    case "1":
                        sFinalResult = "Success";
                        break;
                    case "2":
                        sFinalResult = "Refused";
                        break;
                    default:
                        sFinalResult = "Error";
                        break;
                }
            }
            else
            {
                sFinalResult = "Error";
                SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() GlobalStatus error");
            }

            // A non-empty SUB_MESSAGE_TYPE turns busy on, which changes how later UI requests are
            // sent; nothing in this method turns it off again.
            value_temp = nepLibrary.getField(nepMessageReception, "SUB_MESSAGE_TYPE");
            if (value_temp != null && !value_temp.isEmpty()) {
                busy = true;
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() " + e);
        }
        // Delivering a ClientBinding sets ackSkipped in sendToCallback, which ends
        // startUIRequest's wait. The status is null only if an exception hit before GLOBAL_STATUS
        // was read.
        sendToCallback(new ClientBinding(this, sFinalResult));
        SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() end");
    }

    /**
     * Marks the current UI request finished for startUIRequest's wait loop.
     */
    private void markTerminated() {
        this.ackSkipped = true;
    }

    /**
     * Reads a transaction-type PosResponse into a TransactionResponse and delivers it. There is no
     * outer try, so a non-numeric EXTENDED_RESULT or OFFLINE_TRS_COUNT throws
     * NumberFormatException out to the caller.
     */
    private void handleTransactionMessage(long nepMessageReception) {
        SylavexLogger.sylavexLogger.info("getTransactionMessage() start");

        // A missing MESSAGE_NAME or MESSAGE_TYPE is logged but does not stop parsing.
        String sTmp = nepLibrary.getField(nepMessageReception, "MESSAGE_NAME");
        if (sTmp == null)
            SylavexLogger.sylavexLogger.severe("getTransactionMessage() MESSAGE_NAME value is null");

        sTmp = nepLibrary.getField(nepMessageReception, "MESSAGE_TYPE");
        if (sTmp == null)
            SylavexLogger.sylavexLogger.severe("getTransactionMessage() MESSAGE_TYPE value is null");

        sTmp = nepLibrary.getField(nepMessageReception, "GLOBAL_STATUS");
        String resultStatus = "Error";
        if (sTmp != null) {
            switch (sTmp) {
                case "1":
                    resultStatus = "Success";
                    break;
                case "2":
                    resultStatus = "Refused";
                    break;
                default:
                    break;
            }
        } else {
            SylavexLogger.sylavexLogger.severe("getTransactionMessage() GLOBAL_STATUS value is null");
        }

        List<Integer> resultCode = new ArrayList<Integer>();
        int i = 0;
        do {
            String lastResult = nepLibrary.getRepeatableField(nepMessageReception, "EXTENDED_RESULT", i);
            i++;
            if (lastResult == null)
                break;
            resultCode.add(Integer.parseInt(lastResult));
        } while (true);

        String handWrittenTicket = nepLibrary.getField(nepMessageReception, "HANDWRITTEN_TICKET");
        String smsTicket = nepLibrary.getField(nepMessageReception, "SMS_TICKET");
        // HOLDER_TICKET is preferred; MERCHANT_TICKET fills in when it is missing or empty.
        String merchantTicket = nepLibrary.getField(nepMessageReception, "HOLDER_TICKET");
        if(merchantTicket == null || merchantTicket.isEmpty())
        {
            merchantTicket = nepLibrary.getField(nepMessageReception, "MERCHANT_TICKET");
        }
        String cardToken = nepLibrary.getField(nepMessageReception, "CARD_TOKEN");
        String authorizationNumber = nepLibrary.getField(nepMessageReception, "AUTHORIZATION_NUMBER");
        String authorizationCode = nepLibrary.getField(nepMessageReception, "AUTH_RESPONSE_CODE");

        // REF_MERCHANT_TRS_ID becomes the original transaction ID, and TRS_ADVICE_IDENTIFIER fills
        // nspTrsId of the response.
        String originalTrsId = nepLibrary.getField(nepMessageReception, "REF_MERCHANT_TRS_ID");
        String reservationId = nepLibrary.getField(nepMessageReception, "RESERVATION_ID");
        String nspTrsId = nepLibrary.getField(nepMessageReception, "TRS_ADVICE_IDENTIFIER");

        // A value of the form dateTtime keeps only the text before the first 'T'; a 'T' at index 0
        // leaves the value whole.
        String expirationDate = nepLibrary.getField(nepMessageReception, "EXPIRATION_DATE");
        // keep only the date part before the 'T' separator
        if(expirationDate != null && expirationDate.indexOf('T') > 0)
            expirationDate = expirationDate.substring(0, expirationDate.indexOf('T'));
        String customData = nepLibrary.getField(nepMessageReception, "MERCHANT_PRIVATE_DATA");
        String maskedPanField = nepLibrary.getField(nepMessageReception, "MASKED_ACCOUNT_IDENTIFIER");
        String schemeLabel = nepLibrary.getField(nepMessageReception, "MERCHANT_LABEL");

        boolean isOffline = false;
        // Any extended result equal to 34 marks the response offline.
        for (int trsStatusCode : resultCode)
            if (trsStatusCode == 34)
                isOffline = true;
        String offlineTrsCountStr = nepLibrary.getField(nepMessageReception, "OFFLINE_TRS_COUNT");
        // Defaults to 0 here, where the login, logout and status parsers default to -1.
        int offlineTrsCountNbr = 0;
        if(offlineTrsCountStr != null)
        {
            offlineTrsCountNbr = Integer.parseInt(offlineTrsCountStr);
        }
        String localTs = nepLibrary.getField(nepMessageReception, "LOCAL_TIMESTAMP");
        String merchantTrsId = nepLibrary.getField(nepMessageReception, "MERCHANT_TRS_ID");
        String sigReq1 = nepLibrary.getField(nepMessageReception, "SIGNATURE_REQUIRED");
        // sigReq2 stays null when SIGNATURE_REQUIRED is absent and is true only for '1'. In that
        // case MERCHANT_TICKET is also returned as the signature ticket, so the same text can
        // appear in both merchantTicket and signatureTicket.
        Boolean sigReq2 = null;
        if(sigReq1 != null)
        {
            sigReq2 = "1".contentEquals(sigReq1);
        }
        String signatureTicket = null;
        if(sigReq2 != null && sigReq2)
            signatureTicket = nepLibrary.getField(nepMessageReception, "MERCHANT_TICKET");
        String AID = nepLibrary.getField(nepMessageReception, "AID");
        String scheme = nepLibrary.getField(nepMessageReception, "SCHEME");

        String sFinalEntryMode = nepLibrary.getField(nepMessageReception, "ENTRY_MODE");
        // Parse failures for entry mode and final amount are logged and leave 0.
        int finalEntryMode = 0;
        if(sFinalEntryMode != null && !sFinalEntryMode.isEmpty())
        {
            try {
                finalEntryMode = Integer.parseInt(sFinalEntryMode);
            } catch (Exception ex) {
                SylavexLogger.sylavexLogger.severe("getTransactionMessage() entryMode " + ex);
            }
        }

        // isTest is three-valued: null when TEST_INDICATOR is absent, true only for '1'.
        Boolean isTest = null;
        String sFinalBTest = nepLibrary.getField(nepMessageReception, "TEST_INDICATOR");
        if(sFinalBTest != null)
            isTest = "1".contentEquals(sFinalBTest);

        long finalAmount = 0;
        String sFinalAmount = nepLibrary.getField(nepMessageReception, "POS_FINAL_AMOUNT");
        if(sFinalAmount != null && !sFinalAmount.isEmpty())
        {
            try {
                finalAmount = Long.parseLong(sFinalAmount);
            } catch (Exception ex) {
                SylavexLogger.sylavexLogger.severe("getTransactionMessage() finalAmount " + ex);
            }
        }

        String appName = nepLibrary.getField(nepMessageReception, "APPLICATION_NAME");
        TransactionResponse response = new TransactionResponse(resultStatus, resultCode, authorizationCode, authorizationNumber, merchantTicket, handWrittenTicket, smsTicket, cardToken, null, maskedPanField, expirationDate, customData, schemeLabel, isOffline, offlineTrsCountNbr, originalTrsId, localTs, merchantTrsId, signatureTicket, scheme, AID, isTest, sigReq2, appName, reservationId, nspTrsId);
        // The final amount and entry mode are set after construction; both stay 0 when absent or
        // unparsable.
        response.setAmount(finalAmount);
        response.setEntryMode(finalEntryMode);
        sendToCallback(response);
        SylavexLogger.sylavexLogger.info("getTransactionMessage() end");
    }

    /**
     * Makes sure the receiving thread runs before a request is queued. A thread still in
     * Thread.State.NEW is started, then the method waits for run() to set running. If running is
     * still false after the wait, start() is called once more. Exceptions are logged, not thrown.
     */
    private void startIfNotRunning() {
        if (!running)
            try {
                if (this.getState() == Thread.State.NEW) {
                    SylavexLogger.sylavexLogger.warning("[AllPosClient] - startIfNotRunning() Not started... let's start it ");
                    start();
                }

                // wait up to one second for the thread to report itself running
                long start = System.currentTimeMillis();
                // Waits at most 1000 ms, sleeping 1 ms between checks of the running flag.
                while (!running) {
                    if (ByteUtils.isElapsed(start, 1000))
                        break;
                    ByteUtils.sleep(1);
                }

                // Reached when run() has not set running within the 1000 ms window.
                if (!running) {
                    SylavexLogger.sylavexLogger.warning("[AllPosClient] - startIfNotRunning() still not running... let's start it ");
                    start();
                }
            } catch (Exception e) {
                SylavexLogger.sylavexLogger.severe("[AllPosClient] - startIfNotRunning() " + e);
            }
    }

    /**
     * Fills a PosAbort message: both MESSAGE_NAME and MESSAGE_TYPE are PosAbort, and the current
     * messageId is stamped without incrementing it.
     */
    private void fillAbortMessage(long nepMessage) {
        SylavexLogger.sylavexLogger.info("fillAbortMessage() start");
        int status = nepLibrary.setField(nepMessage, "MESSAGE_NAME", "PosAbort");
        if (status <= 0)
            SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_NAME returned " + status);

        status = nepLibrary.setField(nepMessage, "MESSAGE_TYPE", "PosAbort");
        if (status <= 0)
            SylavexLogger.sylavexLogger.warning("fillAbortMessage() SetNepField for MESSAGE_TYPE returned " + status);

        setMessageId(nepMessage);
        SylavexLogger.sylavexLogger.info("fillAbortMessage() end");
    }

    /**
     * Sends and logs the outcome by sign: negative is a connection error, 0 a missing acknowledge,
     * positive an acknowledge. The status is returned unchanged for the caller to act on.
     */
    private static int sendMessage(long nepMessageSend) {
        int responseStatus;
        SylavexLogger.sylavexLogger.info("send() start");
        responseStatus = nepLibrary.sendMessage(nepMessageSend);
        if (responseStatus < 0)
            SylavexLogger.sylavexLogger.severe("send() SendNepMessage() response ko : " + responseStatus);
        else if (responseStatus == 0)
            SylavexLogger.sylavexLogger.warning("[ DEBUG ] :: send() SendNepMessage() problem Ack : " + responseStatus);
        else
            SylavexLogger.sylavexLogger.info("send() SendNepMessage() response ok : " + responseStatus);
        SylavexLogger.sylavexLogger.info("send() end");
        return responseStatus;
    }

    /**
     * Returns 1 when the received MESSAGE_ID equals the current messageId as a decimal string
     * (messageId 7 must match '7'), otherwise -1 after logging.
     */
    private int checkMessageId(long nepMessageReception) {
        int status = -1;
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) SylavexLogger.sylavexLogger.fine("analyse() start");
        String nepValue = nepLibrary.getField(nepMessageReception, "MESSAGE_ID");
        if (nepValue == null)
            SylavexLogger.sylavexLogger.severe("analyse() MESSAGE_ID value is null");
        else if (!nepValue.contentEquals(Integer.toString(messageId)))
            SylavexLogger.sylavexLogger.severe("message ID incorrect =>  actuel = " + nepValue + " , expected " + messageId);
        else {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
                SylavexLogger.sylavexLogger.fine("analyse() field MESSAGE_ID = " + nepValue);
            status = 1;
        }
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) SylavexLogger.sylavexLogger.fine("analyse() end");
        return status;
    }

    /**
     * Stamps the current messageId without changing it. Callers that start a new exchange
     * increment messageId first, while interaction replies and aborts reuse it.
     */
    private void setMessageId(long nepMessage) {
        int status;
        String nepValue = Integer.toString(messageId);
        status = nepLibrary.setField(nepMessage, "MESSAGE_ID", nepValue);
        if (status <= 0)
            SylavexLogger.sylavexLogger.severe("setMessageID() SetNepField for MESSAGE_ID returned " + status);
    }

    /**
     * Wires this client into the process-wide hooks. The caller becomes callback, and
     * extendedCallback too when it implements UIExtendedCallback. NepLibrary's static uiCallback
     * and context and NspTransfer.terminalClient point here, so the last client initialised owns
     * those hooks.
     */
    private void init(UICallback callback, Logger logger, Context context, boolean usbUsed, boolean isSppUsed) {
        this.callback = callback;

        this.extendedCallback = null;
        if (callback instanceof UIExtendedCallback) {
            this.extendedCallback = (UIExtendedCallback) callback;
        }

        NepLibrary.uiCallback = this;
        NepLibrary.context = context;
        this.context = context;
        callbackHandler = new AndroidTerminal(context);
        // isSppUsed carries the constructor's fifth argument, uiSynchronisation.
        BtSppInterface.sppUsed = isSppUsed;

        // With the values shown this logs 2.0.7-a followed by -REV15050.
        SylavexLogger.setLogger(logger);

        SylavexLogger.sylavexLogger.info("Sylavex Android all POS library: " + clientVersion + revisionSuffix);

        // Only the first client in the process creates the WatchDog, passing itself, and starts it
        // on a new thread.
        if (cachedSettings == null) {
            cachedSettings = new WatchDog(this);
            new Thread(cachedSettings).start();
        }
        NspTransfer.terminalClient = this;
    }

    /**
     * Maps MESSAGE_TYPE text to MessageType. Handle 0 or an absent field gives UNKNOWN with a
     * warning, and unrecognised text gives UNKNOWN with a severe log. Both 'Abort' and 'PosAbort'
     * map to ABANDON.
     */
    private static MessageType getMessageType(long nepMessageReception) {
        MessageType type = MessageType.UNKNOWN;

        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
            SylavexLogger.sylavexLogger.fine("getTransactionType() start");
        if (nepMessageReception == 0) {
            SylavexLogger.sylavexLogger.warning("getTransactionType() nepMessageReception = NULL");
        } else {
            String temp = nepLibrary.getField(nepMessageReception, "MESSAGE_TYPE");
            if (temp != null) {
                if (temp.contentEquals("Login")) {
                    type = MessageType.LOGIN;
                } else if (temp.contentEquals("Logout")) {
                    type = MessageType.LOGOUT;
                } else if (temp.contentEquals("Status")) {
                    type = MessageType.STATUS;
                } else if (temp.contentEquals("ReprintLastTrs")) {
                    type = MessageType.REPRINTLASTTRS;
                } else if (temp.contentEquals("Reconciliation")) {
                    type = MessageType.RECONCILIATION;
                } else if (temp.contentEquals("RemoteParameterization")) {
                    type = MessageType.REMOTEPARAMETERIZATION;
                } else if (temp.contentEquals("Debit")) {
                    type = MessageType.DEBIT;
                } else if (temp.contentEquals("Refund")) {
                    type = MessageType.REFUND;
                } else if (temp.contentEquals("Reversal")) {
                    type = MessageType.REVERSAL;
                } else if (temp.contentEquals("Abort")) {
                    type = MessageType.ABANDON;
                } else if (temp.contentEquals("PosDisplay")) {
                    type = MessageType.INTERACTION_POSDISPLAY;
                } else if (temp.contentEquals("PosQuestion")) {
                    type = MessageType.INTERACTION_POSQUESTION;
                } else if (temp.contentEquals("PosEntry")) {
                    type = MessageType.INTERACTION_POSENTRY;
                } else if (temp.contentEquals("PosMenu")) {
                    type = MessageType.INTERACTION_POSMENU;
                } else if (temp.contentEquals("PosPrint")) {
                    type = MessageType.INTERACTION_POSPRINT;
                } else if (temp.contentEquals("Report")) {
                    type = MessageType.REPORT;
                } else if (temp.contentEquals("PosAbort")) {
                    type = MessageType.ABANDON;
                } else if (temp.contentEquals("LastTransaction")) {
                    type = MessageType.LAST_TRANSACTION;
                } else if (temp.contentEquals("InitialReservation")) {
                    type = MessageType.INITIAL_RESERVATION;
                } else if (temp.contentEquals("OneTimeReservation")) {
                    type = MessageType.ONE_TIME_RESERVATION;
                } else if (temp.contentEquals("EftDisplay")) {
                    type = MessageType.INTERACTION_EFTDISPLAY;
                } else if (temp.contentEquals("ClosingPayment")) {
                    type = MessageType.CLOSURE;
                } else {
                    SylavexLogger.sylavexLogger.severe("getTransactionType() type unknown \n");
                    type = MessageType.UNKNOWN;
                }
                SylavexLogger.sylavexLogger.info("getTransactionType() type = " + type);
                if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
                    SylavexLogger.sylavexLogger.fine("getTransactionType() end");
                return type;
            } else
                SylavexLogger.sylavexLogger.warning("getTransactionType() no type received");
        }
        return type;
    }

    /**
     * Dispatches one received message. The MESSAGE_ID check only logs. MESSAGE_NAME EftRequest
     * goes to the interaction handlers and PosResponse to the parsers. Returns 1 when a handler
     * ran, and -1 for a null or unrecognised name or type.
     */
    private int dealMessage(long nepMessageReception) {

        int done = -1;
        SylavexLogger.sylavexLogger.info("dealMessage() start");

        // MESSAGE_ID check, only logged here
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) SylavexLogger.sylavexLogger.fine("analyse() start");
        String nepValue = nepLibrary.getField(nepMessageReception, "MESSAGE_ID");
        if (nepValue == null)
            SylavexLogger.sylavexLogger.severe("analyse() MESSAGE_ID value is null");
        else if (!nepValue.contentEquals(Integer.toString(messageId)))
            SylavexLogger.sylavexLogger.severe("message ID incorrect =>  actuel = " + nepValue + " , expected " + messageId);
        else if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
            SylavexLogger.sylavexLogger.fine("analyse() field MESSAGE_ID = " + nepValue);
        if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) SylavexLogger.sylavexLogger.fine("analyse() end");
        String messageName = nepLibrary.getField(nepMessageReception, "MESSAGE_NAME");
        if (messageName == null) {
            SylavexLogger.sylavexLogger.severe("dealMessage() MessageName null");
        } else {
            // A MESSAGE_NAME other than EftRequest or PosResponse matches no case and is dropped.
            switch (messageName) {
                case "EftRequest": {
                    SylavexLogger.sylavexLogger.warning("dealInteraction() start");
                    MessageType type = getMessageType(nepMessageReception);
                    switch (type) {
                        case INTERACTION_POSDISPLAY: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos Display receive");
                            dealPosDisplay(nepMessageReception);
                            done = 1;
                            break;
                        }
                        case INTERACTION_POSENTRY: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos entry receive");
                            dealPosEntry(nepMessageReception);
                            done = 1;
                            break;
                        }
                        case INTERACTION_POSMENU: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos menu receive");
                            dealPosMenu(nepMessageReception);
                            done = 1;
                            break;
                        }
                        case INTERACTION_POSQUESTION: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos question receive");
                            dealPosQuestion(nepMessageReception);
                            done = 1;
                            break;
                        }
                        default:
                            SylavexLogger.sylavexLogger.severe("dealInteraction() Message type unknow");
                            break;
                    }
                    SylavexLogger.sylavexLogger.info("dealInteraction() end");
                    break;
                }
                case "PosResponse":
                    SylavexLogger.sylavexLogger.info("dealPosResponse() start");
                    MessageType type = getMessageType(nepMessageReception);
                    switch (type) {
                        case LOGIN:
                            parseLoginMessage(nepMessageReception);
                            done = 1;
                            break;
                        case LOGOUT:
                            parseLogoutResponse(nepMessageReception);
                            done = 1;
                            break;
                        case STATUS:
                            parseStatusResponse(nepMessageReception);
                            done = 1;
                            break;
                        // Every transaction-like type, abort replies included, is parsed by
                        // handleTransactionMessage into a TransactionResponse.
                        case DEBIT:
                        case REFUND:
                        case RECONCILIATION:
                        case REPRINTLASTTRS:
                        case REVERSAL:
                        case REMOTEPARAMETERIZATION:
                        case INITIAL_RESERVATION:
                        case REPORT:
                        case ABANDON:
                        case ONE_TIME_RESERVATION:
                        case LAST_TRANSACTION:
                        case CLOSURE:
                            handleTransactionMessage(nepMessageReception);
                            done = 1;
                            break;
                        case INTERACTION_EFTDISPLAY:
                            handleEftDisplay(nepMessageReception);
                            done = 1;
                            break;
                        default:
                            SylavexLogger.sylavexLogger.severe("dealPosResponse() Message type unknown");
                            break;
                    }
                    SylavexLogger.sylavexLogger.info("dealPosResponse() end");
                    break;
            }
        }
        SylavexLogger.sylavexLogger.info("dealMessage() end");
        return done;
    }

	// Reads the POS response behind the given handle, then dispatches it by type to the matching
	// login, status, interaction or transaction handling. Returns 1 when handled, -1 otherwise.
	private int dealPosResponse(long handle2) {
		SylavexLogger.sylavexLogger.info("dealPosResponse() start");
		int result = -1;
		String GlobalStatus = null;
		String errorMessage = "Error";
		// The type decides the branch; GlobalStatus is filled by the login, status and EftDisplay
		// branches only.
		MessageType type = getMessageType(handle2);
		switch (type) {
		case LOGIN:
			LoginResponse loginResponse = null;
			int accessLevel = -1;
			List<Currency> currencies = null;
			List<Integer> extendedResult = null;
			String posSerialNumber = null;
			String merchantLabel = null;
			String mode;
			Map<String, String> mapCli = null;
			int totalTrsOfflineCount=-1;
			GlobalStatus = errorMessage;

			try {

				SylavexLogger.sylavexLogger.info("getLoginMessage() start");
				mode = nepLibrary.getField(handle2, "MESSAGE_NAME");

				if (mode == null || !mode.contentEquals("PosResponse")) {
					SylavexLogger.sylavexLogger
							.severe("getLoginMessage() bad MESSAGE_NAME value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "MESSAGE_TYPE");

				if (mode == null || !mode.contentEquals("Login")) {
					SylavexLogger.sylavexLogger.severe("getLoginMessage() bad MESSAGE_TYPE value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "TOKEN");
				if (mode != null) {
					token = mode;
					PrefStore.setPref(context, "allPosToken", token);
				} else {
					SylavexLogger.sylavexLogger.severe("getLoginMessage() TOKEN value is not set");
				}

				mode = nepLibrary.getField(handle2, "GLOBAL_STATUS");
				if (mode == null) {
					SylavexLogger.sylavexLogger.severe("getLoginMessage() GlobalStatus error");
					GlobalStatus = "Error";
				} else {
					switch (mode) {
					case "1":
						GlobalStatus = "Success";
						break;
					case "2":
						GlobalStatus = "Refused";
						break;
					default:
						GlobalStatus = errorMessage;
						break;
					}
				}
				String totalTrsOfflineCountStr = nepLibrary.getField(handle2, "OFFLINE_TRS_COUNT");
				// The parsed count if present; otherwise 0 for Success and -1 for any other
				// status. The warning fires only in the -1 case.
				totalTrsOfflineCount = totalTrsOfflineCountStr!=null?Integer.parseInt(totalTrsOfflineCountStr):(GlobalStatus.contentEquals("Success")?0:-1);
				if(totalTrsOfflineCountStr == null && totalTrsOfflineCount==-1) {
					SylavexLogger.sylavexLogger.warning("getLoginMessage() OFFLINE_TRS_COUNT value is not set");
				}

				int key = 0;
				extendedResult = new ArrayList<>();

				while (true) {

					mode = nepLibrary.getRepeatableField(handle2, "EXTENDED_RESULT", key++);
					if (mode == null) {
						break;
					} else {
						extendedResult.add(Integer.parseInt(mode));
					}
				}

				// Same result-9 replay as parseLoginMessage, with the 75000 ms pause hard-coded.
				// When the saved login is replayed, the method returns 1 without delivering this
				// LoginResponse.
				for (Integer extResult : extendedResult) {
					if (extResult == 9 && (lastMessageCode == MessageCode.POSMATE_FIRMWARE_UPDATE || lastMessageCode == MessageCode.UPDATING_APPLICATION)) {
							pendingResponse = null;
							logoff();
							ThreadUtils.sleep(75000);
							if(pendingLoginRequest!=null) {
								LoginRequest request = pendingLoginRequest;
								pendingLoginRequest= null;
								processRequest(request);
								SylavexLogger.sylavexLogger.info("dealPosResponse() end");
								return 1;
							}
							break;
					}
				}

				currencies = new ArrayList<>();
				int currencyArrayOffset = 0;

				while (true) {
					mode = nepLibrary.getRepeatableField(handle2, "CURRENCY_CODE", currencyArrayOffset);
					if (mode == null) {
						if (currencyArrayOffset != 0) {
							break;
						}

						SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_CODE is not set");
						break;

					} else {
						String modeAlpha = nepLibrary.getRepeatableField(handle2, "CURRENCY_FRACTION",
								currencyArrayOffset);
						if (modeAlpha == null) {
							SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_FRACTION value is not set");
							break;
						}

						String modeString2 = nepLibrary.getRepeatableField(handle2, "CURRENCY_ALPHA",
								currencyArrayOffset);
						if (modeString2 == null) {
							SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_ALPHA value is not set");
							break;
						}

						Currency currency = new Currency(modeString2, Integer.parseInt(modeAlpha),
								Integer.parseInt(mode));
						// currencyArrayOffset++ puts each currency at its own index and advances
						// to the next.
						currencies.add(currencyArrayOffset++, currency);
					}
				}

				mapCli = new HashMap<>();
				key = 0;

				while (true) {
					mode = nepLibrary.getRepeatableField(handle2, "CLI", key++);
					// The TRS_TYPE_ALLOWED check runs once the CLI entries run out, so PLBS=1
					// overrides any CLI entry with the same key.
					if (mode == null) {
						mode = nepLibrary.getField(handle2, "TRS_TYPE_ALLOWED");
						if (mode != null && mode.length() >= TransactionTypeCode.INITIAL_RESERVATION.code && mode.charAt(TransactionTypeCode.INITIAL_RESERVATION.code-1)=='1') {
							mapCli.put("PLBS", "1");
						}
						break;
					}

					int pos = mode.indexOf(':');
					if (pos > 0) {
						mapCli.put(mode.substring(0, pos), mode.substring(pos + 1));
					} else {
						SylavexLogger.sylavexLogger.severe("getLoginMessage() CLI wrong 'key:value' format - " + mode);
					}
				}

				merchantLabel = nepLibrary.getField(handle2, "MERCHANT_LABEL");

				posSerialNumber = nepLibrary.getField(handle2, "TERMINAL_SN");

				mode = nepLibrary.getField(handle2, "ACCESS_LEVEL");
				if (mode != null) {
					accessLevel = Integer.parseInt(mode);
				}

			} catch (Exception exception) {
				SylavexLogger.sylavexLogger.info("getLoginMessage() " + exception);
				// An exception resets the access level to -1, while the other values read so far
				// are kept and still delivered.
				accessLevel = -1;
			}
           
			loginResponse = new LoginResponse(GlobalStatus, extendedResult, token, null, 
					currencies, accessLevel, mapCli, merchantLabel, totalTrsOfflineCount, posSerialNumber);
			sendToCallback(loginResponse);
			result = 1;
			SylavexLogger.sylavexLogger.info("getLoginMessage() end");
			break;
		case LOGOUT:
			parseLogoutResponse(handle2);
			result = 1;
			break;
		case STATUS:
			TerminalInformation terminalInfo = null;
			// result is set before parsing, so STATUS reports handled even if parsing throws.
			result = 1;
			String terminalFirmwareVersion = null;
			String terminalSN = null;
			String clientVersion = null;
			String terminalModel = null;
			String terminalSupplier = null;
			int totalTrsCount=-1;

			try {
				SylavexLogger.sylavexLogger.info("getStatusMessage() start");
				mode = nepLibrary.getField(handle2, "MESSAGE_NAME");
				if (mode == null || !mode.contentEquals("PosResponse")) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() bad MESSAGE_NAME value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "MESSAGE_TYPE");
				if (mode == null || !mode.contentEquals("Status")) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() bad MESSAGE_TYPE value = " + mode);
				}

				mode = nepLibrary.getField(handle2, "SUB_MESSAGE_TYPE");
				if (mode == null || !mode.contentEquals("TerminalInfo")) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() bad SUB_MESSAGE_TYPE value = " + mode);
				}

				terminalSupplier = nepLibrary.getField(handle2, "TERMINAL_SUPPLIER");

				terminalModel = nepLibrary.getField(handle2, "TERMINAL_MODEL");

				terminalSN = nepLibrary.getField(handle2, "TERMINAL_SN");

				clientVersion = nepLibrary.getField(handle2, "CLIENT_VERSION");

				terminalFirmwareVersion = nepLibrary.getField(handle2, "TERMINAL_FW");

				mode = nepLibrary.getField(handle2, "GLOBAL_STATUS");
				if (mode == null) {
					SylavexLogger.sylavexLogger.severe("getStatusMessage() GlobalStatus error");
					GlobalStatus = "Error";
				} else {
					switch (mode) {
					case "1":
						GlobalStatus = "Success";
						break;
					case "2":
						GlobalStatus = "Refused";
						break;
					default:
						GlobalStatus = errorMessage;
						break;
					}
				}
				String getResponseStatusStr = nepLibrary.getField(handle2, "OFFLINE_TRS_COUNT");
				// The parsed count if present; otherwise 0 for Success and -1 otherwise.
				totalTrsCount = getResponseStatusStr!=null?Integer.parseInt(getResponseStatusStr):(GlobalStatus.contentEquals("Success")?0:-1);
				if(getResponseStatusStr == null && totalTrsCount==-1) {
					SylavexLogger.sylavexLogger.warning("getStatusMessage() OFFLINE_TRS_COUNT value is not set");
				}

			} catch (Exception exception) {
				SylavexLogger.sylavexLogger.info("getStatusMessage() " + exception);
			}
			terminalInfo = new TerminalInformation(terminalSupplier, terminalModel, terminalSN, clientVersion, terminalFirmwareVersion, totalTrsCount);
			sendToCallback(terminalInfo);
			SylavexLogger.sylavexLogger.info("getStatusMessage() end");
			break;
		case REPORT:
		case REPRINTLASTTRS:
		case RECONCILIATION:
		case REMOTEPARAMETERIZATION:
		case DEBIT:
		case REFUND:
		case REVERSAL:
		case ABANDON:
		case LAST_TRANSACTION:
		case INITIAL_RESERVATION:
		case ONE_TIME_RESERVATION:
		case CLOSURE:
			handleTransactionMessage(handle2);
			result = 1;
			break;

		case INTERACTION_EFTDISPLAY:
			try {
				SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() start");
				mode = nepLibrary.getField(handle2, "MESSAGE_NAME");
				if (mode == null || !mode.contentEquals("PosResponse")) {
					SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() bad MESSAGE_NAME value = " + mode);
				}
				mode = nepLibrary.getField(handle2, "MESSAGE_TYPE");
				if (mode == null || !mode.contentEquals("EftDisplay")) {
					SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() bad MESSAGE_TYPE value = " + mode);
				}
				mode = nepLibrary.getField(handle2, "GLOBAL_STATUS");
				if (mode != null) {
					switch (mode) {
					case "1":
						GlobalStatus = "Success";
						break;
					case "2":
						GlobalStatus = "Refused";
						break;
					default:
						GlobalStatus = errorMessage;
						break;
					}
				} else {
					SylavexLogger.sylavexLogger.severe("getEFTInteractionMessage() GlobalStatus error");
					GlobalStatus = errorMessage;
				}
				// A non-empty SUB_MESSAGE_TYPE switches on busy mode, as in handleEftDisplay.
				String sub_type = nepLibrary.getField(handle2,"SUB_MESSAGE_TYPE");
				if (sub_type == null || sub_type.isEmpty()) {
					
				} else {
					busy = true;
				}
				
			} catch (Exception localException) {
				SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() " + localException);
			}
			// GlobalStatus starts null in this method, so it is null here only if an exception hit
			// before GLOBAL_STATUS was read.
			sendToCallback(new ClientBinding(this, GlobalStatus));
			SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() end");
			result = 1;
			break;

		default:
			SylavexLogger.sylavexLogger.severe("dealPosResponse() Message type unknown");
		}
		SylavexLogger.sylavexLogger.info("dealPosResponse() end");
		return result;
	}
  /**
   * Second set of settings name and version constants; getVersion builds its result from VERSION
   * and REVISION.
   */
  private static String SETTINGS_FILE_NAME = "NSettings.dat";
  
  private static String VERSION = "2.0.7-a";
  
  private static String REVISION = "-REV15050";
  
  private static final boolean DEBUG = false;
  
  private static final boolean RELEASE = true;
  
  /**
   * A second NepLibrary instance, separate from nepLibrary. The interaction handlers read fields
   * and build replies through it, and logoff closes it.
   */
  private static final NepLibrary messageLibrary = new NepLibrary();
  
  /**
   * Handles a PosDisplay interaction. It derives a MessageCode, remembers it in lastMessageCode
   * and shows the text through the UI callback. It then acknowledges unless NO_ACK is '1', and
   * always returns 1.
   */
  private int dealPosDisplay(long nepMessage) {
    if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
      SylavexLogger.sylavexLogger.fine("dealPosDisplay() start"); 
    boolean handled = false;
    try {
      String text = AllPosClient.messageLibrary.getField(nepMessage, "TEXT");
      if (text == null) {
        SylavexLogger.sylavexLogger.severe("dealPosDisplay() TEXT value is null and mandatory");
      } else {
        // MESSAGE_CODE is preferred; CODE is read only when it is missing or empty. A non-numeric
        // code is logged and leaves UNKNOWN.
        String code = AllPosClient.messageLibrary.getField(nepMessage, "MESSAGE_CODE");
        if (code == null || code
          .isEmpty())
          code = AllPosClient.messageLibrary.getField(nepMessage, "CODE"); 
        MessageCode messageCode = MessageCode.UNKNOWN;
        if (code == null || code.isEmpty()) {
          // No code sent: derive it from the displayed text
          switch (text) {
            // Matches are exact, embedded line breaks included; any other text gives UNKNOWN.
            case "SAISIE CODE\nEN COURS":
              messageCode = MessageCode.PIN_ENTRY_PROMPTED;
              break;
            case "INSEREZ CARTE":
            case "PRESENTEZ CARTE":
              messageCode = MessageCode.CARD_ENTRY_PROMPTED;
              break;
            case "PAIEMENT ACCEPTE\n\nSIGNATURE":
              messageCode = MessageCode.PAYMENT_ACCEPTED_WITH_SIGNATURE;
              break;
            case "PAIEMENT ACCEPTE":
              messageCode = MessageCode.PAYMENT_ACCEPTED;
              break;
            case "CREDIT REFUSE":
              messageCode = MessageCode.CREDIT_DECLINED;
              break;
            case "ANNUL REFUSEE":
              messageCode = MessageCode.REVERSAL_DECLINED;
              break;
            case "PAIEMENT REFUSE":
              messageCode = MessageCode.PAYMENT_DECLINED;
              break;
            case "RETIREZ CARTE":
              messageCode = MessageCode.REMOVE_CARD_PROMPTED;
              break;
            case "CARTE ARRACHEE":
              messageCode = MessageCode.CARD_REMOVED;
              break;
            case "PATIENTEZ":
              messageCode = MessageCode.PLEASE_WAIT;
              break;
            case "AUTOR EN COURS":
              messageCode = MessageCode.AUTOR_IN_PROGRESS;
              break;
            case "ABANDON":
              messageCode = MessageCode.USER_ABORT;
              break;
            case "CARTE BLOQUEE":
              messageCode = MessageCode.BLOCKED_CARD;
              break;
            case "DATE DEBUT INVAL":
              messageCode = MessageCode.CARD_NOT_YET_VALID;
              break;
            case "REFUS EMETTEUR":
              messageCode = MessageCode.AUTOR_ERROR;
              break;
            // This text yields one of the two codes the login parsers react to on result 9.
            case "MISE A JOUR DE L'APPLICATION\nEN COURS...\n":
              messageCode = MessageCode.POSMATE_FIRMWARE_UPDATE;
              break;
            default:
              messageCode = MessageCode.UNKNOWN;
              break;
          } 
        } else {
          try {
            messageCode = MessageCode.fromInt(Integer.parseInt(code));
          } catch (Exception exception) {
            SylavexLogger.sylavexLogger.severe("dealPosDisplay() " + exception);
          } 
        } 
        // Recorded for the login parsers, which only replay a login on result 9 when this holds an
        // update code.
        this.lastMessageCode = messageCode;
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
          SylavexLogger.sylavexLogger.info("ActionType.MESSAGE : " + text + messageCode); 
        sendToCallback(
            new UIRequest(ActionType.MESSAGE, text, messageCode));
        handled = true;
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosDisplay() " + exception);
    } 
    String noAck;
    // The acknowledge is built even when TEXT was missing. GLOBAL_STATUS is '1' only if the UI
    // request was posted without an exception, '4' otherwise.
    if ((noAck = AllPosClient.messageLibrary.getField(nepMessage, "NO_ACK")) == null || !noAck.contentEquals("1")) {
      if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
        SylavexLogger.sylavexLogger.fine("dealPosDisplay() ack needed"); 
      long ack = AllPosClient.messageLibrary.createMessage();
      AllPosClient.messageLibrary.setField(ack, "MESSAGE_NAME", "EftResponse");
      AllPosClient.messageLibrary.setField(ack, "MESSAGE_TYPE", "PosDisplay");
      // Reuses the current messageId so the reply matches the terminal's request.
      setMessageId(ack);
      AllPosClient.messageLibrary.setField(ack, "GLOBAL_STATUS", handled ? "1" : "4");
      sendMessage(ack);
      AllPosClient.messageLibrary.freeMessage(ack);
    } 
    if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE))
      SylavexLogger.sylavexLogger.fine("dealPosDisplay() end"); 
    return 1;
  }
  
  /**
   * Handles a PosMenu interaction. It collects the INPUT_TEXT options with their AUTH_NEEDED flags
   * and asks the UI for a choice. It then replies with GLOBAL_STATUS '1' and the answer, or '4'
   * and no INPUT_TEXT when there is no answer.
   */
  private int dealPosMenu(long nepMessage) {
    SylavexLogger.sylavexLogger.info("dealPosMenu() start");
    String answer = null;
    try {
      String text = AllPosClient.messageLibrary.getField(nepMessage, "TEXT");
      if (text == null) {
        SylavexLogger.sylavexLogger.warning("dealPosMenu() TEXT value is not set");
        text = "";
      } 
      String code = AllPosClient.messageLibrary.getField(nepMessage, "MESSAGE_CODE");
      if (code == null || code.isEmpty())
        code = AllPosClient.messageLibrary.getField(nepMessage, "CODE"); 
      MessageCode messageCode = MessageCode.UNKNOWN;
      if (code != null && !code.isEmpty())
        try {
          messageCode = MessageCode.fromInt(Integer.parseInt(code));
        } catch (Exception exception) {
          SylavexLogger.sylavexLogger.severe("dealPosMenu() " + exception);
        }  
      String timeout = AllPosClient.messageLibrary.getField(nepMessage, "TIMEOUT");
      // A missing TIMEOUT skips the UI request entirely, so the reply goes out with status '4'.
      if (timeout != null) {
        List<String> options = new ArrayList<>();
        boolean needsAuth = false;
        int i = 0;
        while (true) {
          // Options are read at index 0, 1 and so on until INPUT_TEXT is missing. A '1' in any
          // AUTH_NEEDED makes the whole request need authentication, and a missing flag counts as
          // not needed.
          String inputText = AllPosClient.messageLibrary.getRepeatableField(nepMessage, "INPUT_TEXT", i);
          if (inputText != null) {
            String authNeeded = AllPosClient.messageLibrary.getRepeatableField(nepMessage, "AUTH_NEEDED", i);
            if (authNeeded == null) {
              SylavexLogger.sylavexLogger.severe("dealPosMenu() AUTH_NEEDED value is null");
            } else if ("1".contentEquals(authNeeded)) {
              needsAuth = true;
            } 
            i++;
            options.add(inputText);
            continue;
          } 
          break;
        } 
        if (!options.isEmpty()) {
          if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
            SylavexLogger.sylavexLogger.info("ActionType.MENU : " + text); 
          // The answer is the string returned by postUIRequest. In silent mode it is null, which
          // becomes status '4'. A non-numeric TIMEOUT makes Long.parseLong throw into the catch,
          // also giving '4'.
          answer = sendToCallback(
              new UIRequest(ActionType.MENU, text, Long.parseLong(timeout), needsAuth, 
                options.toArray(new String[options.size()]), 
                messageCode));
        } else {
          SylavexLogger.sylavexLogger.severe(
              "dealPosMenu() mandatory INPUT_TEXT value is not set");
        } 
      } else {
        SylavexLogger.sylavexLogger.severe("dealPosMenu() mandatory TIMEOUT value is not set");
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosMenu() " + exception);
      answer = null;
    } 
    long reply = AllPosClient.messageLibrary.createMessage();
    AllPosClient.messageLibrary.setField(reply, "MESSAGE_NAME", "EftResponse");
    AllPosClient.messageLibrary.setField(reply, "MESSAGE_TYPE", "PosMenu");
    setMessageId(reply);
    AllPosClient.messageLibrary.setField(reply, "GLOBAL_STATUS", (answer != null) ? "1" : "4");
    if (answer != null)
      AllPosClient.messageLibrary.setField(reply, "INPUT_TEXT", answer); 
    sendMessage(reply);
    AllPosClient.messageLibrary.freeMessage(reply);
    SylavexLogger.sylavexLogger.info("dealPosMenu() end");
    return 1;
  }
  
  /**
   * Handles a PosQuestion interaction the same way dealPosMenu handles a menu, with
   * ActionType.QUESTION and reply type PosQuestion.
   */
  private int dealPosQuestion(long nepMessage) {
    SylavexLogger.sylavexLogger.info("dealPosQuestion() start");
    String answer = null;
    try {
      String text = AllPosClient.messageLibrary.getField(nepMessage, "TEXT");
      if (text == null) {
        SylavexLogger.sylavexLogger.severe("dealPosQuestion() TEXT value is not set");
        text = "";
      } 
      String code = AllPosClient.messageLibrary.getField(nepMessage, "MESSAGE_CODE");
      if (code == null || code.isEmpty())
        code = AllPosClient.messageLibrary.getField(nepMessage, "CODE"); 
      MessageCode messageCode = MessageCode.UNKNOWN;
      if (code != null && !code.isEmpty())
        try {
          messageCode = MessageCode.fromInt(Integer.parseInt(code));
        } catch (Exception exception) {
          SylavexLogger.sylavexLogger.severe("dealPosQuestion() " + exception);
        }  
      // TIMEOUT is required before any option is read; without it the reply carries '4' and no
      // INPUT_TEXT.
      String timeout = AllPosClient.messageLibrary.getField(nepMessage, "TIMEOUT");
      if (timeout != null) {
        List<String> options = new ArrayList<>();
        boolean needsAuth = false;
        int i = 0;
        while (true) {
          String inputText = AllPosClient.messageLibrary.getRepeatableField(nepMessage, "INPUT_TEXT", i);
          if (inputText != null) {
            String authNeeded = AllPosClient.messageLibrary.getRepeatableField(nepMessage, "AUTH_NEEDED", i);
            if (authNeeded == null) {
              SylavexLogger.sylavexLogger.severe("dealPosQuestion() AUTH_NEEDED value is null");
            } else if ("1".contentEquals(authNeeded)) {
              needsAuth = true;
            } 
            i++;
            options.add(inputText);
            continue;
          } 
          break;
        } 
        if (!options.isEmpty()) {
          if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
            SylavexLogger.sylavexLogger.info("ActionType.QUESTION : " + text); 
          answer = sendToCallback(
              new UIRequest(ActionType.QUESTION, text, Long.parseLong(timeout), needsAuth, 
                options.toArray(new String[options.size()]), 
                messageCode));
        } else {
          SylavexLogger.sylavexLogger.severe(
              "dealPosQuestion() mandatory INPUT_TEXT value is not set");
        } 
      } else {
        SylavexLogger.sylavexLogger.severe("dealPosQuestion() mandatory TIMEOUT value is not set");
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosQuestion() " + exception);
      answer = null;
    } 
    long reply = AllPosClient.messageLibrary.createMessage();
    AllPosClient.messageLibrary.setField(reply, "MESSAGE_NAME", "EftResponse");
    AllPosClient.messageLibrary.setField(reply, "MESSAGE_TYPE", "PosQuestion");
    setMessageId(reply);
    AllPosClient.messageLibrary.setField(reply, "GLOBAL_STATUS", (answer != null) ? "1" : "4");
    if (answer != null)
      AllPosClient.messageLibrary.setField(reply, "INPUT_TEXT", answer); 
    sendMessage(reply);
    AllPosClient.messageLibrary.freeMessage(reply);
    SylavexLogger.sylavexLogger.info("dealPosQuestion() end");
    return 1;
  }
  
  /**
   * Handles a PosEntry interaction. It asks the UI for keyed input within the given length bounds,
   * then replies with '1' only when the first key was confirmed, plus any entered text.
   */
  private int dealPosEntry(long nepMessage) {
    SylavexLogger.sylavexLogger.info("dealPosEntry() start");
    boolean confirmed = false;
    String enteredText = null;
    try {
      String text = AllPosClient.messageLibrary.getField(nepMessage, "TEXT");
      if (text == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() TEXT value is null"); 
      String code = AllPosClient.messageLibrary.getField(nepMessage, "MESSAGE_CODE");
      if (code == null || code.isEmpty())
        code = AllPosClient.messageLibrary.getField(nepMessage, "CODE"); 
      MessageCode messageCode = MessageCode.UNKNOWN;
      if (code != null && !code.isEmpty()) {
        try {
          messageCode = MessageCode.fromInt(Integer.parseInt(code));
        } catch (Exception exception) {
          SylavexLogger.sylavexLogger.severe("dealPosEntry() " + exception);
        } 
      } else if (text != null && text.contains("NUM AUTO ?")) {
        messageCode = MessageCode.REFERRAL_NUMBER;
      } else if (text != null && text.contains("ENTRER NUMERO DE DOSSIER / RRN")) {
        messageCode = MessageCode.RESERVATION_REFERENCE;
      } 
      String timeout;
      if ((timeout = AllPosClient.messageLibrary.getField(nepMessage, "TIMEOUT")) == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() TIMEOUT value is null"); 
      String authNeeded;
      boolean needsAuth;
      // AUTH_NEEDED is one field for the whole entry here, where menus and questions read it per
      // option.
      if ((authNeeded = AllPosClient.messageLibrary.getField(nepMessage, "AUTH_NEEDED")) == null) {
        SylavexLogger.sylavexLogger.severe("dealPosEntry() AUTH_NEEDED value is null");
        needsAuth = false;
      } else if ("1".contentEquals(authNeeded)) {
        needsAuth = true;
      } else {
        needsAuth = false;
      } 
      String minLength;
      if ((minLength = AllPosClient.messageLibrary.getField(nepMessage, "MIN_LENGTH")) == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() MIN_LENGTH value is null"); 
      String maxLength;
      if ((maxLength = AllPosClient.messageLibrary.getField(nepMessage, "MAX_LENGTH")) == null)
        SylavexLogger.sylavexLogger.severe("dealPosEntry() MAX_LENGTH value is null"); 
      // TEXT, TIMEOUT, MIN_LENGTH and MAX_LENGTH are all required; if any is missing the UI is not
      // asked and the reply carries '4'.
      if (text == null || timeout == null || minLength == null || maxLength == null) {
        SylavexLogger.sylavexLogger.severe("dealPosEntry() Mandatory parameters missing");
      } else {
        // The two key labels offered to the user; their order matters because the answer is
        // compared with index 0.
        String[] keys = { "Valider", "Annuler" };
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
          SylavexLogger.sylavexLogger.info("ActionType.KEYS_ENTRY : " + text); 
        // A non-numeric timeout or length makes the parse throw into the catch, leaving the reply
        // at '4' with no text.
        String response = sendToCallback(new UIRequest(ActionType.KEYS_ENTRY, text, 
              Long.parseLong(timeout), needsAuth, keys, 
              Integer.parseInt(minLength), Integer.parseInt(maxLength), messageCode));
        // The answer is "<pressed key>;<entered text>"
        if (response != null && !response.isEmpty()) {
          String[] parts = response.split(";");
          // The entry counts as confirmed only when the first part equals the "Valider" label from
          // keys; any other key, or a null or empty answer, leaves confirmed false and
          // GLOBAL_STATUS "4".
          if (parts.length > 0 && parts[0].contentEquals(keys[0]))
            confirmed = true; 
          // Entered text is sent back even when the key was not Valider: 'Annuler;1234' gives
          // status '4' with INPUT_TEXT 1234, while 'Valider;' splits into one part and sends no
          // text.
          if (parts.length >= 2)
            enteredText = parts[1]; 
        } 
      } 
    } catch (Exception exception) {
      SylavexLogger.sylavexLogger.severe("dealPosEntry() " + exception);
    } 
    long reply = AllPosClient.messageLibrary.createMessage();
    AllPosClient.messageLibrary.setField(reply, "MESSAGE_NAME", "EftResponse");
    AllPosClient.messageLibrary.setField(reply, "MESSAGE_TYPE", "PosEntry");
    setMessageId(reply);
    AllPosClient.messageLibrary.setField(reply, "GLOBAL_STATUS", confirmed ? "1" : "4");
    if (enteredText != null)
      AllPosClient.messageLibrary.setField(reply, "INPUT_TEXT", enteredText); 
    sendMessage(reply);
    AllPosClient.messageLibrary.freeMessage(reply);
    SylavexLogger.sylavexLogger.info("dealPosEntry() end");
    return 1;
  }
  
  /**
   * Routes an EftRequest to the PosDisplay, PosMenu, PosQuestion or PosEntry handler by
   * MESSAGE_TYPE, returning 1 when one ran and -1 otherwise.
   */
  private int dealInteraction(long nepMessage) {
    SylavexLogger.sylavexLogger.warning("dealInteraction() start");
    MessageType messageType = getMessageType(nepMessage);
    int result;
    switch (messageType) {
      case INTERACTION_POSDISPLAY:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos Display receive");
        dealPosDisplay(nepMessage);
        result = 1;
        break;
      case INTERACTION_POSMENU:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos menu receive");
        dealPosMenu(nepMessage);
        result = 1;
        break;
      case INTERACTION_POSQUESTION:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos question receive");
        dealPosQuestion(nepMessage);
        result = 1;
        break;
      case INTERACTION_POSENTRY:
        SylavexLogger.sylavexLogger.info("dealInteraction() Pos entry receive");
        dealPosEntry(nepMessage);
        result = 1;
        break;
      default:
        SylavexLogger.sylavexLogger.severe("dealInteraction() Message type unknow");
        result = -1;
        break;
    } 
    SylavexLogger.sylavexLogger.info("dealInteraction() end");
    return result;
  }
  
  /**
   * Queues an AbortRequest for run() to send; a request already in the queue is only logged, not
   * replaced.
   */
  @Override
  public synchronized void abort() {
    if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO))
      SylavexLogger.sylavexLogger.info("[AllPosClient] - abort()"); 
    startIfNotRunning();
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - abort() there is already a request in the list!!!"); 
    this.pendingRequests.add(new AbortRequest());
    // notify wakes threads waiting on this object; run() itself polls the queue rather than
    // waiting on it.
    notify();
  }
  
  @Override
  public void close() {}
  
  /**
   * Queues a LocalTransactionListRequest; an earlier queued request is only logged.
   */
  @Override
  public synchronized void fetchLocalTransactionList() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - fetchLocalTransactionList()");
    startIfNotRunning();
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - fetchLocalTransactionList() there is already a request in the list!!!"); 
    LocalTransactionListRequest listRequest = new LocalTransactionListRequest();
    this.pendingRequests.add(listRequest);
    notify();
  }
  
  @Override
  public void fetchLocalTransactionListEnded(int paramInt) {
    this.callback.fetchLocalTransactionListEnded(paramInt);
  }
  
  @Override
  public synchronized void getTerminalInformation() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - getTerminalInformation()");
    startIfNotRunning();
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - getTerminalInformation() there is already a request in the list!!!"); 
    TerminalInformationRequest informationRequest = new TerminalInformationRequest();
    this.pendingRequests.add(informationRequest);
    notify();
  }
  
  @Override
  public void getTerminalInformationEnded(TerminalInformation paramTerminalInformation) {
    this.callback.getTerminalInformationEnded(paramTerminalInformation);
  }
  
  /**
   * Returns 2.0.7-a followed by -REV15050.
   */
  @Override
  public String getVersion() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - getVersion()");
    return VERSION + REVISION;
  }
  
  /**
   * Only makes sure the receiving thread is running.
   */
  public synchronized void init() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - init()");
    startIfNotRunning();
  }
  
  /**
   * A null request is queued as well; run() then logs it as an unknown request.
   */
  @Override
  public synchronized void login(LoginRequest paramLoginRequest) {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - login()");
    if (paramLoginRequest != null)
      SylavexLogger.sylavexLogger.info(paramLoginRequest.toString()); 
    startIfNotRunning();
    if (!this.pendingRequests.isEmpty())
      SylavexLogger.sylavexLogger.severe("[AllPosClient] - login() there is already a request in the list!!!"); 
    this.pendingRequests.add(paramLoginRequest);
    notify();
  }
  
  @Override
  public void loginEnded(LoginResponse paramLoginResponse) {
    this.callback.loginEnded(paramLoginResponse);
  }
  
  /**
   * Closes messageLibrary and marks the library uninitialised, so run() stops polling and the next
   * non-login request re-inits from the saved settings.
   */
  @Override
  public synchronized void logoff() {
    SylavexLogger.sylavexLogger.info("[AllPosClient] - logoff()");
    messageLibrary.close();
    this.libInitialised = false;
  }
  
  /**
   * While the current request is a login in silent mode, the user is not asked and null is
   * returned, which the interaction handlers send back as status '4'.
   */
  @Override
  public String postUIRequest(UIRequest paramUIRequest) {
    if (this.lastLoginRequest != null && this.lastLoginRequest.silentMode) {
      SylavexLogger.sylavexLogger.info("postUIRequest() Silent mode -> request ignored");
      return null;
    } 
    return this.callback.postUIRequest(paramUIRequest);
  }
	
	// Main loop
	@Override
	public void run() {
		// running is set here, which startIfNotRunning waits for.
		running = true;

		SylavexLogger.sylavexLogger.info("[AllPosClient] - run()");

		try {
			// Receive handle reused across poll rounds. It is freed while the library is
			// uninitialised and recreated after each received message or receive error.
			long messageHandle = 0;

			while (running) {
				// A waiting request always goes first: the queue is emptied before any incoming
				// message is polled.
				if (!pendingRequests.isEmpty()) {
					// remove(0) takes the oldest request first.
					SylavexRequest request = pendingRequests.remove(0);
					
					// Cleared for each dequeued request, so silent mode only holds while a login
					// request is being handled.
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
						
						// Same reset and change-password handling as processRequest, inline;
						// failures go straight to callback.loginEnded with extended result 105.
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
								
								saveSettings(((LoginRequest)request).getUsername(), ((LoginRequest)request).getMerchantId(), connection);
								
								
								int status = nepLibrary.init(connection);
		
								if (status <= 0) {
									SylavexLogger.sylavexLogger.severe("AllPosClient() Unable to init NepLib, status = " + status);
									throw new Exception("unable to init dll");
								}
								
								SylavexLogger.sylavexLogger.info("AllPosClient() Init NepLib OK");
								libInitialised = true;
								
								processResetPasswordRequest((LoginRequest)request, callbackHandler.getSerialNumber(), null, callbackHandler.getModel());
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
									
									processChangePasswordRequest((LoginRequest)request, callbackHandler.getSerialNumber(), null, callbackHandler.getModel());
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
								// A normal login goes through processRequest, which records the
								// request again and calls processLoginRequest.
								processRequest((LoginRequest)request);
								
							}
						}
					} else {
						// A non-login request before a successful init tries the connection saved
						// as the third settings field; if init fails, the request is still built
						// and sent.
						if (!libInitialised) {
							// check if settings are cached
							SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Sylavex library is not initialised");
							
							//now, if not initialised, check if there are settings to reuse
							
							String txt = ByteUtils.readFile(NepLibrary.context, settingsFileName);
							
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
						
						// Inline transaction build with the same fields and outcomes as the
						// TransactionRequest branch of processRequest.
						if (request instanceof TransactionRequest) {
							TransactionRequest r = (TransactionRequest)request;
							SylavexLogger.sylavexLogger.info("processTransactionRequest() start");
							
							long requestHandle = nepLibrary.createMessage();
							
							// Transaction code
							String type = null;
							SylavexLogger.sylavexLogger.info("fillTrsMessage() start");
							
							if (r.getLastDueDate() != null && !r.getLastDueDate().isEmpty()) {
								nepLibrary.setField(requestHandle, "LAST_DUE_DATE", r.getLastDueDate().replaceAll("-", ""));
							}
							if (r.getServiceLabel() != null && !r.getServiceLabel().isEmpty()) {
								nepLibrary.setField(requestHandle, "SERVICE_LABEL", r.getServiceLabel());
							}
							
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
								// An unmapped type leaves type null, and that null is written as
								// MESSAGE_TYPE below.
								default :
									SylavexLogger.sylavexLogger.severe("fillTrsMessage() Unknow type of transaction");
							}
							
							nepLibrary.setField(requestHandle, "MESSAGE_NAME", "PosRequest");
							nepLibrary.setField(requestHandle, "MESSAGE_TYPE", type);
							
							messageId++;
							
							setMessageId(requestHandle);
							
							
							// With no token in memory, user and merchant code come from the
							// settings file and the token from the allPosToken preference.
							if (token != null && !token.isEmpty()) {
								nepLibrary.setField(requestHandle, "TOKEN", token);
							} else {
								// no token in memory: use the saved settings and the stored token
								String txt = ByteUtils.readFile(NepLibrary.context, settingsFileName);
								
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
							
							// Negative status delivers errorResponse(105), 0 delivers
							// errorResponse(106), and an acknowledge clears the service fields and
							// parks errorResponse(104).
							if (status < 0) {
								TransactionResponse response;
								SylavexLogger.sylavexLogger.severe("processTransactionRequest() SendNepMessage() response ko : " + status);
								response = errorResponse(105);
		
								sendToCallback(response);
							} else {
								if (status != 0) {
									MessageProxy.clearServiceFields();
									pendingResponse = errorResponse(104);
								} else {
									TransactionResponse response;
									SylavexLogger.sylavexLogger.warning("processTransactionRequest() SendNepMessage() problem Ack : " + status);
									response = errorResponse(106);
									sendToCallback(response);
								}
							}
							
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
									
									sendToCallback(response);
								} else if (status != 0) {
									pendingResponse = new TerminalInformation(null, null, null, null, null, -1);
								} else {
									TerminalInformation response;
									SylavexLogger.sylavexLogger.warning("processGetInfoRequest() SendNepMessage() problem Ack : " + status);
									response = new TerminalInformation(null, null, null, null, null, -1);
									sendToCallback(response);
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
										LogoutResult response;
										SylavexLogger.sylavexLogger.severe("processLogoutRequest() SendNepMessage() response ko : " + status);
										response = new LogoutResult(ResultEnumeration.ERROR.value, logoutErrorCodes, -1);
										
										sendToCallback(response);
									} else if (status != 0) {
										pendingResponse = new LogoutResult(ResultEnumeration.ERROR.value, logoutPendingCodes, -1);
									} else {
										LogoutResult response;
										SylavexLogger.sylavexLogger.warning("processLogoutRequest() SendNepMessage() problem Ack : " + status);
										response = new LogoutResult(ResultEnumeration.ERROR.value, ackCodes, -1);
										
										sendToCallback(response);
									}
									
									nepLibrary.freeMessage(requestHandle);
									
									SylavexLogger.sylavexLogger.info("processLogoutRequest() end");
								} else {
									// The abort reuses the current messageId; only failures are
									// reported, and an acknowledge parks nothing.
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
									
										
										setMessageId(requestHandle);
										
										SylavexLogger.sylavexLogger.info("fillAbortMessage() end");
										
										int status = nepLibrary.sendMessage(requestHandle);
										
										if (status < 0) {
											TransactionResponse response;
											SylavexLogger.sylavexLogger.severe("processAbortRequest() SendNepMessage() response ko : " + status);
											response = errorResponse(105);
					
											sendToCallback(response);
										} else {
											if (status == 0) {
												TransactionResponse response;
												SylavexLogger.sylavexLogger.warning("processAbortRequest() SendNepMessage() problem Ack : " + status);
												response = errorResponse(106);
					
												sendToCallback(response);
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
											
											// Every action type takes the default branch, so UI
											// requests go out as EftDisplay with optional IMAGE
											// and TEXT.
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
												
												sendToCallback(response);
											} else if (status != 0) {
												// Outside busy mode a Timeout ClientBinding waits in
												// pendingResponse for the reply; in busy mode the
												// acknowledge itself ends the request.
												if (!busy) {
													pendingResponse = new ClientBinding(this, "Timeout");
												} else {
													ackSkipped = true;
												}
											} else {
												SylavexLogger.sylavexLogger.warning("processUIRequest() SendNepMessage() problem Ack : " + status);
												response = new ClientBinding(this, "Sys_CommunicationError");
												sendToCallback(response);
											}
											
											nepLibrary.freeMessage(requestHandle);
										} else {
											// Notification and get-data requests go to
											// NepClientExtended's handlers with the terminal
											// serial number.
											if (request instanceof NotificationRequest) {
												NotificationRequest r = (NotificationRequest)request;
												String token = callbackHandler.getSerialNumber();
												callbackHandler.getModel();
												
												processNotificationRequest(r, token, null);
											} else {
												if (request instanceof GetDataRequest) {
													GetDataRequest r = (GetDataRequest)request;
													String token = callbackHandler.getSerialNumber();
													callbackHandler.getModel();
													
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
					
					// Only logged; the next loop pass picks up the waiting request.
					if (!pendingRequests.isEmpty()) {
						SylavexLogger.sylavexLogger.info("[AllPosClient] - run() there is already a waiting request to proceed !");
					}
				} else {
					// receive message
					if (!libInitialised) {
						// While uninitialised the loop sleeps 100 ms per pass and releases the
						// receive handle.
						ByteUtils.sleep(100);
						
						if (messageHandle != 0) {
							nepLibrary.freeMessage(messageHandle);
							messageHandle = 0;
						}
					} else {
						// The handle is created lazily on the first poll after the library becomes
						// usable.
						if (messageHandle == 0) {
							messageHandle = nepLibrary.createMessage();
						}
						
						int status;
						
						// physicalInterface and proxy must both be set; otherwise the pass counts
						// as a receive error.
						if (nepLibrary.physicalInterface == null) {
							SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() library not initialized step 1");
							status = -1;
						} else {
							if (nepLibrary.proxy == null) {
								SylavexLogger.sylavexLogger.severe("ReceiveNepMessage() library not initialized step 2");
								status = -1;
							} else {
								// The NepMessage behind the handle is looked up in the library's
								// messages map; incoming data is copied into it.
								NepMessage m = nepLibrary.messages.get(messageHandle);
								
								if (m != null) {
									
									NepMessage message;
									
									MessageProxy p = nepLibrary.proxy;
									
									boolean bMessageArrived = false;
									long timeStart = System.currentTimeMillis();
									
									// poll the incoming queue for up to 10 ms
									do {
										// queueLock guards incomingQueue. Only the head message is
										// taken per round, and the lock is released before
										// sleeping.
										p.queueLock.lock();
										
										if (!p.incomingQueue.isEmpty()) {
											message = p.incomingQueue.get(0);
											p.incomingQueue.remove(0);
											m.data = message.data;
											bMessageArrived = true;
										}
										p.queueLock.unlock();
										
										// Sleeps 1 ms between checks until a message arrives or 10
										// ms have passed.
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
						
						// A receive error waits 50 ms and replaces the handle with a fresh one.
						if (status < 0) {
							// Receive error
							SylavexLogger.sylavexLogger.warning("run() ReceiveNepMessage error, status = " + status);
							
							ByteUtils.sleep(50);
							
							nepLibrary.freeMessage(messageHandle);
							
							messageHandle = nepLibrary.createMessage();
						} else {
							// Nothing arrived within 10 ms; the loop goes on to the next pass.
							if (status == 0) {
								// Not received
							} else {
								SylavexLogger.sylavexLogger.info("run() ReceiveNepMessage Message received");
								
								SylavexLogger.sylavexLogger.info("dealMessage() start");
								
								if (SylavexLogger.sylavexLogger.isLoggable(Level.FINE)) {
									SylavexLogger.sylavexLogger.fine("analyse() start");
								}
								
								// The ID check only logs; a message with a mismatched or missing
								// ID is still dispatched.
								String value = nepLibrary.getField(messageHandle, "MESSAGE_ID");
								
								
								if (value == null) {
									SylavexLogger.sylavexLogger.severe("analyse() MESSAGE_ID value is null");
								} else {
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
									// Names other than PosResponse and EftRequest fall to the
									// empty default and are dropped.
									switch (msgValue) {
										case "PosResponse" :
											SylavexLogger.sylavexLogger.info("dealPosResponse() start");
											// deal with pos response
											
											MessageType type = getMessageType(messageHandle);
											
											switch (type) {
												// Each parser builds its result object and delivers
												// it through sendToCallback.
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
											MessageType type2 = getMessageType(messageHandle);
												
												switch (type2) {
													case INTERACTION_POSDISPLAY :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos Display receive");
														// deal with message display on POS
														dealPosDisplay(messageHandle);
														break;
													case INTERACTION_POSENTRY :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos entry receive");
														// deal with entry on POS
														dealPosEntry(messageHandle);
														break;
													case INTERACTION_POSMENU :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos menu receive");
														// deal with select menu on POS
														dealPosMenu(messageHandle);
														break;
													case INTERACTION_POSQUESTION :
														SylavexLogger.sylavexLogger.info("dealInteraction() Pos question receive");
														// deal with question on POS
														dealPosQuestion(messageHandle);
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
								
								// The handle is freed and recreated after each received message,
								// so the next poll starts from an empty message.
								nepLibrary.freeMessage(messageHandle);
								
								messageHandle = nepLibrary.createMessage();
							}
						}
					}
				}
			} 
			
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - run() leave loop");
			
		} catch (Exception e1) {
			// Any exception escaping a handler ends the loop and clears running.
			e1.printStackTrace();

			SylavexLogger.sylavexLogger.severe("[AllPosClient] - Stopped" + e1.getMessage());
			running = false;
		}
	}
	
	/**
	 * Closes the library through logoff, then interrupts the thread and clears running, so the
	 * loop ends after its current pass.
	 */
	public synchronized void shutdown() {
		SylavexLogger.sylavexLogger.info("[AllPosClient] - shutdown()");
		logoff();
		if (running) {
			interrupt();
			running = false;
		}
	}
	
	
	
	/**
	 * Queues the transaction for run(); a request already in the queue is only logged, and a null
	 * request is queued too.
	 */
	@Override
	public synchronized void startTransaction(TransactionRequest request) {
		SylavexLogger.sylavexLogger.info("[AllPosClient] - startTransaction()");
		if (request != null) {
			SylavexLogger.sylavexLogger.info(request.toString());
		}
		
		startIfNotRunning();
		
		if (!pendingRequests.isEmpty()) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startTransaction() there is already a request in the list!!!");
		}
		pendingRequests.add(request);
		notify();
	}

	/**
	 * Queues a UI request and blocks the caller until ackSkipped is set by the reply or by the
	 * busy-mode acknowledge, or until 10000 ms pass. It is refused while pendingResponse is set
	 * and always returns null.
	 */
	@Override
	public synchronized String startUIRequest(UIRequest request) {
		SylavexLogger.sylavexLogger.info("[AllPosClient] - startUIRequest()");
		
		if (pendingResponse != null) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startUIRequest() Ignored as there is already a running request!!!");
			return null;
		}
		
		// Cleared before queuing, so a flag left over from an earlier request cannot end this wait
		// early.
		ackSkipped = false;
		
		if (request != null) {
			SylavexLogger.sylavexLogger.info(request.toString());
		}
		
		startIfNotRunning();
		
		if (!pendingRequests.isEmpty()) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startUIRequest() there is already a request in the list!!!");
		}
		pendingRequests.add(request);
		
		notify();
		
		long timeStart = System.currentTimeMillis();
		
		// The method holds this object's lock while it waits. run() does not take that lock, so
		// the queued request is still processed, but other synchronized calls wait until this
		// returns.
		while (!ackSkipped && !ByteUtils.hasTimedOut(timeStart, 10000)) {
			ByteUtils.sleep(1);
		}
		
		if (!ackSkipped) {
			SylavexLogger.sylavexLogger.severe("[AllPosClient] - startUIRequest() timeout !!!");
		}
		
		// The answer of a UI request is not returned here; the outcome reaches the caller through
		// the callback.
		return null;
	}

	/**
	 * Forwards the transaction result to the caller's callback unchanged.
	 */
	@Override
	public void transactionEnded(TransactionResponse response) {
		this.callback.transactionEnded(response);
	}
}
