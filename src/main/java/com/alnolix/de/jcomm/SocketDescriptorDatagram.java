/*
 * Wraps a java.net.DatagramSocket behind the SocketDescriptor operations. The socket is created
 * unbound, so options such as address reuse can be set first. bind() or connect() then binds it,
 * and connect() also fixes the one peer that send and receive use. read() waits for one datagram
 * and returns its length, or 0 when the timeout passes. write() sends the given bytes as one
 * datagram. accept() throws, while the keep-alive, out-of-band and linger setters do nothing and
 * their getters return fixed values.
 */
package com.alnolix.de.jcomm;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * UDP socket: connect() fixes the peer, each write sends one datagram and each read returns
 * one datagram (cut to the buffer room left).
 */
public class SocketDescriptorDatagram extends SocketDescriptor {

  /**
   * Created unbound in the constructor and owned by this descriptor until close().
   */
  protected DatagramSocket socket_;

  public SocketDescriptorDatagram() throws CommException {
    super("[Datagram Socket]");
    try {
      // A null address gives an unbound socket, so setReuseAddress() can still take effect before
      // bind() or connect() binds it.
      socket_ = new DatagramSocket(null);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected void connect(SocketAddress aSocketAddress, long connectTimeout) throws CommException {
    if (aSocketAddress == null) {
      CommException ce = new CommException(getName());
      ce.appendInfo("null remote address");
      throw ce;
    }
    try {
      // The socket needs a local port to connect. bind(null) picks an ephemeral port on the
      // wildcard address, unless bind() already gave one.
      if (!socket_.isBound()) {
        socket_.bind(null);
      }
      // After this, receive only takes datagrams from this peer, and write() can build packets
      // without a destination address.
      socket_.connect(aSocketAddress);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected void bind(SocketAddress endpoint) throws CommException {
    try {
      socket_.bind(endpoint);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected SocketDescriptor accept() throws CommException {
    CommException ce = new CommException(getName());
    ce.appendInfo("Datagram socket cannot accept()");
    throw ce;
  }

  @Override
  protected int read(byte[] buffer, int offset, int minBytes, long readTimeout, long interTimeout) throws CommException {
    // The packet's room is the rest of the buffer after offset. A longer datagram is cut to that
    // room and its extra bytes are lost.
    DatagramPacket packet = new DatagramPacket(buffer, offset, buffer.length - offset);
    try {
      // setSoTimeout(0) would block without limit, so a zero read timeout becomes a 1 ms poll
      // instead.
      socket_.setSoTimeout(readTimeout == 0 ? 1 : longToIntTimeout(readTimeout));
      socket_.receive(packet);
      return packet.getLength();
    } catch (SocketTimeoutException ste) {
      // A timeout is returned as 0 bytes read rather than an error, the same result an empty
      // datagram gives.
      return 0;
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
  }

  @Override
  protected int write(byte[] buffer, int offset, int bytesToWrite, long writeTimeout, long interTimeout)
      throws CommException {
    try {
      socket_.send(new DatagramPacket(buffer, offset, bytesToWrite));
      // send() either sends the whole datagram or throws, so the full count is returned.
      return bytesToWrite;
    } catch (IOException ioe) {
      throw new CommException(ioe, this.getName());
    }
  }

  @Override
  protected void shutdown() throws CommException {
    // Only drops the peer set by connect(); the socket stays bound and open.
    socket_.disconnect();
  }

  @Override
  protected void close() throws CommException {
    socket_.close();
  }

  @Override
  protected void setReuseAddress(boolean enable) throws CommException {
    try {
      socket_.setReuseAddress(enable);
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected boolean getReuseAddress() throws CommException {
    try {
      return socket_.getReuseAddress();
    } catch (SocketException e) {
      throw new CommException(e, this.getName());
    }
  }

  @Override
  protected void setKeepAlive(boolean enable) throws CommException {
    // no keep-alive on datagrams
  }

  @Override
  protected boolean getKeepAlive() throws CommException {
    return false;
  }

  @Override
  protected void setOOBInline(boolean enable) throws CommException {
    // no out-of-band data on datagrams
  }

  @Override
  protected boolean getOOBInline() throws CommException {
    return false;
  }

  @Override
  protected void setSoLinger(boolean on, int timeout) throws CommException {
    // no linger on datagrams
  }

  @Override
  protected int getSoLinger() throws CommException {
    return -1;
  }

  @Override
  protected InetAddress getInetAddress() throws CommException {
    return socket_.getInetAddress();
  }

  @Override
  protected int getPort() throws CommException {
    return socket_.getPort();
  }

  @Override
  protected int getLocalPort() throws CommException {
    return socket_.getLocalPort();
  }
}
