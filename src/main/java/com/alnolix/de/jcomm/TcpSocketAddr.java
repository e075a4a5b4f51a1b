/*
 * Describes a TCP endpoint address and the socket work tied to it: it picks a client or server
 * descriptor by connection direction, accepts an incoming connection on a server descriptor, and
 * builds the peer's address from an accepted descriptor.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;

/**
 * The "end point" TCP address definition.
 *
 */
public
class TcpSocketAddr
  extends IpSocketAddr
{


/**
 * constructor
 */
public
TcpSocketAddr (String host, String port)
  throws InvalidValueException
{
  super(host, port, "tcp");
}


/**
 * constructor
 */
public
TcpSocketAddr ()
  throws InvalidValueException
{
  super(null, null, "tcp");
}


public SocketDescriptor
create_descriptor(boolean isActive)
  throws CommException
{
  SocketDescriptor desc = null;
  
  // An active side gets a client descriptor and a passive side gets a server descriptor.
  if (isActive)
  {
    desc = (SocketDescriptor) new SocketDescriptorClient();
  }
  else
  {
    desc = (SocketDescriptor) new SocketDescriptorServer();
  }
  return (desc);
}


protected SocketDescriptor
getConnection(SocketDescriptor sd)
  throws CommException
{
  SocketDescriptor conn = (SocketDescriptor) sd.accept();
  // A null from accept() becomes a CommException, so callers never get a null descriptor.
  if (conn == null)
  {
    CommException ex = new CommException(getName());
    ex.appendInfo("accept() returned null pointer");
    throw ex;
  }
  return (conn);
}


protected
IpSocketAddr
getPeerSocket(SocketDescriptor sd)
  throws CommException
{
  try{
    // The peer's host is taken as its numeric address and its port as a decimal string, so port
    // 8080 becomes "8080".
    return (IpSocketAddr) new TcpSocketAddr(
        sd.getInetAddress().getHostAddress(),
        Integer.toString(sd.getPort())
      );
  }catch (InvalidValueException invalEx) {
    // A rejected host or port is rethrown as a CommException carrying this address's name.
    invalEx.appendInfo("Failed to build TCP Peer Socket Address");
    throw new CommException(invalEx, getName());
  }
}


}
