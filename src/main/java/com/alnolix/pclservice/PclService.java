package com.alnolix.pclservice;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alnolix.pclutilities.PclUtilities;

/**
 * The PCL service: an Android Service that keeps the link to the payment terminal (see
 * BluetoothService) and gives the PCL API of the terminal (transactions, terminal information,
 * barcode reader, software update). The PCL protocol itself runs in the native PCL library of the
 * add-on (libpcltools); its entry points are the native methods below, loaded when the service
 * is created.
 */
public class PclService extends BluetoothService
{
    private static final String LibraryTag = "PCLSERVICELIB_2.14.02";
    private static final String ADDON_VERSION = "2.14.02";
    private static final String PREFERENCE_FILE_NAME = "pairing_addr.txt";

    /**
     * Logs of the PCL service and its threads, written to LogCat when the debug log is on
     * (errors and warnings are always written).
     */
    public static class PclLog
    {
        private static volatile boolean sEnabled = false;

        static void setEnabled(boolean enabled)
        {
            sEnabled = enabled;
        }

        static boolean isEnabled()
        {
            return sEnabled;
        }

        public static void d(String tag, String msg)
        {
            if (sEnabled)
            {
                Log.d(tag, msg);
            }
        }

        public static void i(String tag, String msg)
        {
            if (sEnabled)
            {
                Log.i(tag, msg);
            }
        }

        public static void w(String tag, String msg)
        {
            Log.w(tag, msg);
        }

        public static void e(String tag, String msg)
        {
            Log.e(tag, msg);
        }
    }

    /**
     * The binder a bound client gets; getService() gives this service.
     */
    public class LocalBinder extends PclBinder
    {
        LocalBinder()
        {
            super(PclService.this);
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private boolean mNativeLoaded;

    @Override
    public void onCreate()
    {
        super.onCreate();
        mPclUtil = new PclUtilities(this, getPackageName(), PREFERENCE_FILE_NAME);
        try
        {
            System.loadLibrary("pcltools");
            mNativeLoaded = true;
        }
        catch (UnsatisfiedLinkError e)
        {
            PclLog.e(LibraryTag, "PclService: native PCL library not available: " + e.getMessage());
            mNativeLoaded = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        connectPcl();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mBinder;
    }

    @Override
    public void onDestroy()
    {
        disconnectPcl();
        super.onDestroy();
    }

    /**
     * True when the native PCL library was loaded.
     */
    public boolean isNativeLibraryLoaded()
    {
        return mNativeLoaded;
    }

    /**
     * Starts the link to the activated companion; false when it is already running.
     */
    public boolean connectPcl()
    {
        PclLog.d(LibraryTag, "PclService: connectPcl");
        return startLink();
    }

    /**
     * Stops the link to the terminal; false when it was not running.
     */
    public boolean disconnectPcl()
    {
        PclLog.d(LibraryTag, "PclService: disconnectPcl");
        return stopLink();
    }

    public boolean isDebugLogEnabled()
    {
        return PclLog.isEnabled();
    }

    public void enableDebugLog(boolean enable)
    {
        PclLog.setEnabled(enable);
    }

    public String getAddonVersion()
    {
        return ADDON_VERSION;
    }

    //
    // Native PCL API (libpcltools)
    //

    /** Adds a TCP bridge (port) to the terminal; 0 when done. */
    public native int addDynamicBridge(int port, int mode);

    /** Adds a TCP bridge (port) bound to the local interface only; 0 when done. */
    public native int addDynamicBridgeLocal(int port, int mode);

    /** State of the PCL server (result[0]: 0x10 when a terminal is connected). */
    public native boolean serverStatus(byte[] result);

    public native boolean doTransaction(TransactionIn transactionIn, TransactionOut transactionOut);

    public native boolean doUpdate(byte[] result);

    public native boolean getSPMCIVersion(byte[] version);

    public native boolean getBatteryLevel(int[] level);

    public native boolean getTerminalComponents(String fileName);

    public native boolean getTerminalInfo(byte[] serialNumber, byte[] productNumber);

    public native boolean openBarcode(byte[] result);

    public native boolean openBarcodeWithInactivityTo(int inactivityTimeout, byte[] result);

    public native boolean closeBarcode(byte[] result);

    public native boolean bcrStartScan(byte[] result);

    public native boolean bcrStopScan(byte[] result);

    public native boolean bcrGetFirmwareVersion(byte[] version);

    public native boolean bcrGetSettingsVersion(byte[] version);

    public native boolean bcrSetSettingsVersion(byte[] version, byte[] result);

    public native boolean bcrSetNonVolatileMode(int mode, byte[] result);

    public native boolean bcrSetReaderMode(int mode, byte[] result);

    public native boolean bcrSetGoodScanBeep(int beep, byte[] result);

    public native boolean bcrSetImagerMode(int mode, byte[] result);

    public native boolean bcrSetLightingMode(int mode, byte[] result);

    public native boolean bcrSetBeep(int frequency, int duration, byte[] result);

    public native boolean bcrEnableTrigger(int enable, byte[] result);

    public native boolean bcrEnableSymbologies(int[] symbologies, int count, byte[] result);

    public native boolean bcrDisableSymbologies(int[] symbologies, int count, byte[] result);

    public native String bcrSymbologyToText(int symbology);
}
