package com.zenrovia.mpos.sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.zenrovia.mpos.sdk.util.logs.Log;

import java.util.ArrayList;
import java.util.Set;

public class BluetoothUtil
{
    private static final String TAG = "BluetoothUtil";

    public static void unpairDevice(BluetoothDevice device)
    {
        try
        {
            // removeBond is not in the public BluetoothDevice API, so it is looked up by
            // reflection; any failure is only logged and the bond stays.
            device.getClass().getMethod ("removeBond", (Class[])null).invoke(device, (Object[])null);
        }
        catch (Exception e)
        {
            Log.e (TAG, e.getMessage());
        }
    }

    /**
     * Check if spm20 dongle is paired and return device
     *
     * @return spm20 dongle, null if no spm20 paired
     */
    public static BluetoothDevice isSpm20DonglePaired()
    {
        // Stays null unless a matching device is found, so every failure path, including a thrown
        // exception, returns null.
        BluetoothDevice posSettingBluetoothDevice = null;

        try
        {
            Log.v (TAG, "Checking paired device and getting Mpos ...");

            BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
            if (btAdapter != null)
            {
                // Get a set of currently paired devices
                Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

                // If there are paired devices
                if (pairedDevices.size() > 0)
                {
                    // Loop through paired devices
                    for (BluetoothDevice device : pairedDevices)
                    {
                        // Bonded devices come from a set, so when several dongles are paired,
                        // which one is returned first is not defined.
                        if (isSpm20Device(device))
                        {
                            Log.v(TAG, "Device " + device + " is paired");
                            posSettingBluetoothDevice = device;
                            break;
                        }
                    }
                }
            }

            if (posSettingBluetoothDevice == null)
            {
                Log.v (TAG, "No spm20 dongle paired");
            }
        }
        catch (Exception ignored) {}

        return posSettingBluetoothDevice;
    }

    /**
     * Check if the spm20 dongle with the given address is paired
     *
     * @return true if a paired spm20 dongle has this address
     */
    public static boolean isSpm20DonglePaired(String address)
    {
        Log.v (TAG, "Checking paired device and getting Mpos ...");

        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter != null)
        {
            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            // If there are paired devices
            if (pairedDevices.size() > 0)
            {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices)
                {
                    // Matching is on the exact address string, case included, and only among
                    // devices whose name passes the dongle check.
                    if (isSpm20Device(device) && device.getAddress().equals(address))
                    {
                        Log.v(TAG, "Device with address " + device + " is paired");
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Get all paired spm20 dongles
     *
     * @return paired spm20 dongles, empty if no spm20 paired
     */
    public static ArrayList<BluetoothDevice> getSpm20DonglePaired()
    {
        Log.v (TAG, "Checking paired device and getting Spm20 dongles ...");

        // Never null: callers get an empty list when there is no adapter or no matching device.
        ArrayList<BluetoothDevice> pairedSpmDevices = new ArrayList<>();
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();

        if (btAdapter != null)
        {
            // Get a set of currently paired devices
            Set<BluetoothDevice> pairedDevices = btAdapter.getBondedDevices();

            Log.v(TAG, "Found " + pairedDevices.size() + " devices ...");

            // If there are paired devices
            if (pairedDevices.size() > 0)
            {
                // Loop through paired devices
                for (BluetoothDevice device : pairedDevices)
                {
                    if (isSpm20Device(device))
                    {
                        Log.v(TAG, "Device " + device.getName() + " is paired");
                        pairedSpmDevices.add(device);
                    }
                }
            }
        }

        return pairedSpmDevices;
    }

    /**
     * Case-insensitive substring match on the name, so "MySPM20-A" and "PosMate X" both count. A
     * device with a null name does not match.
     */
    public static boolean isSpm20Device (BluetoothDevice device)
    {
        String deviceName = device.getName() == null ? "" : device.getName().toLowerCase();
        return (deviceName.contains ("spm20") || deviceName.contains("posmate"));
    }

    /**
     * Compares addresses with equals, so case must match; an empty list gives false.
     */
    public static boolean arrayContainsDongle (ArrayList<BluetoothDevice> arrayList, String addressMac)
    {
        boolean isContained = false;

        for (BluetoothDevice i : arrayList)
        {
            if (i.getAddress().equals(addressMac))
            {
                isContained = true;
                break;
            }
        }
        return isContained;
    }
}
