/*
 * Holds one process-wide instance that binds to a service in a separate daemon package and listens
 * for tag-discovered broadcasts. It sends each tag to the host's tag callback, or turns it into a
 * cashless-tag object through that service. Tags come from the platform NFC adapter, from intents
 * passed to parseIntent, or from the daemon's broadcasts. init must run first: it stores the
 * identity strings that the connection callback sends to the service. Connection state lives in
 * the connected flag and sdkService, which the ServiceConnection and the proxy listener set and
 * clear. Pre-order and sync requests run as AsyncTasks and call the supplied callback from the
 * worker thread.
 */
package io.garvimex.android.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.nfc.Tag;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.ParcelUuid;
import android.util.Log;

import io.garvimex.android.sdk.exceptions.SDKException;
import io.garvimex.android.sdk.nfc.NfcCallback;
import io.garvimex.android.sdk.tag.CashlessTag;
import io.garvimex.android.sdk.util.Logger;
import io.garvimex.android.sdk.util.PreOrderConfirmationCallback;
import io.garvimex.android.sdk.util.PreOrderResultCallback;
import io.garvimex.android.sdk.util.UploadResultOrdersCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

public final class GarviMexSDK {

    /**
     * Set once by the first init call. Later init calls return it unchanged and ignore their
     * context and identity arguments.
     */
    private static GarviMexSDK instance = null;
    private final Context appContext;
    /**
     * Static, so it survives across init calls. It is told true when the service binds, and false
     * on platform disconnect or when the proxy listener fires.
     */
    private static ServiceConnectionChange serviceConnectionChangeCallback = null;

    /**
     * These stay "Not initialized" until the first init, and are sent to the service on every
     * onServiceConnected.
     */
    private static String appCodeName = "Not initialized";
    private static String applicationId = "Not initialized";
    private static String versionName = "Not initialized";

    private static final String DAEMON_PACKAGE_NAME = "io.garvimex.daemon";
    public static final String ACTION_USB_TAG_DISCOVERED = "io.garvimex.android.nfctech.tagdiscovered";
    public static final String ACTION_PAX_SDK_TAG_DISCOVERED = "io.garvimex.android.nfctech.sdkpaxtagdiscovered";
    private static final String ACTION_PAX_SDK_PAUSE_NFC = "io.garvimex.android.nfctech.sdkpausenfc";
    private static final String ACTION_PAX_SDK_START_NFC = "io.garvimex.android.nfctech.sdkstartnfc";


    /**
     * Matched exactly, case-sensitively, against Build.MANUFACTURER plus a space plus Build.MODEL.
     * On a match, enableNfc and disableNfc only broadcast to the daemon and never touch the local
     * adapter.
     */
    private static final List<String> PAX_DEVICES = new ArrayList<>(Collections.singletonList("PAX A920"));

    /**
     * Becomes true only inside onServiceConnected. A successful bindService call alone leaves it
     * false.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);

    /**
     * Null until onServiceConnected, and set back to null whenever the connection is lost.
     */
    private ISDKService_Proxy sdkService;


    private NfcCallback.TagCallback tagCallback;
    private NfcCallback.CashlessTag cashlessCallback;
    /**
     * Gates the broadcast receiver, so daemon tag broadcasts are ignored between disableNfc and
     * the next enableNfc.
     */
    private boolean isNfcEnabled;

    /**
     * Read at each enableNfc and disableNfc call, so a change only affects the next call of
     * either.
     */
    private Boolean allowReaderMode = false;


