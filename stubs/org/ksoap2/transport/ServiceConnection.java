// Stand-in for org.ksoap2.transport.ServiceConnection (ksoap2-android, not served by Maven Central): one HTTP exchange
// as the transports use it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface ServiceConnection {
	int DEFAULT_TIMEOUT = 20000;
	int DEFAULT_BUFFER_SIZE = 256 * 1024;

	void connect() throws IOException;

	void disconnect() throws IOException;

	/** The response headers as HeaderProperty items. */
	List getResponseProperties() throws IOException;

	int getResponseCode() throws IOException;

	void setRequestProperty(String propertyName, String value) throws IOException;

	void setRequestMethod(String requestMethodType) throws IOException;

	void setFixedLengthStreamingMode(int contentLength);

	void setChunkedStreamingMode();

	OutputStream openOutputStream() throws IOException;

	InputStream openInputStream() throws IOException;

	InputStream getErrorStream();

	String getHost();

	int getPort();

	String getPath();
}
