package com.alnolix.de.jcomm;

import java.net.InetAddress;
import java.net.SocketAddress;
import java.util.logging.Logger;

/**
 * Socket layer interface.
 *
 * All client and server sockets are based on this type of socket.
 *
 * NOTE: This interface is not a public API.
 */
public abstract class SocketDescriptor {
  /**
   * Constructor.
   * 
   * @param name A name to use in error messages.
   * @throws CommException If an error occurs.
   */
  public SocketDescriptor(String name) throws CommException {
    this.name_ = name;
    // Every descriptor gets the same named logger, so all socket logging shares one category.
    this.logger_ = Logger.getLogger("com.alnolix.de.jcomm.sock");
  }

  /**
   * Returns a printable representation of this object. For debugging purpose.
   * 
   * @return A printable representation (less verbose than Object).
   */
  @Override
  public String toString() {
    return this.getName();
  }

  /**
   * A string describing the object to use in error messages.
   */
  private String name_;
  
  /**
   * Returns the name to use in error messages.
   * 
   * @return see above.
   */
  protected String getName() {
    return this.name_;
  }

  /**
   * A logger.
   */
  private Logger logger_;

  /**
   * Access method to the logger object.
   * @return A Logger object.
   */
  protected Logger getLogger() {
    return this.logger_;
  }

  /**
   * Converts the specified long timeout to an int timeout.
   * When too big, return the longest int timeout in milliseconds.
   * When zero or infinite (4294967295), return zero i.e. disable the timeout -> infinite.
   * 
   * @param timeout A timeout in milliseconds.
   * @return A timeout intelligently truncated (no wrap-around) as an int.
   * @see java.net.Socket#setSoTimeout(int). 
   */
  protected int longToIntTimeout(long timeout) {
    int intTimeout = 0;
    if ( timeout == 0 ) {
      this.logger_.finest("Zero timeout, disabling receive timeout");
    } else if ( timeout == 4294967295L ) { // infinite timeout
      this.logger_.finest("Infinite timeout, disabling receive timeout");
    } else if (timeout > Integer.MAX_VALUE)  {
      this.logger_.warning("Long timeout " + timeout 
              + " truncated to Int timeout " + Integer.MAX_VALUE);
      intTimeout = Integer.MAX_VALUE;
    } else {
      intTimeout = (int) timeout;
    }
    return intTimeout;
  }

  /**
   * Connects the socket on the client side, without a socket address.
   * 
   * @param connectTimeout The timeout in milliseconds to use when the socket
   *   could not be connected (immediately) and we must wait till 
   *   connect timeout expires.<br>
   * 
   * @throws CommException <code>ProtocolViolatedException</code> And subclasses, if
   *   an error occurs.
   */
  protected void connect(long connectTimeout) throws CommException { 
    // A null address means the call always ends in the subclass's handling of a null endpoint. The
    // client version rejects it.
    connect(null, connectTimeout); 
  }

  /**
   * Connects the socket to an aSocketAddress on the client side.
   * 
   * @param connectTimeout The timeout in milliseconds to use when the socket
   *   could not be connected (immediately) and we must wait till 
   *   connect timeout expires.<br>
   * @param aSocketAddress Socket address of a remote host.
   * 
   * @throws CommException <code>ProtocolViolatedException</code> And subclasses, if
   *   an error occurs.
   */
  protected abstract void connect(SocketAddress aSocketAddress, long connectTimeout) throws CommException;

  
  /*
   * @see java.net.ServerSocket#bind Same.
   */
  protected abstract void bind(SocketAddress endpoint) throws CommException;

  /*
   * @see java.net.ServerSocket#accept Same.
   */
  protected abstract SocketDescriptor accept() throws CommException;

  /*
   * Does nothing here and returns 0.
   */
  protected int listen(int backlog) {
    // Returning 0 means the backlog is ignored, unless a subclass overrides this method.
    return 0;
  }

