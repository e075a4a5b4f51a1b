package org.ksoap2.transport;

import java.io.IOException;

/**
 * HTTPS transport of the mPOS web service (https://host:port/file) with its own connection and
 * read timeouts (ms). The connection uses the default HTTPS socket factory.
 */
public class MyHttpsTransportSE extends MyHttpTransportSE {

	private final String host;
	private final int port;
	private final String file;

	public MyHttpsTransportSE(String host, int port, String file, int connectionTimeout, int readTimeout) {
		super("https://" + host + ":" + port + file, connectionTimeout, readTimeout);
		this.host = host;
		this.port = port;
		this.file = file;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getPath() {
		return file;
	}

	@Override
	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(proxy, url, timeout, readTimeout);
	}
}
