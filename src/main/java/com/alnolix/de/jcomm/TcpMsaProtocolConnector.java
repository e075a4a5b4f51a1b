package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.LogUtil;

/**
 * A connector which returns TcpMsaProtocolConnection objects.
 *
 */
public class TcpMsaProtocolConnector extends ConnectorDecorator
{


/**
 * constructor
 *
 * @param con The connector to decorate
 * @param address This is the used logical HSC address.
 */
public
TcpMsaProtocolConnector (Connector con, byte address)
  throws CommException
{
  super(con);
  hscModuleAddress_ = address;
  name_ = "TcpMsaProtocolConnector(";
  name_ += con.getName();
  name_ += ", 0x";
  name_ += LogUtil.getByteToHexStr(address);
  name_ += ")";
  ctrlLogger_.finest(name_ + " constructed");
}


/**
 * destructor
 */
public synchronized void
destroy ()
  throws CommException
{
  disconnectAll();
  super.destroy();
}


/**
 * Create a connection object for a connection to the established "IP layer".
 *
 * @param decorated the established IP connection (TCP, for example)
 *
 * @return the new connection
 */
protected Connection
createDecoratedConnection(Connection decorated)
  throws CommException
{
  return new TcpMsaProtocolConnection(decorated, hscModuleAddress_);
}


protected byte hscModuleAddress_;


}
