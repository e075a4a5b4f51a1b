package com.zenrovia.mpos.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Html;

import com.ixleria.mpos.domain.Message;
import com.ixleria.mpos.domain.history.ListPendingTransactions;
import com.ixleria.mpos.domain.history.ListPendingTransactionsResponse;
import com.ixleria.mpos.domain.payment.CreatePayment;
import com.ixleria.mpos.domain.payment.EndPayment;
import com.ixleria.mpos.domain.payment.MposTransaction;
import com.ixleria.mpos.domain.payment.MposTransactionType;
import com.ixleria.mpos.domain.ticket.SendTicket;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.di.Module;
import com.zenrovia.mpos.sdk.di.module.MainModule;
import com.zenrovia.mpos.sdk.error.MposException;
import com.zenrovia.mpos.sdk.process.MposProcessor;
import com.zenrovia.mpos.sdk.process.PaymentProcess;
import com.zenrovia.mpos.sdk.process.StartProcess;
import com.zenrovia.mpos.sdk.process.service.MposProcessorService;
import com.zenrovia.mpos.sdk.server.MposServer;
import com.zenrovia.mpos.sdk.server.error.MposServerException;
import com.zenrovia.mpos.sdk.ui.UISupervisorHandler;
import com.zenrovia.mpos.sdk.ui.main.dialog.CloseReceiptCallback;
import com.zenrovia.mpos.sdk.ui.main.dialog.ReceiptDialog;
import com.zenrovia.mpos.sdk.util.BluetoothUtil;
import com.zenrovia.mpos.sdk.util.CardReader;
import com.zenrovia.mpos.sdk.util.Currency;
import com.zenrovia.mpos.sdk.util.Json;
import com.zenrovia.mpos.sdk.util.MCardReader;
import com.zenrovia.mpos.sdk.util.Network;
import com.zenrovia.mpos.sdk.util.Popup;
import com.zenrovia.mpos.sdk.util.PreferencesHandler;
import com.zenrovia.mpos.sdk.util.RxJava;
import com.zenrovia.mpos.sdk.util.Strings;
import com.zenrovia.mpos.sdk.util.Transaction;
import com.zenrovia.mpos.sdk.util.TransactionStatus;
import com.zenrovia.mpos.sdk.util.TransactionType;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import pl.brightinventions.slf4android.FileLogHandlerConfiguration;
import pl.brightinventions.slf4android.LoggerConfiguration;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

/**
 * Main class.<br/>
 * In order to use the SDK, you must register an application.<br/>
 * After application registration, you will get a token associated to the application.<br/>
 * <p>
 * Steps to use :<br/>
 * 1. {@link #registerToken(String)} with your token<br/>
 * 2. {@link #init(Application)} on application start or when your activity is launched<br/>
 * 3. {@link #start(Activity, String)} with your acceptor id for initialize the SDK when the user is starting a transaction.<br/>
 * 4. {@link #executeTransaction(Activity, MTransaction, boolean, String)} with your Transaction for execute transaction with the cardReader<br/>
 * </p>
 */
public class MposSDK {
    /**
     * In order to use the SDK, you must register an application.<br/>
     * After application registration, you will get a token associated to the application.<br/>
     *
     * @param token the registered token
     */
    public static void registerToken(String token) throws MposException {
        if (token == null || token.isEmpty()) {
            throw new MposException("MPOS_INVALID_PARAM", "Token is empty");
        }
        Injector.get(Config.class).setToken(token);
    }