    /**
     * The receiver is registered on the application context passed by init, so it stays active for
     * as long as the singleton exists.
     */
    private GarviMexSDK(Context context) {
        appContext = context;

        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_TAG_DISCOVERED);
        filter.addAction(ACTION_PAX_SDK_TAG_DISCOVERED);
        // Exported, as the daemon sends these broadcasts; from Android 14 a target of 34 must say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(receiver, filter);
        }

    }

    public interface ServiceConnectionChange{
        void callback(boolean connected);
    }

    /**
     * Initializes the <code>GarviMexSDK</code> singleton and connects to the service, if available.
     * @param context The current application or activity context
     * @return {@link GarviMexSDK} singleton
     */
    public static GarviMexSDK init(Context context, String appCodeName, String applicationId, String versionName) {
        // The null-context check runs only while no instance exists.
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            GarviMexSDK.appCodeName = appCodeName;
            GarviMexSDK.applicationId = applicationId;
            GarviMexSDK.versionName = versionName;

            // The application context is kept, so the singleton does not hold on to an activity.
            instance = new GarviMexSDK(context.getApplicationContext());
            // Binding is asynchronous, so getServiceStatusConnection can still return false right
            // after init returns.
            instance.connectSDKService();
            context.sendBroadcast(new Intent("io.garvimex.android.nftech.checkusb"));
        }
        return instance;
    }

    /**
     * Initializes the <code>GarviMexSDK</code> singleton and connects to the service, if available.
     * @param context The current application or activity context
     * @return {@link GarviMexSDK} singleton
     */
    public static GarviMexSDK init(Context context, String appCodeName, String applicationId, String versionName, ServiceConnectionChange callback) {
        // The callback is replaced even when the instance already exists, and the rest of init
        // then does nothing new.
        GarviMexSDK.serviceConnectionChangeCallback = callback;
        return init(context, appCodeName, applicationId, versionName);
    }

    public <T extends NfcCallback.TagCallback> void setTagCallback(final T callback){
        this.tagCallback = callback;
    }

    public <T extends NfcCallback.CashlessTag> void setCashlessCallback(final T callback) {
        this.cashlessCallback = callback;
    }

    /**
     * Connects to the GarviMex API service
     */
    private boolean connectSDKService() {
        if(connected.get() && sdkService != null) {
            return true;
        }
        Intent intent =  new Intent("garvimex.intent.action.BIND_SDK").setPackage(DAEMON_PACKAGE_NAME);
        try{
            // True only means the bind request was accepted. The connected flag changes later, in
            // onServiceConnected.
            if(appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                return true;
            }
            // This unbinds only if an earlier connection is still flagged as connected.
            disconnectSDKService(appContext);
        } catch (Exception e) {
            // If bindService throws, for example a SecurityException, the state is cleared and the
            // method returns false.
            connected.set(false);
            sdkService = null;
        }
        return connected.get();
    }
    /**
     * Disconnect from the GarviMex API service
     */
    private void disconnectSDKService(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context must not be null");
        }
        if(connected.get()) {
            context.unbindService(connection);
            sdkService = null;
            connected.set(false);
        }
    }

    public final void enableNfc(Activity activity) throws SDKException {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }

        // The reconnect is asynchronous, so the service may still be unbound when tags start to
        // arrive.
        if(!connected.get() || sdkService == null) {
            connectSDKService();
        }

        // A callback is replaced only when the activity implements that interface. Otherwise any
        // earlier callback stays in place.
        if(activity instanceof NfcCallback.TagCallback) {
            this.setTagCallback((NfcCallback.TagCallback)activity);
        }
        if(activity instanceof NfcCallback.CashlessTag) {
            this.setCashlessCallback((NfcCallback.CashlessTag)activity);
        }

        // The flag is set before NfcHelper runs, so it stays true even if the adapter is missing
        // or off and an SDKException is thrown.
        isNfcEnabled = true;
        if (PAX_DEVICES.contains(Build.MANUFACTURER + " " + Build.MODEL)) {
            Intent intent = new Intent(ACTION_PAX_SDK_START_NFC);
            intent.setPackage(DAEMON_PACKAGE_NAME);
            appContext.sendBroadcast(intent);
            return;
        }

        // In reader mode, tags go straight to onTagFound. Without it, they come back through the
        // activity's intents and parseIntent.
        NfcHelper.enableNfc(activity, allowReaderMode, this::onTagFound);
    }

    public final void disableNfc(Activity activity) throws SDKException {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }

        // The flag is cleared first, so broadcasts stop being handled even if NfcHelper throws.
        isNfcEnabled = false;
        if (PAX_DEVICES.contains(Build.MANUFACTURER + " " + Build.MODEL)) {
            Intent intent = new Intent(ACTION_PAX_SDK_PAUSE_NFC);
            intent.setPackage(DAEMON_PACKAGE_NAME);
            appContext.sendBroadcast(intent);
            return;
        }
        NfcHelper.disableNfc(activity, allowReaderMode);
    }

    /**
     * Parse the NFC {@link Intent} extracting a {@link ParcelUuid} returned to create
     * a new {@link CashlessTag} object
     * @param intent {@link Intent} received by the current {@link android.app.Activity}
     * @return <code>true</code> If a Tag object has been found, <code>false</code> otherwise
     */
    public boolean parseIntent(Intent intent) throws SDKException {
        // Tags that arrive while unbound are dropped, and the caller gets false.
        if (!connected.get()) {
            return false;
        }
        int majorSdkVersion, minorSdkVersion, sdkVersion;
        // The major version is the upper 16 bits and the minor the lower 16. For example,
        // 0x00010003 gives 1 and 3 with no log, 0x00010002 logs an error, and 0x00020000 throws.
        sdkVersion  = (int) sdkService.getSdkImplVersion();
        minorSdkVersion = (sdkVersion & 0xFFFF);
        majorSdkVersion = sdkVersion >> 16;
        if (majorSdkVersion != 1) {
            throw new SDKException(SDKException.ErrorCode.OUTDATED_MAJOR_SDK_API);
        } else if (minorSdkVersion > 3) {
            Log.w("GarviMexSDK", "Please update your Garvimex SDK version!");
        } else if (minorSdkVersion < 3) {
            Log.e("GarviMexSDK", "Please update your Daemon SDK version, some methods might not be implemented and throw an exception!");
        }

        // A platform NFC intent goes through onTagFound, so the host's tag callback can claim it
        // first.
        Tag tag = NfcHelper.getTag(intent);
        if(tag != null) {
            onTagFound(tag);
            return true;
        }

        // The USB action is compared case-insensitively and the other action exactly. Both skip
        // the tag callback and pass a null tag, so the service reads the tag from the intent.
        if(ACTION_USB_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction()) || ACTION_PAX_SDK_TAG_DISCOVERED.equals(intent.getAction())) {
            registerTag(null, intent);
            return true;
        }

        return false;
    }

    private void registerTag(Tag tag, Intent intent) throws SDKException {
        try {
            // The service returns a UUID for the tag or intent, and the CashlessTag is built from
            // that UUID and this proxy.
            ParcelUuid uuid = sdkService.provideTag(tag, intent);

            CashlessTag cashlessTag = new CashlessTag(sdkService, uuid);
            if(this.cashlessCallback != null) {
                this.cashlessCallback.onCashlessTag(cashlessTag);
            }
        } catch (Exception e) {
            // Other exceptions are only logged, so the caller still sees success. Only an
            // SDKException reaches the caller.
            Logger.w("GarviMexSDK","Unable to register tag", e);
            if (e instanceof SDKException)
                throw e;
        }
    }


    /**
     * If the tag callback returns true, it has consumed the tag. If it returns false, or no
     * callback is set, the tag is registered as a cashless tag.
     */
    public void onTagFound(Tag tag) throws SDKException {
        if (tagCallback != null) {
            if (tagCallback.onTagFound(tag)) {
                return;
            }
        }

        registerTag(tag, null);
    }





    /**
     * Broadcast receiver
     * Receives the {@link GarviMexSDK#ACTION_USB_TAG_DISCOVERED} and
     * {@link GarviMexSDK#ACTION_PAX_SDK_TAG_DISCOVERED} Intents
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        // Each accepted broadcast goes through parseIntent, so the service version check runs for
        // it too. Any SDKException is logged and not passed on.
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (ACTION_USB_TAG_DISCOVERED.equals(action) || ACTION_PAX_SDK_TAG_DISCOVERED.equals(action)) {
                try {
                    if (isNfcEnabled)
                        parseIntent(intent);
                } catch (SDKException e) {
                    Logger.d("GarvimexSDK", "Exception for external reader " + e.toString());
                }
            }
        }
    };

    /**
     * Instance of {@link ServiceConnection link} used to receive callbacks
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // The identity is registered before the connected flag is set, so callers see a
            // connection only after the service knows the app.
            sdkService = new ISDKService_Proxy(service);
            sdkService.registerAppIdentity(appCodeName, applicationId, versionName);
            connected.set(true);
            if (serviceConnectionChangeCallback != null) {
                serviceConnectionChangeCallback.callback(true);
            }
            // Clears the same state as onServiceDisconnected, for a loss that the proxy reports
            // itself.
            sdkService.registerProxyListener(() -> {
                connected.set(false);
                sdkService = null;
                if (serviceConnectionChangeCallback != null) {
                    serviceConnectionChangeCallback.callback(false);
                }
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With BIND_AUTO_CREATE the binding stays in place, so the platform may call
            // onServiceConnected again when the service restarts.
            connected.set(false);
            sdkService = null;
            if (serviceConnectionChangeCallback != null) {
                serviceConnectionChangeCallback.callback(false);
            }
        }
    };

    /*
     * PRE ORDERS ASYNC TASKS
     */

    private static class PreOrderTask extends AsyncTask<PreOrderResultCallback, Void, Void> {
        /**
         * Captured when the task is created. The static class does not keep a reference to the SDK
         * instance.
         */
        final ISDKService sdkService;
        final String preOrderId;

        public PreOrderTask(ISDKService sdkService, String preOrderId){
            this.sdkService = sdkService;
            this.preOrderId = preOrderId;
        }

        @Override
        protected Void doInBackground(PreOrderResultCallback... preOrderResultCallbacks) {
            PreOrder preOrder;
            try {
                preOrder = sdkService.getPreOrder(preOrderId);
            } catch (SDKException e){
                // Only an SDKException is caught. It becomes an empty PreOrder with
                // CONTRACT_NOT_CONFIGURED or, for any other code, ERROR.
                preOrder = new PreOrder();
                if(e.getErrorCode() == SDKException.ErrorCode.CONTRACT_NOT_CONFIGURED)
                    preOrder.setCashlessError(new CashlessError(ErrorInfo.CONTRACT_NOT_CONFIGURED));
                else
                    preOrder.setCashlessError(new CashlessError(ErrorInfo.ERROR));
            }
            // Only the first callback is used, and it runs on the worker thread, not the main
            // thread.
            preOrderResultCallbacks[0].callback(preOrder);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    private static class PreOrderConfirmationTask extends AsyncTask<PreOrderConfirmationCallback, Void, Void> {
        final ISDKService sdkService;
        final UUID cardUuid;
        final String preOrderId;

        public PreOrderConfirmationTask(ISDKService sdkService, String preOrderId, UUID cardUuid) {
            this.sdkService = sdkService;
            this.cardUuid = cardUuid;
            this.preOrderId = preOrderId;
        }


        @Override
        protected Void doInBackground(PreOrderConfirmationCallback... preOrderConfirmationCallbacks) {
            CashlessError result;
            try {
                result = sdkService.sendPreOrderConfirmation(preOrderId, new ParcelUuid(cardUuid));
            } catch (SDKException e) {
                // Uses the same error mapping as PreOrderTask: CONTRACT_NOT_CONFIGURED keeps its
                // code, and every other code becomes ERROR.
                result = e.getErrorCode() == SDKException.ErrorCode.CONTRACT_NOT_CONFIGURED ? new CashlessError(ErrorInfo.CONTRACT_NOT_CONFIGURED) : new CashlessError(ErrorInfo.ERROR);
            }
            preOrderConfirmationCallbacks[0].callback(result);
            return null;
        }
    }

    /**
     * Asynchronously wait the result of forced operation
     */
    private static class waitForOrdersSync extends AsyncTask<UploadResultOrdersCallback, Void, Void> {
        final ISDKService sdkService;

        public waitForOrdersSync(ISDKService sdkService){
            this.sdkService = sdkService;
        }
        @Override
        protected Void doInBackground(UploadResultOrdersCallback... callbacks) {
            // Starts the sync, then polls every 200 ms while the result is UPLOAD_STARTED. Any
            // other result ends the loop, and there is no timeout.
            boolean stop = false;
            UploadResultOrders result;
            sdkService.forceSynchronization();
            do {
                result = sdkService.getForceSynchronizationResult();
                if(result == UploadResultOrders.UPLOAD_STARTED)
                    try {
                        // An interrupt is swallowed and polling goes on.
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                    }
                else
                    stop = true;
            } while (!stop);
            // The final result goes to the first callback on the worker thread.
            callbacks[0].callback(result);
            return null;
        }
    }



    /*
     * ****************************************************
     * *                 API SDK                          *
     * ****************************************************
     */

    /**
     * Forces the synchronization of the orders and reports the result to the callback
     * once the upload is no longer in progress
     * @throws SDKException
     */
    public void forceSynchronization(UploadResultOrdersCallback callback) throws SDKException {
        // execute uses AsyncTask's default serial executor, so a long sync poll delays any
        // pre-order task queued after it.
        new waitForOrdersSync(sdkService).execute(callback);
    }

    /**
     * The result arrives on a background thread, so the callback must switch threads before
     * touching views.
     */
    public void getPreOrder(String orderId, PreOrderResultCallback callback) {
          new PreOrderTask(sdkService, orderId).execute(callback);
    }

    public void sendPreOrderConfirmation(String orderId, UUID cardUuid, PreOrderConfirmationCallback callback) {
          new PreOrderConfirmationTask(sdkService, orderId, cardUuid).execute(callback);
    }

    public ContractSettingsInfo getContractSettings() {return sdkService.getContractSettingsInfo(); }

    public boolean isConfigValid() {return sdkService.isConfigValid(); }

    /**
     * Takes effect only at the next enableNfc or disableNfc call.
     */
    public void enableReaderModeNoSound() {allowReaderMode = true;}

    public void disableReaderModeNoSound() {allowReaderMode = false;}

    public void displayExternalLcdNfcReader(String message, boolean isInternalTag) throws SDKException {
        sdkService.displayExternalLcdNfcReader(message, isInternalTag);
    }

    /**
     * Reports only the flag, which is true between onServiceConnected and the next loss of the
     * connection.
     */
    public boolean getServiceStatusConnection() {return connected.get();}
}
