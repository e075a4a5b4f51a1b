package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/**
 * A TCP connection class,
 * mostly needed to implement end point address wildcard handling.
 *
 */
class TcpConnection extends IpConnection
{


/**
 * Creates a new TcpConnection object.
 */
public
TcpConnection (TcpSocketAddr sock, TcpSocketAddr mysock, TcpParameters params)
  throws CommException
{
  socket_ = sock;
  mySocket_ = mysock;
  params_ = params;
  String dir;
  if (params.getActive()) dir = " --> ";
  else dir = " <-- ";
  Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("TcpConnection constructed for " + mysock + dir + sock);
}


/**
 * Destroys the TcpConnection.
 */
public void
destroy ()
  throws CommException
{
  Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("TcpConnection destroyed");
  super.destroy();
}


public void
handleMessage (
  String targetName,
  String command,
  ByteBuffer answer,
  ByteBuffer parameters
)
  throws CommException
{
  super.handleMessage(targetName, command, answer, parameters);

  if (targetName.compareToIgnoreCase("tcp") == 0)
  {
    // no tcp commands are supported
    CommException ex = new CommException(getName());
    ex.appendInfo("handleMessage(\"" + targetName + "\", \"" + command + "\", ...): command is invalid (not supported)");
    throw ex;
  }
  
  return;
}


public void
doConnect (
  SocketDescriptor masterSocket,
  long timeout
)
  throws CommException
{
  String name;
  // if we have a wildcard socket address, try to resolve it with our my socket descriptor
  getSocket().takeNumericAuto(getMySocket());
  getMySocket().takeNumericAuto(getSocket());
  ipLogger_.finest("TCP doConnect() entered: socket=" + getSocket() + ", mysocket=" + getMySocket() + ", timeout=" + timeout + " ms");
  // properties depend on the direction of the connection
  if (getParameters().getActive())
  {
    // set mysockfd to master (bind()-able) fd
    setMySockFd(masterSocket);
    getMySocket().connectto(
        getMySockFd(),
        getSocket(),
        timeout
      );
    name = "TCP:" + getMySocket().getName() + " --> " + getSocket().getName();
  }
  else
  {
    // after successful accept... the passive socket descriptor
    setMySockFd(getMySocket().getConnection(masterSocket));
    // set peer socket
    socket_ = getMySocket().getPeerSocket(getMySockFd());
    name = "TCP:" + getMySocket().getName() + " <-- " + getSocket().getName();
  }
  setName(name);
  ipLogger_.finest("TCP doConnect() got connection: " + getName());
  ipLogger_.finest("TCP doConnect() leaving: master: " + masterSocket + ", mysock: " + getMySockFd());
}


protected IpSocketAddr
getSocket ()
{
  return (socket_);
}


protected IpSocketAddr
getMySocket ()
{
  return (mySocket_);
}


protected IpParameters
getParameters ()
{
  return (params_);
}


private IpSocketAddr socket_;
private IpSocketAddr mySocket_;
private TcpParameters params_;


}
