package com.brivetor.device.peripherals;

/**
 * Serial (FTDI, /dev/ttyUSB) ports of an Elo platform; open gives a handle for the other calls.
 */
public interface FTDI {

    String[] getDevicesList();

    int open(String deviceSpecifier, int baudRate, int flags);

    void close(int handle);

    int read(int handle, byte[] buffer);

    void write(int handle, byte[] buffer, int length);
}
