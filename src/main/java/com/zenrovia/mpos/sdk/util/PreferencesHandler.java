/*
 * Stores the paired device address and the SDK Config, as Gson JSON, in one private
 * SharedPreferences file. Calls must come in order: init opens the file and edit starts an editor.
 * The setters stage values only while that editor exists and do nothing otherwise. apply or commit
 * then writes the values and drops the editor, and without an editor both throw on Android but do
 * nothing on a plain JVM.
 */
package com.zenrovia.mpos.sdk.util;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;

import com.zenrovia.mpos.sdk.Config;

public class PreferencesHandler
{
    public static final String PREFS_NAME                = "MPOS_SDK_PREFS";

    private static final String PREF_DEVICE_ADDRESS      = "PREF_DEVICE_ADDRESS";
    private static final String PREF_CONFIG_JSON         = "PREF_CONFIG";

    SharedPreferences mSettings;

    SharedPreferences.Editor mEditor;

    public void init(Context context)
    {
        mSettings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public PreferencesHandler edit ()
    {
        if (mSettings != null)
        {
            mEditor = mSettings.edit();
        }
        return this;
    }

    public void apply ()
    {
        if (mEditor != null)
        {
            // apply writes to disk in the background; commit below writes on the calling thread.
            mEditor.apply();
            mEditor = null;
        }
        else if (JVM.OS == JVM.Type.ANDROID)
            throw new IllegalStateException ("PreferencesHandler.edit not call - can't save preference");

    }

    public void commit ()
    {
        if (mEditor != null)
        {
            mEditor.commit();
            mEditor = null;
        }
        else if (JVM.OS == JVM.Type.ANDROID)
            throw new IllegalStateException ("PreferencesHandler.edit not commit - can't save preference");
    }

    public String getDeviceAddress()
    {
        return mSettings.getString(PREF_DEVICE_ADDRESS, "");
    }

    public PreferencesHandler setDeviceAddress(BluetoothDevice device)
    {
        if (mEditor!=null)
            mEditor.putString(PREF_DEVICE_ADDRESS, device.getAddress());
        return this;
    }

    /**
     * Returns the config object from preferences
     *
     * @return the stored config, null if none
     */
    public Config getConfig()
    {
        // Returns null before init, and also when nothing has been stored, because the empty
        // default skips parsing.
        if (mSettings == null) return null;

        String configJson = mSettings.getString(PREF_CONFIG_JSON, "");
        Config config = null;

        if (!configJson.isEmpty())
            config = Json.gsonFromJson(configJson, Config.class);

        return config;
    }

    /**
     * set the config object
     *
     * @param config
     * @return this handler
     */
    public PreferencesHandler setConfig(Config config)
    {
        String configJson = Json.gsonToJson(config);
        if (mEditor!=null)
            mEditor.putString(PREF_CONFIG_JSON, configJson);
        return this;
    }

    public void clear()
    {
        // Needs edit() first; the staged clear is then written through commit.
        mEditor.clear();
        commit();
    }
}
