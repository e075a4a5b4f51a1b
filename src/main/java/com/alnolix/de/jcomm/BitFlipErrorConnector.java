package com.alnolix.de.jcomm;

/**
 * <code>BitFlipErrorConnector</code> is a decorated {@link Connector Connector} to which wraps
 * every {@link Connection Connection} created during an accept.<br>
 * This class is useful for testing purposes.<br>
 * It allows to test the fault tolerance of referred connector within the error
 * prone communication on bit level.
 * 
 * @see com.alnolix.de.jcomm.BitFlipErrorConnection BitFlipErrorConnection
 */

public class BitFlipErrorConnector extends ConnectorDecorator {
	/**
	 * The chance of error per bit
	 */
	private double chancePerBit_;

	/**
	 * generates a new BitFlipErrorConnector decorating a given connector and giving the chance per bit
	 *
	 * @param c the connector to decorate
	 * @param chancePerBit the chance to flip a bit
	 * @throws CommException
	 */
	public BitFlipErrorConnector(Connector c, double chancePerBit)
			throws CommException {
		super(c);
		chancePerBit_ = chancePerBit;
		name_ = "BitFlipErrorConnector(";
		if (c != null) {
			name_ += c.getName();
		} else {
			name_ += "null";
		}
		name_ += ", ";
		// Name shows the odds as "1:n", e.g. 0.01 gives "1:100"; zero is written as "never" to
		// avoid dividing by zero.
		if (chancePerBit != 0) {
			long l = new Double(1 / chancePerBit).longValue();
			name_ += "1:" + l;
		} else {
			name_ += "never";
		}
		name_ += ")";
		ctrlLogger_.finest(name_ + " constructed");
	}

	public synchronized void destroy() throws CommException {
		ctrlLogger_.finest("~BitFlipErrorConnector...");

		// Connections are dropped before the decorated connector is torn down by super.destroy.
		disconnectAll();
		ctrlLogger_.finest("BitFlipErrorConnector destroyed");

		super.destroy();
	}

	/**
	 * wraps the given connection into a BitFlipErrorConnection
	 *
	 * @param c the connection to decorate
	 * @return the decorated connection
	 * @throws CommException
	 */
	protected Connection createDecoratedConnection(Connection c)
			throws CommException {
		// Every connection from an accept gets the same chance per bit.
		return new BitFlipErrorConnection(c, chancePerBit_);
	}

	public void getNetworkInfo(StringBuffer localIp, StringBuffer localPort,
			StringBuffer remoteIp, StringBuffer remotePort)
			throws CommException {
		getConnector().getNetworkInfo(localIp, localPort, remoteIp, remotePort);
		String tmp = "bitflip(" + localIp.toString() + ")";
		// The local address is prefixed in place so callers can see the link passes through the
		// bit flip layer.
		localIp.replace(0, localIp.length(), tmp);
	}

}
