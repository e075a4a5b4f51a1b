package com.alnolix.fr.jc3api.pclpay;

import android.content.Context;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidEvent;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidPolling;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterfaceAndroid;

import java.io.IOException;

import org.apache.log4j.Logger;

//-------------------------------------------------------------------------------------------------------
/**
 * JC3 API interface with PCL System (for payment services) (ANDROID ONLY !).
 * 
 * This class allows an application to send PCL payment commands to PCL services
 * in parallel and independently of the actual application JC3 API usage.
 */
public class JC3ApiInterfacePclPaymentAndroid extends JC3ApiInterfacePclPayment {

    /*
     * Constructors.
     */

    /**
     * @param callbacks
     * The callback methods implementations.
     * @param params
     * The JC3ApiParams object instance holding properties (in this case, parameters concerning PCL interface only are useful).
     * @param logger
     * The Logger object instance where to send the log messages.
     * @param context
     * The application context.
     */
    public JC3ApiInterfacePclPaymentAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, Context context) {
	
	super(callbacks, params, logger);

	// The context is set after super returns, so anything that runs inside the superclass
	// constructor sees it as null.
	context_ = context;
    }

    /**
     * @param callbacks
     * The callback methods implementations.
     * @param params
     * The JC3ApiParams object instance holding properties (in this case, parameters concerning PCL interface only are useful).
     * @param context
     * The application context.
     */
    public JC3ApiInterfacePclPaymentAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Context context)
    throws IOException {

	// Creating the Android logger can fail with IOException, which is why only this constructor
	// declares it.
	this(callbacks, params, JC3ApiUtilsAndroid.getAndroidLogger(context, params), context);
    }
    
    /*
     * Implementation of abstract methods.
     */
    
    @Override
    public String getInterfaceName() {
	
	return "PCL PAYMENT";
    }

    @Override
    public PclApiInterface getPclApiInterface() {
	
	String connectMethod = params_.getPclConnectMethod();

	logger_.info("PCL connect method : " + connectMethod);
	
	// The connect method is compared case-sensitively; a null value from params would throw here.
	if (connectMethod.equals("polling")) {
	    // Each call builds a new PCL interface, so the caller decides how long it lives.
	    return new PclApiInterfaceAndroidPolling(callbacks_, params_, logger_, context_, null);
	}
	else if (connectMethod.equals("event")) {
	    return new PclApiInterfaceAndroidEvent(callbacks_, params_, logger_, context_, null);
	}
	else {
	    logger_.warn("PCL connect method unknown : " + connectMethod);
	
	    // An unknown method gives no PCL interface, so payment commands later return null.
	    return null;
	}
    }

    @Override
    public PclUtilsInterface getPclUtilsInterface() {
	
	// The utilities interface needs the Android context, unlike the base version built from
	// JC3ApiUtils.
	return new PclUtilsInterfaceAndroid(callbacks_, params_, logger_, context_);
    }
    
    @Override
    public C3NetInterface getC3NetInterface() {
	
	return null;
    }

    /*
     * Fields.
     */
    
    protected Context context_;
}
