/*
 * Message type with no fields of its own; its only code calls the Message constructor.
 */
package com.ixleria.mpos.domain.file;

import com.ixleria.mpos.domain.Message;

public class FileMessage extends Message {

	public FileMessage() {
		super();
	}

}
