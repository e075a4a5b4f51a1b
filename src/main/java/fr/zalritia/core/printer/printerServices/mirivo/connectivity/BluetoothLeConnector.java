/*
 * Turns a Bluetooth Low Energy GATT link into a pair of byte streams for the printer. connect
 * calls connectGatt and blocks on the ready latch while the callback discovers services, picks the
 * characteristics and turns notifications on. The latch opens on the descriptor write, on a
 * failure to start that write, or on a disconnect. Notified values are pushed into a pipe that
 * getInputStream reads. The output stream splits each write into packets, and writePacket sends
 * them one by one, each waiting on the writeDone semaphore for its write callback. getOutputStream
 * only returns a stream after a successful connect.
 */
package fr.zalritia.core.printer.printerServices.mirivo.connectivity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Link over Bluetooth Low Energy, used as a serial line: the first characteristic that can be
 * written carries the data to the printer, the first one that notifies carries its answers.
 * Writes go out in packets of 20 bytes, one at a time.
 */
public class BluetoothLeConnector extends AbstractConnector {

    /**
     * Descriptor on the notifying characteristic that receives the enable-notification value.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Largest chunk handed to one characteristic write, so a 45-byte write goes out as 20, 20 and
     * 5 bytes.
     */
    private static final int PACKET_SIZE = 20;
    /**
     * Bounds both the wait for the link to be ready and the wait for each packet's write callback.
     */
    private static final long TIMEOUT_SECONDS = 10;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic writeCharacteristic;
    private PipedOutputStream received;
    private PipedInputStream inputStream;
    private OutputStream outputStream;
    /**
     * volatile because the GATT callbacks may set it from a different thread than the callers of
     * connect and isConnected.
     */
    private volatile boolean connected = false;
    /**
     * Created anew by each connect and counted down once the link is usable or has failed.
     */
    private CountDownLatch ready;
    /**
     * Starts with no permits; each write callback or disconnect adds one, which wakes the packet
     * writer.
     */
    private final Semaphore writeDone = new Semaphore(0);

    public BluetoothLeConnector(Context context, BluetoothAdapter adapter, BluetoothDevice device) {
        super(context);
        this.adapter = adapter;
        this.device = device;
    }

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Services are looked up only once connected; any other state marks the link down and
            // wakes both the connect wait and any waiting packet write.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else {
                connected = false;
                if (ready != null) ready.countDown();
                writeDone.release();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattCharacteristic notify = null;
            for (BluetoothGattService service : g.getServices()) {
                for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                    int p = c.getProperties();
                    // Only the first match of each kind is kept, in the order the GATT lists
                    // services and characteristics; this relies on connect having cleared
                    // writeCharacteristic.
                    if (writeCharacteristic == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                        writeCharacteristic = c;
                    }
                    if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                        notify = c;
                    }
                }
            }
            // When the descriptor write starts, readiness waits for onDescriptorWrite; with no
            // notifying characteristic, no descriptor or a refused write, readiness is decided
            // right here and no answers from the printer will arrive.
            if (notify != null) {
                g.setCharacteristicNotification(notify, true);
                BluetoothGattDescriptor descriptor = notify.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    if (g.writeDescriptor(descriptor)) {
                        return;
                    }
                }
            }
            // The link counts as usable only when a writable characteristic was found; a notifying
            // one is not required.
            connected = writeCharacteristic != null;
            ready.countDown();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            connected = writeCharacteristic != null;
            if (ready != null) ready.countDown();
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            // Bytes enter the pipe in arrival order; once 4096 bytes are unread, this write waits
            // until the reader takes some.
            if (value != null && received != null) {
                try {
                    received.write(value);
                    received.flush();
                } catch (IOException e) {
                    // nobody reads any more
                }
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            writeDone.release();
        }
    };

    @Override
    public synchronized void connect() throws IOException {
        // A second connect on a live link leaves it as it is.
        if (connected) {
            return;
        }
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        // The pipe exists before the GATT link, so values notified right after notifications are
        // enabled have somewhere to go.
        received = new PipedOutputStream();
        inputStream = new PipedInputStream(received, 4096);
        ready = new CountDownLatch(1);
        // Cleared so that service discovery picks the characteristic afresh, since it only fills
        // an empty field.
        writeCharacteristic = null;
        gatt = device.connectGatt(getContext(), false, callback);
        try {
            // A null GATT, no readiness within 10 seconds, or readiness without a writable
            // characteristic all close what was opened and fail.
            if (gatt == null || !ready.await(TIMEOUT_SECONDS, TimeUnit.SECONDS) || !connected) {
                close();
                throw new IOException("BLE connection failed: " + device.getAddress());
            }
        } catch (InterruptedException e) {
            close();
            throw new IOException(e);
        }
        // Built only after a good connect, so getOutputStream throws until then.
        outputStream = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // Example: off 5 and len 30 send bytes 5 to 24 and then 25 to 34 as two packets.
                for (int start = off; start < off + len; start += PACKET_SIZE) {
                    int size = Math.min(PACKET_SIZE, off + len - start);
                    byte[] packet = new byte[size];
                    System.arraycopy(b, start, packet, 0, size);
                    writePacket(packet);
                }
            }
        };
    }

    private void writePacket(byte[] packet) throws IOException {
        if (!connected || gatt == null) {
            throw new IOException("Not connected");
        }
        // Stale permits left by an earlier callback or disconnect are dropped, so the wait below
        // ends only on this packet's callback or a later disconnect.
        writeDone.drainPermits();
        writeCharacteristic.setValue(packet);
        if (!gatt.writeCharacteristic(writeCharacteristic)) {
            throw new IOException("BLE write refused");
        }
        try {
            if (!writeDone.tryAcquire(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
                throw new IOException("BLE write timeout");
            }
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }

    @Override
    public synchronized void close() throws IOException {
        connected = false;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        // Closing the pipe's write end lets the reader drain what is left and then see end of
        // stream.
        if (received != null) {
            received.close();
            received = null;
        }
        outputStream = null;
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public synchronized InputStream getInputStream() throws IOException {
        if (inputStream == null) throw new IOException("Not connected");
        return inputStream;
    }

    @Override
    public synchronized OutputStream getOutputStream() throws IOException {
        if (outputStream == null) throw new IOException("Not connected");
        return outputStream;
    }
}
