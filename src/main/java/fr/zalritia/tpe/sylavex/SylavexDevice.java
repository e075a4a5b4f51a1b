/*
 * Connects the app's PaymentDevice lifecycle to a card terminal driven through a NepClient
 * library, covering configuration, login and debit or credit payments. Credentials and the server
 * endpoint are read from and written to a nested "config_monetique" JSON object.
 * startExecuteConfiguration asks for any missing settings and then hands over to
 * startExecuteInitialisation, which finds the connected terminal, builds a client and logs in.
 * startExecuteTransaction sends the payment request. Every library callback reaches the shared
 * sylavexHandler, which forwards it to the listener currently set, so that listener must be in
 * place before the call whose outcome it handles; failures become French messages through
 * translateError, and library logging goes to a rotating file and to a buffer that sendLogs pushes
 * out.
 */
package fr.zalritia.tpe.sylavex;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.text.InputType;

import com.alnolix.de.jlog.OneLineFormatter;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.sylavex.allpos.controller.AllPosClient;
import com.sylavex.common.client.callback.ActionType;
import com.sylavex.common.client.callback.UICallback;
import com.sylavex.common.client.callback.UIRequest;
import com.sylavex.common.client.controller.NepClient;
import com.sylavex.common.client.helper.NepClientHelper;
import com.sylavex.common.client.model.ClientType;
import com.sylavex.common.client.model.ConnectedTerminal;
import com.sylavex.common.client.model.Connectivity;
import com.sylavex.common.client.model.ExtendedResult;
import com.sylavex.common.client.model.LoadBalancingAlgorithm;
import com.sylavex.common.client.model.LoginRequest;
import com.sylavex.common.client.model.LoginResponse;
import com.sylavex.common.client.model.SylavexResponse;
import com.sylavex.common.client.model.TerminalInformation;
import com.sylavex.common.client.model.TransactionRequest;
import com.sylavex.common.client.model.TransactionResponse;
import com.sylavex.common.client.model.TransactionType;
import com.sylavex.mpos.controller.MPosClient;

import fr.zalritia.tpe.Connection;
import fr.zalritia.tpe.Currency;
import fr.zalritia.tpe.ELKLogger;
import fr.zalritia.tpe.PayCodes;
import fr.zalritia.tpe.PaymentDevice;
import fr.zalritia.tpe.PaymentDeviceType;
import fr.zalritia.tpe.R;
import fr.zalritia.tpe.RCTpe;
import fr.zalritia.tpe.utils.Utils;
import fr.zalritia.tpe.utils.logging.Log_Dev;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.FileHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.json.JSONObject;

public class SylavexDevice extends PaymentDevice {

    /**
     * Static counter shared by every instance and appended to the ticket id to build the
     * transaction id; it grows by one per transaction and is not reset here. For example, ticketID
     * "T12" with the counter at 1 gives "T121", and the next call gets 2.
     */
    private static int TRANSAC_ID = 1;

    /**
     * Endpoint parts used only to prefill the configuration form when the stored value is blank:
     * this group in debug builds, the group below otherwise.
     */
    private static final String URL_NEPWEB_IP_QUALIF = "qualif.sylavex.com";
    private static final String URL_NEPWEB_PORT_QUALIF = "443";
    private static final String URL_NEPWEB_ROUTE_QUALIF = "/nepweb/ws?wsdl";

    private static final String URL_NEPWEB_IP_NEPSA = "nepsa1.sylavex.com";
    private static final String URL_NEPWEB_PORT_NEPSA = "443";
    private static final String URL_NEPWEB_ROUTE_NEPSA = "/nepweb/trx?wsdl";

    /**
     * The one UICallback handed to every client this device creates; changing behaviour means
     * swapping its listener, not the client's callback.
     */
    protected SylavexHandler sylavexHandler = new SylavexHandler() ;
    /**
     * Assigned by getLogger each time a client is built, so it stays null, and sendLogs does
     * nothing, until the first client exists.
     */
    protected ELKHandler elkHandler ;
    /**
     * Built lazily in startExecuteInitialisation and set back to null after a login that cannot be
     * retried, so the next attempt creates a fresh client.
     */
    protected NepClient client ;
    /**
     * Detected terminal; while it is non-null initTerminal does not search again, and
     * InitialisationCallback may replace it with a copy that uses the other client type.
     */
    protected ConnectedTerminal terminal ;

    /**
     * login and pass matter only while merchantID is blank, both for needConfiguration and for the
     * choice of login request.
     */
    protected String login ;
    protected String pass ;
    protected String merchantID ;

    protected String url_nepweb_ip ;
    protected String url_nepweb_port ;
    protected String url_nepweb_route ;

    /**
     * Keys inside the "config_monetique" object.
     */
    protected static final String MERCHANT_ID = "merchant_id";
    protected static final String LOGIN = "login";
    protected static final String PASS = "pass";

    /**
     * auth_type is only written, by toJSON, and is derived from merchantID rather than stored in a
     * field.
     */
    protected static final String AUTH_TYPE = "auth_type";
    protected static final String LOGIN_PASSWORD = "login_password";

    protected static final String URL_NEPWEB_IP = "nepweb_ip";
    protected static final String URL_NEPWEB_PORT = "nepweb_port";
    protected static final String URL_NEPWEB_ROUTE = "nepweb_route";

    public SylavexDevice(){
        super(PaymentDeviceType.SYLAVEX);
    }

    /**
     * Lets the parent read its own part first, then loads the six settings from the nested object;
     * auth_type is not read back because toJSON derives it again each time.
     */
    @Override
    public void constructJSONObject(JSONObject jsonObject) {
        super.constructJSONObject(jsonObject);
        JSONObject monetique = Utils.JSONUtils.getJSONObject(jsonObject, "config_monetique");
        login = Utils.JSONUtils.getString(monetique, LOGIN);
        pass = Utils.JSONUtils.getString(monetique, PASS);
        merchantID = Utils.JSONUtils.getString(monetique, MERCHANT_ID);
        url_nepweb_ip = Utils.JSONUtils.getString(monetique, URL_NEPWEB_IP);
        url_nepweb_port = Utils.JSONUtils.getString(monetique, URL_NEPWEB_PORT);
        url_nepweb_route = Utils.JSONUtils.getString(monetique, URL_NEPWEB_ROUTE);
    }

