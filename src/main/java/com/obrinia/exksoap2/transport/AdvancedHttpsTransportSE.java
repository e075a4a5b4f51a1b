/*
 * HTTPS form of the profile-aware transport: the extra call merges the WS_Profile headers into the
 * envelope, then posts through the inherited HttpsTransportSE call.
 */
package com.obrinia.exksoap2.transport;

import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HTTPS counterpart of AdvancedHttpTransportSE.
 */
public class AdvancedHttpsTransportSE extends HttpsTransportSE {

	public AdvancedHttpsTransportSE(String host, int port, String file, int timeout) {
		super(host, port, file, timeout);
	}

	public AdvancedHttpsTransportSE(Proxy proxy, String host, int port, String file, int timeout) {
		super(proxy, host, port, file, timeout);
	}

	public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile, WS_Profile profile)
			throws IOException, XmlPullParserException {
		// A null profile or one with no headers leaves the envelope untouched, and the call then
		// behaves like the plain four-argument call.
		AdvancedTransportImplementation.applyProfile(envelope, profile);
		return call(soapAction, envelope, headers, outputFile);
	}
}
