/*
 * Keeps one process-wide link to a bound daemon service and turns NFC tags, whether they come from
 * foreground dispatch or from a USB reader broadcast, into callbacks. init creates the singleton
 * on the application context, binds the service and registers the receiver, and getInstance
 * returns null until then. A tag is first offered to tagCallback. If that does not consume it, the
 * tag, or for USB the whole intent, is given to the service, and the returned id is wrapped as a
 * CashlessTag for cashlessCallback. forceSynchronization polls the service on a background task.
 */
package fr.zalritia.tpe.garvimex;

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
import android.os.Looper;
import android.os.ParcelUuid;

import fr.zalritia.tpe.utils.logging.Log_Dev;

import io.garvimex.android.sdk.ISDKService;
import io.garvimex.android.sdk.ISDKService_Proxy;
import io.garvimex.android.sdk.UploadResultOrders;
import io.garvimex.android.sdk.exceptions.SDKException;
import io.garvimex.android.sdk.nfc.NfcCallback;
import io.garvimex.android.sdk.tag.CashlessTag;
import io.garvimex.android.sdk.util.UploadResultOrdersCallback;

import java.util.concurrent.atomic.AtomicBoolean;

public class LMGarviMexSDK {

    /**
     * Set only by init, and kept for the rest of the process, since nothing shown clears it.
     */
    private static LMGarviMexSDK instance;

    private final Context appContext;
    /**
     * Assigned on the main thread by onServiceConnected and read by the wait loop in
     * connectSDKService on other threads; volatile lets that loop see the write.
     */
    private volatile ISDKService_Proxy sdkService;
    /**
     * True once a bind request is accepted, which can happen before sdkService is set, so
     * readiness needs both, as isConnected checks.
     */
    private final AtomicBoolean connected = new AtomicBoolean(false);
    /**
     * Always false here, so enableNfc and disableNfc use foreground dispatch only and the reader
     * callback is never installed.
     */
    private final Boolean allowReaderMode = false;
    private NfcCallback.TagCallback tagCallback;
    private NfcCallback.CashlessTag cashlessCallback;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            sdkService = new ISDKService_Proxy(service);
            // The proxy listener clears both fields, so the next connectSDKService call binds
            // again instead of returning early.
            sdkService.registerProxyListener(() -> {
                connected.set(false);
                sdkService = null;
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing both fields makes the next connectSDKService call bind afresh.
            connected.set(false);
            sdkService = null;
        }
    };

    public static final String ACTION_USB_TAG_DISCOVERED = "io.garvimex.android.nfctech.tagdiscovered";
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the USB tag action is handled; a failure in parseIntent is printed and not
            // passed on.
            if (ACTION_USB_TAG_DISCOVERED.equals(intent.getAction())) {
                try {
                    parseIntent(intent);
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Called once, from init, with the application context, so the receiver is not tied to any
     * activity.
     */
    private LMGarviMexSDK(Context appContext) {
        this.appContext = appContext;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_TAG_DISCOVERED);
        // Registered once, on the application context, for the life of the singleton. Nothing
        // shown unregisters it. Exported, as the daemon sends the broadcast; from Android 14 a
        // target of 34 must say so.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            appContext.registerReceiver(this.receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            appContext.registerReceiver(this.receiver, filter);
        }
    }

    public static LMGarviMexSDK init(Context context) {
        // The null check applies only on the first call; later calls reuse the instance and use
        // the context only for the broadcast below.
        if (instance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null");
            }
            instance = new LMGarviMexSDK(context.getApplicationContext());
        }
        // Runs on every call, and returns at once when the service is already bound and ready.
        instance.connectSDKService();

        // Sent on every init, including when the service was already connected.
        context.sendBroadcast(new Intent("io.garvimex.android.nftech.checkusb"));

