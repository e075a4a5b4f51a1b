/*
 * Wraps a java.net.ServerSocket behind the SocketDescriptor operations. bind() starts listening,
 * and each accept() blocks until a client connects, then returns a new client descriptor that
 * holds the connected socket. Data transfer, connect() and the per-connection option setters throw
 * a CommException built by notSupported(), while the matching getters return fixed values.
 * shutdown() and close() both just close the listening socket.
 */
package com.alnolix.de.jcomm;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * Listening TCP socket: it binds and accepts client sockets; reading and writing go through
 * the accepted descriptors.
 */
public class SocketDescriptorServer extends SocketDescriptor {

  /**
   * Created unbound, so setReuseAddress() can be applied before bind().
   */
  protected ServerSocket serverSocket_;

  public SocketDescriptorServer() throws CommException {
    super("[Server Socket]");
    try {
      serverSocket_ = new ServerSocket();
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
  }

  /**
   * Builds the exception but does not throw it. Callers write throw notSupported(...) so that the
   * method visibly ends there.
   */
  private CommException notSupported(String what) {
    CommException ce = new CommException(getName());
    ce.appendInfo("Server socket cannot " + what);
    return ce;
  }

  @Override
  protected void connect(SocketAddress aSocketAddress, long connectTimeout) throws CommException {
    throw notSupported("connect()");
  }

  @Override
  protected void bind(SocketAddress endpoint) throws CommException {
    try {
      serverSocket_.bind(endpoint);
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
  }

  @Override
  protected SocketDescriptor accept() throws CommException {
    try {
      Socket socket = serverSocket_.accept();
      // Logged at the finest level only, with the peer address of the accepted connection.
      this.getLogger().finest("Accepted connection from " + socket.getRemoteSocketAddress());
      // The returned descriptor holds the accepted socket. Closing this server socket later does
      // not close connections already accepted.
      return new SocketDescriptorClient(socket);
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
  }

  @Override
  protected int read(byte[] buffer, int offset, int minBytes, long readTimeout, long interTimeout) throws CommException {
    throw notSupported("read()");
  }

  @Override
  protected int write(byte[] buffer, int offset, int bytesToWrite, long writeTimeout, long interTimeout)
      throws CommException {
    throw notSupported("write()");
  }

  @Override
  protected void shutdown() throws CommException {
    // A listening socket has no half-close, so shutdown is the same as close.
    close();
  }

  @Override
  protected void close() throws CommException {
    try {
      // Checked first, so a second close(), or a close() after shutdown(), does nothing.
      if (!serverSocket_.isClosed()) {
        serverSocket_.close();
      }
    } catch (IOException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected void setReuseAddress(boolean enable) throws CommException {
    try {
      serverSocket_.setReuseAddress(enable);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected boolean getReuseAddress() throws CommException {
    try {
      return serverSocket_.getReuseAddress();
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected void setKeepAlive(boolean enable) throws CommException {
    throw notSupported("setKeepAlive()");
  }

  @Override
  protected boolean getKeepAlive() throws CommException {
    // Reported as false even though setKeepAlive() throws; the other stream-option getters below
    // do the same.
    return false;
  }

  @Override
  protected void setOOBInline(boolean enable) throws CommException {
    throw notSupported("setOOBInline()");
  }

  @Override
  protected boolean getOOBInline() throws CommException {
    return false;
  }

  @Override
  protected void setSoLinger(boolean on, int timeout) throws CommException {
    throw notSupported("setSoLinger()");
  }

  @Override
  protected int getSoLinger() throws CommException {
    return -1;
  }

  @Override
  protected InetAddress getInetAddress() throws CommException {
    // The local address the socket is bound to, or null before bind().
    return serverSocket_.getInetAddress();
  }

  @Override
  protected int getPort() throws CommException {
    // A server socket has no peer, so the port reported is the local listening port, the same
    // value getLocalPort() gives.
    return serverSocket_.getLocalPort();
  }

  @Override
  protected int getLocalPort() throws CommException {
    return serverSocket_.getLocalPort();
  }
}
