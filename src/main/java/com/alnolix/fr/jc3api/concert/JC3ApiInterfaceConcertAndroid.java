/*
 * Android variant of the Concert interface that keeps an Android Context and uses it to build
 * Android PCL API and PCL utilities objects in place of the inherited ones. The shorter
 * constructor gets its logger from JC3ApiUtilsAndroid using the same Context and parameters, which
 * may throw IOException.
 */
package com.alnolix.fr.jc3api.concert;

import android.content.Context;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidEvent;
import com.alnolix.fr.jc3api.pclapi.PclApiInterfaceAndroidPolling;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterfaceAndroid;

import java.io.IOException;

import org.apache.log4j.Logger;

public class JC3ApiInterfaceConcertAndroid extends JC3ApiInterfaceConcert {

	protected Context context_;
	
	public JC3ApiInterfaceConcertAndroid(JC3ApiInterface.JC3ApiCallbacks inCallbacks,
			JC3ApiParams inParams, Logger inLogger, Context inContext) {
		super(inCallbacks, inParams, inLogger);
		context_ = inContext;
	}
	
	public JC3ApiInterfaceConcertAndroid(JC3ApiInterface.JC3ApiCallbacks inCallbacks,
			JC3ApiParams inParams, Context inContext) throws IOException {
		this(inCallbacks, inParams,
			 JC3ApiUtilsAndroid.getAndroidLogger(inContext, inParams),
			 inContext);
	}
		
	@Override
	public PclApiInterface getPclApiInterface() {
		int[] bridgeTcpPort = null;
		// The optional bridge port is passed as a one-element array, or as null when none is
		// configured; a non-numeric port throws NumberFormatException.
		if (params_.hasPclBridgeTcpPort()) {
			bridgeTcpPort = new int[] { Integer.parseInt(params_.getPclBridgeTcpPort()) };
		}
		String connectMethod = params_.getPclConnectMethod();
		logger_.info("PCL connect method" + " : " + connectMethod);
		// The method must be exactly polling or event (case-sensitive); any other value is logged
		// and gives null, and a null method would throw NullPointerException here.
		if (connectMethod.equals("polling")) {
			return new PclApiInterfaceAndroidPolling(callbacks_, params_, logger_, context_, bridgeTcpPort);
		}
		else if (connectMethod.equals("event")) {
			return new PclApiInterfaceAndroidEvent(callbacks_, params_, logger_, context_, bridgeTcpPort);
		}
		else {
			logger_.warn("PCL connect method unknown" + " : " + connectMethod);
			return null;
		}
	}

	@Override
	public PclUtilsInterface getPclUtilsInterface() {
		return new PclUtilsInterfaceAndroid(callbacks_, params_, logger_, context_);
	}

}
