/*
 * HTTPS counterpart of the HTTP MTOM transport: the same two overrides delegate sending and
 * response pre-processing to MTOMTransportImplementation, while host, port, file and timeout go to
 * the parent.
 */
package com.obrinia.exksoap2.mtom;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.transport.HttpsTransportSE;
import org.ksoap2.transport.ServiceConnection;
import org.xmlpull.v1.XmlPullParserException;

public class MTOMHttpsTransportSE extends HttpsTransportSE {

	public MTOMHttpsTransportSE(String host, int port, String file, int timeout) {
		super(host, port, file, timeout);
	}

	public MTOMHttpsTransportSE(Proxy proxy, String host, int port, String file,
			int timeout) {
		super(proxy, host, port, file, timeout);
	}

	/**
	 * Hands the serialized request, connection and envelope to the helper instead of the parent's
	 * send.
	 */
	protected void sendData(byte[] requestData, ServiceConnection connection,
			SoapEnvelope envelope) throws IOException {
		MTOMTransportImplementation.sendData(requestData, connection, envelope);
	}

	/**
	 * The helper's returned stream, not the raw one, is what the parent parses.
	 */
	protected void parseResponse(SoapEnvelope envelope, InputStream is,
			List headers) throws XmlPullParserException, IOException {
		super.parseResponse(envelope, MTOMTransportImplementation.parseResponse(
				envelope, is, headers), headers);
	}
}
