// Stand-in for org.ksoap2.transport.ServiceConnectionSE (ksoap2-android, not served by Maven Central): a
// ServiceConnection over java.net.HttpURLConnection (HTTPS too, through the URL's scheme).
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.ksoap2.HeaderProperty;

public class ServiceConnectionSE implements ServiceConnection {
	protected HttpURLConnection connection;

	public ServiceConnectionSE(String url) throws IOException {
		this(null, url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	public ServiceConnectionSE(Proxy proxy, String url) throws IOException {
		this(proxy, url, DEFAULT_TIMEOUT, DEFAULT_TIMEOUT);
	}

	public ServiceConnectionSE(String url, int timeout) throws IOException {
		this(null, url, timeout, timeout);
	}

	public ServiceConnectionSE(Proxy proxy, String url, int timeout) throws IOException {
		this(proxy, url, timeout, timeout);
	}

	public ServiceConnectionSE(Proxy proxy, String url, int connectTimeout, int readTimeout) throws IOException {
		connection = (HttpURLConnection) (proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(proxy));
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setConnectTimeout(connectTimeout);
		connection.setReadTimeout(readTimeout);
	}

	public void connect() throws IOException {
		connection.connect();
	}

	public void disconnect() {
		connection.disconnect();
	}

	public List getResponseProperties() throws IOException {
		List retList = new LinkedList();
		Map properties = connection.getHeaderFields();
		if (properties != null) {
			Set keys = properties.keySet();
			for (Iterator i = keys.iterator(); i.hasNext();) {
				String key = (String) i.next();
				List values = (List) properties.get(key);
				for (int j = 0; j < values.size(); j++) {
					retList.add(new HeaderProperty(key, (String) values.get(j)));
				}
			}
		}
		return retList;
	}

	public int getResponseCode() throws IOException {
		return connection.getResponseCode();
	}

	public void setRequestProperty(String string, String soapAction) {
		connection.setRequestProperty(string, soapAction);
	}

	public void setRequestMethod(String requestMethod) throws IOException {
		connection.setRequestMethod(requestMethod);
	}

	public void setFixedLengthStreamingMode(int contentLength) {
		connection.setFixedLengthStreamingMode(contentLength);
	}

	public void setChunkedStreamingMode() {
		connection.setChunkedStreamingMode(0);
	}

	public OutputStream openOutputStream() throws IOException {
		return connection.getOutputStream();
	}

	public InputStream openInputStream() throws IOException {
		return connection.getInputStream();
	}

	public InputStream getErrorStream() {
		return connection.getErrorStream();
	}

	public String getHost() {
		return connection.getURL().getHost();
	}

	public int getPort() {
		return connection.getURL().getPort();
	}

	public String getPath() {
		return connection.getURL().getPath();
	}
}
