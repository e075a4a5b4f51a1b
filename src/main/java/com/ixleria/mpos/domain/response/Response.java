/*
 * A serializable pair of strings, the result code and optional details; toString shows the details
 * only when they are set.
 */
package com.ixleria.mpos.domain.response;

import java.io.Serializable;

/**
 * Outcome of a server request: a code (a ResponseCode name) and optional details.
 */
public class Response implements Serializable {

	private String responseCode;
	private String responseCodeDetails;

	public Response() {
	}

	public Response(String responseCode) {
		this.responseCode = responseCode;
	}

	public Response(String responseCode, String responseCodeDetails) {
		this.responseCode = responseCode;
		this.responseCodeDetails = responseCodeDetails;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public String getResponseCodeDetails() {
		return responseCodeDetails;
	}

	public void setResponseCodeDetails(String responseCodeDetails) {
		this.responseCodeDetails = responseCodeDetails;
	}

	@Override
	public String toString() {
		// With null details, a code of SUCCESS prints as Response{SUCCESS}; with details "x", as
		// Response{SUCCESS, x}. A null code prints as null.
		return "Response{" + responseCode + (responseCodeDetails == null ? "" : ", " + responseCodeDetails) + "}";
	}
}
