// Stand-in for org.ksoap2.transport.HttpTransportSE (ksoap2-android, not served by Maven Central): posts the envelope
// over HTTP(S) and parses the SOAP answer (a fault arrives with HTTP 500 and is parsed too).
package org.ksoap2.transport;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE extends Transport {
	/** Read timeout; the connect timeout is Transport.timeout. */
	protected int readTimeout;

	public HttpTransportSE(String url) {
		this(null, url, ServiceConnection.DEFAULT_TIMEOUT, ServiceConnection.DEFAULT_TIMEOUT);
	}

	public HttpTransportSE(Proxy proxy, String url) {
		this(proxy, url, ServiceConnection.DEFAULT_TIMEOUT, ServiceConnection.DEFAULT_TIMEOUT);
	}

	public HttpTransportSE(String url, int timeout) {
		this(null, url, timeout, timeout);
	}

	public HttpTransportSE(Proxy proxy, String url, int timeout) {
		this(proxy, url, timeout, timeout);
	}

	public HttpTransportSE(String url, int connectionTimeout, int readTimeout) {
		this(null, url, connectionTimeout, readTimeout);
	}

	public HttpTransportSE(Proxy proxy, String url, int connectionTimeout, int readTimeout) {
		super(proxy, url, connectionTimeout);
		this.readTimeout = readTimeout;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	public List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException {
		return call(soapAction, envelope, headers, null);
	}

	/**
	 * Posts the envelope and parses the answer into it; returns the response headers. An HTTP status other than
	 * 200/202 without an XML body throws HttpResponseException.
	 */
	public List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
			throws IOException, XmlPullParserException {
		if (soapAction == null) {
			soapAction = "\"\"";
		}
		byte[] requestData = createRequestData(envelope, "UTF-8");
		requestDump = debug ? new String(requestData, "UTF-8") : null;
		responseDump = null;
		ServiceConnection connection = getServiceConnection();
		connection.setRequestProperty("User-Agent", USER_AGENT);
		if (envelope.version != SoapEnvelope.VER12) {
			connection.setRequestProperty("SOAPAction", soapAction);
		}
		if (envelope.version == SoapEnvelope.VER12) {
			connection.setRequestProperty("Content-Type", CONTENT_TYPE_SOAP_XML_CHARSET_UTF_8);
		} else {
			connection.setRequestProperty("Content-Type", CONTENT_TYPE_XML_CHARSET_UTF_8);
		}
		connection.setRequestProperty("Accept-Encoding", "gzip");
		if (headers != null) {
			for (int i = 0; i < headers.size(); i++) {
				HeaderProperty hp = (HeaderProperty) headers.get(i);
				connection.setRequestProperty(hp.getKey(), hp.getValue());
			}
		}
		connection.setRequestMethod("POST");
		sendData(requestData, connection, envelope);

		InputStream is = null;
		List retHeaders = null;
		int contentLength = 8192;
		boolean gZippedContent = false;
		boolean xmlContent = false;
		int status = connection.getResponseCode();
		try {
			retHeaders = connection.getResponseProperties();
			for (int i = 0; i < retHeaders.size(); i++) {
				HeaderProperty hp = (HeaderProperty) retHeaders.get(i);
				if (hp.getKey() == null) {
					continue;
				}
				if (hp.getKey().equalsIgnoreCase("content-length") && hp.getValue() != null) {
					try {
						contentLength = Integer.parseInt(hp.getValue());
					} catch (NumberFormatException nfe) {
						contentLength = 8192;
					}
				}
				if (hp.getKey().equalsIgnoreCase("Content-Type") && hp.getValue() != null && hp.getValue().contains("xml")) {
					xmlContent = true;
				}
				if (hp.getKey().equalsIgnoreCase("Content-Encoding") && hp.getValue() != null
						&& hp.getValue().equalsIgnoreCase("gzip")) {
					gZippedContent = true;
				}
			}
			if (status != 200 && status != 202) {
				throw new HttpResponseException("HTTP request failed, HTTP status: " + status, status, retHeaders);
			}
			if (contentLength > 0) {
				is = new BufferedInputStream(connection.openInputStream(), contentLength);
				if (gZippedContent) {
					is = new GZIPInputStream(is);
				}
			}
		} catch (IOException e) {
			InputStream err = connection.getErrorStream();
			if (contentLength > 0 && err != null) {
				is = new BufferedInputStream(err, contentLength);
				if (gZippedContent) {
					is = new GZIPInputStream(is);
				}
			}
			if (e instanceof HttpResponseException && !xmlContent) {
				if (debug && is != null) {
					readDebug(is, outputFile);
				}
				connection.disconnect();
				throw e;
			}
			if (is == null) {
				connection.disconnect();
				throw e;
			}
		}
		if (debug && is != null) {
			is = readDebug(is, outputFile);
		}
		if (is != null) {
			parseResponse(envelope, is, retHeaders);
		}
		connection.disconnect();
		return retHeaders;
	}

	/** Reads the whole answer into responseDump (and outputFile if given) and gives it back as a stream. */
	private InputStream readDebug(InputStream is, File outputFile) throws IOException {
		OutputStream bos = outputFile != null ? new FileOutputStream(outputFile) : new ByteArrayOutputStream(8192);
		byte[] buf = new byte[256];
		while (true) {
			int rd = is.read(buf, 0, 256);
			if (rd == -1) {
				break;
			}
			bos.write(buf, 0, rd);
		}
		bos.flush();
		is.close();
		if (bos instanceof ByteArrayOutputStream) {
			buf = ((ByteArrayOutputStream) bos).toByteArray();
		} else {
			bos.close();
			buf = java.nio.file.Files.readAllBytes(outputFile.toPath());
		}
		responseDump = new String(buf, "UTF-8");
		return new ByteArrayInputStream(buf);
	}

	protected void sendData(byte[] requestData, ServiceConnection connection, SoapEnvelope envelope) throws IOException {
		connection.setRequestProperty("Content-Length", "" + requestData.length);
		connection.setFixedLengthStreamingMode(requestData.length);
		OutputStream os = connection.openOutputStream();
		os.write(requestData, 0, requestData.length);
		os.flush();
		os.close();
	}

	protected void parseResponse(SoapEnvelope envelope, InputStream is, List returnedHeaders)
			throws XmlPullParserException, IOException {
		parseResponse(envelope, is);
	}

	public ServiceConnection getServiceConnection() throws IOException {
		return new ServiceConnectionSE(proxy, url, timeout, readTimeout);
	}
}
