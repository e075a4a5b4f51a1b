/*
 * Dongle message that closes a file exchange. It pairs the raw bytes with a Response that starts
 * out as SUCCESS.
 */
package com.ixleria.mpos.domain.file;

import com.ixleria.mpos.domain.DongleMessage;
import com.ixleria.mpos.domain.response.Response;
import com.ixleria.mpos.domain.response.ResponseCode;

public class EndFile extends DongleMessage {

	private Response response = new Response(
			ResponseCode.SUCCESS.name());

	/**
	 * Kept here as well as passed to the superclass. getMessage returns this field, so after the
	 * no-arg constructor it yields null.
	 */
	byte[] message;

	public EndFile() {
		super();
	}

	public EndFile(byte[] message) {
		super(message);
		this.message = message;
	}

	@Override
	public byte[] getMessage() {
		return message;
	}

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}

}