  /**
   * Read data from socket.
   * 
   * @param buffer The buffer to fill. Can be allocated with a length larger than 
   *               minBytes constraint.
   * @param offset The index in the buffer as of which the data must be stored.
   * @param minBytes The exact number of bytes to read (constraint).
   * @param readTimeout The timeout to use when no byte is available to read
   *   before reading any byte in the whole frame. If the first read() is not
   *   successful *and* the timer expires, we stop waiting and return gracefully,
   *   with eventually zero bytes and no exception.
   *   If set to the infinite timeout, we'll block and wait for the first byte forever
   *   (use this value when you are in a message reader loop, but beware that
   *   in such a case, only way to escape this wait could sadly be a socket close() 
   *   from another thread).
   *   If set to zero timeout, we will not block at all and return gracefully
   *   if there is no byte currently available.<br>
   * @param interTimeout The timeout to use when at least one byte has already
   *   read in the current frame. We'll wait until either an additional byte
   *   is read or until the intercharacter timeout (reset after each single byte
   *   read) expires. If set to the infinite timeout, we'll block and wait for the next byte forever.<br>
   * @return The actual number of bytes read.
   * @throws CommException <code>ProtocolViolatedException</code> And subclasses, if
   *   an error occurs.
   */
  protected abstract int read(byte [] buffer, int offset, int minBytes, 
      long readTimeout, long interTimeout) throws CommException;

  /**
   * Write data to socket.
   * 
   * @param buffer The buffer to send.
   * @param offset The index in the buffer as of which the data must be read and
   *   sent.
   * @param bytesToWrite The exact number of bytes to write (constraint).
   * @param writeTimeout Specification of the tcp/ip socket 
   *   (@see java.io.OutputStream).<br>
   * @param interTimeout Specification of the tcp/ip socket 
   *   (@see java.io.OutputStream).<br>
   *   
   * @return The actual number of bytes written.
   * @throws CommException <code>ProtocolViolatedException</code> And subclasses, if
   *   an error occurs.
   */
  protected abstract int write(byte [] buffer, int offset, int bytesToWrite, 
      long writeTimeout, long interTimeout) throws CommException ;

  /*
   * Shuts down input and output of the socket.
   */
  protected abstract void shutdown() throws CommException;

  /*
   * @see java.net.Socket#close() Same.
   */
  protected abstract void close() throws CommException;

  /*
   * @see java.net.Socket#setReuseAddress(boolean) Same.
   */
  protected abstract void setReuseAddress(boolean enable) throws CommException;
  /*
   * @see java.net.Socket#getReuseAddress() Same.
   */
  protected abstract boolean getReuseAddress() throws CommException;

  /*
   * @see java.net.Socket#setKeepAlive(boolean) Same.
   */
  protected abstract void setKeepAlive(boolean enable) throws CommException;
  /*
   * @see java.net.Socket#getKeepAlive() Same.
   */
  protected abstract boolean getKeepAlive() throws CommException;

  /*
   * @see java.net.Socket#setOOBInline(boolean) Same.
   */
  protected abstract void setOOBInline(boolean enable) throws CommException;
  /*
   * @see java.net.Socket#getOOBInline Same.
   */
  protected abstract boolean getOOBInline() throws CommException;

  /*
   * @see java.net.Socket#setSoLinger(boolean,int) Same.
   */
  protected abstract void setSoLinger(boolean on, int timeout) throws CommException;
  /*
   * @see java.net.Socket#getSoLinger() Same.
   */
  protected abstract  int getSoLinger() throws CommException;

  /*
   * @see java.net.Socket#getInetAddress() Same.
   */
  protected abstract InetAddress getInetAddress() throws CommException;
  /*
   * @see java.net.Socket#getPort() Same.
   */
  protected abstract int getPort() throws CommException;
  /*
   * @see java.net.Socket#getLocalPort() Same.
   */
  protected abstract int getLocalPort() throws CommException;
}
