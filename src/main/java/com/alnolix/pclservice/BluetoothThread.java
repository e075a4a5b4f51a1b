package com.alnolix.pclservice;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.LocalSocket;
import android.os.ParcelFileDescriptor;

import com.alnolix.pclservice.PclService.PclLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

// ***************************************************************************
//
// The BluetoothThread establishes the Bluetooth connection
// and forwards the Bluetooth I/O data.
//
// ***************************************************************************

class BluetoothThread extends Thread
{
    private static final String LibraryTag = "PCLSERVICELIB_2.14.02";

    private final BluetoothService bluetoothService;
    
    // Bluetooth
    private BluetoothDevice mmBtDevice = null;
    private boolean mmBtRunning;
    private BluetoothSocket mmBtSocket = null;
    private static final Object mBtSocketLock = new Object();
    private boolean mmBtSocketClosed = true;
    
    private InputStream mmBtInStream = null;
    private OutputStream mmBtOutStream = null;

    // Connect mode:
    // 0 = not yet known, both connection types are tried
    // 1 = using insecure connection enabled
    // 2 = using secure connection enabled
    private int mmConnectMode = 0;

    BluetoothThread(BluetoothService service)
    {
        bluetoothService = service;
    }

    // Start the IP threads and wait until all of them are running.
    private void manageConnectedSocket()
    {
        // Initialize the counter for 3 latches
        bluetoothService.mLatch = new CountDownLatch(3);

        PclLog.d(LibraryTag, "BluetoothThread: manageConnectedSocket start threads");

        // Start the thread to manage local connections
        bluetoothService.mIpThread = new IpThread(bluetoothService);
        bluetoothService.mIpThread.start();

        // Start the thread consuming IpTxQueue
        bluetoothService.mIpTxThread = bluetoothService.new IpTxThread(bluetoothService.IpTxQueue);
        bluetoothService.mIpTxThread.start();

        // Start the thread consuming IpRxQueue
        bluetoothService.mIpRxThread = bluetoothService.new IpRxThread(bluetoothService.IpRxQueue);
        bluetoothService.mIpRxThread.start();

        try
        {
            bluetoothService.mLatch.await();
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        PclLog.d(LibraryTag, "BluetoothThread: manageConnectedSocket Threads running");
    }

    private void manageDisconnectedSocket()
    {
        PclLog.d(LibraryTag, "BluetoothThread: manageDisconnectedSocket stop threads");

        // Stop IpTxThread
        if (bluetoothService.mIpTxThread != null && bluetoothService.mIpTxThread.isAlive())
        {
            PclLog.d(LibraryTag, "BluetoothThread: manageDisconnectedSocket stop IpTxThread");
            bluetoothService.mIpTxThread.cancel();

            // Loop until the thread has ended
            while (true == bluetoothService.mIpTxThread.isAlive())
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
        }

        // Stop IpRxThread
        if (bluetoothService.mIpRxThread != null && bluetoothService.mIpRxThread.isAlive())
        {
            bluetoothService.mIpRxThread.cancel();

            PclLog.d(LibraryTag, "BluetoothThread: manageDisconnectedSocket stop IpRxThread");
            bluetoothService.mIpRxThread.cancel();

            // Loop until the thread has ended
            while (true == bluetoothService.mIpRxThread.isAlive())
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
        }

        // Stop IpThread, blocks on mmIpSocket.accept() or on mmIpSocket.read()
        if (bluetoothService.mIpThread != null && bluetoothService.mIpThread.isAlive())
        {
            PclLog.d(LibraryTag, "BluetoothThread: manageDisconnectedSocket stop IpThread");
            bluetoothService.mIpThread.cancel();

            // loop until the thread has been closed by the thread itself.
            while (true == bluetoothService.mIpThread.isAlive())
            {
                try
                {
                    Thread.sleep(10);
                }
                catch (InterruptedException e)
                {
                    break;
                }
            }
        }

        PclLog.d(LibraryTag, "BluetoothThread: manageDisconnectedSocket threads stopped");
    }

    // Write connection mode to Preference File
    private void writeConnectMode(int mode) {
        SharedPreferences pFile = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pFile.edit();
        editor.putInt("ConnectMode", mode);
        editor.commit();
    }

    // Read connection mode from Preference File
    private int readConnectMode() {
        SharedPreferences pFile = bluetoothService.getApplicationContext().getSharedPreferences("com.alnolix.pclservicelib.PREFERENCE_FILE", Context.MODE_PRIVATE);
        return pFile.getInt("ConnectMode", 0);
    }

    // Make a connection to the BluetoothSocket
    // Return true if the connection has been established successfully, otherwise false.
    private boolean connect()
    {
        // No connection yet
        bluetoothService.mBtConnected = false;

        //============================================================================
        // CONNECT PROCEDURE #1: insecure connection
        //============================================================================

        // Skip Connect procedure #1 if we already know that this is not the best connection mode
        if (mmConnectMode != 2) {
            try {
                // Get a BluetoothSocket for the RFCOMM channel
                // Get the BluetoothDevice method "createInsecureRfcommSocket" through reflection
                // -> call it with RFCOMM channel 7
                // Connect mode 1 => this insecure method is used to create a socket
                Method method = mmBtDevice.getClass().getMethod("createInsecureRfcommSocket", new Class[]{int.class});

                try {
                    mmBtSocket = (BluetoothSocket) method.invoke(mmBtDevice, 7);
                    mmBtSocketClosed = false;

                } catch (Exception e1) {
                    PclLog.d(LibraryTag, "BtThread: Failed to create socket(1)");
                    e1.printStackTrace();

                    // Unable to use insecure connection
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                    }
                }
            } catch (Exception e) {
                PclLog.d(LibraryTag, "BtThread: Failed to get method(1)");
                e.printStackTrace();

                // No method access
                if (mmConnectMode != 0) {
                    mmConnectMode = 0;
                    writeConnectMode(mmConnectMode);
                }
            }

            // Check if a socket has been created
            if (mmBtSocket != null) {
                PclLog.d(LibraryTag, "BtThread: Trying to connect(1)");

                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;

                    // Connection success, set connect mode if default
                    if (mmConnectMode == 0) {
                        mmConnectMode = 1;
                        writeConnectMode(mmConnectMode);
                    }
                } catch (IOException connectException1) {
                    PclLog.d(LibraryTag, "BtThread: Connection failed(1)");

                    // Unable to connect; close the socket and get out
                    closeBtSocket();

                    // Insecure connection failed, try both connection types again
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                    }
                }
            }
        }

        //============================================================================
        // CONNECT PROCEDURE #2: secure connection
        //============================================================================

        // Skip Connect procedure #2 if we already know that this is not the best connection mode, or
        // if the first connect procedure was successful
        if ((mmConnectMode != 1) && (!bluetoothService.mBtConnected)) {

            // Wait some time and try again
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                PclLog.d(LibraryTag, "BtThread: Interrupted");
                return false;
            }

            try {
                // Get a dedicated BluetoothSocket for an outgoing connection with the given BluetoothDevice
                mmBtSocketClosed = false;
                mmBtSocket = mmBtDevice.createRfcommSocketToServiceRecord(BluetoothService.SPP_UUID);
            } catch (IOException e2) {
                e2.printStackTrace();
                PclLog.d(LibraryTag, "BtThread: Failed to create socket(2)");
            }

            // Check if a socket has been created
            if (mmBtSocket != null) {
                PclLog.d(LibraryTag, "BtThread: Trying to connect(2)");

                try {
                    mmBtSocket.connect();
                    bluetoothService.mBtConnected = true;

                    // Connection success, set connect mode if default
                    if (mmConnectMode == 0) {
                        mmConnectMode = 2;
                        writeConnectMode(mmConnectMode);
                    }
                } catch (IOException connectException2) {
                    PclLog.d(LibraryTag, "BtThread: Connection failed(2)");

                    // Unable to connect; close the socket and get out
                    closeBtSocket();

                    // Secure connection failed, try both connection types again
                    if (mmConnectMode != 0) {
                        mmConnectMode = 0;
                        writeConnectMode(mmConnectMode);
                    }
                }
            }
        }

        if (bluetoothService.mBtConnected) {
            PclLog.d(LibraryTag, "BtThread: Connection succeeded");
        }

        // Connection established or failed
        return bluetoothService.mBtConnected;
    }

    // Read data from the Bluetooth and put each read block into IpTxQueue.
    protected void forwardData()
    {
        int readLen = -1;
        byte[] readBuffer = new byte[8192];
        byte[] sendData;
        boolean error = false;

        // Now forward data from the Bluetooth until the connection is lost
        while (mmBtRunning && bluetoothService.mBtConnected && !error)
        {
            Arrays.fill(readBuffer, (byte) 0);

            // Read bytes from the input stream
            if (null != mmBtInStream)
            {
                try
                {
                    readLen = mmBtInStream.read(readBuffer);
                }
                catch (IOException e)
                {
                    PclLog.d(LibraryTag, "BtThread: read IOException (stream closed)");
                    readLen = -1;
                }
            }
            else
            {
                readLen = -1;
            }

            // Connection closed?
            if (readLen == -1)
            {
                PclLog.d(LibraryTag, "BtThread: read returns -1 (end stream)");
                error = true;
            	closeBtStreams();
            	manageDisconnectedSocket();
            	
                // Let me retry...
                try 
                {
                    sleep(4000);
                }
                catch (InterruptedException e) 
                {
                    PclLog.d(LibraryTag, "BtThread: interrupted");
                }
            }
            else
            {
                // Queue the read data
                try
                {
                    sendData = Arrays.copyOf(readBuffer, readLen);
                    bluetoothService.IpTxQueue.put(sendData);
                }
                catch (InterruptedException e)
                {
                    e.printStackTrace();
                    error = true;
                	closeBtStreams();
                	manageDisconnectedSocket();
                }
            }
        }
    }

    @Override
    public void run()
    {
        PclLog.d(LibraryTag, "BtThread: Started");

        // Cancel discovery because it will slow down a connection
        bluetoothService.mBtAdapter.cancelDiscovery();

        mmBtRunning = true;

        // Read connection mode from preference file
        mmConnectMode = readConnectMode();

        while (true)
        {
            // On error, this value is used to make a delay between reconnection attempts
            int retryNumber = 0;

            while (true)
            {
                //================================================================================================
                // Connect procedure
                //================================================================================================

                // Check if Bluetooth is still enabled
            	if (mmBtRunning && bluetoothService.mBtAdapter.isEnabled())
            	{

                    bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
                    while (null == bluetoothService.mBtRemoteAddress)
                    {
                        PclLog.d(LibraryTag, "BtThread: No terminal configured!");

                        try
                        {
                            Thread.sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                            e.printStackTrace();
                        }

                        if (false == mmBtRunning)
                            break;

                        bluetoothService.mBtRemoteAddress = bluetoothService.getBluetoothAddress();
                    }

                    // Do we still run?
                    if (mmBtRunning)
                    {
                        // Get the BluetoothDevice device to connect
                        mmBtDevice = bluetoothService.mBtAdapter.getRemoteDevice(bluetoothService.mBtRemoteAddress);

                        // Connect to the terminal
                        boolean connected = connect();

                        if (connected)
                        {
                            if (mmBtRunning)
                            {
                                // Get the shortcuts to the InputStream and OutputStream
                                try
                                {
                                    mmBtInStream = mmBtSocket.getInputStream();
                                    mmBtOutStream = mmBtSocket.getOutputStream();
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                }

                                // Handle the socket
                                manageConnectedSocket();

                                // Forward data until the connection is lost
                                forwardData();
                            }
                            else
                            {
                                PclLog.d(LibraryTag, "BtThread: Cancelled");
                            }

                            // Start over with a new retry delay
                            break;
                        }

                        // No connection yet, delay with a longer and longer time
                        try {
                            sleep((long) (1000 * Math.pow(2, retryNumber)));

                            // 0, 1, 2 then stick to 3 => 1, 2, 4, 8s
                            if (retryNumber < 3) {
                                retryNumber++;
                            }
                            continue;
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            PclLog.d(LibraryTag, "BtThread: Interrupted");
                        }
                    }
                }

                // Clean close by a user, Bluetooth disabled or interrupted
                closeBtStreams();
                manageDisconnectedSocket();

                PclLog.d(LibraryTag, "BtThread: Ended");
                return;
            }
        }
    }

    // Send data to the remote device
    public void write(byte[] bytes)
    {
        synchronized (mBtSocketLock)
        {
            if ((mmBtOutStream != null) && !isInterrupted())
            {
                try
                {
                    mmBtOutStream.write(bytes);
                }
                catch (IOException e)
                {
                    PclLog.d(LibraryTag, "BtThread: write IOException (stream closed)");
                }
            }
        }
    }

    // Stop the thread and close the connection
    void cancel()
    {
        PclLog.d(LibraryTag, "BtThread: Cancelling...");

        mmBtRunning = false;
        closeBtStreams();
        interrupt();
    }

    private void closeBtStreams()
    {
        // Close the InStream
        closeInStream();

        synchronized (mBtSocketLock)
        {
            // Close the OutStream
            if (mmBtOutStream != null)
            {
                try
                {
                    mmBtOutStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
                mmBtOutStream = null;
            }
        }

        // Close the socket
        closeBtSocket();

        // No stream, no connection
        bluetoothService.mBtConnected = false;
    }

    public void closeInStream()
    {
        synchronized (mBtSocketLock)
        {
            // Close the InStream so that mmBtInStream.read is stopped
            if (mmBtInStream != null)
            {
                try
                {
                    mmBtInStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void cleanClose(BluetoothSocket socket)
    {
        if (socket == null)
        {
            return;
        }
        try
        {
            cleanCloseFix(socket);
        } catch (Exception e)
        {
            PclLog.e(LibraryTag, "Exception during BluetoothSocket close bug fix: " + e.toString());
        }
        try
        {
            socket.close();
        } catch (Exception e)
        {
            PclLog.e(LibraryTag, "Exception during BluetoothSocket close: " + e.toString());
        }
    }

    private static void cleanCloseFix(BluetoothSocket socket) throws IOException
    {
        synchronized (socket)
        {
            // get and close any socket
            LocalSocket mSocket = null;
            Field mSocketField = null;

            try
            {
                Class<?> intendedClass = socket.getClass();
                mSocketField = intendedClass.getDeclaredField("mSocket");
                mSocketField.setAccessible(true);
                mSocket = (LocalSocket) mSocketField.get(socket);
            }
            catch (Exception e)
            {
                PclLog.e(LibraryTag, "Exception getting mSocket in cleanCloseFix(): " + e.toString());
            }

            if (mSocket != null)
            {
                mSocket.shutdownInput();
                mSocket.shutdownOutput();
                mSocket.close();

                try
                {
                    mSocketField.set(socket, null);
                }
                catch (Exception e)
                {
                    PclLog.e(LibraryTag, "Exception setting mSocket = null in cleanCloseFix(): " + e.toString());
                }
            }

            // get and close any ParcelFileDescriptor
            ParcelFileDescriptor mPfd = null;
            Field mPfdField = null;

            try
            {
                Class<?> intendedClass = socket.getClass();
                mPfdField = intendedClass.getDeclaredField("mPfd");
                mPfdField.setAccessible(true);
                mPfd = (ParcelFileDescriptor) mPfdField.get(socket);
            }
            catch (Exception e)
            {
                PclLog.e(LibraryTag, "Exception getting mPfd in cleanCloseFix(): " + e.toString());
            }

            if (mPfd != null)
            {
                mPfd.close();

                try
                {
                    mPfdField.set(socket, null);
                }
                catch (Exception e)
                {
                    PclLog.e(LibraryTag, "Exception setting mPfd = null in cleanCloseFix(): " + e.toString());
                }
            }
        }
    }

    // Close the BluetoothSocket if it has not yet been closed
    private void closeBtSocket() {
        synchronized (mBtSocketLock)
        {
            if ((mmBtSocket != null) && (mmBtSocketClosed == false))
            {
                // Also release the underlying socket and file descriptor through reflection
                cleanClose(mmBtSocket);
                mmBtSocketClosed = true;
            }
        }
    }
}