    /**
     * Adds the six settings to the nested object built by the parent, plus the derived
     * authentication mode.
     */
    @Override
    public JSONObject toJSON(){
        JSONObject jsonObject = super.toJSON();

        JSONObject monetique = Utils.JSONUtils.getJSONObject(jsonObject, "config_monetique");

        Utils.JSONUtils.put(monetique, LOGIN, login);
        Utils.JSONUtils.put(monetique, PASS, pass);
        Utils.JSONUtils.put(monetique, MERCHANT_ID, merchantID);

        Utils.JSONUtils.put(monetique, URL_NEPWEB_IP, url_nepweb_ip);
        Utils.JSONUtils.put(monetique, URL_NEPWEB_PORT, url_nepweb_port);
        Utils.JSONUtils.put(monetique, URL_NEPWEB_ROUTE, url_nepweb_route);

        // A blank merchantID means login/password mode: merchantID "" gives "login_password", and
        // merchantID "123" gives "merchant_id".
        String auth = Utils.isBlank(merchantID) ? LOGIN_PASSWORD : MERCHANT_ID ;

        Utils.JSONUtils.put(monetique, AUTH_TYPE, auth);

        // Puts the nested object back under its key, so the result carries it whether or not
        // getJSONObject returned the instance already held by jsonObject.
        Utils.JSONUtils.put(jsonObject, "config_monetique", monetique);

        return jsonObject;
    }

    /**
     * Initialisation is always requested, so every session goes through a login.
     */
    @Override
    public boolean needInitialisation() {
        return true;
    }

    /**
     * A final no-op, so no initialisation date is recorded and subclasses cannot change that.
     */
    @Override
    public final void setLastInitialisationDateNow() {

    }
    /**
     * Picks the connection check from the detected terminal's connectivity and needs terminal to
     * be set. An IP terminal leaves connection unchanged, and a USB check gets the label as both
     * of its arguments.
     */
    @Override
    protected void createConnection() {
        if(terminal.getConnectivity() == Connectivity.BT) connection = new Connection.CheckConnectionBluetooth(terminal.getIp()) ;
        if(terminal.getConnectivity() == Connectivity.USB) connection = new Connection.CheckConnectionUSB(terminal.getLabel(), terminal.getLabel()) ;
    }

