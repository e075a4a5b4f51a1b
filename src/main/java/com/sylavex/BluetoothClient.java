/*
 * Keeps one Bluetooth RFCOMM link to a device alive on its own thread. run() loops: it opens a
 * socket, either actively to the given device or passively by listening for a peer. It then wraps
 * the socket's streams for a read thread and a write thread and hands each frame read to
 * onMessageReceived. Any failure or closed stream leads to close() and, after a pause, a fresh
 * connection attempt. In active mode, repeated failures trigger one disable/enable cycle of the
 * adapter, after which the loop gives up. The static restarting flag is shared by every instance,
 * and read/write only work between stream setup and the next close().
 */
package com.sylavex;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Bluetooth RFCOMM client, connecting actively or waiting for a connection in passive mode.
 */
public final class BluetoothClient extends AbstractClient implements ByteStream {


    /**
     * Shared by all instances: true while an adapter disable/enable cycle is under way; any run()
     * loop that sees it stops instead of opening a socket.
     */
    private static boolean restarting = false;

    /**
     * Current link; null before connecting and after close(), and run() opens a new one only when
     * it is null.
     */
    private BluetoothSocket socket;

    /**
     * Listening socket, created only in passive mode and kept so close() can release it.
     */
    private BluetoothServerSocket serverSocket;

    /**
     * Remote device targeted in active mode; set once by the constructor.
     */
    private BluetoothDevice device = null;

    /**
     * Streams of the current socket, assigned in run() and closed and nulled by close(); read and
     * write delegate straight to them.
     */
    private InputStream inputStream = null;
    private OutputStream outputStream = null;


    /**
     * Text prefixed to the close() log lines.
     */
    private static String logPrefix = "[BT THREAD] ";

    /**
     *
     * @param remoteAddress not used
     * @param btDevice  Android Bluetooth device to connect to
     * @param logger  logger for debug output
     * @param verbose not used
     */
    public BluetoothClient(String remoteAddress,
                         BluetoothDevice btDevice,
                         final java.util.logging.Logger logger, final boolean verbose) {
        super(logger, true);
        this.device = btDevice;


    }
    private synchronized BluetoothSocket createReflectiveSocket(BluetoothDevice bluetoothDevice) {

        if(logger!=null && logger.isLoggable(Level.ALL))
        logger.info("[TYClient] >> Using Reflection method to create socket...");
        Method m;
        BluetoothSocket tempSocket = null;
        try {
            m = bluetoothDevice.getClass().getMethod("createRfcommSocket", int.class);
        } catch (NoSuchMethodException e) {
            if(logger!=null && logger.isLoggable(Level.ALL))
            logger.info("[TYClient] >> " + e.getMessage());
            e.printStackTrace();
            m = null;

        }
        try {
            tempSocket = (BluetoothSocket) m.invoke(bluetoothDevice, 1);
        } catch (IllegalAccessException e) {
            if(logger!=null && logger.isLoggable(Level.ALL))
            logger.info("[TYClient] >> " + e.getMessage());
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if(logger!=null && logger.isLoggable(Level.ALL))
            logger.info("[TYClient] >> " + e.getMessage());
            e.printStackTrace();
        }

        return tempSocket;

    }

    /**
     * Builds an unconnected RFCOMM socket whose channel is found through the device's service
     * record for the given UUID; connect() must still be called on it.
     */
    private synchronized BluetoothSocket createSocketFromUuid(UUID uuid) throws IOException {
        return device.createRfcommSocketToServiceRecord(uuid);
    }


