/*
 * Wraps one binary payload for SOAP writing as bytes, a stream or an attachment, plus flags that
 * steer how the envelope emits it.
 */
package com.obrinia.exksoap2.mtom;

import java.io.InputStream;
import java.io.Serializable;

public class BinaryObject implements Serializable {
	/**
	 * Only bytes survives Java serialization; the three transient sources are lost.
	 */
	transient InputStream stream;
	transient SoapAttachment attachment;
	transient OutputSoapAttachment outputAttachment;

	byte[] bytes;
	public boolean isSwaRef;
	public String contentType;

	public BinaryObject(byte[] bytes) {
		this.bytes = bytes;
	}

	public BinaryObject(InputStream stream) {
		this.stream = stream;
	}

	public BinaryObject(SoapAttachment attachment) {
		this.attachment = attachment;
	}

	public BinaryObject(OutputSoapAttachment attachment) {
		this.outputAttachment = attachment;
	}

	/**
	 * Checks in the order bytes, stream, attachment, outputAttachment; each constructor sets just
	 * one, so normally that one returns.
	 */
	public Object getUnderlayingObject() {
		if (bytes != null) {
			return bytes;
		}

		if (stream != null) {
			return stream;
		}

		if (attachment != null) {
			return attachment;
		}

		if (outputAttachment != null) {
			return outputAttachment;
		}

		return null;
	}

}