    /**
     * When the settings are complete it goes straight to initialisation; otherwise it runs a
     * two-step dialogue, first the authentication mode and then a form for that mode's fields plus
     * the three endpoint parts.
     */
    @Override
    protected void startExecuteConfiguration(final Activity activity, final String caisse) {

        if(!needConfiguration()){
            startExecuteInitialisation(activity, caisse);
            return;
        }

        Log_Dev.i(SylavexDevice.class, "startExecuteConfiguration");
        List<String> menuChoix = Arrays.asList("Login/Password", "Id Marchant");

        // Index 0 selects login/password and any other index selects merchant ID; a null choice
        // counts as a cancel.
        getHandler().choice(menuChoix, true, new Result<Integer>() {
            @Override
            public void run(Integer choix) {
                if (choix == null){
                    cancel();
                    return ;
                }

                final int index = choix ;

                final List<String> strings = new ArrayList<>();
                final List<String> values = new ArrayList<>();
                final List<Integer> types = new ArrayList<>();
                String popMessage = "";

                if (choix == 0) {
                    strings.add("Login");
                    strings.add("Pass");
                    // Debug builds prefill fixed values; other builds show the stored value, or an
                    // empty field when it is blank.
                    values.add(Utils.isDebug() ? "demo_user" : (Utils.isBlank(login)) ? "" : login);
                    values.add(Utils.isDebug() ? "PASSWORD_PLACEHOLDER" : (Utils.isBlank(pass)) ? "" : pass);

                    types.add(InputType.TYPE_CLASS_TEXT);
                    types.add(InputType.TYPE_TEXT_VARIATION_PASSWORD);

                    // The warning is shown only in login/password mode; in merchant mode
                    // popMessage stays empty.
                    popMessage = "<u>Attention</u><br/>Le login est sensible à la casse.<br/>" +
                            "Au bout de 5 tentatives invalides, le compte sera bloqué" +
                            " et vous devrez le débloquer sur votre back-office Sylavex.";
                } else {
                    strings.add("Id Marchant");
                    values.add(Utils.isDebug() ? "MERCHANT_ID_PLACEHOLDER" : (Utils.isBlank(merchantID)) ? "" : merchantID);
                    types.add(InputType.TYPE_CLASS_NUMBER);
                }

                // The endpoint fields always come after the credential fields, so their indices
                // shift by mode: 2 to 4 with login/password, 1 to 3 with merchant ID.
                strings.add("nepweb_ip");
                strings.add("nepweb_port");
                strings.add("nepweb_route");

                // A blank stored value falls back to the debug or production default; a stored
                // value is shown as it is.
                values.add(Utils.isBlank(url_nepweb_ip) ? Utils.isDebug() ? URL_NEPWEB_IP_QUALIF : URL_NEPWEB_IP_NEPSA : url_nepweb_ip);
                values.add(Utils.isBlank(url_nepweb_port) ? Utils.isDebug() ? URL_NEPWEB_PORT_QUALIF : URL_NEPWEB_PORT_NEPSA : url_nepweb_port);
                values.add(Utils.isBlank(url_nepweb_route) ? Utils.isDebug() ? URL_NEPWEB_ROUTE_QUALIF : URL_NEPWEB_ROUTE_NEPSA : url_nepweb_route);

                types.add(InputType.TYPE_CLASS_TEXT);
                types.add(InputType.TYPE_CLASS_NUMBER);
                types.add(InputType.TYPE_CLASS_TEXT);

                getHandler().input(popMessage, strings.toArray(new String[strings.size()]), values.toArray(new String[values.size()]), types.toArray(new Integer[types.size()]), new Result<String[]>() {
                    @Override
                    public void run(String[] result) {
                        // Undoes the shift of the form's indices: in merchant mode the host is
                        // result[2 + -1] = result[1], and the route is result[3].
                        int offset = (index == 0) ? 0 : -1;
                        if (index == 0) {
                            login = result[0];
                            pass = result[1];
                        } else {
                            merchantID = result[0];
                        }
                        url_nepweb_ip = result[2 + offset];
                        url_nepweb_port = result[3 + offset];
                        url_nepweb_route = result[4 + offset];

                        // initialisation checks needConfiguration again, so a field left blank in
                        // the form brings the dialogue back.
                        startExecuteInitialisation(activity, caisse);
                    }

                    @Override
                    public void cancel() {
                        // Buffered logs are flushed before the cancel is reported as an error.
                        sendLogs();
                        getHandler().error("Annulation");
                    }
                });
                // Allows the user to dismiss the dialogue that is now showing.
                getHandler().setCancelable(true);
            }

            @Override
            public void cancel() {
                sendLogs();
                getHandler().error("Annulation");
            }
        });
    }
    /**
     * Searches for a terminal only while none is known. When one is found, it adopts the
     * terminal's label as deviceName if that was blank, and for a Bluetooth connection with no
     * address it looks up a paired device of the same label and switches to it, calling save()
     * only when either change happened. It returns true on every path, so a terminal that is still
     * null leads startExecuteInitialisation into its branch without a terminal.
     */
    protected boolean initTerminal(){
        if(terminal == null) {
            if(Log_Dev.i()) Log_Dev.i(SylavexDevice.this.getClass(), "initTerminal", Utils.logStackTrace());
            terminal = getConnectedTerminal();
            if (terminal != null) {
                boolean save = false;
                if (Utils.isBlank(deviceName)) {
                    Log_Dev.i(SylavexDevice.this.getClass(), "initTerminal", "New device name : " + terminal.getLabel());
                    deviceName = terminal.getLabel();
                    save = true;
                }
                BluetoothDevice bDevice;
                // bDevice is assigned only after both earlier conditions hold, and the connection
                // is replaced only when a paired device with that exact label exists.
                if (isBluetooth() && getAddress().length() == 0 && (bDevice = Utils.BluetoothUtils.getPairedDeviceByName(terminal.getLabel())) != null) {
                    setConnection(new Connection.CheckConnectionBluetooth(bDevice));
                    Log_Dev.i(SylavexDevice.this.getClass(), "initTerminal", "New Bluetooth address : " + bDevice.getAddress());
                } else if (!save) {
                    return true;
                }
                save();
            } else {
                Log_Dev.i(SylavexDevice.this.getClass(), "initTerminal", "KO");
            }
        }
        return true;
    }
    /**
     * Goes back to configuration when settings are missing; otherwise it makes sure a terminal is
     * looked for, builds a client if none exists and starts an asynchronous login whose result
     * reaches the current listener's loginEnded.
     */
    @Override
    public void startExecuteInitialisation(Activity activity, final String caisse) {

        if(needConfiguration()){
            startExecuteConfiguration(activity, caisse);
            return;
        }

        if(!initTerminal()){
            Log_Dev.e(SylavexDevice.this.getClass(), "startExecuteInitialisation", "Impossible de detecter le terminal");
            getHandler().error("Impossible de detecter le terminal");
            return ;
        }
        Log_Dev.i(SylavexDevice.this.getClass(), "startExecuteInitialisation", "Terminal : " + terminal);

        // An InitialisationCallback is set only when no listener exists. A TransactionCallback
        // already in place stays set, so a login started on its behalf continues into the payment.
        if(sylavexHandler.listener == null){
            sylavexHandler.setListener(new InitialisationCallback());
        }

        // The supplier name is the login, or in debug builds the current date formatted with the
        // inherited formatter.
        String supplier = this.login ;
        if(Utils.isDebug()) supplier = formatter.format(new Date());
        // A single endpoint built as host + ":" + port + route, e.g. "qualif.sylavex.com" + ":" +
        // "443" + "/nepweb/ws?wsdl" gives "qualif.sylavex.com:443/nepweb/ws?wsdl". There is no
        // separator between port and route, so the route must start with "/".
        String[] url = {url_nepweb_ip + ":" + url_nepweb_port + url_nepweb_route} ;
        // Without a detected terminal an AllPosClient is used, and the login receives the
        // connection's address, so connection must already be set.
        if(terminal == null) {
            if (client == null) {
                Log_Dev.i(SylavexDevice.this.getClass(), "startExecuteInitialisation", "Client = new AllPosClient");
                client = new AllPosClient(sylavexHandler, getLogger(), RCTpe.getContext(), true);
            }

            if (Utils.isBlank(merchantID)) {
                client.login(new LoginRequest(login, pass, null, url, LoadBalancingAlgorithm.FIRST_ALIVE, connection.getAddress(), supplier));
            } else {
                LoginRequest loginRequest = new LoginRequest(merchantID, url, LoadBalancingAlgorithm.FIRST_ALIVE, connection.getAddress());
                loginRequest.setSupplierName(supplier);
                client.login(loginRequest);
            }
        } else {
            // With a terminal, the client class follows its client type; an MPosClient is started
            // right after construction, before login is called.
            if (client == null) {
                if (terminal.getClientType() == ClientType.MPOS) {
                    Log_Dev.i(SylavexDevice.this.getClass(), "startExecuteInitialisation", "Client = new MPosClient");
                    client = new MPosClient(sylavexHandler, getLogger(), true, RCTpe.getContext());
                    ((MPosClient)client).start();
                } else {
                    Log_Dev.i(SylavexDevice.this.getClass(), "startExecuteInitialisation", "Client = new AllPosClient");
                    client = new AllPosClient(sylavexHandler, getLogger(), RCTpe.getContext(), true);
                }
            }

            // Login/password mode passes the whole terminal object; merchant mode passes the
            // terminal's IP and attaches the terminal afterwards.
            if (Utils.isBlank(merchantID)) {
                client.login(new LoginRequest(login, pass, null, url, LoadBalancingAlgorithm.FIRST_ALIVE, terminal, supplier));
            } else {
                LoginRequest loginRequest = new LoginRequest(merchantID, url, LoadBalancingAlgorithm.FIRST_ALIVE, terminal.getIp());
                loginRequest.setConnectedTerminal(terminal);
                client.login(loginRequest);
            }

        }
    }

