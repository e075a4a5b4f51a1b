/*
 * Runs a payment terminal client on a single worker thread. The public login, transaction and
 * terminal-information calls append a request to the inherited pendingRequests list and notify,
 * and run() waits on the same monitor, takes the oldest request and dispatches it. A login reaches
 * the server through a NepWebClient, resolves the merchant identifier (asking the user when
 * needed), logs in again for each store when the server lists stores, and saves the serialized
 * login response, last URL, time gap and EMV parameter tables in PrefStore. A later transaction
 * rebuilds the session from those saved values when no client is live, lets the user pick a store
 * and an entry mode, runs a TransactionFlow and turns its outcome into a TransactionResponse. All
 * prompts, menus and results go through UICallback, whose postUIRequest returns the user's answer
 * to this thread.
 */
package com.sylavex.standalone.controller;

import android.content.Context;
import android.os.Looper;

import com.sylavex.CardholderDialog;
import com.sylavex.ApplicationContext2;
import com.sylavex.AndroidTerminal;
import com.sylavex.ContentFormat;
import com.sylavex.EmvTransaction;
import com.sylavex.HeaderParameters;
import com.sylavex.ManualTransaction;
import com.sylavex.MessageKeys;
import com.sylavex.NepWebClient;
import com.sylavex.PrefStore;
import com.sylavex.QrCodeTransaction;
import com.sylavex.ScanTransaction;
import com.sylavex.TerminalInformationRequest;
import com.sylavex.Terminal;
import com.sylavex.TicketPrinter;
import com.sylavex.TransactionFlow;
import com.sylavex.XpdeRequestFactory;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIExtendedCallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClientExtended;
import com.sylavex.common.client.model.Currency;
import com.sylavex.common.client.model.ExtendedResult;
import com.sylavex.common.client.model.GetDataRequest;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.MessageCode;
import com.sylavex.common.client.model.SylavexRequest;
import com.sylavex.common.client.model.NotificationRequest;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.TransactionType;
import com.sylavex.common.nepsa.utils.SylavexLogger;
import com.sylavex.common.nepsa.xml.simplexml.xpde.EntryModeEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.HeaderParameterFile;
import com.sylavex.common.nepsa.xml.simplexml.xpde.PrintOutput;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResponseBody;
import com.sylavex.common.nepsa.xml.simplexml.xpde.ResultEnumeration;
import com.sylavex.common.nepsa.xml.simplexml.xpde.Row;
import com.sylavex.common.nepsa.xml.simplexml.xpde.RowField;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDERequest;
import com.sylavex.common.nepsa.xml.simplexml.xpde.XPDEResponse;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-alone payment client: queued requests are processed one at a time by {@link #run()}.
 */
public class StandAloneClient extends NepClientExtended {

    /**
     * getVersion() returns VERSION followed by REVISION, and the constructor logs the same pair at
     * INFO level.
     */
    private static final String VERSION = "2.0.7-a";
    private static final String REVISION = "-REV15050";
    /**
     * Base PrefStore key for the serialized EMV tables; keyWithSuffix appends a store identifier
     * or user name, so every store keeps its own entry, while checkContext blanks only the
     * unsuffixed key.
     */
    private static final String EMV_SETTINGS_FILE = "EmvSettings.dat";
    private boolean loginInProgress;
    private boolean transactionInProgress;
    /**
     * Set by abort(), cleared by run() each time a request is taken from the queue, and read by
     * the entry-mode loop in processTransactionRequest and by the final result handling, which
     * then adds code 30.
     */
    private boolean aborted;
    private boolean closed;
    private boolean ticketPrinted;
    /**
     * Android terminal handle giving the serial number and model sent at login, marked inactive at
     * the start of a transaction and active again by abort(), and passed to every TransactionFlow
     * and to TicketPrinter.
     */
    private Terminal terminalState;

    /**
     * When enableLogs is false the shared SylavexLogger gets a null logger; the rest of the class
     * still calls SylavexLogger.sylavexLogger, and most of those calls are guarded by isLoggable
     * checks.
     */
    public StandAloneClient(UICallback callback, Logger logger, boolean enableLogs, Context context) {
        super();
        if (enableLogs) {
            SylavexLogger.setLogger(logger);
            SylavexLogger.enableBuffer();
        } else {
            SylavexLogger.setLogger(null);
        }
        this.callback = callback;
        // extendedCallback is kept only when the caller passed a UIExtendedCallback; otherwise it
        // stays null and only the plain UICallback is used.
        if (callback instanceof UIExtendedCallback) {
            this.extendedCallback = (UIExtendedCallback) callback;
        } else {
            this.extendedCallback = null;
        }
        this.context = context;
        // terminalState is built once here from the Android context and shared by every later
        // login and transaction on this client.
        this.terminalState = new AndroidTerminal(context);
        if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)){
            SylavexLogger.sylavexLogger.info("Sylavex StandAlone library: "+VERSION+REVISION);
        }
    }

    // Checks the stored merchant context and asks for a merchant identifier when none is known
    private int checkContext(NepWebClient nepsa, LoginRequest loginRequest) {
        // Returns 1 when a merchant identifier is available or when the login carries only a user
        // name, -1 on any failure, and otherwise the final result of askMerchantId, which is
        // repeated for as long as it answers 0.
        String merchantIdentifier = null;
        int res = 0;

        try {

            // A null loginRequest, as passed from processTransactionRequest, skips the preference
            // reset and only reloads the stored merchant context into the session.
            if (loginRequest != null) {
                merchantIdentifier = loginRequest.getMerchantId();
                if ((merchantIdentifier != null) && (!merchantIdentifier.isEmpty())) {
                    String IDmerchant = PrefStore.getPref(this.context, "merchantID", "");
                    // A merchant ID that differs from the saved "merchantID" invalidates
                    // everything tied to the previous merchant: user name, both identifiers, the
                    // POS number and the unsuffixed EMV settings entry are blanked before the
                    // context is reloaded.
                    if (!merchantIdentifier.contentEquals(IDmerchant)) {
                        PrefStore.setPref(this.context, "userName", "");
                        PrefStore.setPref(this.context, "merchantID", "");
                        PrefStore.setPref(this.context, "merchantIdentifier", "");
                        PrefStore.setPref(this.context, "nlpa", "");
                        PrefStore.setPref(this.context, "EmvSettings.dat", "");
                    }
                } else {
                    // Without a merchant ID the user name decides: a new user name replaces the
                    // old one and clears the merchant data, and in both cases the method returns 1
                    // here without reading the saved context or asking for a merchant.
                    String userN = loginRequest.getUsername();
                    if ((userN != null) && (!userN.isEmpty())) {
                        String oldUserN = PrefStore.getPref(this.context, "userName", "");
                        if (!userN.contentEquals(oldUserN)) {
                            PrefStore.setPref(this.context, "userName", userN);
                            PrefStore.setPref(this.context, "merchantID", "");
                            PrefStore.setPref(this.context, "merchantIdentifier", "");
                            PrefStore.setPref(this.context, "nlpa", "");
                            PrefStore.setPref(this.context, "EmvSettings.dat", "");
                        }
                        // no merchant ID, no need to present one
                        return 1;
                    }
                }
            }

            // The session object hangs off the web client; it receives the saved merchant
            // identifier and, when "nlpa" holds text, the POS number parsed as a BigDecimal.
            ApplicationContext2 appContext = nepsa.callback;
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info("loadContextParameter()");
            }
            if (this.context == null) {
                throw new Exception("The application context given to the library is null.");
            }
            if (appContext == null) {
                throw new Exception("The appContext is null.");
            }
            // A malformed "nlpa" value makes the BigDecimal constructor throw; the inner catch
            // only logs it, so the method continues with whatever identifier was already set.
            try {
                appContext.setMerchantIdentifier(PrefStore.getPref(this.context, "merchantIdentifier", null));
                String NLPA = PrefStore.getPref(this.context, "nlpa", null);
                if ((NLPA != null) && (!NLPA.isEmpty())) {
                    appContext.setPosNumber(new BigDecimal(NLPA));
                }

            } catch (Exception e) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("Unable to retreive context parameters");
                }
            }
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("checkContext() " + e);
            }
            e.printStackTrace();
            return -1;
        }
        // A non-empty identifier now in the session, whether just loaded or already present, means
        // no prompt is needed.
        String temp = nepsa.callback.getMerchantIdentifier();
        if ((temp != null) && (!temp.isEmpty())) {
            // merchantID found, don't need to present menu
            return 1;
        } else {
            try {
                // askMerchantId returns 0 only when a typed identifier matched no merchant, so the
                // loop keeps prompting until the user enters a valid one, cancels, or an error
                // gives -1.
                do {
                    res = this.askMerchantId(merchantIdentifier);
                } while (res == 0);
            } catch (Exception e) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("checkContext() " + e);
                }
                e.printStackTrace();
                return -1;
            }
        }
        return res;
    }

    /**
     * Returns 1 after the merchant is confirmed and saved, 0 when a typed identifier is unknown so
     * checkContext can ask again, and -1 for cancellation, malformed input, a failed server reply
     * or any exception. A non-empty merchantIdentifier is used as given and confirmed without a
     * dialog.
     */
    private int askMerchantId(String merchantIdentifier) {
        try {
            // The saved "merchantID" is blanked first, so it holds a value again only after one of
            // the success paths below writes it.
            PrefStore.setPref(this.context, "merchantID", "");
            String merchantID;
            if (merchantIdentifier == null || merchantIdentifier.isEmpty()) {
                // ask the user for the merchant identifier
                UIRequest request = new UIRequest(ActionType.KEYS_ENTRY, "ENTRER IDENTIFIANT COMMERCANT", 300000L, false, CardholderDialog.validCancelButtons, MessageCode.UNKNOWN);
                String result = this.callback.postUIRequest(request);
                if (result != null && !result.isEmpty()) {
                    if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                        SylavexLogger.sylavexLogger.info("key entry: " + result);
                    }

                    // The key-entry answer is the pressed button, a semicolon, then the typed
                    // text; for example "VALIDER;12345" gives fields[0] "VALIDER" and merchantID
                    // "12345", while an answer with no semicolon has one field and is rejected.
                    String[] fields = result.split(";");
                    if (fields.length < 2) {
                        if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                            SylavexLogger.sylavexLogger.severe("askMerchantID() key entry bad result" + result);
                        }

                        return -1;
                    }

                    if (!fields[0].contentEquals("VALIDER")) {
                        if (SylavexLogger.sylavexLogger.isLoggable(Level.WARNING)) {
                            SylavexLogger.sylavexLogger.warning("askMerchantID() key entry refused");
                        }

                        return -1;
                    }

                    merchantID = fields[1];
                } else {
                    if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                        SylavexLogger.sylavexLogger.severe("askMerchantID() key entry: is null or empty");
                    }

                    return -1;
                }
            } else {
                merchantID = merchantIdentifier;
            }

            // query the merchant data for this identifier
            XPDERequest xpdeRequest = XpdeRequestFactory.createMerchantDataRequest(merchantID);
            // A failed merchant-data reply copies its extended result codes into the session and
            // falls through to the final return of -1.
            XPDEResponse xpdeResponse = this.webClient.sendRequest(xpdeRequest);
            if (!xpdeResponse.responseBody.globalStatus.result.contentEquals(ResultEnumeration.SUCCESS.value)) {
                webClient.callback.setExtendedResults(XpdeRequestFactory.getExtendedResultCodes(xpdeResponse));
            } else {
                List<Row> rows = xpdeResponse.responseBody.getDataResponse.body.rowList;
                // No matching row means the identifier is unknown; after the user acknowledges the
                // message, a typed identifier returns 0 to trigger a new prompt, while one given
                // by the login request returns -1.
                if (rows.isEmpty()) {
                    UIRequest request = new UIRequest(ActionType.QUESTION, "Identifiant invalide", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                    callback.postUIRequest(request);
                    if ((merchantIdentifier == null) || (merchantIdentifier.isEmpty())) {
                        return 0;
                    }
                    return -1;
                }

                Row row = rows.get(0);
                Iterator<RowField> fieldIterator = row.fieldList.iterator();
                String newMerchID = null;
                String brandLabel = null;
                String merchantLabel = null;
                // Only the first row is read, and only three of its fields matter; fields with any
                // other id are skipped, and a repeated id keeps the last value seen.
                while (fieldIterator.hasNext()) {
                    RowField field = fieldIterator.next();
                    switch (field.id) {
                        case "merchantIdentifier":
                            newMerchID = field.val;
                            break;
                        case "brandLabel":
                            brandLabel = field.val;
                            break;
                        case "merchantLabel":
                            merchantLabel = field.val;
                            break;
                    }
                }
                // The row is accepted only if it carries all three fields and its identifier is
                // not "KERNEL"; any other case ends with -1.
                if ((newMerchID != null) && (!newMerchID.contentEquals("KERNEL")) && (brandLabel != null) && (merchantLabel != null)) {
                    if ((merchantIdentifier == null) || (merchantIdentifier.isEmpty())) {
                        // A typed identifier is confirmed by showing the brand and merchant
                        // labels; an answer other than "VALIDER", such as the cancel button,
                        // leaves the block and returns -1.
                        UIRequest request = new UIRequest(ActionType.QUESTION, brandLabel + "\n" + merchantLabel, 30000L, false, CardholderDialog.validCancelButtons, MessageCode.UNKNOWN);
                        String result = callback.postUIRequest(request);
                        if (result != null && !result.isEmpty()) {
                            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                                SylavexLogger.sylavexLogger.info("key entry: " + result);
                            }

                            if (result.contentEquals("VALIDER")) {
                                //return With validation -> merchantIdentifier
                                webClient.callback.setMerchantIdentifier(newMerchID);
                                // The identifier as entered is stored under merchantID, while the
                                // server's merchantIdentifier goes into the session and is saved
                                // by saveContextParameter.
                                PrefStore.setPref(this.context, "merchantID", merchantID);
                                this.saveContextParameter(webClient.callback);
                                return 1;
                            }
                        } else {
                            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                                SylavexLogger.sylavexLogger.severe("askMerchantID() Merchant validation : result is null or empty");
                            }
                            return -1;
                        }
                    } else {
                        //return with automatic validation -> merchantIdentifier
                        webClient.callback.setMerchantIdentifier(newMerchID);
                        // An identifier taken from the login request is accepted without a dialog,
                        // and both values are saved the same way as after a manual confirmation.
                        PrefStore.setPref(this.context, "merchantID", merchantID);
                        this.saveContextParameter(webClient.callback);
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("askMerchantID() " + e);
            }
            e.printStackTrace();
        }
        // Reached by every path that did not return earlier, including failed server replies and
        // declined confirmations.
        return -1;
    }

    /**
     * Builds per-store or per-user preference keys: ("loginResponse", "S1") gives
     * "loginResponse_S1", while a null or empty suffix gives "loginResponse" unchanged, which is
     * the key used when no store is selected.
     */
    private static String keyWithSuffix(String baseKey, String suffix) {
        if (suffix == null || suffix.isEmpty()) {
            return baseKey;
        } else {
            return baseKey + "_" + suffix;
        }
    }

    /**
     * Answers a terminal-information request with the same fixed placeholder values that run()
     * sends for a TerminalInformationRequest.
     */
    private void askReservationReference2() {
        this.callback.getTerminalInformationEnded(new TerminalInformation("Non disponible", "Non disponible", "Non disponible", "Non disponible", "Non disponible", 0));
    }

    /**
     * Always ends by calling loginEnded, with ERROR and code 108 when no URL is given or any step
     * throws, with ERROR and the session's extended results when the server refuses, and otherwise
     * with SUCCESS, the user token, labels, access level, tags and parsed currencies.
     */
    private void processLoginRequest(LoginRequest request) {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Processing login request...");
        }
        // The previous client is dropped first, so a failed login leaves no usable session and the
        // next transaction has to rebuild one from saved preferences.
        this.webClient = null;
        boolean error = false;

        // PrefStore needs the Android context, so without it the login ends at once with ERROR and
        // no extended results.
        if (context == null) {
            this.callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, null, null, null, null, -1, null, null, -1, null));
            return;
        } else {
            UIRequest nRequest = new UIRequest(ActionType.MESSAGE, "Initialisation...", MessageCode.UNKNOWN);
            this.callback.postUIRequest(nRequest);
        }
        String[] urls = request.getNepwebUrlList();
        LoadBalancingAlgorithm loadBalancingAlgorithm = request.getLoadBalancingAlgorithm();
        // An empty URL list leaves webClient null, which the error handling below reports as code
        // 108.
        if (urls.length > 0) {
            webClient = new NepWebClient(urls, loadBalancingAlgorithm.code, context, true);
            // A fresh session holds the user name and terminal serial number; merchant identifier
            // and POS number are filled in next by checkContext from saved preferences.
            webClient.callback = new ApplicationContext2(request.getUsername(), terminalState.getSerialNumber(), null, null, null, null);
            try {
                // checkContext may block on the merchant dialogs; 0 or -1 ends the login with the
                // extended results recorded by the merchant lookup.
                int res = this.checkContext(webClient, request);
                if (res <= 0) {
                    // merchant context check failed, we stop here
                    this.callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value,
                            webClient.callback.getExtendedResults(), null, null, null, -1, null, null, -1, null));
                    return;
                }

                HeaderParameters emvSettings;

                // load the stored EMV settings
                emvSettings = this.loadEmvSettings((String) null);
                UIRequest loginRequest = new UIRequest(ActionType.MESSAGE, "Authentification serveur Monétique...", MessageCode.SYLAVEX_SERVER_AUTHENTICATION);
                callback.postUIRequest(loginRequest);
                // The login request carries the session, credentials, the fixed "fr" language, the
                // token and the terminal's serial number and model.
                XPDERequest xpdeRequest = XpdeRequestFactory.createLoginRequest(webClient.callback, request.getUsername(), request.getPassword(), "fr", request.getToken(), terminalState.getSerialNumber(), terminalState.getModel());
                XPDEResponse xpdeResponse = webClient.sendRequest(xpdeRequest);
                // updateAppContext3 copies the reply into the session: global status, extended
                // results, store list, EMV table data and the other fields read below.
                webClient.callback.updateAppContext3(xpdeResponse);
                if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                    SylavexLogger.sylavexLogger.info(this.webClient.callback.describeContext());
                }
                // A REFUSED first login that still returns stores is retried once per store, and
                // the whole login counts as SUCCESS when the store list is not empty.
                if (ResultEnumeration.REFUSED.value.contentEquals(webClient.callback.getGlobalStatus())) {
                    if (!webClient.callback.stores.isEmpty()) {
                        // iterate on all stores
                        HeaderParameters emvs;
                        // For each store the session is switched to that store, its own saved EMV
                        // tables are loaded, a new login is sent, the tables are saved, and the
                        // reply is stored under "loginResponse_" plus the store identifier, which
                        // loadStoredLogin reads when that store is later chosen.
                        for (MessageKeys key : webClient.callback.stores) {
                            // set the store
                            webClient.callback.setStoreIdentifier(key.messageData);
                            // load store EMV config
                            emvs = this.loadEmvSettings(key.messageData);

                            XPDERequest storeRequest = XpdeRequestFactory.createLoginRequest(webClient.callback, request.getUsername(), request.getPassword(), "fr", request.getToken(), terminalState.getSerialNumber(), terminalState.getModel());
                            XPDEResponse storeResponse = webClient.sendRequest(storeRequest);
                            webClient.callback.updateAppContext3(storeResponse);

                            // Called after updateAppContext3 so the per-store tables just received
                            // are compared with the ones loaded for that store before the next
                            // store replaces the session data.
                            this.persistEmvSettings(emvs);
                            //store result for each store
                            PrefStore.setPref(this.context, keyWithSuffix("loginResponse",webClient.callback.getStoreIdentifier()), NepWebClient.serialize2(storeResponse));
                        }
                        // store loop - done
                        webClient.callback.setStoreIdentifier("");
                        webClient.callback.setGlobalStatus(ResultEnumeration.SUCCESS.value);
                    }
                }

                // in case of success, persist config for later use and re-use
                String globalStatus = webClient.callback.getGlobalStatus();
                // Only a successful status saves the first login reply, the URL and the time gap;
                // with the store identifier reset to "", the reply key is plain "loginResponse".
                if ((globalStatus != null) && (globalStatus.contentEquals(ResultEnumeration.SUCCESS.value))) {
                    PrefStore.setPref(this.context, keyWithSuffix("loginResponse",webClient.callback.getStoreIdentifier()), NepWebClient.serialize2(xpdeResponse));
                    // Only the first URL of the list is kept; loadStoredLogin later rebuilds a
                    // client on that single URL.
                    PrefStore.setPref(this.context, "lastURL", urls[0]);
                    PrefStore.setPref(this.context, "timeGAP", Long.toString(webClient.callback.getTimeGap()));
                    List<Integer> extendedResultCodes = webClient.callback.getExtendedResults();
                    if (extendedResultCodes != null) {
                        for (Integer resultCode : extendedResultCodes) {
                            // Extended code 7 turns the success into ERROR and clears the merchant
                            // identifier, POS number, store and saved unsuffixed login reply, so
                            // the next transaction cannot reuse this session.
                            if (resultCode == 7) {
                                webClient.callback.setGlobalStatus(ResultEnumeration.ERROR.value);
                                // clear this context
                                webClient.callback.setMerchantIdentifier("");
                                webClient.callback.setPosNumber((BigDecimal) null);
                                webClient.callback.setStoreIdentifier("");
                                PrefStore.setPref(this.context, "loginResponse", "");
                            }
                        }
                    }

                    // update context from login response
                    this.saveContextParameter(webClient.callback);
                    // A session without a user name gets an empty token, which is what loginEnded
                    // reports.
                    if ((webClient.callback.getUserName() == null) || (webClient.callback.getUserName().isEmpty())) {
                        webClient.callback.setUserToken("");
                    }
                }

                // Runs on success and failure alike, with the tables loaded from the unsuffixed
                // key before login, so server tables received by the first login are saved or,
                // when absent, the saved ones are put back into the session.
                this.persistEmvSettings(emvSettings);
            } catch (Exception e) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("processLoginRequest(): Exception " + e);
                }
                e.printStackTrace();
                // Any exception here, including one from a server call or from saving preferences,
                // is reported below as code 108.
                error = true;
            }
        }
        //Parsing the login response and error handling
        if (webClient == null || error) {
            List<Integer> results = new ArrayList<>(1);
            results.add(108);
            this.close();
            this.callback.loginEnded(new LoginResponse(ResultEnumeration.ERROR.value, results, request.getToken(), null, null, -1, null, null, -1, null));
            return;
        } else if (webClient.callback == null) {
            return;
        }
        // Any status other than SUCCESS, including null, is reported as ERROR, and the extended
        // codes below are shown to the user before the currency list is still parsed and sent.
        String result = this.webClient.callback.getGlobalStatus();
        if ((result != null) && (result.contentEquals(ResultEnumeration.SUCCESS.value))) {
            result = ResultEnumeration.SUCCESS.value;
        } else {
            result = ResultEnumeration.ERROR.value;
            //Initialize the list of extended result
            List<Integer> extendedResults = webClient.callback.getExtendedResults();
            if ((extendedResults != null) && (!extendedResults.isEmpty())) {
                // Each known code shows one acknowledge dialog, so a reply with several codes
                // shows several dialogs in order; codes without a case are passed on in loginEnded
                // without a dialog.
                for (int extendedResult : extendedResults) {
                    UIRequest errorRequest = null;
                    switch (extendedResult) {
                        case 60: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "IDENTIFIANT / MOT DE PASSE INVALIDE", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 61: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "COMPTE BLOQUE", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 65: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "ERREUR 65", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 63: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "ERREUR 63", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 64:
                        case 66: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "IDENTIFIANT / MOT DE PASSE INVALIDE", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 70: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "TERMINAL INCONNU", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 71: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "MODELE NON REFERENCE", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 72: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "TERMINAL INACTIF", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 80: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "BOUTIQUE INCONNUE", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 81: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "BOUTIQUE VIDE", 30000L, false, CardholderDialog.validButtons, MessageCode.UNKNOWN);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        case 91: {
                            errorRequest = new UIRequest(ActionType.QUESTION, "L'authentification d'un message entre le serveur et le lecteur de carte a échoué.", 30000L, false, CardholderDialog.validButtons, MessageCode.MAC_ERROR);
                            callback.postUIRequest(errorRequest);

                            break;
                        }
                        default:
                            break;
                    }
                }

            }
            //The login failed, terminating the connection properly
            this.close();
        }

        //Initialize the currency list
        List<Currency> availableCurrencies = new ArrayList<Currency>();
        // The list is "code:fraction:number" entries joined by semicolons; "EUR:2:978;USD:2:840"
        // gives two Currency objects. A malformed entry throws, the catch logs it, and entries
        // parsed before it are kept.
        try {
            //Parsing the currency list
            String strCurrencies = webClient.callback.getCurrencyList();
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info("Currency list: " + strCurrencies);
            }
            if (strCurrencies != null && !strCurrencies.isEmpty()) {
                String[] currencies = strCurrencies.split(";");
                for (String currency : currencies) {
                    String[] fields = currency.split(":");
                    String alphaCode = fields[0];
                    int nbFraction = Integer.parseInt(fields[1]);
                    int numCode = Integer.parseInt(fields[2]);
                    availableCurrencies.add(new Currency(alphaCode, nbFraction, numCode));
                }
            }
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("An exception occurred when parsing the currency text list: " + e);
            }
            e.printStackTrace();
        }
        // An empty list, whether from no data or from a parse failure on the first entry, is
        // replaced by euro with 2 decimals and numeric code 978.
        if (availableCurrencies.isEmpty()) {
            //If no currencies are available then assign EUR as default currency
            availableCurrencies.add(new Currency("EUR", 2, 978));
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info("Set default EUR currency.");
            }
        }

        // webClient.callback is read here even when the login was refused, since only the
        // exception and no-URL paths return earlier.
        this.callback.loginEnded(new LoginResponse(result, webClient.callback.getExtendedResults(), webClient.callback.getUserToken(), webClient.callback.getApplicationLabel(), availableCurrencies,
                webClient.callback.getAccessLevel(), webClient.callback.getAppTags(), webClient.callback.getMerchantRole(), -1, null));
    }

    @Override
    public synchronized String startUIRequest(UIRequest request) {
        // Returns an empty string for any request; the dialogs of this class go through
        // callback.postUIRequest instead.
        return "";
    }

    @Override
    public void run() {
        // InterruptedException from wait() is the only exit from the loop; it ends the worker
        // thread after an INFO log.
        try {
        // dispatch pending requests submitted by the interface.
        while (true) {
            SylavexRequest request;
            // Requests are queued by the synchronized login, startTransaction and
            // getTerminalInformation methods, which call notify on this same monitor.
            synchronized(this){
                // if there's no request, we wait
                while (pendingRequests.isEmpty()) {
                    // The emptiness check runs inside the monitor, so a request added before
                    // wait() is seen; the loop re-checks after every wake-up.
                    this.wait();
                }
                // there's a request; so we pop out the first one
                request = pendingRequests.remove(0);
            }
            // aborted is cleared per request, so an abort() that arrives before a request is taken
            // from the queue has no effect on it.
            this.aborted = false;
            // Looper.prepare() gives this worker thread an Android message queue and may be called
            // only once per thread, hence the null check before it.
            if(Looper.myLooper() == null) {
                Looper.prepare();
            }
            // Building the log text may throw; the empty catch keeps a logging failure from
            // stopping the dispatch.
            try {
                if(SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                    SylavexLogger.sylavexLogger.info(request.toString());
                }
            } catch(Exception x) {

            }
            // there's a new request to run
            dispatch:
            if (request instanceof LoginRequest) {
                // special cases of reset password and change password have priority
                LoginRequest loginRequest = (LoginRequest) request;
                // Two sentinel values on a login request select other server operations: a fixed
                // password selects the password reset, a token prefix selects the password change,
                // and anything else is a normal login.
                if (loginRequest.getPassword() != null && loginRequest.getPassword().contentEquals("__R3S3T_P@SSW0RD__")) {
                    // reset password - special case
                    this.processResetPasswordRequest(loginRequest, terminalState.getSerialNumber(), null, terminalState.getModel());
                } else if (loginRequest.getToken() != null && loginRequest.getToken().startsWith("__CH@NG3_P@SSW0RD__")) {
                    // changing the password
                    this.processChangePasswordRequest(loginRequest, terminalState.getSerialNumber(), null, terminalState.getModel());
                } else {
                    this.processLoginRequest(loginRequest);
                }
            }else if (request instanceof TerminalInformationRequest) {
                // Terminal information is not fetched; the callback always receives placeholder
                // text and 0.
                this.callback.getTerminalInformationEnded(new TerminalInformation("Non disponible", "Non disponible", "Non disponible", "Non disponible", "Non disponible", 0));
            } else if (request instanceof GetDataRequest) {
                GetDataRequest getDataRequest = (GetDataRequest)request;
                String serialNumber = terminalState.getSerialNumber();
                String model = terminalState.getModel();
                this.processGetRequest(getDataRequest, serialNumber, null);
            }else if (request instanceof NotificationRequest) {
                NotificationRequest notifyRequest = (NotificationRequest) request;
                String serialNumber = terminalState.getSerialNumber();
                String model = terminalState.getModel();
                this.processNotificationRequest(notifyRequest, serialNumber, null);
            }else if (request instanceof TransactionRequest) {
                // Without a live client the saved login reply is restored; when that fails the
                // unsuffixed saved reply is blanked and the transaction continues with a null
                // client, which processTransactionRequest reports as error 62.
                if ((this.webClient == null) && (!this.loadStoredLogin())) {
                    PrefStore.setPref(this.context, "loginResponse", "");
                    this.webClient = null;
                }

                // Stores come from the restored or logged-in session; with exactly one store it is
                // selected without a menu.
                if ((this.webClient != null) && (!this.webClient.callback.stores.isEmpty())) {
                    if (this.webClient.callback.stores.size() == 1) {
                        this.webClient.callback.setStoreIdentifier(this.webClient.callback.stores.get(0).messageData);
                    } else {
                        // The menu shows store labels and the answer is mapped back to the store's
                        // messageData; an answer matching no label leaves the current store
                        // identifier unchanged.
                        int nb = this.webClient.callback.stores.size();
                        String[] menu = new String[nb];

                        for (int i = 0; i < nb; i++) {
                            menu[i] = this.webClient.callback.stores.get(i).messageLabel;
                        }

                        UIRequest storeRequest = new UIRequest(ActionType.MENU, "Choix Ilot", 30000L, false, menu, MessageCode.UNKNOWN);
                        String storeResult = this.callback.postUIRequest(storeRequest);
                        // A cancelled store menu ends the transaction with error 31, and break
                        // dispatch skips processTransactionRequest.
                        if ((storeResult == null) || (storeResult.isEmpty())) {
                            this.callback.transactionEnded(this.errorResponse(31));
                            break dispatch;
                        }

                        for (int i = 0; i < nb; i++) {
                            MessageKeys store = this.webClient.callback.stores.get(i);
                            if (store.messageLabel.contentEquals(storeResult)) {
                                this.webClient.callback.setStoreIdentifier(store.messageData);
                                break;
                            }
                        }
                    }

                    // With a store selected, the session is reloaded from that store's saved reply
                    // and EMV tables; if none is saved the client is dropped and the transaction
                    // fails with error 62.
                    if (!this.webClient.callback.getStoreIdentifier().isEmpty() && !this.loadStoredLogin()) {
                        this.webClient = null;
                    }
                }
                //Process the request, returning a transaction response
                this.processTransactionRequest((TransactionRequest) request);
            } else {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                    SylavexLogger.sylavexLogger.severe("processRequest() Unknown request !!!");
                }
            }

            // Only a log line: the next loop pass runs the waiting request normally.
            if (!this.pendingRequests.isEmpty() && SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("[StandAloneClient] - run() there is already a waiting request !!!");
            }
        }
    }catch(InterruptedException e){
                if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                    SylavexLogger.sylavexLogger.info("[StandAloneClient] - Stopped");
                }
            }
    }


    /**
     * Merges the EMV tables just received from the server with the saved ones in emvSettings. For
     * each table, fresh data from the server is copied into emvSettings and marks it updated; when
     * the server sent no data, the saved header is put back into the session. The text is written
     * to PrefStore only when something was updated.
     */
    private void persistEmvSettings(HeaderParameters emvSettings) throws Exception {
        byte updated = 0;

        // HeaderParameters fields are reused as slots: terminalHeader/title for AID parameters,
        // merchantHeader/subtitle for key parameters, customerHeader/footer for contactless
        // parameters, receiptHeader/reportName for currencies and footerHeader/label for forbidden
        // products.
        byte[] emvData = webClient.callback.getAidParamBytes();
        HeaderParameterFile emvHeader;
        if (emvData != null) {
            emvHeader = webClient.callback.getAidParamFile();
            if (emvHeader != null) {
                emvSettings.terminalHeader = emvHeader;
                emvSettings.title = new String(emvData);
                updated = 1;
            }
        } else {
            // An absent AID table from the server means the saved header, possibly null, becomes
            // the session's AID header.
            webClient.callback.setAidParamFile(emvSettings.terminalHeader);
        }

        emvData = webClient.callback.getKeyParamBytes();
        if (emvData != null) {
            emvHeader = webClient.callback.getKeyParamFile();
            if (emvHeader != null) {
                emvSettings.merchantHeader = emvHeader;
                emvSettings.subtitle = new String(emvData);
                updated = 1;
            }
        } else {
            webClient.callback.setKeyParamFile(emvSettings.merchantHeader);
        }

        emvData = webClient.callback.getCtclParamBytes();
        if (emvData != null) {
            emvHeader = webClient.callback.getCtclParamFile();
            if (emvHeader != null) {
                emvSettings.customerHeader = emvHeader;
                emvSettings.footer = new String(emvData);
                updated = 1;
            }
        } else {
            webClient.callback.setCtclParamFile(emvSettings.customerHeader);
        }

        // Currency data counts as fresh only when the list text is non-empty; a list with no
        // header file is neither copied nor restored from saved settings.
        String temp = webClient.callback.getCurrencyList();
        if (temp != null && !temp.isEmpty()) {
            UIRequest request = new UIRequest(ActionType.MESSAGE, "Chargement des devises...", MessageCode.CURRENCY_LOADING);
            callback.postUIRequest(request);
            emvHeader = webClient.callback.getCurrencyFile();
            if (emvHeader == null) {
            } else {
                emvSettings.receiptHeader = emvHeader;
                emvSettings.reportName = temp;
                updated = 1;
            }
        } else {
            webClient.callback.setCurrencyFile(emvSettings.receiptHeader);
            webClient.callback.setCurrencyList(emvSettings.reportName);
        }

        // Unlike the currency check, an empty forbidden-products string still counts as present
        // and can update the saved entry.
        temp = webClient.callback.getForbiddenProducts();
        if (temp != null) {
            emvHeader = webClient.callback.getForbiddenProductsFile();
            if (emvHeader != null) {
                emvSettings.footerHeader = emvHeader;
                emvSettings.label = temp;
                updated = 1;
            }
        } else {
            webClient.callback.setForbiddenProductsFile(emvSettings.footerHeader);
        }

        if ((updated != 0)) {
            UIRequest request = new UIRequest(ActionType.MESSAGE, "Sauvegarde des paramètres EMV...", MessageCode.EMV_SETTINGS_PERSISTENCE);
            callback.postUIRequest(request);

            // The key suffix is the current store identifier, so during the per-store login loop
            // each store gets its own entry, and after it the suffix is "" and the plain key is
            // used.
            String serialNumber = webClient.callback.getStoreIdentifier();
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info("Save terminal EMV settings to file " + EMV_SETTINGS_FILE);
            }
            if (this.context == null) {
                throw new Exception("The application context given to the library is null.");
            }
            // Each table becomes "tableName;timestamp;checksum;data;" plus a newline, the layout
            // loadEmvSettings splits on ";\n" and then on ";".
            StringBuilder allFile = new StringBuilder();

            if (emvSettings.terminalHeader != null) {
                allFile.append(emvSettings.terminalHeader.tableName);
                allFile.append(";");
                allFile.append(emvSettings.terminalHeader.creationTimestamp);
                allFile.append(";");
                allFile.append(emvSettings.terminalHeader.checksum);
                allFile.append(";");
                allFile.append(emvSettings.title);
                allFile.append(";\n");
            }

            if (emvSettings.merchantHeader != null) {
                allFile.append(emvSettings.merchantHeader.tableName);
                allFile.append(";");
                allFile.append(emvSettings.merchantHeader.creationTimestamp);
                allFile.append(";");
                allFile.append(emvSettings.merchantHeader.checksum);
                allFile.append(";");
                allFile.append(emvSettings.subtitle);
                allFile.append(";\n");
            }

            if (emvSettings.customerHeader != null) {
                allFile.append(emvSettings.customerHeader.tableName);
                allFile.append(";");
                allFile.append(emvSettings.customerHeader.creationTimestamp);
                allFile.append(";");
                allFile.append(emvSettings.customerHeader.checksum);
                allFile.append(";");
                allFile.append(emvSettings.footer);
                allFile.append(";\n");
            }

            if (emvSettings.footerHeader != null) {
                allFile.append(emvSettings.footerHeader.tableName);
                allFile.append(";");
                allFile.append(emvSettings.footerHeader.creationTimestamp);
                allFile.append(";");
                allFile.append(emvSettings.footerHeader.checksum);
                allFile.append(";");
                allFile.append(emvSettings.label);
                allFile.append(";\n");
            }

            if (emvSettings.receiptHeader != null) {
                allFile.append(emvSettings.receiptHeader.tableName);
                allFile.append(";");
                allFile.append(emvSettings.receiptHeader.creationTimestamp);
                allFile.append(";");
                allFile.append(emvSettings.receiptHeader.checksum);
                // The currency record puts its list on a separate "Currency list: " line, so
                // loadEmvSettings reads the header and the list as two entries.
                allFile.append(";\nCurrency list: ");
                allFile.append(emvSettings.reportName.trim());
                allFile.append(";\n");
            }
            String content = allFile.toString();
            PrefStore.setPref(this.context, keyWithSuffix(EMV_SETTINGS_FILE, serialNumber), content);
        }
    }

    /**
     * Writes emvSettings in the same record layout as persistEmvSettings, without comparing with
     * server data, under the EMV key suffixed with the given user name.
     */
    private void persistEmvSettingsForUser(HeaderParameters emvSettings, String userName) throws Exception {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Save terminal EMV settings to file " + EMV_SETTINGS_FILE);
        }
        if (this.context == null) {
            throw new Exception("The application context given to the library is null.");
        }
        StringBuilder allFile = new StringBuilder();

        if (emvSettings.terminalHeader != null) {
            allFile.append(emvSettings.terminalHeader.tableName);
            allFile.append(";");
            allFile.append(emvSettings.terminalHeader.creationTimestamp);
            allFile.append(";");
            allFile.append(emvSettings.terminalHeader.checksum);
            allFile.append(";");
            allFile.append(emvSettings.title);
            allFile.append(";\n");
        }

        if (emvSettings.merchantHeader != null) {
            allFile.append(emvSettings.merchantHeader.tableName);
            allFile.append(";");
            allFile.append(emvSettings.merchantHeader.creationTimestamp);
            allFile.append(";");
            allFile.append(emvSettings.merchantHeader.checksum);
            allFile.append(";");
            allFile.append(emvSettings.subtitle);
            allFile.append(";\n");
        }

        if (emvSettings.customerHeader != null) {
            allFile.append(emvSettings.customerHeader.tableName);
            allFile.append(";");
            allFile.append(emvSettings.customerHeader.creationTimestamp);
            allFile.append(";");
            allFile.append(emvSettings.customerHeader.checksum);
            allFile.append(";");
            allFile.append(emvSettings.footer);
            allFile.append(";\n");
        }

        if (emvSettings.footerHeader != null) {
            allFile.append(emvSettings.footerHeader.tableName);
            allFile.append(";");
            allFile.append(emvSettings.footerHeader.creationTimestamp);
            allFile.append(";");
            allFile.append(emvSettings.footerHeader.checksum);
            allFile.append(";");
            allFile.append(emvSettings.label);
            allFile.append(";\n");
        }

        if (emvSettings.receiptHeader != null) {
            allFile.append(emvSettings.receiptHeader.tableName);
            allFile.append(";");
            allFile.append(emvSettings.receiptHeader.creationTimestamp);
            allFile.append(";");
            allFile.append(emvSettings.receiptHeader.checksum);
            allFile.append(";\nCurrency list: ");
            allFile.append(emvSettings.reportName.trim());
            allFile.append(";\n");
        }
        String content = allFile.toString();
        PrefStore.setPref(this.context, keyWithSuffix(EMV_SETTINGS_FILE, userName), content);
    }

    /**
     * Saves the merchant identifier and POS number of the session so that checkContext and
     * loadContextParameter can restore them later; null values are not written and leave the old
     * preferences in place.
     */
    private void saveContextParameter(ApplicationContext2 appContext) throws Exception {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("saveContextParameter()");
        }
        if (this.context == null) {
            throw new Exception("The application context given to the library is null.");
        }
        if (appContext == null) {
            throw new Exception("The appContext is null.");
        }
        String merchantIdentifier = appContext.getMerchantIdentifier();
        if (merchantIdentifier != null) {
            // Identifiers with more than two underscore parts are cut to the first two: "A_B_C" is
            // saved as "A_B", while "A_B" and "A" are saved unchanged.
            String[] fragments = merchantIdentifier.split("_");
            if (fragments.length > 2) {
                merchantIdentifier = fragments[0] + "_" + fragments[1];
            }
            PrefStore.setPref(this.context, "merchantIdentifier", merchantIdentifier);
        }

        BigDecimal posAutomNumber = appContext.getPosNumber();
        if (posAutomNumber != null) {
            PrefStore.setPref(this.context, "nlpa", posAutomNumber.toString());
        }
    }

    /**
     * Asks the server for a reprint of the last transaction and stores the reply in transInfo; it
     * uses the shared webClient for sending and the given session only to build the request.
     */
    private void applyDuplicateResponse(ApplicationContext2 nepsa, EmvTransaction transInfo) throws Exception {
        XPDERequest xpdeRequest = XpdeRequestFactory.createReprintLastRequest(nepsa, transInfo);
        XPDEResponse xpdeResponse = this.webClient.sendRequest(xpdeRequest);
        transInfo.setDuplicateResponse(xpdeResponse);
    }

    /**
     * Sends a report request of the given type and copies the reply, its global result, extended
     * codes and ticket text into transInfo, the same steps processReportRequest takes inline.
     */
    private void sendDataRequest(ApplicationContext2 nepsa, EmvTransaction transInfo, String reportType) throws Exception {
        XPDERequest xpdeRequest = XpdeRequestFactory.createReportRequest(nepsa, reportType);
        XPDEResponse xpdeResponse = this.webClient.sendRequest(xpdeRequest);
        transInfo.openTransactionResponse = xpdeResponse;
        ResponseBody responseBody = xpdeResponse.responseBody;
        if (responseBody != null) {
            if (responseBody.globalStatus != null) {
                transInfo.globalResult = responseBody.globalStatus.result;
                transInfo.setExtendedResultCodesFromStrings(responseBody.globalStatus.extendedResultList);
            }
            PrintOutput printOutput = responseBody.printOutput;
            if (printOutput != null) {
                transInfo.receiptText = new String(printOutput.getTicketBytes());
            }
        }
    }

    /**
     * Rebuilds HeaderParameters from the saved EMV text of the given suffix; a missing entry reads
     * as "" and yields null headers, empty data strings and a null currency list. A record whose
     * fields cannot be read is logged, and the partly filled result is discarded in favour of an
     * empty HeaderParameters.
     */
    private HeaderParameters loadEmvSettings(String serialNumber) throws Exception {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Load terminal EMV settings from file for " + EMV_SETTINGS_FILE);
        }
        if (this.context == null) {
            throw new Exception("The application context given to the library is null.");
        }
        HeaderParameters emvSettings = new HeaderParameters();
        try {
            String content = PrefStore.getPref(this.context, keyWithSuffix(EMV_SETTINGS_FILE, serialNumber), "");

            // Splitting on ";\n" removes each record's trailing separator, so "name;ts;sum;data"
            // splits into four fragments with the data last.
            String[] tab = content.split(";\n");
            String title = "";
            String subtitle = "";
            String footer = "";
            String label = "";
            String reportName = null;
            HeaderParameterFile terminalHeader = null;
            HeaderParameterFile merchantHeader = null;
            HeaderParameterFile customerHeader = null;
            HeaderParameterFile receiptHeader = null;
            HeaderParameterFile footerHeader = null;
            for (int i = 0; i < tab.length; i++) {
                String string = tab[i];
                // Records are recognized by substrings of their table names, and the first
                // matching test wins.
                if (string.contains("EMV_ICC_AID_PosMate")) {
                    terminalHeader = new HeaderParameterFile();
                    String[] fragments = string.split(";", -1);
                    terminalHeader.tableName = fragments[0];
                    terminalHeader.creationTimestamp = fragments[1];
                    terminalHeader.checksum = fragments[2];
                    title = fragments[3];
                } else if (string.contains("EMV_ICC_Key_PosMate")) {
                    merchantHeader = new HeaderParameterFile();
                    String[] fragments = string.split(";", -1);
                    merchantHeader.tableName = fragments[0];
                    merchantHeader.creationTimestamp = fragments[1];
                    merchantHeader.checksum = fragments[2];
                    subtitle = fragments[3];
                } else if (string.contains("CTCL_SPm2x_Parameters")) {
                    customerHeader = new HeaderParameterFile();
                    String[] fragments = string.split(";", -1);
                    customerHeader.tableName = fragments[0];
                    customerHeader.creationTimestamp = fragments[1];
                    customerHeader.checksum = fragments[2];
                    footer = fragments[3];
                } else if (string.contains("ForbiddenProducts")) {
                    footerHeader = new HeaderParameterFile();
                    String[] fragments = string.split(";", -1);
                    footerHeader.tableName = fragments[0];
                    footerHeader.creationTimestamp = fragments[1];
                    footerHeader.checksum = fragments[2];
                    label = fragments[3];
                } else if (string.startsWith("Currency list: ")) {
                    // The currency-list line is tested before the generic "Currency" test because
                    // it also contains that word; 15 is the length of the "Currency list: "
                    // prefix.
                    reportName = string.substring(15);
                } else if (string.contains("Currency")) {
                    receiptHeader = new HeaderParameterFile();
                    String[] fragments = string.split(";", -1);
                    receiptHeader.tableName = fragments[0];
                    receiptHeader.creationTimestamp = fragments[1];
                    receiptHeader.checksum = fragments[2];
                }
            }
            // printerName is filled with the terminal serial number, whatever suffix the settings
            // were read from.
            emvSettings.printerName = terminalState.getSerialNumber();
            emvSettings.terminalHeader = terminalHeader;
            emvSettings.title = title;
            emvSettings.merchantHeader = merchantHeader;
            emvSettings.subtitle = subtitle;
            emvSettings.customerHeader = customerHeader;
            emvSettings.footer = footer;
            emvSettings.receiptHeader = receiptHeader;
            emvSettings.reportName = reportName;
            emvSettings.footerHeader = footerHeader;
            emvSettings.label = label;
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("The file does not exist " + EMV_SETTINGS_FILE);
            }
        }
        return emvSettings;
    }

    /**
     * Reprints the last transaction: on contact-enabled sessions it first asks for a STAN, then
     * sends the reprint request and returns the reply as a TransactionResponse, or error 4 when
     * sending fails.
     */
    private void processDuplicateRequest(TransactionRequest options) {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Duplicate request...");
        }
        //Initialize the UI request for the reprint of the last request
        UIRequest nRequest = new UIRequest(ActionType.MESSAGE, "Demande de duplicata...", MessageCode.REPRINT_CALL);
        this.callback.postUIRequest(nRequest);
        EmvTransaction emvTransInfo = new EmvTransaction();
        if (webClient.callback.isContactEnabled()) {
            // ask for the STAN
            UIRequest request = new UIRequest(ActionType.KEYS_ENTRY, "STAN ?", 30000L, false, CardholderDialog.validCancelButtons, MessageCode.STAN_KEY_ENTRY);
            String result = callback.postUIRequest(request);
            if (result != null && !result.isEmpty()) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                    SylavexLogger.sylavexLogger.info("STAN key entry: " + result);
                }
                // "VALIDER;123456" sets the STAN to "123456", matched without regard to case; any
                // other answer sends the request without a STAN.
                String[] fields = result.split(";");
                if (fields.length > 1) {
                    if (fields[0].equalsIgnoreCase("VALIDER")) {
                        emvTransInfo.stan = fields[1];
                    }
                }
            } else if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info("STAN key entry: is null or empty");
            }
        }
        try {
            XPDERequest xpdeRequest = XpdeRequestFactory.createReprintLastRequest(webClient.callback, emvTransInfo);
            XPDEResponse xpdeResponse = webClient.sendRequest(xpdeRequest);
            emvTransInfo.setDuplicateResponse(xpdeResponse);
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("processDuplicateRequest(): Exception " + e);
            }
            e.printStackTrace();
            callback.transactionEnded(errorResponse(4));
            return;
        }
        //Initialize the transaction response from emv transaction information
        TransactionResponse responseInfo = buildTransactionResponse(emvTransInfo);
        try {
            // The amount is taken from the digits of the extension data, for example "12,50 EUR"
            // gives 1250; text with no digits makes parseLong throw, which is logged and leaves
            // both amounts unchanged.
            String extensionData = emvTransInfo.extensionData;
            if (extensionData != null && !extensionData.isEmpty()) {
                // keep only the digits of the amount
                char ch;
                StringBuilder strbuff = new StringBuilder();
                for (int i = 0; i < extensionData.length(); i++) {
                    ch = extensionData.charAt(i);
                    if (Character.isDigit(ch)) {
                        strbuff.append(ch);
                    }
                }
                responseInfo.setAmount(Long.parseLong(strbuff.toString()));
                // The caller's request object is updated too, not only the response sent back.
                options.setAmount(Long.parseLong(strbuff.toString()));
            }

        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("processDuplicateRequest(): Exception " + e);
            }
        }
        //Send the transaction response to the callback
        this.callback.transactionEnded(responseInfo);
    }

    /**
     * Restores the saved merchant identifier and POS number into a session, the same steps
     * checkContext takes before its merchant check.
     */
    private void loadContextParameter(ApplicationContext2 appContext) throws Exception {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("loadContextParameter()");
        }
        if (this.context == null) {
            throw new Exception("The application context given to the library is null.");
        }
        if (appContext == null) {
            throw new Exception("The appContext is null.");
        }
        try {
            appContext.setMerchantIdentifier(PrefStore.getPref(this.context, "merchantIdentifier", null));
            String NLPA = PrefStore.getPref(this.context, "nlpa", null);
            if ((NLPA != null) && (!NLPA.isEmpty())) {
                BigDecimal nlpa = new BigDecimal(NLPA);
                appContext.setPosNumber(nlpa);
            }
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("Unable to retreive context parameters");
            }
        }
    }

    /**
     * Rebuilds the session from the saved login reply of the current store, or from the unsuffixed
     * one when no client or store exists. Returns true only when a saved reply was found and
     * deserialized; any exception is logged and gives false.
     */
    private boolean loadStoredLogin() {
        boolean res = false;
        try {
            String serialNumber = null;
            if ((this.webClient != null) && (this.webClient.callback != null)) {
                serialNumber = this.webClient.callback.getStoreIdentifier();
            }
            String xml = PrefStore.getPref(this.context, keyWithSuffix("loginResponse",serialNumber), null);
            if ((xml != null) && (!xml.isEmpty())) {
                // A new client uses only the last successful URL with the first-alive algorithm
                // and a session holding just the terminal serial number.
                if(this.webClient == null) {
                    String[] urls = new String[]{PrefStore.getPref(this.context, "lastURL", null)};
                    this.webClient = new NepWebClient(urls, LoadBalancingAlgorithm.FIRST_ALIVE.code, this.context, true);
                    this.webClient.callback = new ApplicationContext2(null, terminalState.getSerialNumber(), null, null, null, null);

                }
                // The saved reply is replayed through updateAppContext3, so the session gets the
                // same status, stores and parameters as at the original login.
                XPDEResponse loginResponse = NepWebClient.deserialize(xml);
                if (loginResponse != null) {
                    this.webClient.callback.updateAppContext3(loginResponse);
                    // The saved time gap is restored separately; an unparsable value is logged and
                    // the gap from the replayed reply is kept.
                    String gap = PrefStore.getPref(this.context, "timeGAP", null);
                    if ((gap != null) && (!gap.isEmpty())) {
                        try {
                            this.webClient.callback.setTimeGap(Long.parseLong(gap));
                        } catch (Exception e) {
                            SylavexLogger.sylavexLogger.severe("loadStoredLogin() time GAP " + e);
                        }
                    }

                    // The EMV tables saved under the same suffix are pushed into the session,
                    // replacing whatever the replayed reply set, including null for tables that
                    // were never saved.
                    HeaderParameters emvSettings = this.loadEmvSettings(serialNumber);
                    webClient.callback.setAidParamFile(emvSettings.terminalHeader);
                    webClient.callback.setKeyParamFile(emvSettings.merchantHeader);
                    webClient.callback.setCtclParamFile(emvSettings.customerHeader);
                    webClient.callback.setCurrencyFile(emvSettings.receiptHeader);
                    webClient.callback.setCurrencyList(emvSettings.reportName);
                    webClient.callback.setForbiddenProductsFile(emvSettings.footerHeader);
                    res = true;
                }
            }
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("loadStoredLogin() " + e);
            }
        }
        return res;
    }

    /**
     * Sends one report request and always answers through transactionEnded, with error 4 when
     * sending throws.
     */
    private void processReportRequest(TransactionRequest request) {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
            SylavexLogger.sylavexLogger.info("Report request...");
        }
        String type;
        // HARDWARE_REPORT gives "HardwareReport", SUMMARY_REPORT and RECONCILIATION_REPORT give
        // their names, and a plain REPORT uses its sub-message type, or "HardwareReport" when that
        // is null or empty.
        if (request.getType() != TransactionType.HARDWARE_REPORT) {
            if (request.getType() == TransactionType.SUMMARY_REPORT) {
                type = "SummaryReport";
            } else if (request.getType() == TransactionType.RECONCILIATION_REPORT) {
                type = "ReconciliationReport";
            } else if ((request.getSubMessageType() == null) || (request.getSubMessageType().isEmpty())) {
                type = "HardwareReport";
            } else {
                type = request.getSubMessageType();
            }
        } else {
            type = "HardwareReport";
        }

        // tell the user a report was requested
        UIRequest nRequest = new UIRequest(ActionType.MESSAGE, "Demande de rapport...", MessageCode.HARDWARE_REPORT_CALL);
        this.callback.postUIRequest(nRequest);
        EmvTransaction emvTransInfo = new EmvTransaction();

        try {
            XPDERequest xpdeRequest = XpdeRequestFactory.createReportRequest(webClient.callback, type);
            XPDEResponse xpdeResponse = webClient.sendRequest(xpdeRequest);
            emvTransInfo.openTransactionResponse = xpdeResponse;
            ResponseBody responseBody = xpdeResponse.responseBody;
            if (responseBody != null) {
                if (responseBody.globalStatus != null) {
                    emvTransInfo.globalResult = responseBody.globalStatus.result;
                    emvTransInfo.setExtendedResultCodesFromStrings(responseBody.globalStatus.extendedResultList);
                }
                PrintOutput printOutput = responseBody.printOutput;
                if (printOutput != null) {
                    emvTransInfo.receiptText = new String(printOutput.getTicketBytes());
                }
            }
        } catch (Exception e) {
            if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
                SylavexLogger.sylavexLogger.severe("processReportRequest(): Exception " + e);
            }
            e.printStackTrace();
            this.callback.transactionEnded(errorResponse(4));
            return;
        }
        TransactionResponse responseInfo = buildTransactionResponse(emvTransInfo);
        this.callback.transactionEnded(responseInfo);
    }

    private void processTransactionRequest(TransactionRequest request) {
        //The following is the main process for transaction flow in standalone mode
        //Initialize several variables
        this.terminalState.setActive(false);
        // Runs one transaction on the current session and sends exactly one transactionEnded,
        // directly for delegated, unknown or failed requests, and otherwise after the result
        // dialogs and ticket printing below.
        SylavexLogger.sylavexLogger.info("Processing transaction request...");
        boolean isRequestCorrupted = false;
        EmvTransaction emvTransInfo = null;
        // A null client, null request or null type marks the request as corrupted, which skips the
        // flow and ends with error 62 since no EmvTransaction is built.
        NepWebClient nepsa = this.webClient;
        if (request == null) {
            SylavexLogger.sylavexLogger.severe("The transaction request is null!");
            isRequestCorrupted = true;
        } else if (request.getType() == null) {
            SylavexLogger.sylavexLogger.severe("The transaction type is null!");
            isRequestCorrupted = true;
        }
        if (nepsa == null) {
            SylavexLogger.sylavexLogger.severe("The nepsa is null login needed ???");
            isRequestCorrupted = true;
        } else {
            // Reloads the saved merchant context into the session and may show the merchant prompt
            // when none is known.
            this.checkContext(this.webClient, null);
        }
        if (request != null) {
            // These static settings of XpdeRequestFactory affect every request built afterwards,
            // so they are set again for each transaction.
            if ((request.htmlTicket != null) && (request.htmlTicket)) {
                XpdeRequestFactory.outputFormat = ContentFormat.HTML;
            } else {
                XpdeRequestFactory.outputFormat = ContentFormat.TEXT;
            }
            if (((request.printAcceptedMerchantTicket != null) && (request.printAcceptedMerchantTicket)) ||
                    ((request.printRefusedMerchantTicket != null) && (request.printRefusedMerchantTicket))) {
                XpdeRequestFactory.merchantCopyRequested = true;
            } else {
                XpdeRequestFactory.merchantCopyRequested = false;
            }
        }
        // transactionInProgress and ticketPrinted are reset for every transaction.
        this.transactionInProgress = false;
        this.ticketPrinted = false;
        if (!isRequestCorrupted) {
            try {
                // Types map to flow codes: DEBIT and VAD_DEBIT give 1, CREDIT and VAD_CREDIT give
                // 2, VOID and VAD_VOID give 3, CAPTURE and CAPTURE_MANUAL give 5; duplicate,
                // report and closure requests are delegated and return before the result handling
                // below.
                int transType = 0;
                //Initialize the type of transaction
                switch (request.getType()) {
                    case DEBIT:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.DEBIT);
                        transType = 1;
                        break;
                    case CREDIT:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.CREDIT);
                        transType = 2;
                        break;
                    case VOID:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.VOID);
                        transType = 3;
                        break;
                    case DUPLICATE:
                        this.processDuplicateRequest(request);
                        return;
                    case REPORT:
                    case HARDWARE_REPORT:
                    case SUMMARY_REPORT:
                    case RECONCILIATION_REPORT:
                        this.processReportRequest(request);
                        return;
                    case CAPTURE:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.CAPTURE);
                        transType = 5;
                        break;
                    case CAPTURE_MANUAL:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.CAPTURE_MANUAL);
                        transType = 5;
                        break;
                    case VAD_DEBIT:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.VAD_DEBIT);
                        transType = 1;
                        break;
                    case VAD_CREDIT:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.VAD_CREDIT);
                        transType = 2;
                        break;
                    case VAD_VOID:
                        SylavexLogger.sylavexLogger.info("Transaction type: " + TransactionType.VAD_VOID);
                        transType = 3;
                        break;
                    case CLOSURE:
                        this.processClosingRequest(request);
                        return;
                    default:
                        //Unknown transaction type
                        SylavexLogger.sylavexLogger.severe("processTransactionRequest() Unknow transaction type :" + request.getType());
                        this.callback.transactionEnded(errorResponse(7));
                        return;
                }
                //Initialize the transaction information
                emvTransInfo = new EmvTransaction(transType, request.getAmount(), request.getCurrency().getFraction(), request.getCurrency().getAlphaCode(),
                        request.getCurrency().getNumericalCode(), request.getMerchantTransactionId(), request.getRefMerchantTransactionId(), request.enrolCard,
                        request.getPrivateData(), request.getLastDueDate());
                // The session is attached so the flow and the entry-mode checks below read the
                // options enabled at login.
                emvTransInfo.allowForceFlag = request.forceCall;
                emvTransInfo.session = this.webClient.callback;
                // An explicit "Code" or "Scan" means of payment fixes the entry mode and skips the
                // menu in the loop below.
                if (request.getMeanOfPayment() != null) {
                    if (request.getMeanOfPayment().contentEquals("Code")) {
                        emvTransInfo.entryMode = EntryModeEnumeration.ENTRY_MODE_QR_CODE_GENERATION;
                    } else if (request.getMeanOfPayment().contentEquals("Scan")) {
                        emvTransInfo.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED;
                    }
                }

                // threshold check, without effect on the flow
                if ((webClient.callback.getTransactionHexKey() != null) &&
                        (request.getCurrency().getNumericalCode() == webClient.callback.getCurrencyCode()) &&
                        (webClient.callback.getMinAmount() <= request.getAmount())) {
                    request.getAmount();
                }

                // choose the transaction flow, asking the user when several are possible
                transLoop:
                while (!this.aborted) {
                    // Each pass picks a flow from the entry mode, the request type and the session
                    // options; a pass that changes the request type continues so the next pass
                    // takes the manual-entry branch.
                    TransactionFlow transFlow = null;
                    if (emvTransInfo.entryMode == EntryModeEnumeration.ENTRY_MODE_QR_CODE_GENERATION) {
                        transFlow = new QrCodeTransaction(this.callback, emvTransInfo, terminalState, this.webClient, null);
                    } else if (emvTransInfo.entryMode == EntryModeEnumeration.ENTRY_MODE_SCANNED) {
                        transFlow = new ScanTransaction(this.callback, emvTransInfo, terminalState, this.webClient, null);
                    } else if ((request.getType() == TransactionType.CAPTURE_MANUAL) ||
                            (request.getType() == TransactionType.VAD_DEBIT) ||
                            (request.getType() == TransactionType.VAD_CREDIT) ||
                            (request.getType() == TransactionType.VAD_VOID)) {
                        // Remote and manual-capture types always use the manual-entry flow.
                        transFlow = new ManualTransaction(this.callback, emvTransInfo, terminalState, this.webClient, null);
                    } else if(request.getWalletData() != null && !request.getWalletData().isEmpty()) {
                        emvTransInfo.scannedCode = request.getWalletData();
                        transFlow = new ScanTransaction(this.callback, emvTransInfo, terminalState, this.webClient, null);
                    } else {
                        // With neither extended options nor scanning enabled no flow is built, and
                        // the transaction ends with whatever result EmvTransaction holds by
                        // default.
                        if ((!emvTransInfo.session.isExtendedOptions()) && (!emvTransInfo.session.isScannableEnabled())) {
                            // no available entry mode
                            break transLoop;
                        } else if (!emvTransInfo.session.isExtendedOptions()) {
                            // Scanning alone needs no menu: the scan flow is chosen directly.
                            emvTransInfo.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED;
                            transFlow = new ScanTransaction(this.callback, emvTransInfo, terminalState, this.webClient, null);
                        } else {
                            // we can have multiple menu item here - all of it which are accessible
                            String menuString = "";
                            // Menu entries are joined with semicolons and split afterwards, so
                            // their order here is the order shown; "Retour" is always last.
                            if (emvTransInfo.session.isScannableEnabled()) {
                                // scan QRCode is accessible
                                menuString += ("" + "Scan code QR" + ";");
                                menuString += ("Generate code QR" + ";");
                            }
                            if (emvTransInfo.session.isExtendedOptions()) {
                                menuString += ("Saisie manuelle - VAD" + ";");
                                switch (request.getType()) {
                                    case DEBIT:
                                        {if (emvTransInfo.session.isNxsEnabled()) {
                                            menuString += ("Saisie manuelle - NO SHOW" + ";");
                                        }
                                        if (emvTransInfo.session.isNxsEnhanced()) {
                                            menuString += ("Saisie manuelle - Facture complémentaire" + ";");
                                        }
                                        break;
                                    }
                                    case VOID: {
                                        if (emvTransInfo.session.getAppTags().containsKey("NXS")) {
                                            menuString += "Saisie manuelle - RRN;";
                                        }
                                        break;
                                    }
                                }

                            }
                            // For example, a DEBIT with scanning and extended options but no NXS
                            // options shows "Scan code QR", "Generate code QR", "Saisie manuelle -
                            // VAD" and "Retour".
                            menuString += "Retour";

                            // according to the list, propose a menu to user

                            String[] subMenu = menuString.split(";");
                            String chosen = null;
                            // The chosen label is compared with the same literal strings used to
                            // build the menu.
                            UIRequest menuRequest = new UIRequest(ActionType.MENU, "Choix Accepteur", 30000L, false, subMenu, MessageCode.UNKNOWN);
                            chosen = this.callback.postUIRequest(menuRequest);
                            if ((chosen != null) && (chosen.contentEquals("Scan code QR"))) {
                                emvTransInfo.entryMode = EntryModeEnumeration.ENTRY_MODE_SCANNED;
                                transFlow = new ScanTransaction(this.callback, emvTransInfo, terminalState, this.webClient, null);
                            } else if ((chosen != null) && (chosen.contentEquals("Generate code QR"))) {
                                emvTransInfo.entryMode = EntryModeEnumeration.ENTRY_MODE_QR_CODE_GENERATION;
                                transFlow = new QrCodeTransaction(this.callback, emvTransInfo, terminalState, this.webClient, null);
                            } else if ((chosen != null) && (chosen.startsWith("Saisie manuelle"))) {
                                // Choosing "Saisie manuelle - NO SHOW" on a DEBIT sets VAD_DEBIT
                                // and pinAttempts 2, then continue starts a new pass that creates
                                // a ManualTransaction; the plain VAD entry gives 1 and the
                                // complementary invoice gives 3.
                                switch (request.getType()) {
                                    case DEBIT: {
                                        request.setType(TransactionType.VAD_DEBIT);
                                        if (chosen.contentEquals("Saisie manuelle - NO SHOW")) {
                                            emvTransInfo.pinAttempts = 2;
                                        } else if (chosen.contentEquals("Saisie manuelle - Facture complémentaire")) {
                                            emvTransInfo.pinAttempts = 3;
                                        } else {
                                            // default case
                                            emvTransInfo.pinAttempts = 1;
                                        }
                                        // continue flow
                                        continue;
                                    }
                                    case CREDIT: {
                                        request.setType(TransactionType.VAD_CREDIT);
                                        // continue flow
                                        continue;
                                    }
                                    case VOID: {
                                        request.setType(TransactionType.VAD_VOID);
                                        if (chosen.contentEquals("Saisie manuelle - RRN")) {
                                            emvTransInfo.pinAttempts = 0;
                                        } else {
                                            emvTransInfo.pinAttempts = 1;
                                        }
                                        // continue flow
                                        continue;
                                    }
                                    // A CAPTURE never gets manual entries in the menu above, but
                                    // it is still mapped here to CAPTURE_MANUAL.
                                    case CAPTURE: {
                                        request.setType(TransactionType.CAPTURE_MANUAL);
                                        // continue flow
                                        continue;
                                    }
                                }
                                // other transaction types have no manual entry
                                break transLoop;
                            } else {
                                // no menu choice retained, doing nothing
                                break transLoop;
                            }
                        }
                    }
                    // run the selected transaction flow
                    transFlow.prepare();
                    // One flow runs per transaction; the loop only repeats after a continue from
                    // the manual-entry choice.
                    break;
                }
            } catch (Exception e) {
                // An exception sets errorState 1, which the mapping below reports as REFUSED even
                // though globalResult is set to ERROR.
                if (null != emvTransInfo) {
                    emvTransInfo.globalResult = ResultEnumeration.ERROR.value;
                    emvTransInfo.errorState = 1;
                }
                if (e.getMessage() != null) {
                    SylavexLogger.sylavexLogger.severe(e.getMessage());
                }
                e.printStackTrace();
            }
        }
        //Update the transaction information from the last transaction response
        if (emvTransInfo != null) {
            String result = null;
            // errorState 0 gives SUCCESS, 1 gives REFUSED and any other value gives ERROR.
            if (emvTransInfo.errorState == 0) {
                result = ResultEnumeration.SUCCESS.value;
            } else if (emvTransInfo.errorState == 1) {
                result = ResultEnumeration.REFUSED.value;
            } else {
                result = ResultEnumeration.ERROR.value;
            }
            //Initialize the list of extended result
            List<Integer> extendedResults = emvTransInfo.getExtendedResultCodes();
            // Of the account and security codes tested here, only the MAC error opens a dialog;
            // the others, like any code not listed, are passed through in the response without a
            // dialog.
            if ((extendedResults != null) && (!extendedResults.isEmpty())) {
                for (Integer extendedResult : extendedResults) {
                    UIRequest errorRequest = null;

                    if (extendedResult.equals(ExtendedResult.SYS_UPDATE_NEEDED.getCode()) ||
                            extendedResult.equals(ExtendedResult.INCORRECT_PASSWORD.getCode()) ||
                            extendedResult.equals(ExtendedResult.LOCKED_ACCOUNT.getCode()) ||
                            extendedResult.equals(ExtendedResult.SESSION_TIMEOUT.getCode()) ||
                            extendedResult.equals(ExtendedResult.AUTHENTICATION_ERROR.getCode()) ||
                            extendedResult.equals(ExtendedResult.UNKNOWN_ACCOUNT.getCode()) ||
                            extendedResult.equals(ExtendedResult.NO_ACCESS.getCode()) ||
                            extendedResult.equals(ExtendedResult.EXPIRED_PASSWORD.getCode()) ||
                            extendedResult.equals(ExtendedResult.MAC_ERROR.getCode())) {
                        // only the MAC error is shown to the user
                        if (extendedResult.equals(ExtendedResult.MAC_ERROR.getCode())) {
                            errorRequest = new UIRequest(ActionType.QUESTION, "L'authentification d'un message entre le serveur et le lecteur de carte a échoué.", 30000L, false, CardholderDialog.validButtons, MessageCode.MAC_ERROR);
                            callback.postUIRequest(errorRequest);

                        }

                    }
                }
            } else if (emvTransInfo.getExtendedResultCodes() == null) {
                // A null code list is replaced by an empty one so later steps can add to it.
                emvTransInfo.setExtendedResultCodesFromStrings(new ArrayList<>());
            }

            if (this.aborted) {
                if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                    SylavexLogger.sylavexLogger.info("Add USER_ABORT extended result in the list.");
                }
                // Code 30 is appended when abort() was called during this request, whatever the
                // result.
                emvTransInfo.addExtendedResultCode(30);
            }
            // display the user transaction status
            if (result.contentEquals(ResultEnumeration.SUCCESS.value)) {
                // The last argument is true when the completion reply carries no application
                // identifier or one starting with "CB".
                CardholderDialog.postAccepted(callback, emvTransInfo.languageCode, request.getType(), emvTransInfo.acceptedDialogFlag,
                        emvTransInfo.completionResponse == null || emvTransInfo.completionResponse.responseBody == null ||
                                emvTransInfo.completionResponse.responseBody.transactionDataList == null ||
                                emvTransInfo.completionResponse.responseBody.transactionDataList.isEmpty() ||
                                emvTransInfo.completionResponse.responseBody.transactionDataList.get(0) == null ||
                                emvTransInfo.completionResponse.responseBody.transactionDataList.get(0).context == null ||
                                emvTransInfo.completionResponse.responseBody.transactionDataList.get(0).context.applicationIdentifier == null ||
                                emvTransInfo.completionResponse.responseBody.transactionDataList.get(0).context.applicationIdentifier.isEmpty() ||
                                emvTransInfo.completionResponse.responseBody.transactionDataList.get(0).context.applicationIdentifier.startsWith("CB"));
            } else {
                CardholderDialog.postDeclined(callback, emvTransInfo.languageCode, request.getType());
            }

            //Prepare the final transaction response and notify the end of the transaction
            if (SylavexLogger.sylavexLogger.isLoggable(Level.INFO)) {
                SylavexLogger.sylavexLogger.info("Final global transaction status: " + result);
            }
            // On success the amount and currency are taken from the transaction information, since
            // a flow may change them.
            TransactionResponse transResponse = buildTransactionResponse(emvTransInfo);
            transResponse.setGlobalStatus(result);
            if (result.contentEquals(ResultEnumeration.SUCCESS.value)) {
                transResponse.setAmount(emvTransInfo.amount);
                transResponse.setCurrency(new Currency(emvTransInfo.currencyAlpha, emvTransInfo.currencyFraction, emvTransInfo.tacSelector));
            }

            // Tickets are printed before transactionEnded, so the caller is told the result only
            // after printing returns.
            TicketPrinter.printTickets(request, transResponse, this.terminalState, context, this.callback);
            this.callback.transactionEnded(transResponse);
        } else {
            // No transaction information was built, because the request was null, had no type, or
            // no session could be restored.
            this.callback.transactionEnded(errorResponse(62));
        }

    }

    @Override
    public synchronized void abort() {
        // Synchronized like the queueing methods, but it does not touch the queue; the running
        // flow sees the flag through the aborted field and terminalState.
        terminalState.setActive(true);
        this.aborted = true;
    }

    @Override
    public synchronized void close() {
    }

    @Override
    public void fetchLocalTransactionList() {
        if (SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
            SylavexLogger.sylavexLogger.severe("fetchLocalTransactionList() not done");
        }
    }

    @Override
    public synchronized void getTerminalInformation() {
        if (!this.pendingRequests.isEmpty() && SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
            SylavexLogger.sylavexLogger.severe("[StandAloneClient] - getTerminalInformation() there is already a request in the list!!!");
        }
        // The request is queued even when another is waiting; the log only reports that case.
        this.pendingRequests.add(new TerminalInformationRequest());
        this.notify();
    }

    @Override
    public String getVersion() {
        //Return the current version of the library
        return VERSION + REVISION;
    }

    @Override
    public void logoff() {
    }

    @Override
    public synchronized void startTransaction(TransactionRequest transaction) {
        // The run loop handles queued transactions one after another in the order they were added.
        if (!this.pendingRequests.isEmpty() && SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
            SylavexLogger.sylavexLogger.severe("[StandAloneClient] - startTransaction() there is already a request in the list!!!");
        }
        this.pendingRequests.add(transaction);
        this.notify();
    }

    @Override
    public synchronized void login(LoginRequest request) {
        if (!this.pendingRequests.isEmpty() && SylavexLogger.sylavexLogger.isLoggable(Level.SEVERE)) {
            SylavexLogger.sylavexLogger.severe("[StandAloneClient] - login() there is already a request in the list!!!");
        }
        // Password reset and change requests arrive through this same call and are told apart in
        // run() by their password or token.
        this.pendingRequests.add(request);
        this.notify();
    }
}
