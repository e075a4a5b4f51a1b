package com.sylavex.allpos.controller;

import android.content.Context;
import com.sylavex.AndroidTerminal;
import com.sylavex.BtSppInterface;
import com.sylavex.ByteUtils;
import com.sylavex.ClientBinding;
import com.sylavex.MessageType;
import com.sylavex.SylavexLibrary;
import com.sylavex.NspTransfer;
import com.sylavex.Terminal;
import com.sylavex.WatchDog;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIExtendedCallback;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AllPosClient extends NepClientExtended implements UICallback {

    private static String settingsFileName = "NSettings.dat";

    private static final SylavexLibrary nepLibrary = new SylavexLibrary();

    private static String clientVersion = "2.0.7-a";
    private static String revisionSuffix = "-REV15050";

    private static WatchDog cachedSettings;

    private Terminal callbackHandler;

    private String token = null;
    private int messageId = 0;
    private boolean running = false;
    private boolean ackSkipped = false;
    private boolean busy = false;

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

            // Any non-empty SUB_MESSAGE_TYPE sets busy. Nothing in this method clears it again, so
            // it stays true across later display messages.
            value_temp = nepLibrary.getField(nepMessageReception, "SUB_MESSAGE_TYPE");
            if (value_temp != null && !value_temp.isEmpty()) {
                busy = true;
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() " + e);
        }
        // This runs even when a field read above threw. sFinalResult may then still be null, and
        // the callback receives a ClientBinding carrying a null result instead of "Error".
        sendToCallback(new ClientBinding(this, sFinalResult));
        SylavexLogger.sylavexLogger.info("getEFTInteractionMessage() end");
    }

    private void markTerminated() {
        this.ackSkipped = true;
    }

    private void handleTransactionMessage(long nepMessageReception) {
        SylavexLogger.sylavexLogger.info("getTransactionMessage() start");

        String sTmp = nepLibrary.getField(nepMessageReception, "MESSAGE_NAME");
        if (sTmp == null)
            SylavexLogger.sylavexLogger.severe("getTransactionMessage() MESSAGE_NAME value is null");

        sTmp = nepLibrary.getField(nepMessageReception, "MESSAGE_TYPE");
        if (sTmp == null)
            SylavexLogger.sylavexLogger.severe("getTransactionMessage() MESSAGE_TYPE value is null");

        sTmp = nepLibrary.getField(nepMessageReception, "GLOBAL_STATUS");
        // Any GLOBAL_STATUS other than "1" or "2", including null, is reported as "Error".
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
        // Index i is advanced before the null check, so entries are read at 0, 1, 2, … until the
        // first missing one. A gap ends the list. Integer.parseInt throws on a non-numeric entry,
        // and nothing in this method catches it.
        do {
            String lastResult = nepLibrary.getRepeatableField(nepMessageReception, "EXTENDED_RESULT", i);
            i++;
            if (lastResult == null)
                break;
            resultCode.add(Integer.parseInt(lastResult));
        } while (true);

        String handWrittenTicket = nepLibrary.getField(nepMessageReception, "HANDWRITTEN_TICKET");
        String smsTicket = nepLibrary.getField(nepMessageReception, "SMS_TICKET");
        // The holder ticket is preferred. MERCHANT_TICKET is used only when HOLDER_TICKET is
        // absent or empty.
        String merchantTicket = nepLibrary.getField(nepMessageReception, "HOLDER_TICKET");
        if(merchantTicket == null || merchantTicket.isEmpty())
        {
            merchantTicket = nepLibrary.getField(nepMessageReception, "MERCHANT_TICKET");
        }
        String cardToken = nepLibrary.getField(nepMessageReception, "CARD_TOKEN");
        String authorizationNumber = nepLibrary.getField(nepMessageReception, "AUTHORIZATION_NUMBER");
        String authorizationCode = nepLibrary.getField(nepMessageReception, "AUTH_RESPONSE_CODE");

        String originalTrsId = nepLibrary.getField(nepMessageReception, "REF_MERCHANT_TRS_ID");
        String reservationId = nepLibrary.getField(nepMessageReception, "RESERVATION_ID");
        String nspTrsId = nepLibrary.getField(nepMessageReception, "TRS_ADVICE_IDENTIFIER");

        String expirationDate = nepLibrary.getField(nepMessageReception, "EXPIRATION_DATE");
        // keep only the date part before the 'T' separator
        if(expirationDate != null && expirationDate.indexOf('T') > 0)
            expirationDate = expirationDate.substring(0, expirationDate.indexOf('T'));
        String customData = nepLibrary.getField(nepMessageReception, "MERCHANT_PRIVATE_DATA");
        String maskedPanField = nepLibrary.getField(nepMessageReception, "MASKED_ACCOUNT_IDENTIFIER");
        String schemeLabel = nepLibrary.getField(nepMessageReception, "MERCHANT_LABEL");

        // Code 34 anywhere in EXTENDED_RESULT marks the transaction as offline. Order and
        // duplicates do not matter.
        boolean isOffline = false;
        for (int trsStatusCode : resultCode)
            if (trsStatusCode == 34)
                isOffline = true;
        String offlineTrsCountStr = nepLibrary.getField(nepMessageReception, "OFFLINE_TRS_COUNT");
        int offlineTrsCountNbr = 0;
        // Unlike the entry mode and amount below, this parse is not guarded. A non-numeric or
        // empty OFFLINE_TRS_COUNT throws NumberFormatException out of this method, and no response
        // is sent.
        if(offlineTrsCountStr != null)
        {
            offlineTrsCountNbr = Integer.parseInt(offlineTrsCountStr);
        }
        String localTs = nepLibrary.getField(nepMessageReception, "LOCAL_TIMESTAMP");
        String merchantTrsId = nepLibrary.getField(nepMessageReception, "MERCHANT_TRS_ID");
        String sigReq1 = nepLibrary.getField(nepMessageReception, "SIGNATURE_REQUIRED");
        // This stays null when the field is absent, so callers can tell "not sent" apart from "not
        // required". TEST_INDICATOR below follows the same three-state rule.
        Boolean sigReq2 = null;
        if(sigReq1 != null)
        {
            sigReq2 = "1".contentEquals(sigReq1);
        }
        String signatureTicket = null;
        // When a signature is required, MERCHANT_TICKET is also exposed as the signature ticket.
        // In that case it can appear twice in the response, as merchantTicket and as
        // signatureTicket.
        if(sigReq2 != null && sigReq2)
            signatureTicket = nepLibrary.getField(nepMessageReception, "MERCHANT_TICKET");
        String AID = nepLibrary.getField(nepMessageReception, "AID");
        String scheme = nepLibrary.getField(nepMessageReception, "SCHEME");

        String sFinalEntryMode = nepLibrary.getField(nepMessageReception, "ENTRY_MODE");
        // An absent, empty or unparsable entry mode leaves 0. The parse error is only logged.
        int finalEntryMode = 0;
        if(sFinalEntryMode != null && !sFinalEntryMode.isEmpty())
        {
            try {
                finalEntryMode = Integer.parseInt(sFinalEntryMode);
            } catch (Exception ex) {
                SylavexLogger.sylavexLogger.severe("getTransactionMessage() entryMode " + ex);
            }
        }

        Boolean isTest = null;
        String sFinalBTest = nepLibrary.getField(nepMessageReception, "TEST_INDICATOR");
        if(sFinalBTest != null)
            isTest = "1".contentEquals(sFinalBTest);

        // The amount is kept as a long string of minor units as sent. An absent, empty or
        // unparsable value yields 0, and the error is logged.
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
        response.setAmount(finalAmount);
        response.setEntryMode(finalEntryMode);
        sendToCallback(response);
        SylavexLogger.sylavexLogger.info("getTransactionMessage() end");
    }

    private void startIfNotRunning2() {
        if (!running)
            try {
                // start() is called only on a NEW thread, because Thread.start throws
                // IllegalThreadStateException on a second call. That exception is caught and
                // logged below.
                if (this.getState() == Thread.State.NEW) {
                    SylavexLogger.sylavexLogger.warning("[AllPosClient] - startIfNotRunning() Not started... let's start it ");
                    start();
                }

                // wait up to one second for the thread to report itself running
                long start = System.currentTimeMillis();
                while (!running) {
                    if (ByteUtils.isElapsed(start, 1000))
                        break;
                    ByteUtils.sleep(1);
                }

                // If the thread is already started but still not running after the wait, this
                // second start() throws IllegalThreadStateException. The exception lands in the
                // catch and is logged.
                if (!running) {
                    SylavexLogger.sylavexLogger.warning("[AllPosClient] - startIfNotRunning() still not running... let's start it ");
                    start();
                }
            } catch (Exception e) {
                SylavexLogger.sylavexLogger.severe("[AllPosClient] - startIfNotRunning() " + e);
            }
    }

    /**
     * This builds an abort request in place. MESSAGE_NAME and MESSAGE_TYPE are both "PosAbort",
     * and the current messageId is attached so the reply can be matched. Failed setField calls
     * (status <= 0) are only logged.
     */
    private void fillAbortMessage2(long nepMessage) {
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
     * A negative status is a send failure, and 0 means the acknowledgement had a problem. Only a
     * positive value counts as success. The raw status is returned for the caller to decide.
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
     * This returns 1 only when MESSAGE_ID equals the current messageId as a decimal string, for
     * example messageId 7 matches "7". In every other case it returns -1.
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
     * The outgoing message carries the current messageId unchanged. This method does not increment
     * it.
     */
    private void setMessageId(long nepMessage) {
        int status;
        String nepValue = Integer.toString(messageId);
        status = nepLibrary.setField(nepMessage, "MESSAGE_ID", nepValue);
        if (status <= 0)
            SylavexLogger.sylavexLogger.severe("setMessageID() SetNepField for MESSAGE_ID returned " + status);
    }

    /**
     * This wires static library hooks (uiCallback, context, terminalClient) to this instance, so
     * the last client to call init receives library callbacks. The WatchDog thread is created only
     * once per process, because cachedSettings is static.
     */
    private void init(UICallback callback, Logger logger, Context context, boolean usbUsed, boolean isSppUsed) {
        this.callback = callback;

        this.extendedCallback = null;
        if (callback instanceof UIExtendedCallback) {
            this.extendedCallback = (UIExtendedCallback) callback;
        }

        SylavexLibrary.uiCallback = this;
        SylavexLibrary.context = context;
        this.context = context;
        callbackHandler = new AndroidTerminal(context);
        BtSppInterface.sppUsed = isSppUsed;

        // The logger is installed before the version line below, so that line goes to the caller's
        // logger.
        SylavexLogger.setLogger(logger);

        SylavexLogger.sylavexLogger.info("Sylavex Android all POS library: " + clientVersion + revisionSuffix);

        if (cachedSettings == null) {
            cachedSettings = new WatchDog(this);
            new Thread(cachedSettings).start();
        }
        NspTransfer.terminalClient = this;
    }

    /**
     * This maps the MESSAGE_TYPE text to a MessageType. Both "Abort" and "PosAbort" map to
     * ABANDON. A handle of 0, a missing field or an unrecognised text all give UNKNOWN.
     */
    private static MessageType getTransactionType2(long nepMessageReception) {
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
     * This returns 1 when the message was dispatched to a handler and -1 otherwise. A MESSAGE_ID
     * mismatch is only logged and does not stop dispatch, unlike checkMessageId.
     */
    private int dealMessage2(long nepMessageReception) {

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
            // Only "EftRequest" and "PosResponse" are handled. Any other MESSAGE_NAME falls
            // through and returns -1.
            switch (messageName) {
                case "EftRequest": {
                    SylavexLogger.sylavexLogger.warning("dealInteraction() start");
                    MessageType type = getTransactionType2(nepMessageReception);
                    // Of the EftRequest types, only display, entry, menu and question are
                    // dispatched. INTERACTION_POSPRINT is not among them and ends up in default.
                    switch (type) {
                        case INTERACTION_POSDISPLAY: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos Display receive");
                            dealPosDisplay2(nepMessageReception);
                            done = 1;
                            break;
                        }
                        case INTERACTION_POSENTRY: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos entry receive");
                            dealPosEntry2(nepMessageReception);
                            done = 1;
                            break;
                        }
                        case INTERACTION_POSMENU: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos menu receive");
                            dealPosMenu2(nepMessageReception);
                            done = 1;
                            break;
                        }
                        case INTERACTION_POSQUESTION: {
                            SylavexLogger.sylavexLogger.info("dealInteraction() Pos question receive");
                            dealPosQuestion2(nepMessageReception);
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
                    MessageType type = getTransactionType2(nepMessageReception);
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
                        // These are all the transaction-style responses. They share one parser,
                        // which builds a TransactionResponse from whatever fields are present.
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

}