    /**
     * The listener is set before anything else so that, when no client exists, the login started
     * below ends in TransactionCallback.loginEnded and the payment is started again from there.
     */
    @Override
    protected void startExecuteTransaction(Activity activity, PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketID, String caisse, Extra... extras) {
        sylavexHandler.setListener(new TransactionCallback(paymentOperation, montantC3, currency, ticketID));

        if(client == null){
            Log_Dev.i(SylavexDevice.this.getClass(), "startExecuteTransaction", "Client is null");
            startExecuteInitialisation(activity, caisse);
            return ;
        }

        // Built before the request and consumed even if the request then fails to start.
        String transacId = ticketID + (TRANSAC_ID++);

        if(Log_Dev.i()) Log_Dev.i(SylavexDevice.this.getClass(), "startExecuteTransaction", "Login/Pass OK - Client OK - " + transacId + "\n" + Utils.logStackTrace());

        // Any operation other than DEBIT is sent as CREDIT.
        TransactionType transactionType = (paymentOperation == PayCodes.PaymentOperation.DEBIT ? TransactionType.DEBIT : TransactionType.CREDIT);
        Currency c3Currency = currency;
        // Maps the app currency onto the library currency by symbol, number of decimals and
        // numeric code.
        com.sylavex.common.client.model.Currency currecy = new com.sylavex.common.client.model.Currency(c3Currency.symbol, c3Currency.decimals, c3Currency.codeInt);
        TransactionRequest transactionRequest = new TransactionRequest (transactionType, montantC3, currecy, false, transacId);
        // A failure to start is printed and reported to the handler as an error.
        try {
            client.startTransaction(transactionRequest);
        } catch (Exception e) {
            e.printStackTrace();
            getHandler().error(getString(R.string.error_occur));
        }
    }

    /**
     * Dropping the listener makes the handler ignore any late callbacks from the client.
     */
    @Override
    protected void resetOperation() {
        if (sylavexHandler  != null)
            sylavexHandler .clearListener();
    }

    /**
     * Logs off and shuts the client down when the device is removed, then pushes the remaining
     * logs.
     */
    @Override
    public void onDeleted() {
        super.onDeleted();
        closeAll();
        sendLogs();
    }

    /**
     * Credentials are needed only when merchantID is blank, and all three endpoint parts are
     * always needed. For example, merchantID "123" with login blank and every endpoint part set
     * gives false, while merchantID blank with pass blank gives true.
     */
    private boolean needConfiguration(){
        if(Utils.isBlank(merchantID)){
            if(Utils.isBlank(login) || Utils.isBlank(pass)){
                return true;
            }
        }
        return Utils.isBlank(url_nepweb_ip) || Utils.isBlank(url_nepweb_port) || Utils.isBlank(url_nepweb_route) ;
    }

