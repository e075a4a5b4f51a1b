package com.alnolix.de.jcomm;

/**
 * A TCP connector class,
 * mostly needed to implement end point address wildcard handling.
 *
 */
class TcpConnector extends IpConnector
{


/**
 * constructor
 */
public
TcpConnector (TcpSocketAddr sock, TcpSocketAddr mysock, TcpParameters params)
  throws CommException
{
  super(sock, mysock, params);
  socket_ = sock;
  mysocket_ = mysock;
  params_ = params;
  name_ = "TcpConnector";
  connectorLogger_.finest("TcpConnector constructed");
}


/**
 * destructor
 */
public void
destroy ()
  throws CommException
{
  connectorLogger_.finest("destroying TcpConnector...");
  try
  {
    disconnectAll();
  }
  catch (CommException ex)
  {
    // only log exceptions in destructor
    connectorLogger_.fine("Exception on disconnectAll in destructor: " + ex);
  }
  connectorLogger_.finest("TcpConnector destroyed");
  super.destroy();
}


/**
 * Does the connection specific peer connection with specific addressing
 *  wildcard handling.
 *
 * @return the established connection
 */
protected Connection
doConnect ()
  throws CommException
{
  Connection conn = null;
  connectorLogger_.finest("TcpConnector doConnect(), timeout = " + getConnectTimeout() + " ms...");
  if (!getTcpParameters().getActive())
  {
    getMasterSockFd().connect(getConnectTimeout());
  }
  conn = (Connection) new TcpConnection(getTcpSocket(), getMyTcpSocket(), getTcpParameters());
  try 
  {
    ((TcpConnection) conn).doConnect(getMasterSockFd(), getConnectTimeout());
  } 
  catch(CommException commEx)
  {
    conn.destroy();
    throw commEx;
  }
  return conn;
}

/**
 * Does the connection specific peer disconnection
 *
 * @param connection connection to disconnect
 */
protected void
doDisconnect (Connection connection)
  throws CommException
{
}

public String
getName ()
{
  return (name_);
}


public IpParameters
getIpParameters ()
{
  return (params_);
}


/**
 * Gets the parameter of the TCP/IP connection
 *
 * @return the parameter
 */
public TcpParameters
getTcpParameters ()
{
  return (params_);
}


/**
 * Gets the remote side socket address
 *
 * @return the remote side socket address
 */
public IpSocketAddr
getSocket ()
{
  return (socket_);
}


/**
 * Gets the remote side socket address
 *
 * @return the remote side socket address
 */
public TcpSocketAddr
getTcpSocket ()
{
  return (socket_);
}


/**
 * Gets the local side socket address
 *
 * @return the local side socket address
 */
public IpSocketAddr
getMySocket ()
{
  return (mysocket_);
}


/**
 * Gets the local side socket address
 *
 * @return the local side socket address
 */
public TcpSocketAddr
getMyTcpSocket ()
{
  return (mysocket_);
}


protected TcpSocketAddr socket_;
protected TcpSocketAddr mysocket_;
protected TcpParameters params_;
/** The name of this connector. */
protected String name_;
}
