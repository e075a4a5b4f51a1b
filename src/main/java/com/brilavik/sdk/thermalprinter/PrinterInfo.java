package com.brilavik.sdk.thermalprinter;

/**
 * A printer found by a search. A network printer has a model name, a MAC address and an IP
 * address; a Bluetooth printer has a model name and a Bluetooth address. Addresses that do not
 * apply are empty strings.
 */
public class PrinterInfo {

    /** The printer model name. */
    private String mPrinterModelName;
    /** The address(mac). */
    private String mMacAddress;
    /** The address(ip). */
    private String mIpAddress;
    /** The address(bluetooth). */
    private String mBluetoothAddress;

    /**
     * Network printer information.
     *
     * @param printerModelName the model name
     * @param macAddress       the MAC address
     * @param ipAddress        the IP address
     */
    public PrinterInfo(String printerModelName, String macAddress, String ipAddress) {
        mPrinterModelName = printerModelName;
        mMacAddress = nonNull(macAddress);
        mIpAddress = nonNull(ipAddress);
        mBluetoothAddress = "";
    }

    /**
     * Bluetooth printer information.
     *
     * @param printerModelName the model name
     * @param bluetoothAddress the Bluetooth address
     */
    public PrinterInfo(String printerModelName, String bluetoothAddress) {
        mPrinterModelName = printerModelName;
        mMacAddress = "";
        mIpAddress = "";
        mBluetoothAddress = nonNull(bluetoothAddress);
    }

    private static String nonNull(String value) {
        return (value == null) ? "" : value;
    }

    public String getPrinterModelName() {
        return mPrinterModelName;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    /**
     * Updates the IP address (a repeated network reply from the same MAC address).
     *
     * @param ipAddress the IP address
     */
    public void setIpAddress(String ipAddress) {
        mIpAddress = nonNull(ipAddress);
    }

    public String getBluetoothAddress() {
        return mBluetoothAddress;
    }
}
