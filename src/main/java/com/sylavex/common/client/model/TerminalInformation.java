package com.sylavex.common.client.model;

/**
 * Details of the terminal information
 *
 */
public class TerminalInformation {
	/* Basic Info */
	private String supplier;                 ///< Terminal supplier

	private String model;                    ///< Terminal model

	private String serialNumber;             ///< Terminal serial number

	/* Firmwares versions */
	private String clientVersion;            ///< Sylavex client application version

	private String firmwareVersion;          ///< Terminal firmware version

	/* Current status */
	private int offlineTransactionsCount; ///< Number of pending non-sent offline transactions


	/**
	 * The values are fixed at construction; this class has no setters.
	 */
	public TerminalInformation(final String supplier,
	                           final String model,
	                           final String serialNumber,
	                           final String clientVersion,
	                           final String firmwareVersion,
	                           final int    offlineTransactionsCount) {
		this.supplier = supplier;
		this.model = model;
		this.serialNumber = serialNumber;
		this.clientVersion = clientVersion;
		this.firmwareVersion = firmwareVersion;
		this.offlineTransactionsCount = offlineTransactionsCount;
	}

	public String getClientVersion() {
		return clientVersion;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getModel() {
		return model;
	}

	public int getOfflineTransactionsCount() {
		return offlineTransactionsCount;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getSupplier() {
		return supplier;
	}
}