    /**
     * Only an AllPosClient is shut down; any exception is printed and not passed on.
     */
    private void shutdown(){
        Log_Dev.i(SylavexDevice.this.getClass(), "shutdown");
        try{
            if(client instanceof AllPosClient){
                ((AllPosClient)client).shutdown();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Exceptions are swallowed, so closeAll can run even when client is null, because the
     * resulting NullPointerException is caught here.
     */
    private void logoff(){
        Log_Dev.i(SylavexDevice.this.getClass(), "logoff");
        try{
            client.logoff();
        }catch (Exception e){

        }
    }

    /**
     * Logs off before shutting down, then pushes the buffered logs.
     */
    private void closeAll(){
        Log_Dev.i(SylavexDevice.this.getClass(), "closeAll");
        logoff();
        shutdown();

        sendLogs();
    }

    private boolean isSuccessful(SylavexResponse response){
        return response.isSuccessful();
    }

    /**
     * Takes the message from the first source present: the extended result code, then the first
     * entry of the result list, then the generic error string.
     */
    private String translateError(SylavexResponse response){
        Log_Dev.w(SylavexDevice.this.getClass(), "translateError", response.toString());
        ExtendedResult extendedResultCode = response.getExtendedResultCode();
        if(extendedResultCode != null){
            return translateError(extendedResultCode);
        }else {
            // For a list such as [39, 7] only 39 is translated, giving "Carte muette"; the other
            // codes are only logged.
            List<Integer> extendedResultList = response.getExtendedResultList();
            if(!extendedResultList.isEmpty()){
                int valeur = extendedResultList.get(0);
                String s = translateError(valeur);
                if(s != null){
                    return s;
                }

                // When there are several codes, all of them are logged together; for example
                // [1234, 5] logs "{ 1234 , 5 }".
                if(extendedResultList.size() > 1) {
                    String errors = "{ " + Utils.StringUtils.join(" , ", extendedResultList) + " }";
                    Log_Dev.w(SylavexDevice.this.getClass(), "translateError", "Erreurs Sylavex :\n" + errors);
                }
                // An unknown first code is shown as the generic message followed by the raw
                // number, e.g. "...<br/>Code Sylavex : 1234".
                return getString(R.string.error_occur) + "\n" + "<br/>Code Sylavex : " + valeur;
            }
        }

        return getString(R.string.error_occur);
    }

    /**
     * Four numeric codes have their own messages and the rest go through ExtendedResult.fromInt.
     * It returns null when neither knows the value, which makes the caller fall back to the
     * generic message with the raw code.
     */
    private String translateError(int valeur){
        switch (valeur){
            case 0 :
                return "Échec avec erreur inconnue";
            case 39 :
                return "Carte muette";
            case 41 :
                return "Carte non gérée";
            case 52 :
                return "Transaction duppliquée";
            default:
                ExtendedResult extendedResultFromInt = ExtendedResult.fromInt(valeur);
                if(extendedResultFromInt != null){
                    return translateError(extendedResultFromInt);
                }
                break;
        }
        return null ;
    }

    /**
     * Gives each listed result its French message; any constant not listed is returned as its enum
     * name.
     */
    private String translateError(ExtendedResult extendedResult){
        switch (extendedResult){
            case SYS_NOTHING:
                return "Pas de résultat" ;
            case SYS_ACCEPTED:
                return "Accepté";
            case SYS_REFUSED:
                return "L'opération a été refusé par le serveur";
            case SYS_ERROR:
                return "Erreur technique";
            case SYS_FATAL:
                return "Erreur grave";
            case SYS_MANDATORY_PARAMETER_MISSING:
                return "Un paramètre non optionnel est manquant";
            case SYS_BAD_REQUEST:
                return "Le format de la requête est incorrect";
            case SYS_CHANGES_DONE:
                return "L'opération n'a pas aboutie mais des informations ont été modifiées en base";
            case SYS_UPDATE_NEEDED:
                return "Un nouveau login est nécessaire avant de répéter l'opération";
            case AcceptedOffline:
                return "Accepté sans appel";
            case AcceptedOnline:
                return "Accepté avec appel";
            case CurrencyNotManaged:
                return "La devise n'est pas supportée par le contrat";
            case ContextError:
                return "Information contextuelle incorrecte";
            case TransactionNotAllowed:
                return "Transaction non permise";
            case PanLengthIncorrect:
                return "Longueur du PAN incorrecte";
            case LuhnKeyIncorrect:
                return "Longueur de la clé de Luhn incorrecte";
            case EndOfValidityError:
                return "Date de fin de validité expirée";
            case BinForbidden:
                return "BIN interdit";
            case BinRefused:
                return "BIN refusé";
            case CardForbidden:
                return "Carte interdite";
            case CardRefused:
                return "Carte refusée";
            case AuthorizationIncident:
                return "Incident d'autorisation";
            case AuthorizationRefused:
                return "Refus d'autorisation";
            case AuthorizationForbidden:
                return "Carte interdite suite à autorisation";
            case AMOUNT_TOO_HIGH:
                return "Montant trop élevé";
            case AMOUNT_TOO_LOW:
                return "Montant trop faible";
            case TrsToReverseNotFound:
                return "Transaction à annuler non trouvée";
            case TrsAlreadyVoided:
                return "Transaction à annuler déjà annulée";
            case EffectiveDateNotReached:
                return "Date de validité non atteinte";
            case UserAbort:
                return "Abandon";
            case MerchantAbort:
                return "Abandon caisse";
            case CvvInvalid:
                return "Cryptogramme invalide";
            case CardRemoved:
                return "Carte arrachée";
            case OfflineTrs:
                return "Transaction dégradée";
            case ForeignCard:
                return "Carte étrangère";
            case AidUnknown:
                return "AID inconnu";
            case DueDateAfterEndOfValidity:
                return "Date requise après la date de fin validité";
            case BinUnknown:
                return "BIN inconnu";
            case THREE_D_AUTHENTICATION_NEEDED:
                return "3DSecure nécessaire";
            case INCORRECT_PASSWORD:
                return "Mot de passe incorrect";
            case LOCKED_ACCOUNT:
                return "Compte bloqué";
            case SESSION_TIMEOUT:
                return "Jeton temporaire expiré";
            case AUTHENTICATION_ERROR:
                return "Erreur technique d'authentification";
            case UNKNOWN_ACCOUNT:
                return "Compte commerçant inconnu";
            case NO_ACCESS:
                return "Niveau de privilège requis insuffisant";
            case EXPIRED_PASSWORD:
                return "La date de validité du mot de passe a expiré";
            case UNKNOWN_TERMINAL:
                return "Terminal inconnu";
            case UNKNOWN_TERMINAL_MODEL:
                return "Modèle de terminal inconnu";
            case INACTIVE_TERMINAL:
                return "Terminal inactif";
            case STORE_UNKNOWN:
                return "Ilot inconnu";
            case STORE_EMPTY:
                return "Ilot non renseigné";
            case UnknownKey:
                return "Clé cryptographique inconnue";
            case MAC_ERROR:
                return "Problème d'intégrité de message entre le terminal et le serveur";
            case SignError:
                return "Erreur de signature";
            case Sys_Already:
                return "Objet existant déjà dans le système";
            case Sys_Forbidden:
                return "Opération demandée interdite";
            case Sys_Inactive:
                return "Activation de contrat en échec";
            case Sys_Timeout:
                return "Pas de réponse dans le délai imparti";
            case Sys_ConnectionError:
                return "Échec de connexion au terminal";
            case Sys_CommunicationError:
                return "Échec de dialogue avec le terminal";
            case Sys_Busy:
                return "Transacton déjà en cours";
            case Sys_NepsaConnectionError:
                return "Échec de connexion au serveur Sylavex";
            case Reference_NotFound:
                return "Dossier non trouvé";
            case Reference_NotClosed:
                return "Dossier non clôturé";
            case Sys_NepsaTimeoutCompletion:
                return "Pas de réponse dans le délai imparti lors de l'enregistrement de la transaction";
            case OfflineRequirementsNotMet:
                return "Prérequis mode dégradé non atteint";
            case InvalidMerchantTransactionID:
                return "Identifiant de transaction invalide";
            case InvalidMerchantPrivateData:
                return "Identifiant invalide";
        }
        return extendedResult.name();
    }

    /**
     * Looks for a terminal among those the library reports. When deviceName is set, only an exact
     * label match is returned and connectivityFitter stays empty. When deviceName is null,
     * terminals with the connection's connectivity are collected: a single match is returned, and
     * over Bluetooth the first one whose label matches a paired device is returned. Otherwise it
     * returns null.
     */
    private ConnectedTerminal getConnectedTerminal(){
        Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "["+deviceName+" : "+getConnection().getType().name()+"]");
        // The connection type selects the connectivity: Bluetooth gives BT, Ethernet gives IP, and
        // anything else gives USB.
        Connectivity connectivity = isBluetooth() ? Connectivity.BT : (isEthernet() ? Connectivity.IP : Connectivity.USB) ;
        List<ConnectedTerminal> connectedTerminalList = NepClientHelper.getConnectedTerminalList(RCTpe.getContext());
        Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "Terminals detected "+connectedTerminalList.size());
        List<ConnectedTerminal> connectivityFitter = new ArrayList<>();
        for(ConnectedTerminal terminal : connectedTerminalList){
            if(deviceName != null){
                if(deviceName.equals(terminal.getLabel())){
                    Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "Found terminal : "+terminal.getLabel());
                    return terminal ;
                }
            } else if(terminal.getConnectivity() ==  connectivity){
                    connectivityFitter.add(terminal);
            }
        }
        Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "No terminal matching deviceName : "+deviceName);
        if(connectivityFitter.size() == 1){
            ConnectedTerminal terminal = connectivityFitter.get(0);
            Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "Found 1 terminal matching connectivity : "+terminal.getLabel());
            return terminal ;
        }
        if(isBluetooth() && !connectivityFitter.isEmpty()){
            Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "Searching in Bluetooth terminals");
            for(ConnectedTerminal terminal : connectivityFitter){
                if(Utils.BluetoothUtils.getPairedDeviceByName(terminal.getLabel()) != null){
                    Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "Found terminal connected : "+terminal.getLabel());
                    return terminal ;
                }
                Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "Found terminal not connected : "+terminal.getLabel());
            }
        }
        Log_Dev.i(SylavexDevice.this.getClass(), "getConnectedTerminal", "Found no terminal");
        return null ;
    }

    /**
     * Rebuilds the "Sylavex" logger each time a client is created: old handlers are removed and
     * closed, which flushes the previous ELKHandler, and then a file handler and a new ELKHandler
     * are added. A failure in either handler is logged, and the logger is returned without that
     * handler.
     */
    private Logger getLogger() {
        Logger log = Logger.getLogger("Sylavex");
        for (Handler h : log.getHandlers()) {
            log.removeHandler(h);
            h.close();
        }
        try {
            // The external home directory is used when external storage is writable, and the
            // internal one otherwise.
            String fileName = JC3ApiUtilsAndroid.isExternalStorageWritable() ? JC3ApiUtilsAndroid.getExternalHomeDirectory(RCTpe.getContext()) : JC3ApiUtilsAndroid.getInternalHomeDirectory(RCTpe.getContext());
            fileName = fileName + File.separator + "sylavex.log";

            // Rotates across 5 files of up to 1,000,000 bytes each and appends to existing files
            // instead of truncating them.
            FileHandler fileHandler = new FileHandler(fileName, 1000000, 5, true);
            fileHandler.setFormatter(new MyOneLineFormatter());
            log.addHandler(fileHandler);
        } catch (Exception e) {
            Log_Dev.e(SylavexDevice.class, "getLogger", e.getMessage());
            e.printStackTrace();
        }

        try {
            elkHandler = new ELKHandler(SylavexDevice.this);
            log.addHandler(elkHandler);
        } catch (Exception e) {
            Log_Dev.e(SylavexDevice.class, "getLogger", e.getMessage());
            e.printStackTrace();
        }

        return log;
    }
    /**
     * Does nothing until getLogger has created an ELKHandler.
     */
    protected void sendLogs(){
        if (elkHandler != null){
            elkHandler.send();
        }
    }

    /**
     * Base for the listeners. postUIRequest turns each library UI request into a dialog and blocks
     * the calling thread until the user answers or the timeout runs out. canRetry belongs to each
     * callback instance and allows one automatic new login after certain failures.
     */
    private abstract class SylavexCallback implements UICallback {

        /**
         * Carries dialog answers from the UI callbacks to the waiting library thread; it is
         * cleared before each question so an old answer cannot be read as the new one.
         */
        private LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<>(3);
        protected boolean canRetry = true ;
        /**
         * Attend le traitement d'un appui sur un bouton sur une popup (du handler)
         * Renvoie null si le temps vient à expirer ou en cas d'interruption
         */
        protected final synchronized String awaitForResponse(long timer){
            // Being synchronized, concurrent requests on one callback wait their turn instead of
            // taking each other's answers.
            Log_Dev.d(SylavexDevice.this.getClass(), "awaitForResponse", "Timer : "+timer);
            try {
                return queue.poll(timer, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                return null;
            }
        }

        @Override
        public String postUIRequest(UIRequest requete) {

            final String message = requete.getMessage() ;
            Log_Dev.d(SylavexDevice.this.getClass(), "postUIRequest", "Message : "+message+" - Type : "+requete.getActionType());
            ActionType actionType = requete.getActionType();

            // Questions and menus block for an answer; MESSAGE returns null at once, and any other
            // type is reported as an error and also returns null.
            if (actionType == ActionType.QUESTION || actionType == ActionType.MENU) {

                queue.clear();
                String[] labelList = requete.getLabelList();
                final String label1 = labelList[0];
                // With one label, any answer returns that label, and a cancel returns an empty
                // string.
                if (labelList.length == 1) {
                    getHandler().question(message, label1, null, new Result<Boolean>() {
                        @Override
                        public void run(Boolean choix) {
                            queue.add(label1);
                        }

                        @Override
                        public void cancel() {
                            queue.add("");
                        }
                    });
                } else if (labelList.length == 2) {
                    final String label2 = labelList[1];
                    getHandler().question(message, label1, label2 , new Result<Boolean>() {

                        @Override
                        public void run(Boolean choix) {
                            // true returns the first label, while false or null returns the
                            // second.
                            String res = (choix != null && choix) ? label1 : label2;
                            queue.add(res);
                        }

                        @Override
                        public void cancel() {
                            queue.add("");
                        }
                    });
                } else {
                    final List<String> myListe = Arrays.asList(labelList);

                    getHandler().choice(myListe, false, new Result<Integer>() {
                        @Override
                        public void run(Integer choice) {
                            // A null selection counts as the first entry.
                            if (choice == null)
                                choice = 0;
                            String label = myListe.get(choice);
                            queue.add(label);
                        }

                        @Override
                        public void cancel() {
                            queue.add("");
                        }
                    });
                }

                // Returns the chosen label, "" after a cancel, or null when the timeout passes
                // first.
                return awaitForResponse(requete.getTimeoutMs());
            } else if (actionType == ActionType.MESSAGE) {
                getHandler().displayMessage(message);
            } else {
                getHandler().error("ActionType error");
            }

            return null;
        }

        /**
         * The base end handlers only log; subclasses override the ones they act on.
         */
        @Override
        public void transactionEnded(TransactionResponse response) {
            Log_Dev.d(SylavexDevice.this.getClass(), "transactionEnded", response.toString());
        }

        @Override
        public void getTerminalInformationEnded(TerminalInformation terminalInformation) {
            Log_Dev.d(SylavexDevice.this.getClass(), "getTerminalInformationEnded", terminalInformation.getModel());
        }

        @Override
        public void fetchLocalTransactionListEnded(int nblocal_Ids) {
            Log_Dev.d(SylavexDevice.this.getClass(), "fetchLocalTransactionListEnded", ""+nblocal_Ids);
        }
    }
    /**
     * Handles the login started during initialisation: on success it pushes the logs and reports
     * the configuration as done, and failures go through the retry rules below.
     */
    private class InitialisationCallback extends SylavexCallback{

        private InitialisationCallback(){ }

        @Override
        public void loginEnded(LoginResponse response) {
            Log_Dev.i(SylavexDevice.this.getClass(), "InitialisationCallback.loginEnded", response.toString());
            if(isSuccessful(response)){
                sendLogs();
                getHandler().successConfiguration();
            } else {

                ExtendedResult extendedResultCode = response.getExtendedResultCode();

                // Connection errors and update-needed results trigger one new login. The listener
                // is still set, so the new login comes back here with canRetry false, and a second
                // failure takes the last branch.
                if(canRetry && extendedResultCode == ExtendedResult.Sys_ConnectionError){
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else if(canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED){
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                } else {
                    // Closes and drops the client, so any later initialisation builds a new one.
                    closeAll();
                    client = null;
                    // A terminal connection error triggers one retry with the other client type,
                    // MPOS becoming ALLPOS or the reverse, and the same connectivity and label.
                    if(terminal != null && extendedResultCode == ExtendedResult.POSMATE_CONNECTION_ERROR && canRetry){
                        canRetry = false;
                        ClientType clientType = terminal.getClientType() == ClientType.MPOS ? ClientType.ALLPOS : ClientType.MPOS;

                        terminal = new ConnectedTerminal(terminal.getConnectivity(), clientType, terminal.getLabel());

                        startExecuteInitialisation(null, null);
                    } else if(canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED){
                        canRetry = false;
                        startExecuteInitialisation(null, null);
                    }else{
                        getHandler().error(translateError(response));
                    }
                }
            }
        }
    }
    /**
     * Forwards every library callback to the current listener and drops the event when there is
     * none. Each method first copies the listener into a local variable, so a clearListener
     * between the check and the call cannot lead to a call on null.
     */
    protected class SylavexHandler implements UICallback {

        private SylavexCallback listener ;
        public void clearListener(){
            Log_Dev.i(SylavexHandler.class, "clearListener", Utils.logStackTrace());
            listener = null ;
        }
        public void setListener(SylavexCallback listener){
            if(Log_Dev.i()) Log_Dev.i(SylavexHandler.class, "setListener", listener.getClass().getSimpleName() + "\n" + Utils.logStackTrace());
            this.listener = listener ;
        }

        @Override
        public String postUIRequest(UIRequest requete) {
            SylavexCallback listener = this.listener;
            // With no listener, the library receives null as the UI answer.
            if(listener != null) return listener.postUIRequest(requete);
            return null;
        }

        @Override
        public void transactionEnded(TransactionResponse response) {
            SylavexCallback listener = this.listener;
            if(listener != null) listener.transactionEnded(response);
        }

        @Override
        public void loginEnded(LoginResponse response) {
            SylavexCallback listener = this.listener;
            if(listener != null) listener.loginEnded(response);
        }

        @Override
        public void getTerminalInformationEnded(TerminalInformation terminalInformation) {
            SylavexCallback listener = this.listener;
            if(listener != null) listener.getTerminalInformationEnded(terminalInformation);
        }

        @Override
        public void fetchLocalTransactionListEnded(int nbLocalIds) {
            SylavexCallback listener = this.listener;
            if(listener != null) listener.fetchLocalTransactionListEnded(nbLocalIds);
        }
    }

    /**
     * Keeps the payment's parameters so it can start the transaction again after a login made on
     * its behalf.
     */
    protected class TransactionCallback extends SylavexCallback{

        private Currency currency ;
        private PayCodes.PaymentOperation paymentOperation ;
        private long montantC3 ;
        private String ticketID ;

        protected TransactionCallback(PayCodes.PaymentOperation paymentOperation, long montantC3, Currency currency, String ticketID){
            this.paymentOperation = paymentOperation;
            this.montantC3 = montantC3;
            this.currency = currency;
            this.ticketID = ticketID;
        }

        /**
         * A successful login restarts the payment through the inherited startTransaction with the
         * stored parameters, a null activity and an empty caisse.
         */
        @Override
        public void loginEnded(LoginResponse response) {
            Log_Dev.i(SylavexDevice.this.getClass(), "TransactionCallback.loginEnded", response.toString());
            if(isSuccessful(response)){
                startTransaction(null, paymentOperation, montantC3, currency, ticketID, "");
            }else {
                ExtendedResult extendedResultCode = response.getExtendedResultCode();
                // Connection errors and update-needed results trigger one new login; other
                // failures are reported, and the client is closed and dropped.
                if(canRetry && extendedResultCode == ExtendedResult.Sys_ConnectionError){
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                }else if(canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED){
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                }else {
                    getHandler().error(translateError(response));
                    closeAll();
                    client = null;
                }
            }
        }

        /**
         * Extras and tickets are copied into the result before success or error is reported, so
         * the result carries them in both cases.
         */
        @Override
        public void transactionEnded(TransactionResponse response) {
            Log_Dev.d(SylavexDevice.this.getClass(), "TransactionCallback.transactionEnded", response.toString());
            extrasOnTransactionEnded(response);

            sendLogs();

            if(isSuccessful(response)){
                getHandler().success(PaymentDevice.Operation.TypeSuccess.TRANSACTION);
            }else {
                ExtendedResult extendedResultCode = response.getExtendedResultCode();
                // The same single retry as in loginEnded, here after a failed payment.
                if(canRetry && extendedResultCode == ExtendedResult.Sys_ConnectionError){
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                }else if(canRetry && extendedResultCode == ExtendedResult.SYS_UPDATE_NEEDED){
                    canRetry = false;
                    startExecuteInitialisation(null, null);
                }else {
                    getHandler().error(translateError(response));
                }
            }
        }

        /**
         * Copies the response fields into the result as string extras and prints any customer or
         * merchant ticket the terminal returned, storing the printed output on the result.
         */
        private void extrasOnTransactionEnded(TransactionResponse response){
            addExtra("adviceId", response.getAdviceId());
            addExtra("aid", response.getAid());
            addExtra("applicationName", response.getApplicationName());
            addExtra("authorizationCode", response.getAuthorizationCode());
            addExtra("authorizationNumber", response.getAuthorizationNumber());
            addExtra("cardToken", response.getCardToken());
            addExtra("dateTime", response.getDateTime());
            addExtra("handWrittenTicket", response.getHandWrittenTicket());
            addExtra("initialDebitTransactionId", response.getInitialDebitTransactionId());
            addExtra("maskedPan", response.getMaskedPan());
            addExtra("mopId", response.getMopId());
            addExtra("privateData", response.getPrivateData());
            addExtra("reservationId", response.getReservationId());
            addExtra("merchantLabel", response.getMerchantLabel());
            addExtra("merchantTransactionId", response.getMerchantTransactionId());

            if(!Utils.isBlank(response.getCustomerTicket())) {
                Log_Dev.d(SylavexDevice.class, "extrasOnTransactionEnded", "Ticket client recu du tpe PAX");
                getHandler().getResult().setTicketClient(RCTpe.printTicket(response.getCustomerTicket()));
            }

            if(!Utils.isBlank(response.getMerchantTicket())) {
                Log_Dev.d(SylavexDevice.class, "extrasOnTransactionEnded", "Ticket marchand recu du tpe PAX");
                getHandler().getResult().setTicketMerchant(RCTpe.printTicket(response.getMerchantTicket()));
            }
        }
        
        /**
         * A null value is logged as "null" but not added to the result.
         */
        private void addExtra(String key, Object value){
            String s = String.valueOf(value);
            Log_Dev.d(SylavexDevice.class, "extrasOnTransactionEnded.addExtra", key + " = " + s);
            if(value != null){
                getHandler().getResult().addExtra(key, value.toString());
            }
        }
    }

    /**
     * Writes one line per record: the level character, the time of formatting rather than the
     * record's own time, the record's sequence number between underscores, and then the message.
     * For example, a record with sequence number 42 looks like "<level> [<time>] _42_ <message>".
     */
    private static class MyOneLineFormatter extends Formatter {
        @Override
        public synchronized String format(LogRecord record) {
            final StringBuffer buffer = new StringBuffer();
            buffer.append(OneLineFormatter.getLevelToChar(record.getLevel()))
                    .append(' ')
                    .append("["+Utils.dateAndTimeMillisFormatter.format(new Date())+"]")
                    .append(" _").append(record.getSequenceNumber()).append("_ ")
                    .append(formatMessage(record))
                    .append('\n');
            return buffer.toString();
        }
    }

    /**
     * Collects library log messages into an ELKLogger for the device. publish stores the record's
     * raw message, not its formatted form, and close only flushes, so getLogger closing an old
     * handler flushes its buffer without sending it; send is what pushes the buffer out.
     */
    private static class ELKHandler extends Handler{

        private ELKLogger elk;

        private ELKHandler(PaymentDevice device) {
            elk = new ELKLogger(device);
            setFormatter(new MyOneLineFormatter());
        }
        @Override
        public void publish(LogRecord record) {
            elk.add(record.getMessage());
        }

        @Override
        public void flush() {
            elk.flush();
        }

        @Override
        public void close() throws SecurityException {
            flush();
        }

        public void send(){
            elk.send();
        }
    }
}
