/*
 * Wraps one byte transport, chosen by constructor, and forwards send, read, close and the listener
 * to it. A name or UsbDevice selects USB, a port alone a TCP server, and an IP with a port a TCP
 * client. Network transports connect lazily on a background thread, queue bytes sent before the
 * streams are ready and flush them in order once connected. USB opens the device, claims its first
 * interface and uses its bulk endpoints. In both, read starts one reader thread that hands each
 * chunk to the listener until the stream ends, then closes. Data read while no listener is set is
 * dropped.
 */
package fr.zalritia.tpe.comms;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import fr.zalritia.tpe.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class InterComm {

    public interface IInterComm {
        /**
         * buffer is reused by the reader thread; only its first bytes entries are valid and they
         * are overwritten by the next read, so copy them to keep them.
         */
        void onRead(byte[] buffer, int bytes);
    }

    protected AbstractInterComm interComm;
    protected IInterComm listener;

    /**
     * Every public constructor delegates here; the transport is fixed for the life of the object.
     */
    private InterComm(AbstractInterComm interComm) {
        this.interComm = interComm;
    }

    /**
     * USB
     * **/
    public InterComm(String type) {
        // The string is a device name, looked up among paired devices only when the connection is
        // first opened.
        this(new UsbComm(type));
    }

    public InterComm(UsbDevice device) {
        this(new UsbComm(device));
    }

    /**
     * NETWORK
     * **/
    public InterComm(int serverPort) {
        // Nothing is opened here; the server socket is created on the first send or read.
        this(new NetworkComm.NetworkServerComm(serverPort));
    }

    public InterComm(String serverIP, int serverPort) {
        this(new NetworkComm.NetworkClientComm(serverIP, serverPort));
    }

    /**
     * LISTENER & GENERIC METHODS
     * **/
    public void setListener(IInterComm listener){
        // Set this before read so the first chunks reach the listener; the transport keeps its own
        // reference.
        this.listener = listener;
        interComm.setListener(this.listener);
    }

    public void send(byte[] bytes) {
        interComm.send(bytes);
    }

    public void read() {
        // Returns at once; received data arrives later on a background thread through the
        // listener.
        interComm.read();
    }

    public void close() {
        interComm.close();
    }

    protected static void log(String msg) {
        // Output goes to stderr with a millisecond timestamp and only when Utils.isDebug is true.
        if(Utils.isDebug()) {
            System.err.println("[" + Utils.timeMillisFormatter.format(new Date()) + "] InterComm :: " + msg);
        }
    }

    private static abstract class NetworkComm extends AbstractInterComm {

        protected Socket socket;
        protected Thread readThread;
        protected int port;
        /**
         * True from the moment init schedules a connection until the connecting thread succeeds or
         * fails; send queues its bytes while it is set.
         */
        private volatile boolean creating;

        private InputStream in;
        private OutputStream out;

        /**
         * Bytes sent before the streams were ready, kept in arrival order and flushed first-in
         * first-out once init connects.
         */
        private List<byte[]> queue = new ArrayList<>();

        protected NetworkComm(int localPort){
            this.creating = false;
            this.port = localPort;
        }

        /**
         * The creating flag and the socket check stop a second connection attempt while one is
         * pending or done; init is synchronized and the flag is volatile.
         */
        protected synchronized void init() {
            if (creating || socket != null) {
                return;
            }
            creating = true;
            // The connection is made on its own thread because accept and connect can block.
            Utils.ThreadUtils.createAndStart(this.getClass(), "init", new Runnable() {
                @Override
                public void run() {

                    // Checks again on the new thread, since a socket may have been set between
                    // scheduling and running.
                    if (socket != null) {
                        creating = false;
                        return;
                    }

                    log("init socket");
                    try {
                        // On failure the socket is dropped and creating is cleared, so a later
                        // init call tries again and queued bytes are sent then.
                        createSocket();
                        in = socket.getInputStream();
                        out = socket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                        try {
                            if (socket != null) {
                                socket.close();
                            }
                        } catch (IOException ignored) {}
                        socket = null;
                        creating = false;
                        return;
                    }
                    log("init ok");

                    // Clearing creating before the flush, under the same lock send uses, lets each
                    // queued send write directly instead of re-queueing; init inside send returns
                    // at once because the socket is now set.
                    synchronized (NetworkComm.this) {
                        creating = false;
                        while (!queue.isEmpty()) {
                            byte[] bytes = queue.remove(0);
                            send(bytes);
                        }
                    }
                }
            });
        }

        protected abstract void createSocket() throws IOException;

        @Override
        public synchronized void send(byte[] bytes) {
            // Each send calls init, so a never-opened or closed connection is reopened lazily;
            // bytes stay queued until a later connection succeeds.
            init();
            // A closed socket or a missing stream also queues the bytes rather than failing.
            if (creating || !canSendMessage()) {
                queue.add(bytes);
                return;
            }
            try {
                log("send " + new String(bytes));
                out.write(bytes);
                out.flush();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void read() {
            log("read");
            // init runs first; while the streams are still null the reader loop below just polls
            // every 20 ms until the connection is ready.
            init();
            // At most one reader thread per connection; close clears the field so a later read can
            // start a new one.
            if(readThread != null) {
                return;
            }
            log("create readThread");
            readThread = Utils.ThreadUtils.createAndStart(this.getClass(), "read", new Runnable() {
                @Override
                public void run() {
                    // 4 * 1024 + 2 = 4098 bytes, read in place and passed to the listener with the
                    // count.
                    byte[] buffer = new byte[1024 * 4 + 2];
                    int bytes;
                    try {
                        do {
                            if(in != null) {
                                bytes = in.read(buffer);
                                // -1 means the peer closed the stream; the loop ends and the
                                // connection is closed below.
                                if (bytes < 0) {
                                    log("bytes -1");
                                    break;
                                }
                                log("onRead : " + new String(buffer, 0, bytes));
                                onRead(buffer, bytes);
                            }
                            // The 20 ms pause runs after every read and also paces the wait for
                            // the streams.
                            Utils.sleep(20);
                        } while (true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    onInterrupted();
                    // After close the socket and readThread are null, so the next send or read
                    // reconnects from scratch.
                    close();
                }
            });
        }

        @Override
        protected void close() {
            // Cleared before the socket check so read can start again even when no socket was
            // open.
            readThread = null;
            if(socket == null) {
                return;
            }
            log("close socket");
            try {
                // Each stream and the socket are closed in separate try blocks so one failure does
                // not skip the rest.
                in.close();
            } catch (Exception e) {}
            try {
                out.close();
            } catch (Exception e) {}
            try {
                socket.close();
            } catch (Exception e) {}
            in = null;
            out = null;
            socket = null;
        }

        protected boolean canSendMessage(){
            // True only when a socket exists, is not closed and both streams are set.
            return socket != null && !socket.isClosed() &&
                    in != null && in != null && out != null;
        }

        public static void log(String msg) {
            InterComm.log("NetworkComm :: " + msg);
        }

        public static class NetworkServerComm extends NetworkComm {

            private ServerSocket server;

            public NetworkServerComm(int port) {
                super(port);
            }

            @Override
            protected synchronized void init() {
                // The listening socket is made once and reused for each accepted peer. If creating
                // it fails, server stays null and createSocket throws, so the connecting thread
                // clears creating and the next call tries again.
                if(server == null) {
                    log("init server");
                    // Drops any previous peer socket and reader before opening a new listening
                    // socket.
                    close();
                    try {
                        server = new ServerSocket(port);
                        server.setReuseAddress(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                super.init();
            }

            @Override
            protected void createSocket() throws IOException {
                log("createSocket");
                if (server == null) {
                    throw new IOException("No server socket");
                }
                //s'il n'y a pas de device connecté, ça bloque ici !
                socket = server.accept();
                log("socket accepted");
            }

            @Override
            protected void close() {
                // Closes the accepted peer first, then the listening socket, so the next init
                // binds the port again.
                super.close();
                if(server == null) {
                    return;
                }
                log("close server");
                try {
                    server.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                server = null;
            }

            public static void log(String msg) {
                NetworkComm.log("NetworkServerComm :: " + msg);
            }

        }

        public static class NetworkClientComm extends NetworkComm {

            private String ip;

            public NetworkClientComm(String serverIP, int port) {
                super(port);
                this.ip = serverIP;
            }

            @Override
            protected void createSocket() throws IOException {
                // A socket left from an earlier call is reused, and connect runs only if it is not
                // yet connected.
                if(socket == null) {
                    socket = new Socket();
                }
                if(!socket.isConnected()) {
                    // getByName accepts a host name or a literal address; connect gives up after
                    // 2000 ms with an IOException.
                    socket.connect(new InetSocketAddress(InetAddress.getByName(ip), port), 2000);
                }
            }

        }

    }

    private static class UsbComm extends AbstractInterComm {

        private String deviceName;
        private UsbDevice device;
        private UsbDeviceConnection connection;
        private UsbEndpoint endPointIn;
        private UsbEndpoint endPointOut;
        /**
         * Maximum packet size of the IN endpoint, used as the length of each read transfer.
         */
        private int maxLength;
        protected Thread readThread;

        private UsbComm(String deviceName) {
            this.deviceName = deviceName;
        }

        private UsbComm(UsbDevice device){
            // The name is taken from the product name; since device is set here, getDevice will
            // not look it up.
            this(device.getProductName());
            this.device = device;
        }

        private void init() throws IOException {
            // No-op once a connection is open. Each missing piece throws an IOException naming it,
            // and the endpoints are found before the device is opened.
            if(this.connection != null) {
                return;
            }

            getDevice();
            if(device == null){
                throw new IOException("No USB Device");
            }

            UsbManager usbManager = Utils.USBUtils.getManager();
            if(usbManager == null){
                throw new IOException("No USB Manager");
            }

            //find Interface
            UsbInterface usbInterface = findInterface();
            if (usbInterface == null) {
                throw new IOException("No USB Interface");
            }

            endPointIn = findEndPoint(usbInterface, UsbConstants.USB_DIR_IN);
            if (endPointIn == null) {
                throw new IOException("No USB EndPoint IN");
            }
            maxLength = endPointIn.getMaxPacketSize();

            endPointOut = findEndPoint(usbInterface, UsbConstants.USB_DIR_OUT);
            if (endPointOut == null) {
                throw new IOException("No USB EndPoint OUT");
            }

            connection = usbManager.openDevice(device);
            if(connection == null){
                throw new IOException("No USB Connection");
            }
            // Passing true asks Android to detach any kernel driver from the interface before
            // claiming it.
            if (!connection.claimInterface(usbInterface, true)) {
                throw new IOException("USB ClaimInterface false");
            }
        }

        @Override
        protected void send(byte[] bytes) {
            try {
                init();
                // A timeout of 0 waits without limit; the transferred count is not checked, and an
                // init failure only logs and skips the write.
                connection.bulkTransfer(endPointOut, bytes, bytes.length, 0);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void read() {
            try {
                // If the device cannot be opened, the failure is logged and no reader thread is
                // started.
                init();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if(readThread != null) {
                return;
            }
            log("create readThread");
            readThread = Utils.ThreadUtils.createAndStart(this.getClass(), "read", new Runnable() {
                @Override
                public void run() {
                    final byte[] bytes = new byte[1024 * 4 + 2];
                    // The loop keeps its own reference, so close setting the field to null does
                    // not affect the transfer call.
                    final UsbDeviceConnection conn = connection;
                    int nbBytes;
                    do {
                        // Reads at most maxLength bytes into the 4098-byte buffer and waits
                        // without limit; a negative result ends the loop and closes the
                        // connection.
                        nbBytes = conn.bulkTransfer(endPointIn, bytes, maxLength, 0);
                        if (nbBytes < 0) {
                            log("bytes -1");
                            onInterrupted();
                            close();
                            break;
                        }
                        log("onRead : " + new String(bytes, 0, nbBytes));
                        onRead(bytes, nbBytes);
                        Utils.sleep(20);
                    } while (true);
                }
            });
        }

        /**
         * The connection field is cleared after close, so a later init opens it again.
         */
        @Override
        protected void close() {
            readThread = null;
            // Clearing the field lets the next init open the device and claim the interface again.
            if(connection != null) {
                connection.close();
                connection = null;
            }
        }

        private void getDevice(){
            // Lookup by name happens only when no UsbDevice was given, and is skipped once one is
            // found.
            if(device == null){
                device = Utils.USBUtils.getPairedDeviceByName(deviceName);
            }
        }

        /**
         * Returns the first interface of the device, or null if there is none.
         */
        private UsbInterface findInterface() {
            if (device == null) {
                return null;
            }
            if (device.getInterfaceCount() > 0) {
                return device.getInterface(0);
            }
            return null;
        }

        /**
         * Returns the first bulk endpoint of the interface in the given direction, or null.
         */
        private UsbEndpoint findEndPoint(UsbInterface intf, int direction) {
            for (int i = 0; i < intf.getEndpointCount(); i++) {
                UsbEndpoint ep = intf.getEndpoint(i);
                if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == direction) {
                    return ep;
                }
            }
            return null;
        }
    }

    /**
     * Base of every transport; the listener is private, so subclasses reach it only through
     * onRead.
     */
    private static abstract class AbstractInterComm {
        private IInterComm listener;

        protected abstract void send(byte[] bytes);

        protected abstract void read();

        protected abstract void close();

        protected void setListener(IInterComm listener){
            this.listener = listener;
        }

        protected void onRead(byte[] bytes, int nbBytes){
            // With no listener set, received bytes are dropped without error.
            if(this.listener != null){
                this.listener.onRead(bytes, nbBytes);
            }
        }

        /**
         * Called when a reader stops on end of stream, a transfer failure or an IOException; it
         * only logs, and subclasses cannot override it.
         */
        protected final void onInterrupted() {
            log("onInterrupted");
        }

    }

}
