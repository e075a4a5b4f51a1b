package com.zenrovia.mpos.sdk.device;

import com.ixleria.mpos.domain.Message;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.device.spire.DongleMessageReceived;
import com.zenrovia.mpos.sdk.process.MposProcessor;

/**
 * Handle dongle device
 */
public interface DongleDevice {

    /**
     * Check if there is a paired device
     */
    void prepare();

    /**
     * Initialize the device :
     * Check if bluetooth is ON
     * Check if there is a paired device
     * @throws DongleDeviceException an exception is thrown when bluetooth is off or there is no paired device
     */
    void init() throws DongleDeviceException;

    /**
     * Stop device
     * @throws DongleDeviceException An exception is thrown when there is an error on socket
     */
    void stop() throws DongleDeviceException;

    /**
     * Close device
     * @throws DongleDeviceException An exception is thrown when there is an error on socket
     */
    void close() throws DongleDeviceException;

    /**
     * Write the message to the dongle
     * @param message
     * @throws DongleDeviceException An exception is thrown when there is a I/O exception on socket
     */
    void writeMessage(Message message) throws DongleDeviceException;

    /**
     * Set the listener to catch dongle receivedMessage event
     * @param callback
     */
    void setOnReceivedMessage(DongleMessageReceived callback);

    /**
     * Start the device
     * @return an exception is thrown when there is an error on socket connection
     * @throws DongleDeviceException
     */
    Thread start() throws DongleDeviceException;

    /**
     * Check if we are connected to the device
     * @return A boolean about the connection state
     */
    boolean isConnected();

    /**
     * Notify the device that it is available
     * @param available
     */
    void setAvailability(boolean available);

    /**
     * Check if the device is available
     * @return
     */
    Boolean isAvailable();

    /**
     * Check if the socket was closed less than timeInMillis ago
     * @param timeInMillis
     * @return
     */
    boolean isLastSocketClosedLessThan(long timeInMillis);

    /**
     * Calculates the time difference between now and the last time we connected to ACL
     * @return time difference
     */
    long getTimeSinceLastAclConnected();

    /**
     * Shutdown the dongle device
     */
    void shutdown();

    /**
     * For some card reader, you can filter some messages
     * @param decodedMessage
     * @param currentProcess
     * @return false if you want filter this message, true else otherwize
     */
    boolean filter(Message decodedMessage, MposProcessor currentProcess);
}
