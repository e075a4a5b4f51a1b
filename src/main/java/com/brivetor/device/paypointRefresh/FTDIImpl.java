/*
 * Exposes USB serial ports through the peripheral manager: getDevicesList lists ports, open
 * returns an integer handle, and read, write and close take that handle. Every manager call is
 * wrapped so any exception is logged instead of thrown; failures show up only as a null list or a
 * -1 result, while close and write just log.
 */
package com.brivetor.device.paypointRefresh;

import android.content.Context;
import android.util.Log;

import com.brivetor.device.peripherals.FTDI;
import com.jalmetro.library.EloPeripheralManager;

public class FTDIImpl implements FTDI {

    private String TAG="FTDIImpl";
    private EloPeripheralManager mEloManager=null;
    private Context context;

    public FTDIImpl(Context context) {
        this.context = context;
        mEloManager = new EloPeripheralManager(context, null);
    }

    @Override
    public String[] getDevicesList() {

        // Stays null if the manager throws, so callers must handle a null list.
        String[] deviceList = null;

        try
        {

            deviceList = mEloManager.ttyUSB_getDevicesList();

        }
        catch (  Exception ex)
        {
            Log.e(TAG, "Exception, ex: " + ex);
        }

        return deviceList;
    }

    @Override
    public int open(String deviceSpecifier, int baudRate, int flags) {
        // -1 is the failure value here; close, read and write treat a -1 handle as not open and
        // return at once without calling the manager.
        int rc = -1;

        try
        {
            rc = mEloManager.ttyUSB_open(deviceSpecifier, baudRate, flags);

        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception, ex: " + ex);
        }

        return rc;
    }

    @Override
    public void close(int handle) {
        if(handle == -1)return ;

        try
        {
            mEloManager.ttyUSB_close(handle);

        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception, ex: " + ex);
        }
    }

    @Override
    public int read(int handle, byte[] buffer) {
        int rc = -1;
        if(handle == -1)return rc;

        try
        {
            rc = mEloManager.ttyUSB_read(handle, buffer);

        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception, ex: " + ex);
        }

        return rc;
    }

    @Override
    public void write(int handle, byte[] buffer, int length) {
        if(handle == -1)return ;

        try
        {
            mEloManager.ttyUSB_write(handle, buffer, length);

        }
        catch (Exception ex)
        {
            Log.e(TAG, "Exception, ex: " + ex);
        }
    }
}
