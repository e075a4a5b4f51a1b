package com.obrinia.exksoap2.transport;

import com.obrinia.exksoap2.ws_specifications.profile.WS_Profile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.kxml2.kdom.Element;

/**
 * Work shared by the HTTP and HTTPS advanced transports.
 */
class AdvancedTransportImplementation {

	/**
	 * Appends the profile's header elements to the envelope's outgoing headers. A null profile or
	 * one without headers leaves the envelope as it is.
	 */
	static void applyProfile(SoapEnvelope envelope, WS_Profile profile) {
		if (profile == null || profile.getHeaders().isEmpty()) {
			return;
		}
		List<Element> headers = new ArrayList<Element>();
		if (envelope.headerOut != null) {
			headers.addAll(Arrays.asList(envelope.headerOut));
		}
		headers.addAll(profile.getHeaders());
		envelope.headerOut = headers.toArray(new Element[0]);
	}
}
