/*
 * Opens a TCP client connection to a "host:port" address and moves raw bytes over it, returning a
 * positive int on success and -1 on failure. open() parses the address, connects, and keeps the
 * socket and its streams in fields that send(), receive() and hasData() then read. When send() or
 * receive() find no socket, they call reconnect(). It reopens the address kept by the last open()
 * and sleeps one second if that fails. Read, write and close errors call close(), which nulls the
 * socket and streams so the next send or receive reconnects.
 */
package com.sylavex;

import com.sylavex.common.nepsa.utils.SylavexLogger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

public final class IPV4Network implements PhysicalInterface {
    private static final int CONNECT_TIMEOUT = 3499;
    private String address = null;
    private String host = null;
    private int port = 0;
    private Socket socket = null;
    private OutputStream output = null;
    private InputStream input = null;
    private PushbackInputStream pushbackInput = null;

    /**
     * The socket field is nulled whether or not its close() throws. -1 means only that closing
     * failed, and 1 is also returned when nothing was open.
     */
    @Override
    public final int close() {
        this.input = null;
        this.pushbackInput = null;
        this.output = null;
        if (this.socket != null) {
            try {
                this.socket.close();
                SylavexLogger.sylavexLogger.severe("close() Client Socket closed...");
                this.socket = null;
            } catch (final IOException e) {
                SylavexLogger.sylavexLogger.severe("close() Socket close error :" + e);
                this.socket = null;
                return -1;
            }
        }
        return 1;
    }

    @Override
    public final int open(final String eftAddress) {
        int iRet = -1;
        SylavexLogger.sylavexLogger.info("IPV4Network::open() eftAddress " + eftAddress);
        // Stored before any check, so reconnect() retries this address even when the attempt below
        // fails and the old connection has already been closed.
        this.address = eftAddress;
        this.close();
        final String[] sList = eftAddress.split(":");
        // Exactly one colon is accepted: "host:2000" gives host "host" and port 2000, while "host"
        // or "a:b:c" return -1.
        if (sList == null || sList.length != 2) {
            SylavexLogger.sylavexLogger.severe("IPV4Network::open() bad eftAddress " + eftAddress);
            iRet = -1;
        } else {
            this.host = sList[0];
            try {
                this.port = Integer.parseInt(sList[1]);
            } catch (final Exception e2) {
                SylavexLogger.sylavexLogger.severe("IPV4Network::open() " + e2);
                return -1;
            }
            try {
                final InetSocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(this.host), this.port);
                this.socket = new Socket();
                // Connect waits at most 3499 ms. The 100 ms read timeout set below is only a
                // default, since receive() sets its own on each call.
                this.socket.connect(socketAddress, 3499);
                try {
                    this.output = this.socket.getOutputStream();
                    this.input = this.socket.getInputStream();
                } catch (final IOException e3) {
                    SylavexLogger.sylavexLogger.severe("IPV4Network::open():" + e3);
                    return -1;
                }
                try {
                    this.socket.setSoTimeout(100);
                    iRet = 1;
                } catch (final SocketException e4) {
                    SylavexLogger.sylavexLogger.severe("IPV4Network::open():" + e4);
                    return -1;
                }
            } catch (final Exception e) {
                SylavexLogger.sylavexLogger.severe("IPV4Network::open() " + e);
                this.host = null;
                this.port = 0;
                this.socket = null;
                return -1;
            }
        }
        return iRet;
    }

    @Override
    public final int send(final byte[] b, final int len) {
        if (this.socket == null) {
            SylavexLogger.sylavexLogger.severe("send() socket closed");
            this.reconnect();
            if (this.socket == null) {
                return -1;
            }
        }
        // A negative result means the input stream could not be queried, and nothing is written.
        if (this.discard() < 0) {
            return -1;
        }
        // A write error closes the link and returns -1; on success len itself is reported as the
        // count.
        try {
            this.output.write(b, 0, len);
            this.output.flush();
        } catch (final IOException e) {
            SylavexLogger.sylavexLogger.severe("send() Write error..." + e);
            this.close();
            return -1;
        }
        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
            SylavexLogger.sylavexLogger.fine(NepUtils.dump(1, b, 0, len));
        } else if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.INFO)) {
            SylavexLogger.sylavexLogger.info("send() bytes sent :" + len);
        }
        return len;
    }

    @Override
    public final int receive(final byte[] b, final int off, final int len, final int timeout) {
        if (this.socket == null) {
            SylavexLogger.sylavexLogger.severe("recv() socket closed");
            this.reconnect();
            if (this.socket == null) {
                return -1;
            }
        }
        final long lBegin = System.currentTimeMillis();
        try {
            // Each read now waits up to timeout ms and then throws SocketTimeoutException.
            this.socket.setSoTimeout(timeout);
        } catch (final SocketException e) {
            SylavexLogger.sylavexLogger.severe("recv() Timeout Initialisation error :" + e);
            this.close();
            return -1;
        }
        int iRet;
        while (true) {
            try {
                // read() gives a byte count, -1 at end of stream, or 0 only when len is 0. A 0
                // repeats the read until timeout ms have passed since lBegin.
                iRet = this.input.read(b, off, len);
                if (iRet != 0 || NepUtils.isElapsed(lBegin, timeout)) {
                    if (iRet > 0) {
                        if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.FINE)) {
                            SylavexLogger.sylavexLogger.fine(NepUtils.dump(0, b, off, iRet));
                        } else if (SylavexLogger.sylavexLogger.isLoggable(java.util.logging.Level.INFO)) {
                            SylavexLogger.sylavexLogger.info("recv() bytes received :" + iRet);
                        }
                    } else if (iRet == 0) {
                        SylavexLogger.sylavexLogger.info("recv() nothing...");
                    } else {
                        // End of stream closes the link so the next call reconnects.
                        SylavexLogger.sylavexLogger.severe("recv() error :" + iRet);
                        this.close();
                    }
                    return iRet;
                }
            } catch (final SocketTimeoutException e) {
                // A timeout is not an error: the link stays open and 0 is returned.
                SylavexLogger.sylavexLogger.severe("recv() Read timeout" + e);
                iRet = 0;
                break;
            } catch (final Exception e) {
                SylavexLogger.sylavexLogger.severe("recv() Read error..." + e);
                this.close();
                return -1;
            }
        }
        return iRet;
    }

    @Override
    public final boolean hasData(final int timeout) {
        boolean iRet = false;
        final long l = System.currentTimeMillis();
        try {
            // Answers from available() alone without waiting: true only when a byte can be read
            // without blocking.
            final int av = this.input.available();
            if (av > 0) {
                iRet = true;
            }
            return iRet;
        } catch (final Exception e) {
            SylavexLogger.sylavexLogger.severe("wait() available error..." + e);
            // A null stream means there is no link, so one is attempted; false is still returned.
            if (this.input == null) {
                this.reconnect();
            }
            return false;
        }
    }

    /**
     * Returns 0 when available() succeeds and -1 when it throws, as with a null stream after
     * close(). send() uses it as a check before writing.
     */
    @Override
    public final int discard() {
        try {
            final int av = this.input.available();
            return 0;
        } catch (final Exception e) {
            SylavexLogger.sylavexLogger.severe("trash() " + e);
            return -1;
        }
    }

    /**
     * Uses the last address given to open(). The one-second pause on failure spaces out retries
     * while callers keep sending or receiving.
     */
    private int reconnect() {
        final int ret = this.open(this.address);
        if (ret <= 0) {
            NepUtils.sleep(1000);
        }
        return ret;
    }
}
