/*
 * Finds out whether the terminal is connected by calling the native serverStatus each time it is
 * asked. No state is cached between calls.
 */
package com.alnolix.fr.jc3api.pclapi;

import android.content.Context;

import com.alnolix.de.jlog.LogUtil;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public class PclApiInterfaceAndroidPolling extends PclApiInterfaceAndroid {
    public PclApiInterfaceAndroidPolling(JC3ApiInterface.JC3ApiCallbacks callbacks, final JC3ApiParams params, final Logger logger, Context context, int[] pclAndroidVersion) {
        super(callbacks, params, logger, context, pclAndroidVersion);
    }

    /** PCL Session status query
     *
     * @return true is the operation succeeded, false otherwise
     */
    @Override
    protected boolean isPclServiceConnected(final boolean bConnected[]) {
        boolean bResult = false;

        byte[] serverStatusResult = new byte[1];
        // The native call writes a single status byte into the one-element array.
        boolean bServerStatusOK = pclServiceLib_.serverStatus(serverStatusResult);
        if (bServerStatusOK) {
            // Only the status byte 0x10 is taken as connected; any other byte means disconnected.
            bConnected[0] = (serverStatusResult[0] == 0x10);
            logger_.info("PCL server status OK, result : 0x" + LogUtil.getByteToHexStr(serverStatusResult[0]) + " (terminal " + (bConnected[0]?"connected":"disconnected") + ")");
            bResult = true;
        }
        else {
            logger_.warn("PCL server status KO");
        }

        // When the native call fails, the result is false and bConnected is left as the caller set
        // it.
        return bResult;
    }
}
