/*
 * Connects to a USB reader and serves as the ByteStream for its own ReadThread and WriteThread,
 * reading and writing through bulk transfers with a 500 ms timeout. run opens the device, picks an
 * interface and endpoint pair by reader variant, claims it, starts fresh reader and writer threads
 * and releases any sender parked in sendMessage. It then feeds each frame from the reader into
 * onMessageReceived until the reader reports a closed stream. At that point the connection is
 * dropped and reopened on the next pass. close stops both threads and the connection, and run
 * calls it on interruption or failure.
 */
package com.sylavex;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class UsbClient extends AbstractClient implements ByteStream {

    private static String logPrefix = "[USB THREAD] ";

    private UsbManager usbManager;
    private UsbDevice device;
    private UsbDeviceConnection connection;
    private UsbEndpoint inEndpoint;
    private UsbEndpoint outEndpoint;


    /**
     * Only the device and the manager are kept; the connection is opened later in run.
     */
    public UsbClient(String str, UsbDevice usbDevice, UsbManager usbManager, Logger logger, boolean verbose) {
        super(logger, true);
        this.device = usbDevice;
        this.usbManager = usbManager;
    }

    /**
     * Returns the number of bytes transferred from inEndpoint, or a negative value on failure or
     * timeout, which ReadThread ignores.
     */
    @Override
    public final int read(byte[] bytes) {
        return connection.bulkTransfer(inEndpoint, bytes, bytes.length, 500);
    }

    /**
     * Interrupts and forgets both worker threads and closes the connection. Leaving connection
     * null makes run reopen the device on its next outer pass if the thread is still running.
     */
    @Override
    public synchronized final void close() {
        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("[TYClient] >> " + logPrefix + "Closing Connections...");

        if (readThread != null && readThread.isAlive()) {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[TYClient] >> " + logPrefix + "Closing read thread...");
            readThread.interrupt();
            readThread = null;
        }
        if (writeThread != null && writeThread.isAlive()) {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[TYClient] >> " + logPrefix + "Closing write thread...");
            writeThread.interrupt();
            writeThread = null;
        }

        if (connection != null) {
            connection.close();
            connection = null;
        }
    }

    @Override
    public final void write(byte[] bytes) {
        connection.bulkTransfer(outEndpoint, bytes, bytes.length, 500);
    }

    @Override
    public final void run() {
        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("[USBClient] >> " + logPrefix + "**************** RUN START ***********************");

        // Both flags start false; connecting becomes true once the first open attempt finishes.
        connecting = false;
        ready = false;

        try {
            while (!isInterrupted()) {
                if (connection == null) {
                    ready = false;
                    connecting = false;
                    connection = usbManager.openDevice(device);
                    if (connection != null) {

                        UsbInterface usbInterface = null;
                        outEndpoint = null;
                        inEndpoint = null;

                        // The two reader variants expose their serial endpoints on different
                        // interfaces and in opposite order: interface 1 with out then in, or
                        // interface 3 with in then out.
                        if (UsbReaderDetector.isVariantA(device) && device.getInterfaceCount() > 1) {
                            usbInterface = device.getInterface(1);
                            if (usbInterface.getEndpointCount() > 1) {
                                outEndpoint = usbInterface.getEndpoint(0);
                                inEndpoint = usbInterface.getEndpoint(1);
                            }
                        }
                        else if (UsbReaderDetector.isVariantB(device) && device.getInterfaceCount() > 3) {
                            usbInterface = device.getInterface(3);
                            if (usbInterface.getEndpointCount() > 1) {
                                inEndpoint = usbInterface.getEndpoint(0);
                                outEndpoint = usbInterface.getEndpoint(1);
                            }
                        }

                        if (outEndpoint != null && inEndpoint != null) {
                            // The second argument forces the claim, detaching any kernel driver
                            // bound to the interface.
                            if (connection.claimInterface(usbInterface, true)) {
                                ready = true;
                                if (logger != null && logger.isLoggable(Level.ALL))
                                    logger.info("[USBClient] >> " + logPrefix + "Device name = " + device.getDeviceName());

                                if (logger != null && logger.isLoggable(Level.ALL))
                                    logger.info("[USBClient] >> " + logPrefix + "Create communication threads");
                                // Threads from a previous connection are interrupted before new
                                // ones are built around this client as their ByteStream.
                                if (readThread != null) {
                                    readThread.interrupt();
                                }
                                if (writeThread != null) {
                                    writeThread.interrupt();
                                }

                                if (logger != null && logger.isLoggable(Level.ALL))
                                    logger.info("[USBClient] >> " + logPrefix + "Creating threads...");
                                readThread = new ReadThread(this, logger);
                                writeThread = new WriteThread(this, logger);

                                if (logger != null && logger.isLoggable(Level.ALL))
                                    logger.info("[USBClient] >> " + logPrefix + "Starting threads...");

                                readThread.start();
                                writeThread.start();

                                // A caller blocked in sendMessage is waiting on this object for
                                // writeThread, and notify lets it continue now that the writer
                                // exists.
                                if (sendPending) {
                                    if (logger != null && logger.isLoggable(Level.ALL))
                                        logger.info("[USBClient] >> " + logPrefix + "sendMessageWaiting => send message...");

                                    sendPending = false;
                                    synchronized (this) {
                                        notify();
                                    }
                                }
                            }
                        }
                    }

                    connecting = true;
                    // Without a claimed interface the thread interrupts itself, so both loops end
                    // and close releases whatever was opened.
                    if (!ready) {
                        interrupt();
                    }
                }

                while (!isInterrupted()) {
                    try {
                        // Blocks until the reader queues a frame; null means its stream failed.
                        ApduFrame message = readThread.readMessage();
                        if (message == null) {
                            if (logger != null && logger.isLoggable(Level.ALL))
                                logger.info("[USBClient] >> " + logPrefix + "Null message, stream has been closed.");
                            // close sets connection to null, so after the pause and the break the
                            // outer loop opens the device again.
                            close();
                            Thread.sleep(1000);
                            break;
                        }

                        onMessageReceived(message);

                    } catch (IOException ex) {
                        if (logger != null && logger.isLoggable(Level.ALL))
                            logger.info("[USBClient] >> " + ex.getMessage());
                        ex.printStackTrace();
                        close();
                        break;
                    }
                }
            }
            close();
        } catch (InterruptedException ex) {
            if (logger != null && logger.isLoggable(Level.ALL))
                logger.info("[USBClient] >> InterruptedException - Thread interrupted");
            close();
        }

        if (logger != null && logger.isLoggable(Level.ALL))
            logger.info("[USBClient] >> " + logPrefix + "**************** RUN END ***********************");
    }
}
