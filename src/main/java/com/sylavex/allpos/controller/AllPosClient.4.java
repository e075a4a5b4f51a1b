package com.sylavex.allpos.controller;
import com.sylavex.LogoutResult;
import com.sylavex.Terminal;
import com.sylavex.PrefStore;
import com.sylavex.ByteUtils;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.MessageProxy;
import com.sylavex.Code105List;
import com.sylavex.Code106List;
import com.sylavex.Code104List;
import com.sylavex.SylavexLibrary;
import java.util.ArrayList;
import java.util.List;

public class AllPosClient extends NepClientExtended implements UICallback {
    private static final SylavexLibrary nepLibrary = new SylavexLibrary(); //member for library instance
    private static String settingsFileName = "NSettings.dat"; //name of settings file
    private String token = null;
    private int messageId = 0;
    private Terminal callbackHandler;
    private Object pendingResponse;
    /**
     * These lists are the extended result codes reported for logout failures: send error, ack
     * problem, and pending.
     */
    private List<Integer> logoutErrorCodes = new Code105List(this);
    private List<Integer> ackCodes = new Code106List(this);
    private List<Integer> logoutPendingCodes = new Code104List(this);

    // Stores the values as one ';'-separated line in the settings file
    private static void saveSettings(String user, String merchantCode, String extraValue) {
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
        ByteUtils.writeFile(SylavexLibrary.context, settingsFileName, builder.toString());
    }

    /**
     * Drops any parked result. The argument is ignored and the method always returns null.
     */
    public static Object clearResult(AllPosClient client, Object argument) {
        client.pendingResponse = null;
        return null;
    }

    private void sendAbortRequest() {
        int errorCode;
        SylavexLogger.sylavexLogger.info("processAbortRequest() start");
        SylavexLibrary library = nepLibrary;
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
        // Unlike the other requests, abort does not increment messageId, so it is sent with the id
        // of the request it aborts. A positive send leaves no pending result.
        if (sendMessage < 0) {
            SylavexLogger.sylavexLogger.severe("processAbortRequest() SendNepMessage() response ko : " + sendMessage);
            errorCode = 105;
            deliverResult(sendToCallback2(errorCode));
        } else if (sendMessage == 0) {
            SylavexLogger.sylavexLogger.warning("processAbortRequest() SendNepMessage() problem Ack : " + sendMessage);
            errorCode = 106;
            deliverResult(sendToCallback2(errorCode));
        }
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processAbortRequest() end");
    }

