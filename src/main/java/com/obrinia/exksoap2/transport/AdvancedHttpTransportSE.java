/*
 * Extends ksoap2's HTTP transport with one call that first merges a WS_Profile's header elements
 * into the envelope and then sends it through the inherited four-argument call.
 */
package com.obrinia.exksoap2.transport;

import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * HTTP transport that applies a WS_Profile to the envelope before posting it.
 */
public class AdvancedHttpTransportSE extends HttpTransportSE {

	public AdvancedHttpTransportSE(String url) {
		super(url);
	}

	public AdvancedHttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}

	public AdvancedHttpTransportSE(Proxy proxy, String url, int timeout) {
		super(proxy, url, timeout);
	}

	public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile, WS_Profile profile)
			throws IOException, XmlPullParserException {
		// The headers are appended to envelope.headerOut in place, so calling again with the same
		// envelope and profile appends them once more.
		AdvancedTransportImplementation.applyProfile(envelope, profile);
		return call(soapAction, envelope, headers, outputFile);
	}
}
