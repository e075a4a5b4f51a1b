/*
 * Tracks whether the PCL service is connected by listening for broadcast state changes, instead of
 * asking the native library. Once the service has started, a receiver is registered. It records
 * the "state" extra of each broadcast, and the connection check compares that value to
 * "CONNECTED". Stopping unregisters the receiver and clears the state before the stop is delegated
 * to the parent.
 */
package com.alnolix.fr.jc3api.pclapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

public class PclApiInterfaceAndroidEvent extends PclApiInterfaceAndroid {
    protected static final String PCL_STATE_CONNECTED =	"CONNECTED";
    protected static final String PCL_STATE_RESET = "";
    protected String pclState_ = PCL_STATE_RESET;
    protected PclStateReceiver pclStateReceiver_ = null;

    public PclApiInterfaceAndroidEvent(final JC3ApiInterface.JC3ApiCallbacks callbacks, final JC3ApiParams params, final Logger logger, Context context, int pclAndroidVersion[]) {
        super(callbacks, params, logger, context, pclAndroidVersion);
    }

    @Override
    protected boolean doPclServiceStart() {
        boolean bResult = super.doPclServiceStart();
        if (bResult) {
            // Prevents a second registration when the service is started again without a stop in
            // between.
            if (pclStateReceiver_ == null) {
                // Register receiver
                pclStateReceiver_ = new PclStateReceiver();
                IntentFilter f =  new IntentFilter("com.alnolix.pclservice.intent.action.STATE_CHANGED");
                context_.registerReceiver(pclStateReceiver_, f);
                logger_.info("PCL state receiver registered");
            }
        }
        return bResult;
    }

    @Override
    protected boolean isPclServiceConnected(boolean bConnected[]) {
        bConnected[0] = false;

        // Only the exact value "CONNECTED" counts; the empty reset value or any other state reads
        // as disconnected.
        if (pclState_.equals(PCL_STATE_CONNECTED)) {
            logger_.info("PCL state " + pclState_);
            bConnected[0] = true;
        }

        // Never fails...
        return true;
    }

    @Override
    protected boolean doPclServiceStop() {
        if (context_ != null) {
            // Unregister receiver (if it was registered)
            if (pclStateReceiver_ != null) {
                context_.unregisterReceiver(pclStateReceiver_);
                pclStateReceiver_ = null;
                // Clearing the state means a later restart reports disconnected until a new
                // broadcast arrives, instead of reusing the old value.
                pclState_ = PCL_STATE_RESET;
                logger_.info("PCL state receiver unregistered");
            }
        }
        return super.doPclServiceStop();
    }

    class PclStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(@SuppressWarnings("unused") Context context, Intent intent) {
            // Each broadcast overwrites the state; only the latest one is kept.
            pclState_ = intent.getStringExtra("state");
            logger_.info("PCL state receiver received event `" + pclState_ + "'");
        }
    }
}
