/*
 * HTTP SOAP transport that keeps the parent's connection handling but routes request sending and
 * response pre-processing through the shared MTOMTransportImplementation helpers.
 */
package com.obrinia.exksoap2.mtom;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class MTOMHttpTransportSE extends HttpTransportSE {

	/**
	 * Each constructor only forwards its proxy, URL and timeout arguments to the parent.
	 */
	public MTOMHttpTransportSE(String url) {
		super(url);
	}

	public MTOMHttpTransportSE(Proxy proxy, String url) {
		super(proxy, url);
	}

	public MTOMHttpTransportSE(String url, int timeout) {
		super(url, timeout);
	}

	public MTOMHttpTransportSE(Proxy proxy, String url, int timeout) {
		super(proxy, url, timeout);
	}

	public MTOMHttpTransportSE(String url, int connectionTimeout, int soTimeout) {
		super(url, connectionTimeout, soTimeout);
	}

	public MTOMHttpTransportSE(Proxy proxy, String url, int connectionTimeout,
			int soTimeout) {
		super(proxy, url, connectionTimeout, soTimeout);
	}

	/**
	 * Replaces the parent's send entirely; the serialized request bytes, connection and envelope
	 * go to the helper.
	 */
	protected void sendData(byte[] requestData, ServiceConnection connection,
			SoapEnvelope envelope) throws IOException {
		MTOMTransportImplementation.sendData(requestData, connection, envelope);
	}

	/**
	 * The helper first takes the raw response stream with its headers and returns a stream that
	 * the parent's parser then reads into the envelope.
	 */
	protected void parseResponse(SoapEnvelope envelope, InputStream is,
			List headers) throws XmlPullParserException, IOException {
		super.parseResponse(envelope, MTOMTransportImplementation.parseResponse(
				envelope, is, headers), headers);
	}
}
