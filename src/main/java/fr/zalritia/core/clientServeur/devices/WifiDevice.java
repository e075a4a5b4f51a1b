/*
 * Describes a device that can be reached over the network by its UUID, IP address and port.
 */
package fr.zalritia.core.clientServeur.devices;

public interface WifiDevice {
    String getDeviceUuid();

    String getIp();

    int getPort();
}
