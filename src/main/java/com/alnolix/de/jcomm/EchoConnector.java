/*
 * Connector whose connections are in-memory EchoConnection objects: doConnect builds a new one
 * each time, doDisconnect has nothing to release, and destroy calls disconnectAll before the base
 * Connector destroy runs.
 */
package com.alnolix.de.jcomm;

import java.util.logging.Logger;

public class EchoConnector extends Connector {

	public EchoConnector() throws CommException {
		super(0xffffffffL);
		Logger.
			getLogger("com.alnolix.de.jcomm.ctrl").
			finest("EchoConnector constructed");

	}
	
	public void destroy() throws CommException {
		ctrlLogger_.finest("~EchoConnector...");
		// Connections are disconnected while this connector still exists, before super.destroy()
		// runs.
		disconnectAll();
		ctrlLogger_.finest("EchoConnector destroyed");
		super.destroy();
	}
	
	public void getNetworkInfo(StringBuffer type,
				StringBuffer localAddress, 
				StringBuffer remoteAddress,
				StringBuffer port)
							throws CommException {
		// Local and remote addresses are cleared to empty strings, and the port buffer is left
		// unchanged.
		type.replace(0, type.length(), "echo");
		localAddress.replace(0, localAddress.length(), "");
		remoteAddress.replace(0, remoteAddress.length(), "");
	}

	public String getName() {
		return "EchoConnector";
	}

	protected Connection doConnect()
				throws CommException {
		return new EchoConnection();
	}

	protected void doDisconnect(Connection conn)
				throws CommException {
		// nothing to release
	}
}
