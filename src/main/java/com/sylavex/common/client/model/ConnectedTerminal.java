package com.sylavex.common.client.model;

/**
 * Holds the terminal attached to the client; the ip stays null when the three-argument constructor
 * is used.
 */
public class ConnectedTerminal {

	private String ip;

	private String label;

	private ClientType clientType;

	private Connectivity connectivity;

	/**
	 * Create a connected terminal.
	 * 
	 * @param connectivity
	 *        describes connectivity mode used, supported values are : BT USB IP
	 * @param clientType
	 *        is the ClientType used
	 * @param label
	 *        describes terminal
	 */
	public ConnectedTerminal(final Connectivity connectivity, final ClientType clientType,
			final String label) {
		this.connectivity = connectivity;
		this.clientType = clientType;
		this.label = label;
	}

	public ConnectedTerminal(final Connectivity connectivity, final ClientType clientType,
			final String label, final String ip) {
		this.connectivity = connectivity;
		this.clientType = clientType;
		this.label = label;
		this.ip = ip;
	}

	/**
	 * @return the clientType
	 */
	public ClientType getClientType() {
		return clientType;
	}

	/**
	 * @return the connectivity
	 */
	public Connectivity getConnectivity() {
		return connectivity;
	}

	/**
	 * @return the ip
	 */
	public String getIp() {
		return ip;
	}

	/**
	 * 
	 * @return the label
	 */
	public String getLabel() {
		return label;
	}

	public String toHumanReadableString() {

		// Every field is printed, including nulls, which appear as "null" between the semicolons.
		return new String("Connected terminal: " + "[" + connectivity + ";" + clientType + ";"
				+ label + ";" + ip + "]");
	}

	@Override
	public String toString() {
		// Null fields are left out, so a terminal with no values set prints as an empty string.
		final StringBuilder sb = new StringBuilder();
		if (connectivity != null) {
			sb.append("\tconnectivity:").append(connectivity).append('\n');
		}
		if (clientType != null) {
			sb.append("\tclientType:").append(clientType).append('\n');
		}
		if (label != null) {
			sb.append("\tlabel:").append(label).append('\n');
		}
		if (ip != null) {
			sb.append("\tip:").append(ip).append('\n');
		}
		return sb.toString();
	}
}
