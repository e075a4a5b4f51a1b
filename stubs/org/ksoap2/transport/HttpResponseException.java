// Stand-in for org.ksoap2.transport.HttpResponseException (ksoap2-android, not served by Maven Central): an HTTP status
// other than 200/202 that carried no SOAP body.
package org.ksoap2.transport;

import java.io.IOException;
import java.util.List;

public class HttpResponseException extends IOException {
	private static final long serialVersionUID = 1L;

	private int statusCode;
	private List responseHeaders;

	public HttpResponseException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}

	public HttpResponseException(String detailMessage, int statusCode) {
		super(detailMessage);
		this.statusCode = statusCode;
	}

	public HttpResponseException(String detailMessage, int statusCode, List responseHeaders) {
		super(detailMessage);
		this.statusCode = statusCode;
		this.responseHeaders = responseHeaders;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public List getResponseHeaders() {
		return responseHeaders;
	}
}
