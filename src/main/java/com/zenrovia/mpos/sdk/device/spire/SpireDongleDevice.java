/*
 * Talks to a paired card-reader dongle over a Bluetooth RFCOMM socket. init must run first: it
 * checks the adapter and pairing, loads config, creates the incoming byte queue and registers two
 * broadcast receivers. prepare then stores the dongle address and opens the socket through
 * openSocket, connectSocket and doConnect, and start wraps the connected socket in a
 * ConnectionThread. Outgoing DongleMessage bytes go through that thread, while receiveData queues
 * incoming bytes for a MessageReaderThread. Failures while preparing or connecting are passed to
 * the listener through errorFromDongle rather than thrown.
 */
package com.zenrovia.mpos.sdk.device.spire;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import com.ixleria.mpos.domain.DongleMessage;
import com.ixleria.mpos.domain.Message;
import com.zenrovia.mpos.sdk.Config;
import com.zenrovia.mpos.sdk.Constants;
import com.zenrovia.mpos.sdk.R;
import com.zenrovia.mpos.sdk.device.DongleDevice;
import com.zenrovia.mpos.sdk.device.error.DongleDeviceException;
import com.zenrovia.mpos.sdk.device.spire.receiver.BluetoothPairingListener;
import com.zenrovia.mpos.sdk.device.spire.receiver.CardReaderStateListener;
import com.zenrovia.mpos.sdk.device.spire.thread.ConnectionThread;
import com.zenrovia.mpos.sdk.device.spire.thread.MessageReaderThread;
import com.zenrovia.mpos.sdk.di.Injector;
import com.zenrovia.mpos.sdk.process.MposProcessor;
import com.zenrovia.mpos.sdk.util.BluetoothUtil;
import com.zenrovia.mpos.sdk.util.Bytes;
import com.zenrovia.mpos.sdk.util.PreferencesHandler;
import com.zenrovia.mpos.sdk.util.logs.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public class SpireDongleDevice implements DongleDevice {

    /**
     * Service UUID used by doConnect when the paired device reports no UUIDs of its own.
     */
    public static final UUID DEFAULT_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    static final String TAG = SpireDongleDevice.class.getSimpleName();
    private BluetoothAdapter mBluetoothAdapter;

    private BluetoothDevice mBluetoothDevice;

    private BluetoothSocket bluetoothSocket;

    /**
     * Bytes received from the dongle; receiveData fills it and the MessageReaderThread it starts
     * drains it. It is created in init, so receiveData needs init to have run first.
     */
    private Queue<Byte> incomingData;

    /**
     * Current reader over incomingData; receiveData replaces it once it has finished, and stop
     * closes it.
     */
    private MessageReaderThread incomingDataHandler;

    /**
     * Created by start and used by writeMessage and rewriteLastMessage; stop closes it and sets it
     * to null.
     */
    private ConnectionThread connectedThread;

    /**
     * Last message given to writeMessage, kept so rewriteLastMessage can resend it. responseDongle
     * also goes through writeMessage, so after an acknowledgment this holds that single byte.
     */
    private Message lastMessageToWrite = null;

    /**
     * Resend counter for rewriteLastMessage, set back to 0 by every writeMessage call.
     */
    private int attempt = 0;

    private DongleMessageReceived callback;

    /**
     * Set in init and read by init and prepare, so init must run before prepare.
     */
    Config config;

    /**
     * Time of the last setAvailability call; while it is null, isAvailable returns false.
     */
    private Date lastAvailable;
    /**
     * Age in ms of lastAvailable. isAvailable recomputes it as a side effect and
     * getTimeSinceLastAclConnected returns it; it stays 0 until isAvailable runs with
     * lastAvailable set.
     */
    private long timeSinceLastAclConnected = 0;
    /**
     * Set only when close actually closes a connected socket; openSocket treats a recent close as
     * permission to reconnect.
     */
    private Date lastCloseSocket;

    @Override
    public void prepare() {
        Log.v(TAG, "prepare ...");

        // Check if there is a paired dongle
        BluetoothDevice dongle = BluetoothUtil.isSpm20DonglePaired();
        if (dongle != null) {
            mBluetoothDevice = dongle;

            // check if we have previous dongle
            String addressPrevious = config.getDongleAddress();
            // A dongle at a different address from the stored one first invalidates the card
            // reader tied to the old dongle; then its own address is saved.
            if (addressPrevious != null && !addressPrevious.equals(dongle.getAddress())) {
                // invalidate previous dongle
                Log.w(TAG, "previous dongle was : " + addressPrevious);
                config.invalidateCardReader();
                Log.w(TAG, "Invalidate card reader");
            }

            // saving dongle address
            config.setDongleAddressFromDevice(mBluetoothDevice);

            // Store device to preferences
            PreferencesHandler pref = Injector.get(PreferencesHandler.class);
            pref.edit().setDeviceAddress(mBluetoothDevice).commit();

            Log.i(TAG, "prepare with device : " + mBluetoothDevice.getName());

            // Connection errors are not thrown from prepare; they are logged and passed to the
            // listener if one is set.
            try {
                openSocket();
            } catch (DongleDeviceException e) {
                Log.e(SpireDongleDevice.TAG, "prepare connection error", e);

                if (callback != null) {
                    callback.errorFromDongle(e);
                }
            }

        } else {
            // invalidate previous dongle
            config.invalidateCardReader();
            Log.w(TAG, "Invalidate card reader");

            Log.w(TAG, "No device found !");
            if (callback != null) {
                callback.errorFromDongle(new DongleDeviceException("No device found"));
            }
        }
    }

    /**
     * Opens a socket only when none is connected. Reconnecting is allowed if the previous socket
     * was closed, or setAvailability ran, within DONGLE_ACL_CONNECT_TIMEOUT. Otherwise the
     * listener gets a "not available" error and bluetoothSocket is left as it was.
     */
    private void openSocket() throws DongleDeviceException {
        boolean isConnected = isConnected();
        boolean needNewSocket = !isConnected;
        Log.v(TAG, "need new socket ? " + needNewSocket);

        if (!needNewSocket) return;

        // Because of short-circuit evaluation, isAvailable runs only when the recent-close check
        // fails, so timeSinceLastAclConnected is refreshed only in that case.
        boolean connect = (isLastSocketClosedLessThan(Constants.DONGLE_ACL_CONNECT_TIMEOUT) ||
                isAvailable());
        Boolean cardReaderAvailable = connect;
        Log.v(TAG, "card reader available ? " + cardReaderAvailable);

        // check if card reader is available
        if (!cardReaderAvailable) {

            // notify that card reader is not available
            Log.w(TAG, "card reader not available ! ");

            // Like prepare(), this checks callback for null.
            if (callback != null) {
                callback.errorFromDongle(
                        new DongleDeviceException(
                                "Card Reader is not available"
                        )
                );
            }
        } else {
            // After a failed connection the field holds null or an unconnected socket, so
            // isConnected stays false.
            bluetoothSocket = connectSocket();
        }
    }

    /**
     * Throws if the adapter is missing or disabled, or if no dongle is paired. A paired dongle
     * whose address differs from the stored one only invalidates the card reader; init does not
     * fail for it.
     */
    @Override
    public void init() throws DongleDeviceException {

        Log.i(TAG, "load ...");

        //inject config dependency
        config = Injector.get(Config.class);

        // Get the adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (mBluetoothAdapter == null) {
            // Device does not support Bluetooth - exception
            throw new DongleDeviceException("Device doesn't support bluetooth");
        }
        if (!mBluetoothAdapter.isEnabled()) {
            // Do enable request, return
            throw new DongleDeviceException("Bluetooth is disabled. Ask User to activate it !");
        }

        // Check if there is a paired dongle
        BluetoothDevice dongle = BluetoothUtil.isSpm20DonglePaired();
        if (dongle == null) {
            // invalidate previous dongle
            config.invalidateCardReader();
            Log.w(TAG, "Invalidate card reader");

            throw new DongleDeviceException(
                    DongleDeviceException.DongleDeviceCodeException.DEVICE_NOT_FOUND,
                    "Device not found"
            );
        }

        // Check if dongle used by mpos is present
        ArrayList<BluetoothDevice> devices = BluetoothUtil.getSpm20DonglePaired();
        // A null or empty list, or a list without the stored address, both invalidate the card
        // reader.
        if (!(devices == null || devices.size() == 0)) {
            // Check if dongle used by mpos is present
            if (!BluetoothUtil.arrayContainsDongle(
                    devices,
                    config.getDongleAddress()
            )) {
                // invalidate previous dongle
                config.invalidateCardReader();
                Log.w(TAG, "Invalidate card reader");
            }
        } else {
            // invalidate previous dongle
            config.invalidateCardReader();
            Log.w(TAG, "Invalidate card reader");
        }

        // Init decoded message queue
        incomingData = new LinkedBlockingQueue<>();

        Application application = Injector.get(Application.class);

        // Intercept Card Reader State related broadcast message
        Log.d(TAG, "registerReceiver cardReaderStateListener");
        CardReaderStateListener cardReaderStateListener = new CardReaderStateListener();
        // Each receiver is added to the Injector so shutdown can look up the same instance to
        // unregister it.
        Injector.add(cardReaderStateListener);
        application.registerReceiver(
                cardReaderStateListener,
                CardReaderStateListener.makeFilters());

        // Handle Bluetooth Pairing
        Log.d(TAG, "registerReceiver bluetoothPairingListener");
        BluetoothPairingListener bluetoothPairingListener = new BluetoothPairingListener();
        Injector.add(bluetoothPairingListener);
        application.registerReceiver(
                bluetoothPairingListener,
                BluetoothPairingListener.makeFilters());
    }

    /**
     * Closes the socket, then unregisters both receivers that init registered, so init must have
     * run first. It does not stop the connection or reader threads; stop does that.
     */
    @Override
    public void shutdown() {
        Log.w(TAG, "shutdown: ");
        close();

        Application application = Injector.get(Application.class);
        // remove receivers
        Log.d(TAG, "unregisterReceiver cardReaderStateListener");
        application.unregisterReceiver(
                Injector.get(CardReaderStateListener.class)
        );
        Log.d(TAG, "unregisterReceiver bluetoothPairingListener");
        application.unregisterReceiver(
                Injector.get(BluetoothPairingListener.class)
        );
    }

    /**
     * Only builds a ConnectionThread over an already connected socket, so prepare must have
     * connected first. The returned instance is the same one that writeMessage and stop use.
     */
    @Override
    public Thread start() throws DongleDeviceException {
        Log.i(TAG, "start ...");

        boolean isConnected = isConnected();
        Log.d(TAG, "Is dongle connected ? " + isConnected);

        if (isConnected) {
            connectedThread = new ConnectionThread(this, bluetoothSocket);
        } else {
            Log.e(TAG, "Dongle is disconnected !");

            Application application = Injector.get(Application.class);
            throw new DongleDeviceException(application.getString(R.string.mpos_card_reader_unavailable_title));
        }

        return connectedThread;
    }

    @Override
    public void setAvailability(boolean available) {
        // available is ignored; any call marks the reader as available now.
        lastAvailable = new Date();
    }

    /**
     * Available means setAvailability ran at most DONGLE_ACL_CONNECT_TIMEOUT ms ago, boundary
     * included. Example with a 1000 ms timeout: marked 800 ms ago gives timeSinceLastAclConnected
     * 800 and true; marked 1200 ms ago gives false.
     */
    @Override
    public Boolean isAvailable() {

        if (lastAvailable == null) {
            return false;
        }

        timeSinceLastAclConnected = (
                new Date().getTime() - lastAvailable.getTime()
        );
        boolean isAvailable = timeSinceLastAclConnected <= Constants.DONGLE_ACL_CONNECT_TIMEOUT;
        Log.v(TAG, "DONGLE_ACL_CONNECT_TIMEOUT = " + Constants.DONGLE_ACL_CONNECT_TIMEOUT + "ms : " +
                "lastAclConnect < " +
                Constants.DONGLE_ACL_CONNECT_TIMEOUT +
                "ms: " +
                isAvailable);
        return isAvailable;
    }

    /**
     * False if no socket has been closed yet. Otherwise the elapsed ms are compared with the limit
     * inclusively: closed 300 ms ago with a limit of 300 gives true.
     */
    @Override
    public boolean isLastSocketClosedLessThan(long timeInMillis) {
        Date currentTime = new Date();
        boolean lastSocketClosed = (
                lastCloseSocket != null && (currentTime.getTime() - lastCloseSocket.getTime()) <= timeInMillis
        );
        Log.v(TAG, "timeInMillis = " + timeInMillis + "ms -> " +
                "lastSocketClosed < " +
                timeInMillis +
                "ms: " +
                lastSocketClosed);
        return lastSocketClosed;
    }

    /**
     * open bluetooth socket to communicate with dongle
     *
     * @return
     * @throws DongleDeviceException
     */
    private BluetoothSocket connectSocket() throws DongleDeviceException {
        // The Observable has no scheduler, so subscribe runs the connection on the calling thread.
        // onNext has therefore stored the socket in the field before the return below reads it.
        final ParcelUuid[] uuids = mBluetoothDevice.getUuids();
        Observable.create(new Observable.OnSubscribe<BluetoothSocket>() {
            @Override
            public void call(Subscriber<? super BluetoothSocket> subscriber) {
                try {
                    BluetoothSocket bluetoothSocket = doConnect(uuids);
                    if (bluetoothSocket == null) {
                        subscriber.onError(new DongleDeviceException("Couldn't connect to device"));
                    } else {
                        subscriber.onNext(bluetoothSocket);
                    }
                } catch (DongleDeviceException e) {
                    // A DongleDeviceException from doConnect is only logged; the finally block
                    // still completes the stream, so the field keeps its previous value.
                    Log.e(SpireDongleDevice.TAG, "Connection error ", e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        })
                .retry(3)
                .subscribe(
                        new Observer<BluetoothSocket>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.e(SpireDongleDevice.TAG, "Got Connection Error ", e);
                            }

                            @Override
                            public void onNext(BluetoothSocket socket) {
                                bluetoothSocket = socket;
                            }
                        }
                );

        return bluetoothSocket;
    }

    /**
     * Builds an RFCOMM socket for the first UUID the device advertises, or for DEFAULT_UUID when
     * it advertises none, then tries connect twice. After the second failure the listener is told,
     * and the unconnected socket is still returned, so callers must check isConnected rather than
     * test for null.
     */
    private BluetoothSocket doConnect(ParcelUuid[] uuids) throws DongleDeviceException {
        BluetoothSocket bluetoothSocket = null;
        if (uuids == null || uuids.length == 0) {
            try {
                bluetoothSocket =
                        mBluetoothDevice.createRfcommSocketToServiceRecord(
                                DEFAULT_UUID
                        );
            } catch (IOException e) {
                throw new DongleDeviceException("Start Dongle Connection  Error", e);
            }
        } else {
            try {
                bluetoothSocket =
                        mBluetoothDevice.createRfcommSocketToServiceRecord(
                                uuids[0].getUuid()
                        );
            } catch (IOException e) {
                throw new DongleDeviceException("Start Dongle Connection Error", e);
            }
        }
        try {
            Log.d(TAG, "First try to open socket");
            bluetoothSocket.connect();
            Log.d(TAG, "socket opened !");
        } catch (Throwable e) {
            Log.w(TAG, "BT IO Error", e);
            try {
                Log.d(TAG, "Second try to open socket");
                bluetoothSocket.connect();
                Log.v(TAG, "socket opened !");
            } catch (Throwable th) {
                Log.e(TAG, "BT IO Error", th);
                if (callback != null) {
                    callback.errorFromDongle(
                            new DongleDeviceException(
                                    "Couldn't connect socket with dongle",
                                    th
                            )
                    );
                }
            }
        }
        return bluetoothSocket;
    }

    @Override
    public boolean isConnected() {
        // A socket from a failed doConnect is non-null but still counts as not connected here.
        return bluetoothSocket != null && bluetoothSocket.isConnected();
    }

    /**
     * Closes and clears the connection thread and the reader thread but leaves the socket open;
     * close handles the socket.
     */
    @Override
    public void stop() throws DongleDeviceException {
        Log.i(TAG, "stop !");
        if (connectedThread != null) {
            Log.d(TAG, "stop connectedThread");
            connectedThread.close();
            connectedThread = null;
        }
        if (incomingDataHandler != null) {
            Log.d(TAG, "stop incomingDataHandler");
            incomingDataHandler.close();
            incomingDataHandler = null;
        }
    }

    /**
     * Only a connected socket is closed and set to null; lastCloseSocket then opens the reconnect
     * window that openSocket checks. An existing but unconnected socket is left in place, and if
     * close throws, the field and timestamp stay unchanged.
     */
    @Override
    public void close() {
        Log.v(TAG, "close: ");
        try {
            if (bluetoothSocket != null && bluetoothSocket.isConnected()) {
                Log.i(TAG, "close socket !");
                bluetoothSocket.close();
                bluetoothSocket = null;

                lastCloseSocket = new Date();
            }
        } catch (IOException e) {
            Log.e(TAG, "close error", e);
        }
    }

    @Override
    public void writeMessage(Message message) throws DongleDeviceException {

        // Every call records the message and resets the resend counter, even when nothing ends up
        // being written.
        lastMessageToWrite = message;
        attempt = 0;
        // Only DongleMessage bytes are sent, through the thread built by start; if there is no
        // such thread, the message is logged and dropped.
        if (connectedThread != null) {
            // message is a DongleMessage
            if (message instanceof DongleMessage) {
                connectedThread.write(((DongleMessage) message).getMessage());
            } else {
                Log.w(TAG, "Didn't display message " + message);
            }
        } else {
            Log.w(TAG, "connectedThread is null");
        }
    }

    /**
     * resend last message to dongle
     *
     * @throws DongleDeviceException
     */
    public void rewriteLastMessage() throws DongleDeviceException {
        Log.i(TAG, "rewriteLastMessage attempt " + attempt);

        // The counter is incremented before the check, so after a writeMessage the first two calls
        // resend (attempt 1 and 2) and the third throws (attempt 3).
        attempt++;
        if (attempt >= 3) {
            Log.w(TAG, "RewriteLastMessage Max attempt reached !");
            throw new DongleDeviceException("Resend message error");
        }

        try {
            if (lastMessageToWrite instanceof DongleMessage) {
                connectedThread.write(((DongleMessage) lastMessageToWrite).getMessage());
            } else {
                Log.w(TAG, "Didn't display message " + lastMessageToWrite);
            }
        } catch (DongleDeviceException e) {
            Log.i(TAG, "rewriteLastMessage error ", e);
            // Write failures are reported to the listener instead of thrown; the only exception
            // thrown here is for running out of attempts.
            getCallback().errorFromDongle(e);
        }
    }

    /**
     * handle incoming bytes from dongle
     *
     * @param buffer
     * @throws InterruptedException
     */
    public void receiveData(byte[] buffer) throws InterruptedException {
        // Bytes are queued before the reader check so a newly started MessageReaderThread sees
        // them. A new reader is started only when none exists or the previous one has finished.
        incomingData.addAll(Bytes.toList(buffer));

        if (
                incomingDataHandler == null ||
                        !incomingDataHandler.isAlive()) {
            Log.v(TAG, "starting new MessageReaderThread ...");
            incomingDataHandler = new MessageReaderThread(
                    incomingData,
                    this
            );
            incomingDataHandler.start();
        }
    }

    /**
     * respond acknowledgment to dongle
     *
     * @param b
     */
    public void responseDongle(final byte b) {
        // Wraps the byte in a one-byte DongleMessage and sends it through writeMessage. That also
        // replaces lastMessageToWrite and resets the resend counter; failures are only logged.
        byte[] bytes = new byte[1];
        bytes[0] = b;
        try {
            writeMessage(new DongleMessage(bytes));
        } catch (DongleDeviceException e) {
            Log.e(TAG, "responseDongle error", e);
        }
    }

    @Override
    public void setOnReceivedMessage(DongleMessageReceived callback) {
        this.callback = callback;
    }

    public DongleMessageReceived getCallback() {
        return callback;
    }

    @Override
    public long getTimeSinceLastAclConnected() {
        return timeSinceLastAclConnected;
    }

    @Override
    public boolean filter(Message decodedMessage, MposProcessor currentProcess) {

        // Only during PAYMENT is a DongleMessage whose first byte is ACK rejected (false). For
        // example, bytes {ACK, STX} give false, while an empty message or a non-DongleMessage
        // gives true. Every other process passes all messages.
        switch (currentProcess.getProcess()) {
            case PAYMENT:
                return !(decodedMessage instanceof DongleMessage)
                        || ((DongleMessage) decodedMessage).getMessage().length <= 0
                        || ((DongleMessage) decodedMessage).getMessage()[0] != SpireConstants.ACK;
            default:
                return true;
        }
    }
}
