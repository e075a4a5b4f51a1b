package org.ksoap2.transport;

/**
 * HTTP transport of the mPOS web service with its own connection and read timeouts (ms).
 */
public class MyHttpTransportSE extends HttpTransportSE {

	public MyHttpTransportSE(String url, int connectionTimeout, int readTimeout) {
		super(url, connectionTimeout, readTimeout);
	}
}
