package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLSocket;

/**
 * Client socket layer.
 *
 * <p>NOTE: This class is not a public API.
 */
public class SocketDescriptorClient extends SocketDescriptor {
  /**
   * Constructor for client side.
   * 
   * @param socket A previously created socket or null, in which case a new
   *   unconnected socket is created.
   * @throws CommException If an error occurs.
   */
  public SocketDescriptorClient(Socket socket) throws CommException {
    super("[Client Socket]");
    // A supplied socket is used as it is; it may already be connected.
    if (socket == null) 
      this.socket_ = new Socket();
    else
      this.socket_ = socket;
    
    this.readClosedByPeer_ = false;
    this.writeClosedByPeer_ = false;
  }

  /**
   * Creates the SocketDescriptor for client side.
   * 
   * @throws CommException <code>ProtocolViolatedException</code> And subclasses, if
   *   an error occurs.
   */
  public SocketDescriptorClient() throws CommException {
    this(null); 
  }

  /*
   * A client socket cannot accept(), always throws.
   */
  @Override
  protected SocketDescriptor accept() throws CommException {
    CommException ce;
    ce = new CommException(getName());
    ce.appendInfo("Client socket cannot accept()");
    throw ce;
  }

  /*
   * @see java.net.Socket#bind Same.
   */
  @Override
  protected void bind(SocketAddress endpoint) throws CommException {
    try {
      this.socket_.bind(endpoint);
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
  }

  /*
   * Connects the client socket_ to aSocketAddress.
   * 
   * @param aSocketAddress Socket address of a remote host.
   * @param connectTimeout The timeout in milliseconds to use when the socket
   *   could not be connected (immediately) and we must wait till 
   *   connect timeout expires.<br> 
   * 
   * @see java.net.Socket#connect(java.net.SocketAddress, int) connect(endpoint, timeout)
   * 
   * @throws CommException <code>ProtocolViolatedException</code> And subclasses, if
   *   an error occurs.
   */
  @Override
  protected void connect(SocketAddress aSocketAddress, long connectTimeout) throws CommException {
    if (aSocketAddress == null) {
      InvalidValueException ive = new InvalidValueException("SocketAddress endpoint", "null");
      throw new CommException(ive, this.getName());
    }
    this.getLogger().finest("Trying to connect() to remote host '" 
            + aSocketAddress + "' for " + connectTimeout +" ms...");
    try {
      // A connect timeout of 0 or 4294967295 becomes 0, and Socket.connect then waits with no time
      // limit.
      this.socket_.connect(aSocketAddress, longToIntTimeout(connectTimeout));
      this.getLogger().finest("Ok, client connection succeeded!");
    }
    // Connection refused by the remote host.
    catch (ConnectException ce) {
      throw new ConnectionRefusedException(ce, this.getName());
    }
    // Java exceptions are mapped to the exceptions of this package.
    catch (SocketTimeoutException e1) {
      CommException ce = new ConnectTimeoutException(this.getName());
      ce.appendInfo("Timeout " + connectTimeout + " ms");
      throw ce;
    } catch (SocketException e2) {
      throw new CommException(e2, this.getName());
    } catch (IOException e3) {
      throw new CommException(e3, this.getName());
    }
  }

  /**
   * A socket.
   */
  protected Socket socket_;

  /**
   * Indicates if the last read has returned -1 i.e. end of stream reached.
   */
  protected boolean readClosedByPeer_;

  /**
   * Indicates if writing was closed by the peer.
   */
  protected boolean writeClosedByPeer_;

  /**
   * Read data from the socket.
   *
   * @param buffer The buffer to fill. Can be allocated with a length larger than 
   *   minBytes constraint.
   * @param offset The index in the buffer as of which the data must be stored.
   * @param minBytes The exact number of bytes to read (constraint).
   * @param readTimeout The timeout to use when no byte is available to read
   *   before reading any byte in the whole frame. If the first read() is not
   *   successful *and* the timer expires, we stop waiting and return gracefully,
   *   with eventually zero bytes and no exception.
   *   If set to the infinite timeout, we'll block and wait for the first byte forever
   *   (use this value when you are in a message reader loop, but beware that
   *   then, only way to escape this wait is a socket close() from another
   *   thread).
   *   If set to zero timeout, we will not block at all and return gracefully if 
   *   there is no byte currently available.<br>    
   * @param interTimeout The timeout to use when at least one byte has already
   *   read in the current frame. We'll wait until either an additional byte
   *   is read or until the intercharacter timeout (reset after each single byte
   *   read) expires. If set to the infinite timeout, we'll block and wait for the next byte forever.<br>
   * @return The actual number of bytes read.
   * @throws CommException <code>ConnectionClosedByPeerException</code> if the
   *   peer closed the connection before any byte was read,
   *   <code>ProtocolViolatedException</code> And subclasses, if an error occurs.
   * 
   * @see java.io.InputStream
   */
  @Override
  protected int read(byte [] buffer, int offset, int minBytes, long readTimeout, long interTimeout) throws CommException {
    int totalReadBytes = 0;

    // Once end of stream has been seen, every later read throws immediately and does not touch the
    // socket again.
    if (this.readClosedByPeer_) {
      CommException ce = new ConnectionClosedByPeerException(this.getName());
      ce.appendInfo("read already closed by peer in previous call");
      throw ce;
    }
    ConnectionTimeoutsAuto clt = new ConnectionTimeoutsAuto(readTimeout, interTimeout);

    try {
      do {
        int readBytes = 0;
        // Zero timeout: return at once if no data is available.
        if (clt.isZero()) {
          this.getLogger().finest("Zero timeout, checking for availability of data...");
          readBytes = socket_.getInputStream().available();
          // Try to force decryption for SSL setting a short timeout.
          if (readBytes == 0 && socket_ instanceof SSLSocket) {
            this.getLogger().finest("Zero timeout, no data available on SSL Socket, " 
                    + "forcing decryption with short read...");
            socket_.setSoTimeout(1); // 1 ms ~= zero
            if (socket_.getInputStream().read(new byte[0]) == 0)
              readBytes = socket_.getInputStream().available();
          }
          if (readBytes == 0) {
            this.getLogger().finest("Zero timeout, no data available");
            return readBytes;
          }
          else {
            this.getLogger().finest("Zero timeout, (" + readBytes + ") bytes available"); 
          }
              
          // Timeout must be set back to zero, just in case.
          socket_.setSoTimeout(longToIntTimeout(0));
        }
        // Else a normal timeout setting is enabled. 
        else {
          long readTimeout2 = 0;
          if (clt.isInfinite()) {
            this.getLogger().finest("Waiting for up to " + (minBytes - totalReadBytes) 
                    + " bytes forever (infinite timeout)");
            socket_.setSoTimeout(longToIntTimeout(4294967295L));
          } else {
            readTimeout2 = clt.getCurrentTimeout();
            // A remaining timeout of 0 means the time budget is used up, so the method returns
            // what it has read so far rather than treating 0 as infinite.
            if (readTimeout2 == 0 ) {
              this.getLogger().finest("Timeout has expired, breaking read() loop here");
              break;
            }
            this.getLogger().finest("Waiting for up to " + (minBytes - totalReadBytes) 
                    + " bytes for " + readTimeout2 + " ms...");
            socket_.setSoTimeout(longToIntTimeout(readTimeout2));
          }
        }

        // The timeout is set appropriately now, so we can try to read the remaining bytes.
          readBytes = socket_.getInputStream().read(buffer, offset + totalReadBytes, minBytes - totalReadBytes);
          if (readBytes != -1) {
            totalReadBytes += readBytes;
            if (totalReadBytes < minBytes) {
              this.getLogger().finest("Read only " + readBytes + " byte(s) out of " 
                      + (minBytes - totalReadBytes + readBytes) + " requested, will try to loop");
            }
          } else {
            this.readClosedByPeer_ = true;
          }
          
          // Update timeouts after each read, but only if there are still
          // some bytes left to receive.
          if (!this.readClosedByPeer_ && totalReadBytes < minBytes) {
            // The remaining time is recalculated only while more bytes are expected, so the first
            // byte switches the limit to the inter-character timeout.
            clt.updateCurrentTimeout();
          }
      } while (!this.readClosedByPeer_ && !clt.isTimedout() && totalReadBytes < minBytes);
    } catch (SocketTimeoutException ste) {
      // A socket timeout is not an error. The method returns however many bytes were read,
      // possibly 0.
      if (totalReadBytes > 0) {
        this.getLogger().finest("Intercharacter timeout (" + interTimeout 
                + " ms) while reading, might be Ok. Returning "
                + totalReadBytes + " bytes read so far");
      }
      // handled below
    }
    catch (SocketException se) {
      throw new CommException(se, this.getName());
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
    // The peer closed the connection: return what was read so far, or throw
    // if nothing was read.
    if (this.readClosedByPeer_) {
      // End of stream with partial data returns that data; the next call then throws, because
      // readClosedByPeer_ is now set.
      if (totalReadBytes > 0) {
        this.getLogger().finest("Connection closed by peer while reading! "
                + "Returning " + totalReadBytes + " bytes read so far anyway");
      }
      else {
        CommException ce = new ConnectionClosedByPeerException(this.getName());
        ce.appendInfo("socket_.read() = -1");
        throw ce;
      }
    }

    return totalReadBytes;
  }

  /*
   * @see com.alnolix.de.jcomm.SocketDescriptor#write Same.
   */
  @Override
  protected int write(byte [] buffer, int offset, int bytesToWrite, 
      long writeTimeout, long interTimeout) throws CommException  {
    // No way to set any timeout for writing at OutputStream Level
    try {
      // A blocking write with no timeout. Both timeout parameters are ignored.
      socket_.getOutputStream().write(buffer, offset, bytesToWrite);
      // Returns the full count or throws; a partial count is never returned.
      return bytesToWrite; // iff no connection break or other error..
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
  }

  /*
   * Shuts down input and output of a connected socket.
   */
  @Override
  protected void shutdown() throws CommException {
    try {
      // Each direction is shut down only if it is still open, so repeated calls do not throw for a
      // connected socket.
      if (socket_.isConnected()) {
        if (!socket_.isInputShutdown()) {
          socket_.shutdownInput();
        }
        if (!socket_.isOutputShutdown()) {
          socket_.shutdownOutput();
        }
        this.getLogger().finest("socket connected, shutdown() Input/Output Ok");
      } else {
        this.getLogger().finest("socket not connected, shutdown() not needed");
      }
    } catch (IOException e) {
      throw new CommException(e, this.getName());
    }
  }

  /*
   * @see java.net.Socket#close() Same.
   */
  @Override
  protected void close() throws CommException {
    try {
      // Closing twice is allowed; the second call only logs.
      if (!socket_.isClosed()) {
        socket_.close();
        this.getLogger().finest("socket was opened, close() Ok");
      } else {
        this.getLogger().finest("socket already closed, close() not needed");
      }
    } catch (IOException e) {
      throw new CommException(e, this.getName());
    }
  }

  /*
   * @see java.net.Socket#setReuseAddress(boolean) Same.
   */
  @Override
  protected void setReuseAddress(boolean enable) throws CommException {
    try {
      socket_.setReuseAddress(enable);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }
  /*
   * @see java.net.Socket#getReuseAddress() Same.
   */
  @Override
  protected boolean getReuseAddress() throws CommException {
    boolean status;
    try {
      status = socket_.getReuseAddress();
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
    return status;
  }

  /*
   * @see java.net.Socket#setKeepAlive(boolean) Same.
   */
  @Override
  protected void setKeepAlive(boolean enable) throws CommException {
    try {
      socket_.setKeepAlive(enable);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }
  /*
   * @see java.net.Socket#getKeepAlive() Same.
   */
  @Override
  protected boolean getKeepAlive() throws CommException {
    boolean status;
    try {
      status = socket_.getKeepAlive();
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
    return status;
  }

  /*
   * @see java.net.Socket#setOOBInline(boolean) Same.
   */
  @Override
  protected void setOOBInline(boolean enable) throws CommException {
    try {
      socket_.setOOBInline(enable);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }
  /*
   * @see java.net.Socket#getOOBInline Same.
   */
  @Override
  protected boolean getOOBInline() throws CommException {
    boolean status;
    try {
      status = socket_.getOOBInline();
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
    return status;
  }

  /*
   * @see java.net.Socket#setSoLinger(boolean,int) Same.
   */
  @Override
  protected void setSoLinger(boolean on, int lingerTimeout) throws CommException {
    try {
      socket_.setSoLinger(on, lingerTimeout);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    } catch (IllegalArgumentException iae) {
      throw new CommException(iae, this.getName());
    }
  }
  /*
   * @see java.net.Socket#getSoLinger() Same.
   */
  @Override
  protected int getSoLinger() throws CommException {
    int timeout;
    try {
      timeout = socket_.getSoLinger();
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
    return timeout;
  }

  /*
   * @see java.net.Socket#getInetAddress() Same.
   */
  @Override
  protected InetAddress getInetAddress() throws CommException {
    return socket_.getInetAddress();
  }
  /*
   * @see java.net.Socket#getPort() Same.
   */
  @Override
  protected int getPort() throws CommException {
    return socket_.getPort();
  }
  /*
   * @see java.net.Socket#getLocalPort() Same.
   */
  @Override
  protected int getLocalPort() throws CommException {
    return socket_.getLocalPort();
  }
  
  /**
   * Returns a reference to the underlying Socket.
   * 
   * @return A Socket.
   * @throws CommException Cannot occur.
   */
  protected Socket getSocket() throws CommException {
    return socket_; 
  }
}