    /**
     * It loads data and initializes SDK.<br/>
     * A call to this method must be done on application init or when your first Activity is launched.<br/>
     * <br/>
     * Errors may occur :<br/>
     * - MPOS_INVALID_PARAM : the application is null<br/>
     * - MPOS_INTERNAL_ERROR : error while loading the Mpos server<br/>
     * - MPOS_CARD_READER_ERROR : error caused by the card reader during initialization<br/>
     *
     * @param application your Application class
     * @throws MposException if an error occurs
     */
    public static void init(Application application) throws MposException {
        Log.i(TAG, "init SDK");

        if (application == null) {
            throw new MposException("MPOS_INVALID_PARAM", "Application Context can't be null");
        }

        // Init File logger
        try {
            FileLogHandlerConfiguration fileHandler = LoggerConfiguration.fileLogHandler(application);
            File logDir = new File(application.getFilesDir(), "MPos");
            // mkdirs runs before the pattern is set so the file handler has an existing directory
            // to write into; its result is not checked, and any failure here only logs an error
            // and init continues.
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            // The pattern places logs under filesDir/MPos; %g is the rotation generation and %u
            // the unique number, so with a 1000000 byte limit and 10 files at most about 10 MB of
            // logs are kept.
            fileHandler.setFullFilePathPattern(logDir.getPath() + "/log.%g.%u.log");
            fileHandler.setLogFileSizeLimitInBytes(1000000);
            fileHandler.setRotateFilesCountLimit(10);

            LoggerConfiguration.configuration().addHandlerToRootLogger(fileHandler);
        } catch (Exception e) {
            Log.e(TAG, "File logger initialization error : " + e.getMessage());
        }


        // Load DI
        Config registeredConfig = Injector.getOrNull(Config.class);
        String registeredToken = registeredConfig != null ? registeredConfig.getToken() : null;
        Injector.clear();
        // Injector.clear followed by load means every call to init rebuilds all bindings from
        // DEFAULT_MODULE, discarding objects added by an earlier init, start or
        // executeTransaction.
        Injector.load(DEFAULT_MODULE);
        // The Application is registered after loading the module, so anything later resolved from
        // the Injector that needs the Application can find it.
        Injector.add(application, Application.class);

        // Get or init preferences
        PreferencesHandler preferencesHandler = null;
        try {
            preferencesHandler = Injector.get(PreferencesHandler.class);
        } catch (Exception e) {
            android.util.Log.w(TAG, "init: Injector return null for PreferencesHandler.class");
            Injector.add(new PreferencesHandler());
            preferencesHandler = Injector.get(PreferencesHandler.class);
        }
        preferencesHandler.init(application);

        // Init config
        Config config = preferencesHandler.getConfig();
        // With no stored config, the module's Config is used as a fresh one: its card reader is
        // invalidated and the ANDROID_ID is recorded before it is saved once, so a first launch
        // always starts without a card reader.
        if (config == null) {
            config = Injector.get(Config.class);
            config.invalidateCardReader();
            config.setAndroidDeviceId(Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID));
            preferencesHandler.edit().setConfig(config).commit();

        } else {
            // A stored config replaces the module's Config binding, so later
            // Injector.get(Config.class) calls return the persisted values.
            Injector.add(config, Config.class);
        }

        if (registeredToken != null) {
            config.setToken(registeredToken);
        }

        // Get dongle
        DongleDevice dongleDevice = Injector.get(DongleDevice.class);
        // Errors from the dongle and the server are held here rather than thrown at once, so the
        // service is still bound and the config saved; if both fail, only the server error reaches
        // the caller because it is assigned last.
        MposException exception = null;
        // Init dongle
        try {
            dongleDevice.init();
        } catch (DongleDeviceException e) {
            exception = new MposException("MPOS_CARD_READER_ERROR", "Dongle Device initialization error : " + e.getMessage());
        }

        // Check whether the application runs in debug mode
        boolean debugMode = false;
        try {
            // isDebugMode is looked up by reflection on the Application subclass; when the method
            // is absent or fails, debugMode stays false and the default server is used.
            Method method = application.getClass().getMethod("isDebugMode");
            debugMode = (boolean) method.invoke(application);
        } catch (Exception e) {
            Log.d(TAG, "init: not in debug mode");
        }

