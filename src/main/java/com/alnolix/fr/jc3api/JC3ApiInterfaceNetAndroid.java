/*
 * Android variant of the C3NET interface that keeps an Android Context and builds the Android PCL,
 * PCL utils and C3NET implementations instead of those from JC3ApiUtils. Command processing is
 * inherited unchanged from JC3ApiInterfaceNet. The static factories take every dependency as an
 * argument, so they can be used without an instance, and the instance methods pass the fields held
 * by this object.
 */
package com.alnolix.fr.jc3api;

import android.content.Context;

import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.c3net.C3NetInterfaceAndroid;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidEvent;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidPolling;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterfaceAndroid;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * JC3ApiInterfaceNetAndroid.
 */
public class JC3ApiInterfaceNetAndroid extends JC3ApiInterfaceNet {

    /** Context */
    protected Context   context_;

    /**
     * Constructor JC3ApiInterfaceNetAndroid.
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param logger Logger
     * @param context Context
     */
    public JC3ApiInterfaceNetAndroid(final JC3ApiCallbacks callbacks,
                                     final JC3ApiParams params,
                                     final Logger logger,
                                     final Context context) {
        super(callbacks, params, logger);
        // context_ is handed to every Android implementation built by the instance methods below.
        context_ = context;
    }

    /**
     * Constructor JC3ApiInterfaceNetAndroid.
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param context Context
     * @throws IOException
     */
    public JC3ApiInterfaceNetAndroid(final JC3ApiCallbacks callbacks,
                                     final JC3ApiParams params,
                                     final Context context)
                                     throws IOException {
        // This constructor obtains its logger from JC3ApiUtilsAndroid.getAndroidLogger, and any
        // IOException from that call propagates to the caller.
        this(callbacks,
             params,
             JC3ApiUtilsAndroid.getAndroidLogger(context, params),
             context);
    }

    /**
     * getPclApiInterface.
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param logger Logger
     * @param context Context
     * @return PclApiInterface
     */
    public static PclApiInterface getPclApiInterface(final JC3ApiCallbacks callbacks,
                                                     final JC3ApiParams params,
                                                     final Logger logger,
                                                     final Context context) {
        /* init port list */
        int[] portsToTry;
        // The bridge ports are optional strings; each one goes through Integer.parseInt, so
        // {"9599","9600"} becomes {9599, 9600} and a non-numeric entry throws
        // NumberFormatException.
        String[] portsToTryStr = params.getPclBridgeTcpPorts();
        if (portsToTryStr != null) {
            portsToTry = new int[portsToTryStr.length];
            for (int i = 0; i < portsToTryStr.length; i++) {
                portsToTry[i] = Integer.parseInt(portsToTryStr[i]);
            }
        } else {
            // With no ports configured, null is passed on to the PCL implementation.
            portsToTry = null;
        }

        String pclConnectMethod = params.getPclConnectMethod();
        logger.info("PCL connect method : " + pclConnectMethod);
        // The comparison is exact and case sensitive: "polling" builds the polling implementation,
        // "event" the event one, and a null method throws NullPointerException.
        if (pclConnectMethod.equals("polling")) {
            return new PclApiInterfaceAndroidPolling(callbacks, params, logger, context, portsToTry);
        } else if (pclConnectMethod.equals("event")) {
            return new PclApiInterfaceAndroidEvent(callbacks, params, logger, context, portsToTry);
        } else {
            logger.warn("PCL connect method unknown : " + pclConnectMethod);
            // Any other method is logged and yields null, so callers of getPclApiInterface must
            // handle a null result.
            return null;
        }
    }

    /**
     * getPclApiInterface.
     * @return PclApiInterface
     */
    public PclApiInterface getPclApiInterface() {
        return getPclApiInterface(callbacks_, params_, logger_, context_);
    }

    /**
     * getPclUtilsInterface.
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param logger Logger
     * @param context Context
     * @return PclUtilsInterface
     */
    public static PclUtilsInterface getPclUtilsInterface(final JC3ApiCallbacks callbacks,
                                                         final JC3ApiParams params,
                                                         final Logger logger,
                                                         final Context context) {
        // Each call creates a new PclUtilsInterfaceAndroid; no instance is cached.
        return new PclUtilsInterfaceAndroid(callbacks, params, logger, context);
    }

    /**
     * getPclUtilsInterface.
     * @return PclUtilsInterface
     */
    public PclUtilsInterface getPclUtilsInterface() {
        return getPclUtilsInterface(callbacks_, params_, logger_, context_);
    }

    /**
     * getC3NetInterface.
     * @return C3NetInterface
     */
    public C3NetInterface getC3NetInterface() {
        // Builds the Android C3NET interface directly, a new one per call, using this object's
        // fields.
        return new C3NetInterfaceAndroid(callbacks_, params_, logger_, context_);
    }

}