    /**
     * Builds a LogoutResult from a logout response. The status defaults to Error and the offline
     * count defaults to -1 when it is absent or unreadable.
     */
    private void parseLogoutResponse(long message) {
        List<Integer> list = null;
        String status = "Error";
        int offlineCount = -1;
        try {
            SylavexLogger.sylavexLogger.info("getLogoutMessage() start");
            SylavexLibrary library = nepLibrary;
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
                // The hashCode switch is Java's lowered form of a string switch: "1" hashes to 49
                // and "2" to 50, and equals guards against collisions. "2" gives Refused, "1"
                // gives Success, and any other value, including an empty string, leaves the
                // default "Error".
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
            // A missing OFFLINE_TRS_COUNT counts as zero only when the status is Success;
            // otherwise it stays -1. A non-numeric value throws, is caught below, and also leaves
            // -1.
            if (offlineCountValue == null) {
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
        // A result is always delivered, even when the name and type checks above fail, because
        // those checks only log.
        deliverResult(new LogoutResult(status, list, offlineCount));
        SylavexLogger.sylavexLogger.info("getLogoutMessage() end");
    }

    private void sendTransactionRequest(TransactionRequest transactionRequest) {
        String messageType;
        String subMessageType;
        int errorCode;
        SylavexLogger.sylavexLogger.info("processTransactionRequest() start");
        SylavexLibrary library = nepLibrary;
        long createMessage = library.createMessage();
        SylavexLogger.sylavexLogger.info("fillTrsMessage() start");
        String lastDueDate = transactionRequest.getLastDueDate();
        // Dashes are removed from the date, so "2024-05-31" is sent as "20240531".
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
                // The NxCB label is set after the request's own SERVICE_LABEL, so it overrides
                // that label for split payments.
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
            // An unknown type still sends the message, with a null MESSAGE_TYPE.
            default:
                SylavexLogger.sylavexLogger.severe("fillTrsMessage() Unknow type of transaction");
                messageType = null;
                break;
        }
        library.setField(createMessage, "MESSAGE_NAME", "PosRequest");
        library.setField(createMessage, "MESSAGE_TYPE", messageType);
        this.messageId++;
        setMessageId(createMessage);
        // When no token is cached, the user and merchant code are read from the settings file and
        // the token is loaded from preferences. Once a token is cached, only the token is sent and
        // the file is not read again.
        if (this.token == null || this.token.isEmpty()) {
            String settings = ByteUtils.readFile(SylavexLibrary.context, settingsFileName);
            if (settings != null) {
                // The file holds "user;merchantCode;extra;". split drops trailing empty strings,
                // so a missing value yields fewer parts, and the length checks guard each index.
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
            // A token loaded here stays cached for later requests. An empty stored token is cached
            // too, which makes the next request read the file again.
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
        // Boolean.toString never returns an empty string, so IS_FORCED_CALL is always set, to
        // "true" or "false".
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
        // A reservation or closing request sent without a reservation ID reuses the merchant
        // transaction ID as the reservation ID. This overwrites nothing, because the block above
        // set no RESERVATION_ID when it was empty.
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
            // Return codes map as follows: a negative send is 105 and is delivered at once, zero
            // is an ack problem and becomes 106, and a positive send parks a 104 result in
            // pendingResponse until the response or clearResult replaces it.
            errorCode = 105;
            deliverResult(sendToCallback2(errorCode));
        } else if (sendMessage != 0) {
            // Only a positive send notifies the proxy and leaves a result pending. Both failure
            // paths deliver immediately and leave pendingResponse unchanged.
            MessageProxy.notifyRequestSent();
            this.pendingResponse = sendToCallback2(104);
        } else {
            SylavexLogger.sylavexLogger.warning("processTransactionRequest() SendNepMessage() problem Ack : " + sendMessage);
            errorCode = 106;
            deliverResult(sendToCallback2(errorCode));
        }
        // The native message is freed on every path after sending, so it must not be used past
        // this point.
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processTransactionRequest() end");
    }

    private void sendLogoutRequest() {
        LogoutResult response;
        SylavexLogger.sylavexLogger.info("processLogoutRequest() start");
        SylavexLibrary library = nepLibrary;
        long createMessage = library.createMessage();
        library.setField(createMessage, "MESSAGE_NAME", "PosRequest");
        library.setField(createMessage, "MESSAGE_TYPE", "Logout");
        this.messageId++;
        setMessageId(createMessage);
        int sendMessage = library.sendMessage(createMessage);
        if (sendMessage < 0) {
            SylavexLogger.sylavexLogger.severe("processLogoutRequest() SendNepMessage() response ko : " + sendMessage);
            // Each failure path pairs Error with its own code list: send failure, pending, or ack
            // problem. The offline count is -1 in every case.
            response = new LogoutResult(ResultEnumeration.ERROR.value, this.logoutErrorCodes, -1);
            deliverResult(response);
        } else if (sendMessage != 0) {
            // A positive send parks a placeholder Error result until the logout response arrives.
            this.pendingResponse = new LogoutResult(ResultEnumeration.ERROR.value, this.logoutPendingCodes, -1);
        } else {
            SylavexLogger.sylavexLogger.warning("processLogoutRequest() SendNepMessage() problem Ack : " + sendMessage);
            response = new LogoutResult(ResultEnumeration.ERROR.value, this.ackCodes, -1);
            deliverResult(response);
        }
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processLogoutRequest() end");
    }

    private void parseStatusResponse(long message) {
        String supplier = null;
        String model = null;
        String serialNumber = null;
        String clientVersion = null;
        String firmware = null;
        int offlineCount = -1;
        try {
            SylavexLogger.sylavexLogger.info("getStatusMessage() start");
            SylavexLibrary library = nepLibrary;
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
            String status = "Error";
            if (globalStatus != null) {
                // This is the same string switch as in the logout parsing: "1" (hash 49) gives
                // Success, "2" (hash 50) gives Refused, and anything else keeps "Error".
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
        deliverResult(new TerminalInformation(supplier, model, serialNumber, clientVersion, firmware, offlineCount));
        SylavexLogger.sylavexLogger.info("getStatusMessage() end");
    }

    private void sendGetInfoRequest() {
        TerminalInformation information;
        SylavexLogger.sylavexLogger.info("processGetInfoRequest() start");
        SylavexLibrary library = nepLibrary;
        long createMessage = library.createMessage();
        library.setField(createMessage, "MESSAGE_NAME", "PosRequest");
        library.setField(createMessage, "MESSAGE_TYPE", "Status");
        library.setField(createMessage, "SUB_MESSAGE_TYPE", "TerminalInfo");
        this.messageId++;
        setMessageId(createMessage);
        int sendMessage = library.sendMessage(createMessage);
        if (sendMessage < 0) {
            SylavexLogger.sylavexLogger.severe("processGetInfoRequest() SendNepMessage() response ko : " + sendMessage);
            // Every outcome starts with all-null terminal information and -1; only the delivery
            // timing differs between the paths.
            information = new TerminalInformation(null, null, null, null, null, -1);
            deliverResult(information);
        } else if (sendMessage != 0) {
            this.pendingResponse = new TerminalInformation(null, null, null, null, null, -1);
        } else {
            SylavexLogger.sylavexLogger.warning("processGetInfoRequest() SendNepMessage() problem Ack : " + sendMessage);
            information = new TerminalInformation(null, null, null, null, null, -1);
            deliverResult(information);
        }
        library.freeMessage(createMessage);
        SylavexLogger.sylavexLogger.info("processGetInfoRequest() end");
    }

}
