// Stand-in for org.ksoap2.transport.HttpsTransportSE (ksoap2-android, not served by Maven Central): HttpTransportSE to an
// https://host:port/file address.
package org.ksoap2.transport;

import java.io.IOException;
import java.net.Proxy;

public class HttpsTransportSE extends HttpTransportSE {
	static final String PROTOCOL = "https";

	protected final String host;
	protected final int port;
	protected final String file;

	public HttpsTransportSE(String host, int port, String file, int timeout) {
		this(null, host, port, file, timeout, timeout);
	}

	public HttpsTransportSE(Proxy proxy, String host, int port, String file, int timeout) {
		this(proxy, host, port, file, timeout, timeout);
	}

	public HttpsTransportSE(String host, int port, String file, int connectionTimeout, int readTimeout) {
		this(null, host, port, file, connectionTimeout, readTimeout);
	}

	public HttpsTransportSE(Proxy proxy, String host, int port, String file, int connectionTimeout, int readTimeout) {
		super(proxy, PROTOCOL + "://" + host + ":" + port + file, connectionTimeout, readTimeout);
		this.host = host;
		this.port = port;
		this.file = file;
	}

	/**
	 * This stub opens a ServiceConnectionSE on the https URL, whereas ksoap2 returns an
	 * HttpsServiceConnectionSE.
	 */
	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(proxy, url, timeout, readTimeout);
	}
}
