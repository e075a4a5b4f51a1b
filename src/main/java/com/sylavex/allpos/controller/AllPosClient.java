package com.sylavex.allpos.controller;

import android.content.Context;
import com.sylavex.LocalTransactionListResponse;
import com.sylavex.Terminal;
import com.sylavex.TransactionType2;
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
import com.sylavex.SylavexLibrary;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Client that drives the Sylavex library and routes each parsed response to the matching
 * UICallback method through sendToCallback.
 */
public class AllPosClient extends NepClientExtended implements UICallback {
    private static WatchDog cachedSettings;
    private final static boolean enabled = true;
    private final static boolean debugEnabled = false;
    private static String settingsFileName = "NSettings.dat";
    private static String clientVersion = "2.0.7-a";
    private static String revisionSuffix = "-REV15050";
    private static final int LONG_DELAY_MS = 95000;
    /**
     * Resolves to 10000 ms, the short delay derived from the long one (95000 - 85000).
     */
    private static final int SHORT_DELAY_MS = LONG_DELAY_MS - 85000;

    private static final SylavexLibrary nepLibrary = new SylavexLibrary();
    private String token;
    private int messageId;
    private Terminal callbackHandler;
    private Object pendingResponse;
    private LoginRequest pendingLoginRequest;
    private boolean running;
    private boolean libInitialised;
    private boolean ackSkipped;
    private MessageCode lastMessageCode;
    private LoginRequest lastLoginRequest;
    private boolean sessionActive;
    private List<Integer> logoutErrorCodes = new Code105List(this);
    private List<Integer> ackCodes = new Code106List(this);
    private List<Integer> logoutPendingCodes = new Code104List(this);
    private boolean busy;

    public AllPosClient(UICallback caller, Logger logger, Context ctx, boolean reversalEventHandling) {
        this(caller, logger, ctx, reversalEventHandling, true);
    }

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

    public static Object getPendingResponse(AllPosClient me) {
        return me.pendingResponse;
    }

    public static String sendResponseTo(AllPosClient me, Object object) {
        return me.sendToCallback(object);
    }

    private String sendToCallback(Object response) {
        SylavexLogger.sylavexLogger.info("sendToCallback() There is something to send");

        if(response != null) {
            // When the proxy reports an empty response, code 116 is appended; a lone 117 is first
            // removed so the list ends as just [116].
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

        if (response instanceof UIRequest) {
            SylavexLogger.sylavexLogger.info("sendToCallback() postUIRequest");
            // lastActivity is 0 while the UI request blocks and is set to the current time once it
            // returns.
            MessageProxy.lastActivity = 0;
            String ackBody = postUIRequest((UIRequest)response);
            MessageProxy.lastActivity = System.currentTimeMillis();

            if (ackBody != null) {
                SylavexLogger.sylavexLogger.info("sendToCallback() postUIRequest response: " + ackBody);
            }

            return ackBody;
        } else {
            // Any final response clears pendingResponse and zeroes lastActivity before dispatch,
            // including the ClientBinding and unknown cases.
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
                fetchLocalTransactionListEnded(((LocalTransactionListResponse)response).count);
            } else if (response instanceof ClientBinding) {
                SylavexLogger.sylavexLogger.info("sendToCallback() uiRequestEnded");
                // A ClientBinding only marks the acknowledgement as skipped; no callback is
                // invoked and null is returned.
                ackSkipped = true;
            } else {
                SylavexLogger.sylavexLogger.severe("[AllPosClient] - sendToCallback() unknown response !!!");
            }

            return null;
        }
    }

    private void initNepLibIfNeeded() {
        if(libInitialised) {
            return;
        }

        SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Sylavex library is not initialised");
        String settingsRaw = ByteUtils.readSettings(SylavexLibrary.context, settingsFileName);
        String[] settingsFields;
        String terminalIp;
        // Settings are ';'-separated and the terminal IP is the third field; a missing file, fewer
        // than three fields or an empty IP leaves the library uninitialised so the next call tries
        // again.
        if (settingsRaw == null || settingsRaw.isEmpty() || (settingsFields = settingsRaw.split(";")) == null || settingsFields.length <= 2 || (terminalIp = settingsFields[2]) == null || terminalIp.isEmpty()) {
            return;
        }

        int initStatus;
        // Only a positive status counts as success; zero or negative is logged and libInitialised
        // stays false.
        if((initStatus = nepLibrary.init(terminalIp)) <= 0) {
            SylavexLogger.sylavexLogger.severe("initNepLibIfNeeded() Unable to init NepLib, status = " + initStatus);
            return;
        }

        SylavexLogger.sylavexLogger.info("initNepLibIfNeeded() Init NepLib OK");
        libInitialised = true;
    }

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
            // Stays null if an exception fires before the result list is built, so the
            // LoginResponse may carry a null list.
            extendedResultList = null;
            SylavexLogger.sylavexLogger.info("getLoginMessage() start");
            String param;
            if ((param = nepLibrary.getField(theMessage, "MESSAGE_NAME")) == null || !param.contentEquals("PosResponse")) {
                SylavexLogger.sylavexLogger.severe("getLoginMessage() bad MESSAGE_NAME value = " + param);
            }

