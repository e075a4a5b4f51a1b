/*
 * Response message that carries an array of MposAcceptor entries. The array is stored and returned
 * as the same reference. It stays null if the no-arg constructor is used and no setter follows.
 */
package com.ixleria.mpos.domain.connection;

import com.ixleria.mpos.domain.response.ResponseMessage;

public class GetAcceptorListResponse extends ResponseMessage {

	private MposAcceptor[] acceptors;

	public MposAcceptor[] getAcceptors() {
		return acceptors;
	}

	public void setAcceptors(MposAcceptor[] acceptors) {
		this.acceptors = acceptors;
	}

	public GetAcceptorListResponse(MposAcceptor[] acceptors) {
		this.acceptors = acceptors;
	}

	public GetAcceptorListResponse() {
	}

}
