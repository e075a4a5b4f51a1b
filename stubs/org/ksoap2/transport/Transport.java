// Stand-in for org.ksoap2.transport.Transport (ksoap2-android, not served by Maven Central): serialises an envelope to
// the request bytes, parses the response into it, and keeps request/response dumps when debug is set.
package org.ksoap2.transport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public abstract class Transport {
	protected static final String CONTENT_TYPE_XML_CHARSET_UTF_8 = "text/xml;charset=utf-8";
	protected static final String CONTENT_TYPE_SOAP_XML_CHARSET_UTF_8 = "application/soap+xml;charset=utf-8";
	protected static final String USER_AGENT = "ksoap2-android/2.6.0+";

	protected Proxy proxy;
	protected String url;
	protected int timeout = ServiceConnection.DEFAULT_TIMEOUT;
	/** Set: requestDump and responseDump keep the last exchange. */
	public boolean debug = true;
	public String requestDump;
	public String responseDump;
	private String xmlVersionTag = "";
	private int bufferLength = ServiceConnection.DEFAULT_BUFFER_SIZE;

	public Transport() {
	}

	public Transport(String url) {
		this(null, url);
	}

	public Transport(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public Transport(String url, int timeout, int bufferLength) {
		this.url = url;
		this.timeout = timeout;
		this.bufferLength = bufferLength;
	}

	public Transport(Proxy proxy, String url) {
		this.proxy = proxy;
		this.url = url;
	}

	public Transport(Proxy proxy, String url, int timeout) {
		this.proxy = proxy;
		this.url = url;
		this.timeout = timeout;
	}

	protected void parseResponse(SoapEnvelope envelope, InputStream is) throws XmlPullParserException, IOException {
		XmlPullParser xp = new KXmlParser();
		xp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		xp.setInput(is, null);
		envelope.parse(xp);
		is.close();
	}

	protected byte[] createRequestData(SoapEnvelope envelope, String encoding) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream(bufferLength);
		bos.write(xmlVersionTag.getBytes());
		XmlSerializer xw = new KXmlSerializer();
		xw.setOutput(bos, encoding);
		envelope.write(xw);
		xw.flush();
		bos.write('\r');
		bos.write('\n');
		bos.flush();
		return bos.toByteArray();
	}

	protected byte[] createRequestData(SoapEnvelope envelope) throws IOException {
		return createRequestData(envelope, "UTF-8");
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public void setXmlVersionTag(String tag) {
		xmlVersionTag = tag;
	}

	public void reset() {
	}

	public abstract List call(String soapAction, SoapEnvelope envelope, List headers) throws IOException, XmlPullParserException;

	public abstract List call(String soapAction, SoapEnvelope envelope, List headers, File outputFile)
			throws IOException, XmlPullParserException;

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		call(soapAction, envelope, null);
	}

	public String getHost() throws MalformedURLException {
		return new URL(url).getHost();
	}

	public int getPort() throws MalformedURLException {
		return new URL(url).getPort();
	}

	public String getPath() throws MalformedURLException {
		return new URL(url).getPath();
	}

	public abstract ServiceConnection getServiceConnection() throws IOException;
}
