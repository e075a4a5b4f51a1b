package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * This class defines the XPDE request
 *
 */
@SuppressWarnings(value = { "unused" })
@Order (
    elements = {
        "messageHeader", "requestBody", "securityTrailer"
    }
)
public class XPDERequest {

    // messageHeader and requestBody are required. Serialization fails if either is null.
    @Element
    public MessageHeader messageHeader;

    @Element
    public RequestBody requestBody;

    // securityTrailer is optional text with only private accessors, so it is populated only by
    // parsing.
    @Element(required = false)
    private String securityTrailer;

    /**
     * Empty constructor
     */
    public XPDERequest () {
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
	 * @param messageHeader the messageHeader to set
	 */
	public final void setMessageHeader(MessageHeader messageHeader) {
		this.messageHeader = messageHeader;
	}

	/**
	 * @param requestBody the requestBody to set
	 */
	public final void setRequestBody(RequestBody requestBody) {
		// This setter accepts null without complaint, and the error appears only when the request
		// is serialized.
		this.requestBody = requestBody;
	}

	/**
	 * returns requestBody
	 * @return the requestBody
	 */
	public final RequestBody getRequestBody() {
		return this.requestBody;
	}

}