            if((param = nepLibrary.getField(theMessage, "MESSAGE_TYPE")) == null || !param.contentEquals("Login")) {
                SylavexLogger.sylavexLogger.severe("getLoginMessage() bad MESSAGE_TYPE value = " + param);
            }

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
                // Dispatch on hashCode then equals: 49 is the hash of "1" and 50 of "2"; any other
                // value leaves globalStatus as "Error".
                switch(param.hashCode()) {
                    case 49: {
                        if(param.equals("1")) {
                            codeInt = 1;
                        }
                        break;
                    }
                    // Last case, so falling through without a break has no effect.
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

            if((param = nepLibrary.getField(theMessage, "OFFLINE_TRS_COUNT")) != null) {
                // A non-numeric count throws and jumps to the catch, skipping every later field;
                // the LoginResponse is still sent with the values gathered so far.
                offlineTrsCount = Integer.parseInt(param);
            } else if (globalStatus.contentEquals("Success")) {
                offlineTrsCount = 0;
            } else {
                SylavexLogger.sylavexLogger.warning("getLoginMessage() OFFLINE_TRS_COUNT value is not set");
            }

            extendedResultList = new ArrayList<>();

            int i = 0;
            // Indices are read from 0 until the first null, so a gap in the repeated field ends
            // the list.
            while((param = nepLibrary.getRepeatableField(theMessage, "EXTENDED_RESULT", i++)) != null) {
                int as = Integer.parseInt(param);
                extendedResultList.add(as);
            }

            Iterator<Integer> resultIterator = extendedResultList.iterator();

            // Result 9 during a firmware or application update: log off, wait, then replay the saved login request
            while(resultIterator.hasNext()) {
                // Result 9 only triggers the replay when the last message code was a firmware or
                // application update.
                if(resultIterator.next().intValue() == 9 && (lastMessageCode == MessageCode.POSMATE_FIRMWARE_UPDATE || lastMessageCode == MessageCode.UPDATING_APPLICATION)) {
                    pendingResponse = null;
                    logoff();
                    // Waits 75000 ms (95000 - 20000) after logoff before replaying.
                    ByteUtils.sleep(LONG_DELAY_MS - 20000);
                    LoginRequest u = pendingLoginRequest;
                    if(u != null) {
                        pendingLoginRequest = null;
                        // The saved request is cleared before it is sent so it replays once, and
                        // the return skips the LoginResponse for this message. With no saved
                        // request, parsing carries on.
                        sendToCallback(u);
                        return;
                    }
                    break;
                }
            }

            currencies = new ArrayList<>();
            i = 0;
            // Currency i needs CODE, FRACTION and ALPHA at the same index; a missing fraction or
            // alpha stops the loop and keeps the currencies already added.
            while(true) {
                if((param = nepLibrary.getRepeatableField(theMessage, "CURRENCY_CODE", i)) != null) {
                    String fraction = nepLibrary.getRepeatableField(theMessage, "CURRENCY_FRACTION", i);
                    if(fraction == null) {
                        SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_FRACTION value is not set");
                        break;
                    }

                    String prop = nepLibrary.getRepeatableField(theMessage, "CURRENCY_ALPHA", i);
                    if(prop == null) {
                        SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_ALPHA value is not set");
                        break;
                    }

                    // Adding at index i equals appending, since i always matches the list size
                    // here.
                    currencies.add(i, new Currency(prop, Integer.parseInt(fraction), Integer.parseInt(param)));
                    ++i;
                    continue;
                }

                // Logs only when not even the first currency code exists.
                if(i == 0) {
                    SylavexLogger.sylavexLogger.severe("getLoginMessage() CURRENCY_CODE is not set");
                }
                break;
            }

            cliPropertiesMap = new HashMap<>();
            i = 0;
            while((param = nepLibrary.getRepeatableField(theMessage, "CLI", i++)) != null) {
                int separatorIndex;
                // 58 is ':'; the entry is split at the first colon, so the value may contain
                // colons. A colon at position 0 or none at all rejects the entry, and a later
                // duplicate key overwrites an earlier one.
                if((separatorIndex = param.indexOf(58)) > 0) {
                    cliPropertiesMap.put(param.substring(0, separatorIndex), param.substring(separatorIndex + 1));
                } else {
                    SylavexLogger.sylavexLogger.severe("getLoginMessage() CLI wrong \'key:value\' format - " + param);
                }
            }

            // TRS_TYPE_ALLOWED is a string of flags indexed by transaction code, 1-based; a '1'
            // (49) at the INITIAL_RESERVATION position adds PLBS=1. For example, code 3 checks
            // charAt(2) and needs length of at least 3.
            if((param = nepLibrary.getField(theMessage, "TRS_TYPE_ALLOWED")) != null && param.length() >= TransactionType2.INITIAL_RESERVATION.code && param.charAt(TransactionType2.INITIAL_RESERVATION.code - 1) == 49) {
                cliPropertiesMap.put("PLBS", "1");
            }

            label = nepLibrary.getField(theMessage, "MERCHANT_LABEL");
            sn = nepLibrary.getField(theMessage, "TERMINAL_SN");
            if((param = nepLibrary.getField(theMessage, "ACCESS_LEVEL")) != null) {
                accessLevel = Integer.parseInt(param);
            }
        } catch (Exception e) {
            SylavexLogger.sylavexLogger.info("getLoginMessage() " + e);
        }

        // Always reached unless the result-9 replay returned; globalStatus defaults to "Error" and
        // the numbers to -1.
        sendToCallback(new LoginResponse(globalStatus, extendedResultList, token, null, currencies, accessLevel, cliPropertiesMap, label, offlineTrsCount, sn));
        SylavexLogger.sylavexLogger.info("getLoginMessage() end");
    }
}
