/*
 * Starts and stops the C3NET driver in-process on Android. Start copies the driver certificates
 * from the app assets into a "crt" folder under the configured start directory, then calls the
 * driver's start with that directory. Stop sends a halt request, pauses briefly and stops the
 * driver. A boolean flag records whether this object started the driver, and doC3NetStarted
 * reports that flag.
 */
package com.alnolix.fr.jc3api.c3net;

import android.content.Context;

import com.alnolix.c3driver.C3net;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * C3Net Interface implementation for Android C3Net Driver
 */

public class C3NetInterfaceAndroid extends C3NetInterface {

    protected Context context_;
    protected boolean c3ServiceStarted_;

    public C3NetInterfaceAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, Context context) {
        super(callbacks, params, logger);
        context_ = context;
        c3ServiceStarted_ = false;
    }

    @Override
    protected boolean doC3NetStart() {

        // Repeated starts do nothing while the flag is set.
        if(c3ServiceStarted_)
            return true;

        String c3NetStartDir = params_.getC3NetStartDirAndroid();
        String crtDirName = c3NetStartDir + FS + "crt";
        try {
            // Any copy failure aborts before the driver is started, so a missing asset makes start
            // fail.
            for(String crt : C3DRIVER_CERTS) {
                JC3ApiUtilsAndroid.copyAsset(context_, logger_, crt, crtDirName);
            }
        } catch(IOException e) {
            logger_.error("Failed to copy C3 Driver certificates", e);
            return false;
        }

        logger_.info("Starting C3NET in dir " + c3NetStartDir + " ...");
        int ret = C3net.getInstance().start(c3NetStartDir);

        // A driver return code of 0 means success; any other value leaves the flag false and is
        // logged.
        if (ret == 0) {
            logger_.info("C3NET start successful");
            c3ServiceStarted_ = true;
        }
        else {
            logger_.warn(String.format("C3NET start failed (ret = %d)", ret));
        }

        return c3ServiceStarted_;
    }

    @Override
    protected boolean doC3NetStarted() {
        return c3ServiceStarted_;
    }

    @Override
    protected boolean doC3NetStop() {

        if(!c3ServiceStarted_)
            return true;

        boolean halted = c3NetHalt();

        try {
            Thread.sleep(100);
        } catch(InterruptedException e) {
            // Ignore interruption
        }

        // The driver is stopped and the flag cleared even when the halt request failed; only the
        // halt result is returned.
        C3net.getInstance().stop();

        c3ServiceStarted_ = false;

        return halted;
    }
}