    private void restartAdapter() {

        BluetoothAdapter bluetoothAdapter = null;
        try {
            bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        } catch (Exception ex) {
            if(logger!=null && logger.isLoggable(Level.ALL))logger.severe( "An exception occurred when trying to retrieve the Bluetooth adapter.");
            ex.printStackTrace();
            Looper.prepare();
            try {
                bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            } catch (Exception exc) {
                if(logger!=null && logger.isLoggable(Level.ALL))logger.severe( "An exception occurred when trying to retrieve the Bluetooth adapter.");
                exc.printStackTrace();
            }
        }

        if (bluetoothAdapter != null) {
            restarting = true;
            statusText = "Redémarrage BT";
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> TURNING OFF Bluetooth adapter....");
            bluetoothAdapter.disable();


            // Waiting a moment so the disable command can be executed
            try {
                sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> TURNING ON Bluetooth adapter....");
            bluetoothAdapter.enable();

            // Waiting a moment so the enable command can be executed
            try {
                sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            restarting = false;
        }

    }
    /**
     * Fills bytes from the socket input stream and returns the count read, or -1 at end of stream,
     * as InputStream.read does; only valid while a connection is open.
     */
    @Override
    public final int read(byte[] bytes) throws IOException {
        return inputStream.read(bytes);
    }
    /**
     * Writes all of bytes to the socket output stream; only valid between stream setup in run()
     * and the next close().
     */
    @Override
    public final void write(byte[] bytes) throws IOException {
        outputStream.write(bytes);
    }
    /**
     * Connection thread body. Each pass of the outer loop opens a socket if none is held, sets up
     * streams and worker threads, then stays in the inner receive loop until the link fails. A
     * failure leads to close() and a 1 s pause before the next pass. The thread ends on
     * interruption, on the shared restarting flag, on any non-I/O exception, or when active
     * retries are exhausted after one adapter restart.
     */
    @Override
    public final void run() {

        if(logger!=null && logger.isLoggable(Level.ALL))
        logger.info("[TYClient] >> [BT THREAD] **************** RUN START ***********************");
        // Each run starts as not ready and not connecting; ready becomes true only after an active
        // connect succeeds.
        ready = false;
        this.connecting = false;
        boolean connectionOpen;
        // tries counts active attempts since the last reset; adapterRestarted limits each run to
        // one adapter restart.
        int tries = 0;
        boolean adapterRestarted = false;

        try {
            while (!isInterrupted()) {

                // Another instance is cycling the adapter, so this thread stops rather than
                // connect to a radio that is going down.
                if (restarting) {
                    if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> restarting BT adapter");
                    break;
                }
                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Creating socket on UUID = " + serialUuid);
                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Device name = " + device.getName());
                try {
                    // A socket left from a previous pass is reused; close() clears it after any
                    // failure, which forces a new one here.
                    if (socket == null) {
                        // verbose selects the mode here: true connects actively to device, false
                        // waits for an incoming connection.
                        if (verbose) { // open the socket using the standard method
                            tries++;
                            statusText = "Essai "+Integer.toString(tries);
                            if (logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Try standard connection method...");

                            // Worked count for a device that never answers: passes with tries 1, 2
                            // and 3 just attempt. On the fourth pass tries is 4, so the adapter is
                            // cycled, tries resets to 0 and that pass still attempts. After that,
                            // tries 1 and 2 attempt normally, and at tries 3 the else-branch
                            // fires, giving seven attempts in all.
                            if (tries > 3 && !adapterRestarted) {

                                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Failed to open the Bluetooth connection after 3 retries --> restart the Bluetooth adapter!");
                                BluetoothAdapter bluetoothAdapter = null;
                                try {
                                    bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                } catch (Exception ex) {
                                    if(logger!=null && logger.isLoggable(Level.ALL))logger.severe( "An exception occurred when trying to retrieve the Bluetooth adapter.");
                                    ex.printStackTrace();
                                    Looper.prepare();
                                    try {
                                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                                    } catch (Exception exc) {
                                        if(logger!=null && logger.isLoggable(Level.ALL))logger.severe( "An exception occurred when trying to retrieve the Bluetooth adapter.");
                                        exc.printStackTrace();
                                    }
                                }

                                // Disable, wait 5 s, enable, wait 5 s; restarting stays raised for
                                // the whole cycle so run loops of other instances stop.
                                if (bluetoothAdapter != null) {
                                    restarting = true;
                                    statusText = "Redémarrage BT";
                                    if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> TURNING OFF Bluetooth adapter....");
                                    bluetoothAdapter.disable();


                                    // Waiting a moment so the disable command can be executed
                                    try {
                                        sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        // Sets the interrupt flag again, since sleep cleared it,
                                        // so the outer loop ends once this pass finishes.
                                        interrupt();
                                    }

                                    if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> TURNING ON Bluetooth adapter....");
                                    bluetoothAdapter.enable();

                                    // Waiting a moment so the enable command can be executed
                                    try {
                                        sleep(5000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        interrupt();
                                    }
                                    restarting = false;
                                }
                                // Counting starts again from zero so the post-restart limit below
                                // is measured separately.
                                tries = 0;
                                adapterRestarted = true;
                            } else if(tries > 2 && adapterRestarted) {
                                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] The card reader is paired but it is probably off. Stop trying to connect.");
                                this.connecting = true;
                                this.interrupt();
                            }

                            // A null result is turned into an IOException so it takes the same
                            // retry path as a failed connect.
                            socket = createSocketFromUuid(serialUuid);
                            if(socket==null){
                                throw  new IOException("Error during socket initialization.");
                            }

                            // Blocks until the link is up or throws IOException, which the catch
                            // below turns into close() and a 1 s pause.
                            socket.connect();
                            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Connection established in active mode");
                            ready = true;
                            // Success clears the counter, but adapterRestarted stays set, so after
                            // a restart a later outage gets only the shorter limit.
                            tries = 0;


                        } else { //open the socket in PASSIVE MODE

                            // Passive mode publishes a service record under serialUuid and blocks
                            // in accept() until a peer connects; no tries are counted here.
                            serverSocket = BluetoothAdapter.getDefaultAdapter()
                                    .listenUsingRfcommWithServiceRecord("PostMate Simulator", serialUuid);

                            socket = serverSocket.accept();
                            if (logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Connection established in passive mode");
                        }
                    }



                    // open the communication streams and start the read and write threads

                    if (socket != null) {
                        if(logger!=null && logger.isLoggable(Level.ALL))
                        logger.info("[TYClient] >> [BT THREAD] Socket is not null, create communication threads");
                        if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Getting streams...");
                        // Streams are taken from the current socket before the worker threads,
                        // which are given this object, are created and started.
                        outputStream =  socket.getOutputStream();
                        inputStream = socket.getInputStream();

                        // Threads from an earlier connection are interrupted before their fields
                        // are overwritten and the references lost.
                        if (readThread != null)
                            readThread.interrupt();

                        if (writeThread != null)
                            writeThread.interrupt();

                        if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Creating threads...");
                        readThread = new ReadThread(this, logger);
                        writeThread = new WriteThread(this, logger);
                        if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Starting threads...");
                        readThread.start();
                        writeThread.start();
                        // A send requested while no link was up is released now: notify() wakes
                        // one thread waiting on this object's monitor.
                        if (sendPending) {
                            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] sendMessageWaiting => send message...");
                            sendPending = false;
                            synchronized (this){
                                notify();
                            }

                        }
                    }

                    connectionOpen = true;
                } catch (IOException e) {
                    connectionOpen = false;

                    if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Can't open socket connection : "
                            + e.getMessage());
                    // close() nulls socket and streams so the next pass builds a fresh connection.
                    // The 1 s sleep paces retries and throws at once if the thread was
                    // interrupted.
                    close();
                    Thread.sleep(1000);

                }

                // Receive loop: each frame from the read thread goes to onMessageReceived until
                // the stream ends, an IOException occurs or the thread is interrupted.
                while (!isInterrupted() && connectionOpen) {
                    try {

                        ApduFrame ape;
                        ape = readThread.readMessage();
                        // A null frame means the stream closed; after close() and a 1 s pause,
                        // control returns to the outer loop to reconnect.
                        if (ape == null) {
                            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> [BT THREAD] Null message, stream has been closed.");
                            close();
                            Thread.sleep(1000);
                            break;
                        }

                        onMessageReceived(ape);

                    } catch (IOException e) {
                        if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+e.getMessage());
                        e.printStackTrace();
                        close();
                        break;
                    }

                }
            }
            // Reached when the loop ends without an exception, either by interruption or by the
            // restarting flag, and releases whatever is still open.
            close();
        }
        catch (InterruptedException e) {
            // Interruption during a sleep ends the thread after the link is released.
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> InterruptedException - Thread interrupted");
            close();
        }catch (Exception e){
            // Any other exception also ends the thread instead of retrying.
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> Exception - "+e.getMessage());
            e.printStackTrace();
            close();
        }
        if(logger!=null && logger.isLoggable(Level.ALL)){logger.info("[TYClient] >> [BT THREAD] **************** RUN END ***********************");}
    }

    /**
     * Releases the link in this order: input stream, output stream after a flush, worker threads,
     * socket, then server socket. Each resource has its own try, so one failing close does not
     * skip the rest. Each field is nulled after a successful close, so a repeat call skips it. The
     * method is synchronized, so calls from run() and from other threads do not interleave.
     */
    @Override
    public final synchronized void close() {

        if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Closing Connections...");
        try {
            if (inputStream != null) {
                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Closing InputStream...");
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Unable to close InputStream " + e.getMessage());
        }
        try {

            if (outputStream != null) {
                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Closing OutputStream...");
                outputStream.flush();
                outputStream.close();
                outputStream = null;

            }
        } catch (IOException e) {
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Unable to close OutputStream " + e.getMessage());

        }

        // Only live threads are interrupted and dropped; the reference to a finished thread is
        // left in place.
        if (readThread != null && readThread.isAlive()) {
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Closing read thread...");
            readThread.interrupt();
            readThread = null;
        }

        if (writeThread != null && writeThread.isAlive()) {
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Closing write thread...");
            writeThread.interrupt();
            writeThread = null;
        }

        try {

            if (socket != null) {
                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Closing socket...");
                socket.close();
                socket = null;

            }
        } catch (IOException e) {
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Unable to close socket " + e.getMessage());

        }
        try {

            // In passive mode this also stops listening for further incoming connections.
            if (serverSocket != null) {
                if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> "+logPrefix + "Closing server socket...");
                serverSocket.close();
                serverSocket = null;

            }
        } catch (IOException e) {
            if(logger!=null && logger.isLoggable(Level.ALL))logger.info("[TYClient] >> " + e.getMessage());
        }
    }



}
