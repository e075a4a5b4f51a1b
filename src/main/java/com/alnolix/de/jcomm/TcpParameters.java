package com.alnolix.de.jcomm;

/**
 * The parameter object for TCP Connections
 */
public class TcpParameters
  extends IpParameters
{


/**
 * constructor
 */
public
TcpParameters (boolean active)
{
  super(active, false, true, false, 0);
}


/**
 * constructor
 */
public
TcpParameters (boolean active, boolean exclusive, boolean blocking)
{
  super(active, exclusive, blocking, false, 0);
}


/**
 * constructor
 */
public
TcpParameters (
  boolean active,
  boolean exclusive,
  boolean blocking,
  boolean reuseaddr,
  int linger
)
{
  super(active, exclusive, blocking, reuseaddr, linger);
}


/**
 * Applies the parameters set on an existing socket.
 *
 * @param desc SocketDescriptor
 */
public void
applyto (SocketDescriptor desc)
  throws CommException
{
  super.applyto(desc);
}


}