        MposServer mposServer = Injector.get(MposServer.class);
        // Init server
        try {
            // In debug mode only, a non-null URL_SERVER_MPOS value in the MyPrefs shared
            // preferences takes precedence over the built-in server URL.
            if (debugMode && (application.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE) != null)
                    && (application.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("URL_SERVER_MPOS", null) != null)) {
                mposServer.setMposServerUrl(application.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).getString("URL_SERVER_MPOS", null));
            } else {
                mposServer.setMposServerUrl(application.getString(R.string.mpos_default_server));
            }

            Log.i(TAG, "MposServerUrl : " + mposServer.getMposServerUrl());
            mposServer.init();
        } catch (MposServerException e) {
            exception = new MposException("MPOS_INTERNAL_ERROR", "Mpos server load error : " + e.getMessage());
        }

        // Connect to service
        Log.i(TAG, "connect to service ...");
        ServiceConnection serviceConnection = Injector.get(ServiceConnection.class);
        Intent intent = new Intent(application, MposProcessorService.class);
        // BIND_AUTO_CREATE creates the service on demand; the binding is made even if the dongle
        // or server failed, and shutdown unbinds it through the same ServiceConnection.
        application.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        preferencesHandler.edit().setConfig(config).commit();

        // Check init result
        if (exception != null) {
            // The exception is thrown only after the config is committed and the service bound, so
            // a caller may catch it and still call start later.
            throw exception;
        }
    }

    /**
     * Launch startProcess. Then, SDK is ready to process payments. <br/>
     * It asks for server setting, card reader pairing, card reader demo payment to ensure to have correct payment properties.
     * In order to use this method, you have to {@link #registerToken(String)} and {@link #init(Application)} before.
     *
     * @param activity   for modal
     * @param acceptorId for select
     * @return {@link MposResult} of start process
     * @throws MposException if an error occurs. See the {@link #executeTransaction(Activity, MTransaction, boolean, String)} for more information.
     */
    public static MposResult start(Activity activity, String acceptorId) throws MposException {
        Log.i(TAG, "start SDK");

        // Check param
        Config config = Injector.get(Config.class);
        // The acceptor id is stored before validation, so it stays in the config even when
        // checkBeforeStart throws.
        config.setAcceptorId(acceptorId);


        checkBeforeStart(activity);


        // Check config
        if (config.hasChanged()) {
            Log.w(TAG, "Reset card reader to force load !");
            config.invalidateCardReader();
            config.setChanged(false);

            PreferencesHandler preferencesHandler = Injector.get(PreferencesHandler.class);
            Application application = Injector.get(Application.class);
            preferencesHandler.edit().setConfig(config).commit();
        }

        // Run startProcess
        return Injector.get(MposProcessorService.class).runProcess(START_SDK, activity);
    }

    /**
     * Execute transaction.<br/>
     * Must be called after {@link #start(Activity, String)} in order to have a correct SDK setup.<br/>
     * <br/>
     * An exception may occur before running the transaction process :<br/>
     * - MPOS_INTERNAL_ERROR : SDK is not ready and payment process is locked<br/>
     * - MPOS_CARD_READER_UNAVAILABLE : Card reader is unavailable or not initialized. Run {@link #start(Activity, String)} to initialise the card reader<br/>
     * <br/>
     * Errors may occur during the execution.<br/>
     * Check {@link MposProcessor} for more information.
     *
     * @param activity the current Activity
     * @param mode     TEST/PRODUCTION
     * @throws MposException if an error occurs
     */
    public static MposResult executeTransaction(Activity activity, MTransaction transaction, boolean sendReceiptEnabled, String mode) throws MposException {

        if (MTransaction.MODE_TEST.equalsIgnoreCase(mode))
            Log.i(TAG, "Execute TEST transaction");
        else
            Log.i(TAG, "Execute PROD transaction");


        // checkBeforeStart must succeed before anything else: it validates the config, checks the
        // service and card reader, and registers the activity in the Injector.
        Config config = checkBeforeStart(activity);

        if (!isReady()) {
            // The uninitialized reader error is raised only when the configured dongle is paired;
            // if it is not paired the transaction continues.
            if (BluetoothUtil.isSpm20DonglePaired(config.getDongleAddress())) {
                throw new MposException("MPOS_CARD_READER_UNAVAILABLE", "The card reader is not initialized. Run start() to initialize the card reader !");
            }
        }
        // Any mode other than a case-insensitive match of MODE_TEST, including null, runs in
        // production.
        if (mode == null) {
            transaction.setMode(MTransaction.MODE_PRODUCTION);
        } else if (mode.equalsIgnoreCase(MTransaction.MODE_TEST)) {
            transaction.setMode(MTransaction.MODE_TEST);
        } else {
            transaction.setMode(MTransaction.MODE_PRODUCTION);
        }

        // Run payment process for debits, supervisor handling otherwise
        CreatePayment createPayment = new CreatePayment(config.getToken(), config.getAcceptorId(), config.getCardReader(), Transaction.transformMTransaction(transaction), sendReceiptEnabled);
        // The payment and transaction are registered in the Injector so the process started next
        // can fetch them; each call replaces the previous ones.
        Injector.add(createPayment, CreatePayment.class);
        Injector.add(transaction, MTransaction.class);

        // Only debits go through the payment process; any other type is sent to the supervisor
        // handler.
        if (createPayment.getTransaction().getType() == MposTransactionType.DEBIT) {
            return Injector.get(MposProcessorService.class).runProcess(EXECUTE_TRANSACTION_SDK, activity);
        } else {
            return Injector.get(UISupervisorHandler.class).handleSupervisorCode(activity);
        }
    }

    /**
     * Get list of pending MTransactions from the server.<br/>
     * In Java, you must Catch or Declare one of MposExceptions :<br/>
     * - MPOS_INTERNAL_ERROR : error while communicating with the server<br/>
     *
     * @throws MposException if an error occurs
     */
    public static List<MTransaction> getListPendingTransaction() throws MposException {
        Log.i(TAG, "getListPendingTransaction SDK");

        List<com.ixleria.mpos.domain.payment.MposTransaction> mposTransactions
                = new ArrayList<>();

        List<MTransaction> mTransactions = new ArrayList<>();

        try {
            Config config = Injector.get(Config.class);

            ListPendingTransactions request = new ListPendingTransactions();
            request.setAcceptor(config.getAcceptorId());
            // The request always asks for the first page, starting at 0 with at most
            // Constants.MAX_HISTORY entries; older pending transactions are not fetched.
            request.setStart(0);
            request.setLimit(Constants.MAX_HISTORY);
            request.setToken(config.getToken());
            request.setTerminalId(config.getCardReader().getTerminalId());


            MposServer mposServer = Injector.get(MposServer.class);
            // The server is cleaned before the request is sent, so this call starts from an empty
            // server state.
            mposServer.clean();
            List<Message> responses = mposServer.sendMessage(request);

            // Only the first response is read, and only when it is a
            // ListPendingTransactionsResponse; any other reply gives an empty list instead of an
            // error.
            if (responses != null && responses.size() > 0 && responses.get(0) instanceof ListPendingTransactionsResponse) {
                ListPendingTransactionsResponse response = (ListPendingTransactionsResponse) responses.get(0);

                if (response.getTransactions() != null && response.getTransactions().length > 0) {

                    mposTransactions.addAll(Arrays.asList(response.getTransactions()));

                    if (mposTransactions.size() > 0) {
                        for (com.ixleria.mpos.domain.payment.MposTransaction mposTransaction : mposTransactions) {
                            mTransactions.add(Transaction.transformMposTransaction(mposTransaction));
                        }
                    }
                }
            }

        } catch (MposServerException e) {
            throw new MposException("MPOS_INTERNAL_ERROR", e.getMessage());
        }
        return mTransactions;
    }

    /**
     * Common checker before start.
     *
     * @param activity the current Activity
     * @throws MposException if an error occurs
     */
    private static Config checkBeforeStart(Activity activity) throws MposException {
        // Check config
        Config config = Injector.get(Config.class);
        config.assertIsValid();
        Log.v(TAG, "checkBeforeStart: ");
        // Check mposProcessorService state
        try {
            // When the Injector cannot supply the service, the IllegalStateException is logged and
            // the check is skipped; only a service that exists but is not ready locks the process.
            if (!Injector.get(MposProcessorService.class).isReady()) {
                throw new MposException("MPOS_INTERNAL_ERROR", "SDK is not ready. Process is locked");
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "Injector error: " + e.getMessage());
        }

        // Check CardReader data
        if (!isCardReaderAvailable()) {
            throw new MposException("MPOS_CARD_READER_UNAVAILABLE", "Card Reader is not ready !");
        }

        // The activity is registered only after every check passes, so a failed check leaves the
        // previous activity in place.
        Injector.add(activity, Activity.class);

        return config;
    }

    /**
     * Indicate if SDK is ready or not.<br/>
     * SDK ready means :<br/>
     * - Transaction process is available<br/>
     * - Card reader is ready<br/>
     * - Server config is ok<br/>
     *
     * @return true if sdk is ready
     */
    public static boolean isReady() {
        MposProcessorService mposProcessorService = Injector.getOrNull(MposProcessorService.class);
        boolean mposProcessorServiceReady = mposProcessorService != null && mposProcessorService.isReady();

        Config config = Injector.getOrNull(Config.class);
        boolean configServerOk = config != null && config.isConfigServerOk();
        Log.v(TAG, "isReady: CardReaderAvailable()=" + isCardReaderAvailable() + " MposProcessorService.isReady()=" + mposProcessorServiceReady + " isConfigServerOk()=" + configServerOk);

        // All three conditions must hold; a missing service or config counts as not ready rather
        // than throwing.
        return isCardReaderAvailable() && mposProcessorServiceReady && configServerOk;
    }

    /**
     * Indicate if the Card Reader configured is paired and available.<br/>
     *
     * @return true if the card reader is available
     */
    public static boolean isCardReaderAvailable() {
        try {

            DongleDevice dongleDevice = Injector.getOrNull(DongleDevice.class);
            boolean connected = dongleDevice != null ? dongleDevice.isConnected() : false;
            boolean available = dongleDevice != null ? dongleDevice.isAvailable() : false;
            // The reader counts as available only if the dongle is connected or available and some
            // SPM20 dongle is paired; the configured dongle address is not checked here.
            boolean spm20DonglePaired = (connected || available) && BluetoothUtil.isSpm20DonglePaired() != null;
            Log.v(TAG, "isCardReaderAvailable: " + spm20DonglePaired + "(connected?" + connected + " available?" + available + ")");
            return spm20DonglePaired;
        } catch (Exception e) {
            Log.w(TAG, "isCardReaderAvailable : Exception during injection of DongleDevice" + e.getCause());
            return false;
        }
    }

    public static boolean isCurrentSpm20DonglePaired() {
        Config config = Injector.get(Config.class);
        boolean currentDonglePaired = false;
        // With no config or no dongle address stored, this returns false.
        if (config != null && config.getDongleAddress() != null) {
            currentDonglePaired = BluetoothUtil.isSpm20DonglePaired(config.getDongleAddress());
        }
        return currentDonglePaired;
    }

    /**
     * Update Nlpa value in config cardReader and save the config.<br/>
     */
    public static void updateNlpa(int nlpa) {
        Config config = null;
        try {
            config = Injector.get(Config.class);
        } catch (Exception e) {
            // no config available, nothing to update
        }
        if (config != null) {
            if (config.getCardReader() != null) {
                config.getCardReader().setNlpa(nlpa);
                PreferencesHandler preferencesHandler = Injector.get(PreferencesHandler.class);
                Application application = Injector.get(Application.class);
                // The handler is initialized again with the Application before the commit, so
                // saving works even when it has not been initialized in this process.
                preferencesHandler.init(application);
                preferencesHandler.edit().setConfig(config).commit();
            }
        }


    }


    /**
     * The list of supported currencies.<br/>
     *
     * @return the currencies, or null if none is configured
     */
    public static MCurrency[] getCurrencies() {

        Config config = Injector.getOrNull(Config.class);
        MCurrency[] mCurrencies = null;
        // A null or empty currency list gives null, never an empty array, so callers have to check
        // for null.
        if (config != null && config.getCurrencies() != null && config.getCurrencies().length > 0) {
            mCurrencies = new MCurrency[config.getCurrencies().length];
            for (int i = 0; i < config.getCurrencies().length; i++) {
                mCurrencies[i] = Currency.transformMposCurrency(config.getCurrencies()[i]);
            }
        }
        return mCurrencies;
    }

    /**
     * The default currency to apply in transaction.<br/>
     *
     * @return the first supported currency, or null if none is configured
     */
    public static MCurrency getDefaultCurrencies() {
        MCurrency[] currencies = getCurrencies();
        // getCurrencies never returns an empty array, so index 0 is always present once null is
        // excluded.
        if (currencies == null) return null;

        return currencies[0];
    }

    /**
     * The card reader data of the config.<br/>
     *
     * @return the card reader data, or null if there is no config
     */
    public static MCardReader getCardReaderData() {

        Config config = null;
        try {
            config = Injector.get(Config.class);
        } catch (Exception e) {
        }
        return config != null ? CardReader.transformCardReader(config.getCardReader()) : null;
    }

    /**
     * Shutdown dongle, unbind the service and destroy Injector.<br/>
     */
    public static void shutdown() throws MposException {
        Log.i(TAG, "shutdown SDK");
        try {
            // Each step throws as soon as it fails, so if the dongle shutdown fails the service
            // stays bound and the Injector keeps its contents.
            Injector.get(DongleDevice.class).shutdown();
        } catch (Exception e) {
            throw new MposException("MPOS_CARD_READER_ERROR", e.getMessage());
        }

        try {

            Injector.get(Application.class).unbindService(Injector.get(ServiceConnection.class));
        } catch (Exception e) {
            throw new MposException("MPOS_CARD_READER_ERROR", e.getMessage());
        }

        try {
            Injector.clear();
        } catch (Exception e) {
            throw new MposException("MPOS_CARD_READER_ERROR", e.getMessage());
        }
    }

    /**
     * Replace the {@link Config} with a new one and clear preferences.<br/>
     */
    public static void clear(Context context) {

        Log.w(TAG, "clear data SDK");

        PreferencesHandler preferencesHandler = Injector.get(PreferencesHandler.class);
        // The old Config binding is removed first so the new empty Config becomes the one returned
        // by the Injector.
        Injector.remove(Config.class);

        Config config = new Config();
        Injector.add(config);
        preferencesHandler.edit().setConfig(config).commit();
        // The new config is committed and then the preferences are cleared.
        preferencesHandler.clear();
    }

    public static void invalidateCardReader() {
        Log.w(TAG, "invalidateCardReader SDK");

        PreferencesHandler preferencesHandler = Injector.get(PreferencesHandler.class);
        Config config = Injector.get(Config.class);
        config.invalidateCardReader();
        preferencesHandler.edit().setConfig(config).commit();
    }

    public static void showReceipt(Activity activity,
                                   MTransaction mtransaction,
                                   CloseReceiptCallback closeReceiptCallback) {
        ReceiptDialog receiptDialog = new ReceiptDialog();
        receiptDialog.setOnCloseReceiptCallback(new CloseReceiptCallback() {
            @Override
            public void onClosedReceipt() {
                // The wrapper lets a null callback be passed without the dialog having to check
                // it.
                if (closeReceiptCallback != null) closeReceiptCallback.onClosedReceipt();
            }
        });

        // The receipt is rebuilt from the MTransaction as an EndPayment and passed as JSON, the
        // same form used for receipts after a payment; sending the ticket is always enabled here.
        EndPayment endPayment = new EndPayment(null, mtransaction.getReceipt());
        endPayment.setStatus(TransactionStatus.transformMTransactionStatus(mtransaction.getTransactionStatusLabel()));
        endPayment.setType(TransactionType.transformMTransactionType(mtransaction.getOperationType()));
        endPayment.setTransactionId(mtransaction.getTransactionUiid());
        endPayment.setSendTicketEnabled(true);

        FragmentManager fm = activity.getFragmentManager();

        Intent intent = new Intent("com.zenrovia.mpos.sdk.ui.ACTION_SHOW_RECEIPT");
        intent.putExtra("MPOS_RECEIPT", Json.gsonToJson(endPayment));
        // The customer must not be null, because its email and phone are read without a check.
        intent.putExtra("MPOS_RECEIPT_MAIL", mtransaction.getCustomer().getEmail());
        intent.putExtra("MPOS_RECEIPT_PHONE", mtransaction.getCustomer().getPhoneNumber());
        intent.putExtra("TRANSACTION_MODE", mtransaction.getMode());
        // The intent is used only to collect the extras into a Bundle for the dialog arguments; it
        // is never sent.
        receiptDialog.setArguments(intent.getExtras());

        receiptDialog.show(fm, "mpos_receipt");
    }

    public static void setThemeColor(int integerColor) {
        Config config = Injector.getOrNull(Config.class);

        if (config != null) {
            config.setMainColor(integerColor);
            // The pressed color keeps the main color's RGB with alpha 60 of 255; for example
            // 0xFF336699 gives 0x3C336699. Without a config the call has no effect.
            config.setPressColor(Color.argb(60, Color.red(integerColor), Color.green(integerColor), Color.blue(integerColor)));
        }
    }

    /**
     * Manual sending of the transaction receipt by mail or phone number
     *
     * @param activity      the current Activity
     * @param transactionId the transaction id
     * @param phone         the phone number
     * @param mail          the mail address
     * @throws MposException in case of problems
     */
    public static void sendReceipt(final Activity activity,
                                   String transactionId,
                                   final String phone,
                                   final String mail) throws MposException {


        // A blank mail is allowed; only a non-blank mail that fails validation is rejected.
        boolean invalidEmail = StringUtils.isNotBlank(mail) && !Strings.validateEmail(mail, activity);


        if (invalidEmail) {
            throw new MposException("MPOS_INVALID_PARAM", activity.getString(R.string.recu_no_email_or_phone));
        }

        // With no network a popup is shown and an exception is thrown, so the caller receives
        // both.
        if (!Network.isNetworkValid(activity)) {
            Popup.infoPopup(activity.getString(R.string.mpos_no_internet_connexion), activity);
            throw new MposException("MPOS_NO_INTERNET_CONNECTION", activity.getString(R.string.mpos_no_internet_connexion));
        }

        Config config = Injector.get(Config.class);
        final SendTicket sendTicket = new SendTicket(config.getToken(), config.getAcceptorId(), transactionId, mail, phone);

        (Observable.create(new Observable.OnSubscribe<List<Message>>() {
            @Override
            public void call(Subscriber<? super List<Message>> subscriber) {
                try {
                    MposServer mposServer = Injector.get(MposServer.class);
                    List<Message> responses = mposServer.sendMessage(sendTicket);
                    subscriber.onNext(responses);
                } catch (Throwable e) {
                    subscriber.onError(e);
                }
                // onCompleted is called even after onError; an Observer normally ignores it then,
                // so the confirmation dialog does not follow an error.
                subscriber.onCompleted();
            }
        })).subscribeOn(RxJava.SUBSCRIBE_ON)
                .observeOn(RxJava.OBSERVE_ON)
                .subscribe(new Observer<List<Message>>() {
                    @Override
                    public void onCompleted() {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        // The confirmation names the mail when one is given, otherwise the phone;
                        // newlines in the text become line breaks for Html.fromHtml.
                        builder.setMessage(Html.fromHtml(activity.getString(R.string.recu_is_send, !StringUtils.isEmpty(mail)?mail:phone)
                                .replace("\n", "<br/>")))
                                .setIcon(android.R.drawable.stat_sys_warning)
                                .setNegativeButton(R.string.done, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.create().show();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.i(TAG, "Receipt sent error !");
                        Popup.infoPopup(activity.getString(R.string.recu_error) + " (" + e.getMessage() + ")", activity);

                    }

                    @Override
                    public void onNext(List<Message> responses) {
                        Log.i(TAG, "Receipt sent : " + responses);
                    }
                });
    }

    // CLASS PART

    private static final String TAG = MposSDK.class.getSimpleName();

    /**
     * The DI config module class.<br/>
     * Must be changed if developer use own DI modulea.<br/>
     */
    public static Class<? extends Module> DEFAULT_MODULE = MainModule.class;

    /**
     * The startProcess process action class.<br/>
     * Must be changed if developer change behaviour.<br/>
     */
    public static Class<? extends MposProcessor> START_SDK = StartProcess.class;
    /**
     * The executeTransaction process action class.<br/>
     * Must be changed if developer change behaviour.<br/>
     */
    public static Class<? extends MposProcessor> EXECUTE_TRANSACTION_SDK = PaymentProcess.class;
}
