/*
 * Adapts the Android device the app runs on to the Terminal interface. Only identity, the enabled
 * flag and settings do real work: getDeviceId builds on getModel, and readSetting and writeSetting
 * pass the held Context to PrefStore. Every other query returns a fixed default of 0, false, null
 * or an empty array, and reset, close and clearCache do nothing, so callers must cope with null
 * texts and zero counts.
 */
package com.sylavex;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.Date;

/**
 * Terminal which is an Android device
 */
public final class AndroidTerminalDevice implements Terminal
{
    /**
     * Starts false and changes only through setEnabled; isEnabled returns it as is.
     */
    private boolean enabled;
    /**
     * Kept for the object's whole lifetime; getDeviceId on non-FX100 models and both setting
     * methods dereference it, so a null context fails there.
     */
    private Context context;

    public AndroidTerminalDevice(Context context)
    {
        this.context = context;
    }

    @Override
    public void reset()
    {
    }


    @Override
    public void close()
    {
    }



    @Override
    public String getDeviceId()
    {
        // The id source depends on the normalised model: FX100 terminals report Build.SERIAL, any
        // other device its ANDROID_ID from the secure settings.
        if (getModel().contentEquals("FX100"))
            return Build.SERIAL;
        else
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getModel()
    {
        // Any model starting with FX100, e.g. "FX100-2", is reduced to "FX100"; a null Build.MODEL
        // or any other name gives "Android".
        if(Build.MODEL != null && Build.MODEL.startsWith("FX100"))
        {
            return "FX100";
        }
        return "Android";
    }

    @Override
    public int getVolume()
    {
        return 0;
    }

    @Override
    public int getBrightness()
    {
        return 0;
    }

    @Override
    public int getBatteryLevel()
    {
        return 0;
    }

    @Override
    public boolean isCharging()
    {
        return false;
    }

    @Override
    public int getSignalStrength()
    {
        return 0;
    }

    @Override
    public boolean isDebug()
    {
        return false;
    }

    @Override
    public boolean isTestMode()
    {
        return false;
    }

    @Override
    public boolean hasPinPad()
    {
        return false;
    }

    @Override
    public byte[] getPublicKey()
    {
        return new byte[0];
    }

    @Override
    public boolean isLocked()
    {
        return false;
    }

    @Override
    public int checkPrinter() throws Exception
    {
        // Always throws; its message "Ignore No Printer" is the text on which
        // TicketPrinter.showPrintError returns without showing anything.
        throw new Exception("Ignore No Printer");
    }

    @Override
    public int getErrorCode()
    {
        return 0;
    }

    @Override
    public String getVersion()
    {
        return null;
    }

    @Override
    public String getManufacturer()
    {
        return null;
    }

    @Override
    public String getOperator()
    {
        return null;
    }

    @Override
    public Date getLastUpdate()
    {
        return null;
    }

    @Override
    public void clearCache()
    {
    }

    @Override
    public int getTimeout()
    {
        return 0;
    }

    @Override
    public int getPortCount()
    {
        return 0;
    }

    @Override
    public int getBaudRate()
    {
        return 0;
    }

    @Override
    public int getRetryCount()
    {
        return 0;
    }

    @Override
    public int getMaxRetries()
    {
        return 0;
    }

    @Override
    public int getPriority()
    {
        return 0;
    }

    @Override
    public String getLabel()
    {
        return null;
    }

    @Override
    public int getBatchSize()
    {
        return 0;
    }

    @Override
    public String getLanguage()
    {
        return null;
    }

    @Override
    public String getCountry()
    {
        return null;
    }

    @Override
    public String getRegion()
    {
        return null;
    }

    @Override
    public int getPaperWidth()
    {
        return 0;
    }

    @Override
    public boolean hasContactless()
    {
        return false;
    }

    @Override
    public boolean isConnected()
    {
        return false;
    }

    @Override
    public boolean isEnabled()
    {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public String readSetting(String name, String defaultValue)
    {
        // Settings are kept by PrefStore under the given name in this device's Context, so values
        // stored by writeSetting are read back here; defaultValue is handed to PrefStore as is.
        return PrefStore.getPref(context, name, defaultValue);
    }

    @Override
    public void writeSetting(String name, String value)
    {
        PrefStore.setPref(context, name, value);
    }
}
