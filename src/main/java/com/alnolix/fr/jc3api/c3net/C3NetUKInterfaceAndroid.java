/*
 * Android variant that runs the C3 driver's start call on a dedicated thread rather than the
 * calling thread, reusing the parent's started flag. Start launches the thread and marks the
 * component started at once, without waiting for a result. Stop sends a halt request, waits up to
 * 5 s for the thread to end and reads the start call's return code from it.
 */
package com.alnolix.fr.jc3api.c3net;

import android.content.Context;

import com.alnolix.c3.C3net;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;

import org.apache.log4j.Logger;

/**
 * C3Net Interface implementation for Android C3Net Driver
 */

public class C3NetUKInterfaceAndroid extends C3NetInterfaceAndroid {

    protected C3IThread c3iThread_;

    public C3NetUKInterfaceAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, Context context) {
        super(callbacks, params, logger, context);
        c3iThread_ = null;
    }

    @Override
    protected boolean doC3NetStart() {
        if(c3ServiceStarted_)
            return true;

        String c3NetStartDir = params_.getC3NetStartDirAndroid();
        logger_.info("Starting C3NET in dir " + c3NetStartDir + " ...");

        c3iThread_ = new C3IThread(c3NetStartDir);
        c3iThread_.start();
        logger_.info("C3I started in Thread [" + c3iThread_.getId() + "]");

        // The flag is set as soon as the thread is launched; the outcome of the start call is only
        // seen in stop.
        c3ServiceStarted_ = true;

        return c3ServiceStarted_;
    }

    @Override
    protected boolean doC3NetStop() {

        if(!c3ServiceStarted_)
            return true;

        boolean halted = c3NetHalt();

        if(c3iThread_ != null) {
            logger_.info("Waiting for 5 secs for C3I Thread [" + c3iThread_.getId() + "] to terminate ...");
            try {
                // If the thread is still running after 5 s, its return code still holds the
                // initial -1, so this is reported as a failure, the same as a non-zero driver
                // code.
                c3iThread_.join(5000);
                int ret = c3iThread_.getC3Ret();
                if (ret == 0) {
                    logger_.info("C3I Thread [" + c3iThread_.getId() + "] terminated OK");
                } else {
                    logger_.warn(String.format("C3I Thread [" + c3iThread_.getId() + "] did not return after 5 secs ! (ret = %d)", ret));
                    halted = false;
                }
            } catch (InterruptedException e) {
                // Ignore interruption
            }

            // The thread reference and the flag are dropped even when the thread did not end, so a
            // later start creates a new thread.
            c3iThread_ = null;
        }

        c3ServiceStarted_ = false;

        return halted;
    }

    /**
     * c3Ret_ holds -1 until the driver's start call returns, then holds its result.
     */
    static class C3IThread extends Thread {
        protected String c3StartDir_;
        protected int c3Ret_;

        public C3IThread(String c3Dir) {
            c3StartDir_ = c3Dir;
            c3Ret_ = -1;
        }

        public int getC3Ret() { return c3Ret_; }

        public void run() {
            c3Ret_ = C3net.getInstance().start(c3StartDir_);
        }
    }
}
