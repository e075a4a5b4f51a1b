package com.ixleria.mpos.domain.response;

import com.ixleria.mpos.domain.Message;

/**
 * A server reply; its response defaults to success unless replaced.
 */
public abstract class ResponseMessage extends Message {

	private Response response = new Response(ResponseCode.SUCCESS.name());

	public Response getResponse() {
		return response;
	}

	public void setResponse(Response response) {
		this.response = response;
	}
}
