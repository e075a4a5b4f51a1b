/*
 * Maps the top-level response message: a required header, a required ResponseBody and an optional
 * securityTrailer string, written in that order. Callers read it through the two public final
 * getters; the setters are private and Simple XML fills the fields directly.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * This class defines the XPDE response
 *
 */
@SuppressWarnings(value = { "unused" })
@Order (
    elements = {
        "messageHeader", "responseBody", "securityTrailer"
    }
)
public class XPDEResponse {

    @Element
    public MessageHeader messageHeader;

    // Required, so reading a response without a responseBody element fails, as does writing one
    // whose responseBody is null.
    @Element
    public ResponseBody responseBody;

    @Element(required = false)
    private String securityTrailer;

    /**
     * Empty constructor
     */
    public XPDEResponse() {
    }

	private void setMessageHeader(MessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}

	private void setResponseBody(ResponseBody responseBody) {
		this.responseBody = responseBody;
	}

	private void setSecurityTrailer(String securityTrailer) {
		this.securityTrailer = securityTrailer;
	}

	private String getSecurityTrailer() {
		return securityTrailer;
	}

	/**
	 * returns messageHeader
	 * @return the messageHeader
	 */
	public final MessageHeader getMessageHeader() {
		return this.messageHeader;
	}

	/**
	 * returns responseBody
	 * @return the responseBody
	 */
	public final ResponseBody getResponseBody() {
		return this.responseBody;
	}

}
