package com.obrinia.exksoap2.ws_specifications.profile;

import java.util.ArrayList;
import java.util.List;

import org.kxml2.kdom.Element;

/**
 * The WS-* settings for one call: the extra SOAP header elements that the specifications in use
 * add to the request. A new profile holds none, and the request goes out unchanged.
 */
public class WS_Profile {

	private final List<Element> headers = new ArrayList<Element>();

	public WS_Profile() {
	}

	/**
	 * The header elements to add to the envelope; the live list.
	 */
	public List<Element> getHeaders() {
		return headers;
	}
}
