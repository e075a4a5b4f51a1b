/*
 * A Serializable pair of an acceptor id and its display label, stored without validation; the
 * no-argument constructor leaves both null.
 */
package com.ixleria.mpos.domain.connection;

import java.io.Serializable;

/**
 * A merchant account (acceptor) the user may take payments for.
 */
public class MposAcceptor implements Serializable {

	private String id;
	private String label;

	public MposAcceptor() {
	}

	public MposAcceptor(String id, String label) {
		this.id = id;
		this.label = label;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
