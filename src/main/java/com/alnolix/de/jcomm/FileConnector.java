package com.alnolix.de.jcomm;

/** Connector for "file" that behaves like the EchoConnector. */
class FileConnector extends EchoConnector {

	/**
	 * Relies on the EchoConnector constructor; nothing of its own.
	 */
	FileConnector() throws CommException {
	}
}