        return instance;
    }

    public boolean isConnected() {
        return (this.connected.get() && this.sdkService != null);
    }

    public static LMGarviMexSDK getInstance() {
        return instance;
    }

    public <T extends NfcCallback.TagCallback> void setTagCallback(T tagCallback) {
        this.tagCallback = tagCallback;
    }

    public <T extends NfcCallback.CashlessTag> void setCashlessCallback(T cashlessCallback) {
        this.cashlessCallback = cashlessCallback;
    }

    private boolean connectSDKService() {
        System.err.println("LMGarviMexSDK :: connectSDKService");
        if (connected.get() && sdkService != null) {
            return true;
        }
        // The intent names its package explicitly, as Android requires for bindService since API
        // 21.
        Intent intent = new Intent("garvimex.intent.action.BIND_SDK").setPackage("io.garvimex.daemon");
        try {
            System.err.println("LMGarviMexSDK :: bindService");
            if (appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                // Set as soon as the bind request is accepted. After that, off the main thread, the
                // loop spins until onServiceConnected assigns sdkService.
                connected.set(true);
                // The main thread is excluded because onServiceConnected is delivered on it, so
                // spinning there would never end; on the main thread this returns true while
                // sdkService may still be null.
                while (sdkService == null && Looper.myLooper() != Looper.getMainLooper()) {
                    //Patienter avant le bind du sdkService
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            connected.set(false);
            sdkService = null;
        }
        // Reached when bindService refuses or throws; it returns the current flag, which is false
        // after an exception.
        return connected.get();
    }

    /**
     * Unbinds only when a bind was accepted, then turns off NFC dispatch for the activity if one
     * is passed; a null instance ends the call after the warning.
     */
    public static void disconnectSDKService(Activity activity) {
        if (activity == null || instance == null) {
            Log_Dev.w(LMGarviMexSDK.class, "disconnectSDKService", "activity is null");
        }
        if (instance == null) {
            return;
        }

        if (instance.connected.get()) {
            if (instance.appContext != null && instance.connection != null) {
                instance.appContext.unbindService(instance.connection);
            }
            instance.sdkService = null;
            instance.connected.set(false);
        }

        if (activity != null) {
            instance.disableNfc(activity);
        }
    }

    /**
     * Rebinds first if needed. An activity that implements either callback interface becomes that
     * callback, while one that doesn't leaves the earlier callback in place. onTagFound is passed
     * as the reader callback, which is used only when reader mode is allowed.
     */
    public final void enableNfc(Activity activity) throws SDKException {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }
        if (!connected.get() || sdkService == null) {
            connectSDKService();
        }
        if (activity instanceof NfcCallback.TagCallback) {
            setTagCallback((NfcCallback.TagCallback) activity);
        }
        if (activity instanceof NfcCallback.CashlessTag) {
            setCashlessCallback((NfcCallback.CashlessTag) activity);
        }
        LMNfcHelper.enableNfc(activity, allowReaderMode, this::onTagFound);
    }

    public final void disableNfc(Activity activity) throws SDKException {
        if (activity == null) {
            throw new IllegalArgumentException("Activity must not be null");
        }
        LMNfcHelper.disableNfc(activity, allowReaderMode);
    }

    /**
     * Returns true when the intent carried a tag that was dispatched, and false when not connected
     * or when the intent held no tag.
     */
    public boolean parseIntent(Intent intent) throws SDKException {
        if (!connected.get()) return false;

        int currentMajorVersion = 1;
        int currentMinorVersion = 3;
        // The implementation version packs the major number in the high 16 bits and the minor in
        // the low 16; for example 0x00010003 reads as major 1, minor 3, which matches the values
        // above. A major mismatch throws, while a different minor is only logged.
        int sdkVersion = (int) sdkService.getSdkImplVersion();
        int minorVersion = sdkVersion & 0xFFFF;
        int majorVersion = (sdkVersion >> 16) & 0xFFFF;
        if (majorVersion != currentMajorVersion) {
            throw new SDKException(SDKException.ErrorCode.OUTDATED_MAJOR_SDK_API);
        }
        if (minorVersion > currentMinorVersion) {

            Log_Dev.i(LMGarviMexSDK.class, "Please update your Garvimex SDK version!");
        } else if (minorVersion < currentMinorVersion) {
            Log_Dev.i(LMGarviMexSDK.class, "Please update your Daemon SDK version, some methods might not be implemented and throw an exception!");
        }
        Tag tag = LMNfcHelper.getTag(intent);
        if (tag != null) {
            onTagFound(tag);
            return true;
        } else if (ACTION_USB_TAG_DISCOVERED.equalsIgnoreCase(intent.getAction())) {
            registerTag(null, intent);
            return true;
        }
        return false;
    }

    /**
     * Exactly one of tag and intent is non-null, as the two callers pass them. SDKException is
     * rethrown; any other failure is printed and swallowed, and no callback is made.
     */
    private void registerTag(Tag tag, Intent intent) throws SDKException {
        try {
            ParcelUuid tagUuid = sdkService.provideTag(tag, intent);
            CashlessTag cashlessTag = new CashlessTag(sdkService, tagUuid);

            if (cashlessCallback != null) {
                cashlessCallback.onCashlessTag(cashlessTag);
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (e instanceof SDKException) {
                throw (SDKException) e;
            }
        }
    }

    /**
     * A tagCallback that returns true has consumed the tag, and the service never sees it.
     */
    public void onTagFound(Tag tag) throws SDKException {
        if (tagCallback != null && tagCallback.onTagFound(tag)) {
            return;
        }
        registerTag(tag, null);
    }

    // region Sync

    public void forceSynchronization(UploadResultOrdersCallback callback) throws SDKException {
        // The task captures the current sdkService reference, so a later rebind does not affect a
        // sync that is already running.
        new waitForOrdersSync(sdkService).execute(callback);
    }

    /**
     * Starts a forced sync, polls its result every 200 ms until it is no longer UPLOAD_STARTED,
     * then passes that final result to the callback.
     */
    private static class waitForOrdersSync extends AsyncTask<UploadResultOrdersCallback, Void, Void> {

        final ISDKService sdkService;

        public waitForOrdersSync(ISDKService sdkService) {
            this.sdkService = sdkService;
        }

        @Override
        protected Void doInBackground(UploadResultOrdersCallback... callbacks) {
            this.sdkService.forceSynchronization();

            UploadResultOrders result;
            while ((result = this.sdkService.getForceSynchronizationResult()) == UploadResultOrders.UPLOAD_STARTED) {
                // Interruption does not end the wait: the exception is ignored and polling
                // continues.
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException ignored) {
                }
            }

            // Only the first callback is used, and it runs on the background thread, not the main
            // thread.
            callbacks[0].callback(result);

            return null;
        }
    }

}
