/*
 * Maps a set-data request: a required viewName attribute followed by an optional SetDataHeader and
 * SetDataBody, written header first.
 */
package com.sylavex.common.nepsa.xml.simplexml.xpde;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Order;

/**
 * This class defines the content of a SetDataRequest.
 *
 */
@Order (
	elements = {
		"header", "body"
	}
)
@SuppressWarnings(value = { "unused" })
public class SetDataRequest {

	// Required, so Simple XML rejects a SetDataRequest element without viewName and fails to write
	// one whose viewName is null.
	@Attribute(required = true)
	private String viewName;

	@Element(required = false)
	private SetDataHeader header;

	@Element(required = false)
	private SetDataBody body;

    /**
     * Empty constructor
     */
    public SetDataRequest () {
    }

	private SetDataHeader getHeader() {
		return header;
	}

	private void setBody(SetDataBody body) {
		this.body = body;
	}

	private void setHeader(SetDataHeader header) {
		this.header = header;
	}

	private void setViewName(String viewName) {
		this.viewName = viewName;
	}

	private SetDataBody getBody() {
		return body;
	}

	private String getViewName() {
		return viewName;
	}

}
