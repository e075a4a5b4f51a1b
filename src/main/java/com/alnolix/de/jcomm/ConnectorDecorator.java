package com.alnolix.de.jcomm;

import java.util.Iterator;
import java.util.Vector;

/**	Abstract class for connector decorators like SslTcpConnector.
	It does not establish or destroy connections itself but redirects
	timeouts and network info to its owned connector. Each connection
	created by connecting the owned connector is wrapped by
	createDecoratedConnection and remembered together with the lower
	connection, so that disconnect can release both.
	Class itself not usable - needs a derived decorator.

 */

public abstract class ConnectorDecorator extends Connector {

  // ----------------------------------------------------------------
  //
  // construction
  //
  // ----------------------------------------------------------------

  // 4294967294L: connect timeout not given, take the owned connector's
  protected ConnectorDecorator(Connector connector, long connectTimeout)
    throws CommException {
    // The sentinel 4294967294L means no timeout was given, so the owned connector's timeout is
    // used. A null connector keeps the sentinel. A given timeout is set on the owned connector,
    // where the decorator's timeouts live.
    super(connectTimeout == 4294967294L && connector != null
	    ? connector.getConnectTimeout()
	    : connectTimeout);
    connector_ = connector;
    if (connector != null && connectTimeout != 4294967294L) connector.setConnectTimeout(connectTimeout);
    decoratedConnections_ = new Vector();
    // name_ is set after the list and connector, and logged only once both exist.
    name_ = "ConnectorDecorator(" + ((connector_ != null) ? connector_.getName() : "null") + ")";
    ctrlLogger_.finest(name_ + " constructed");
  }

  protected ConnectorDecorator(Connector connector)
    throws CommException {
    super(connector != null
	    ? connector.getConnectTimeout()
	    : 4294967294L);
    decoratedConnections_ = new Vector();
    connector_ = connector;
    name_ = "ConnectorDecorator(" + ((connector_ != null) ? connector_.getName() : "null") + ")";
    ctrlLogger_.finest(name_ + " constructed");
  }

  public synchronized void destroy() throws CommException {
    // we do NOT have any own destroy but we have to destroy owned connection
    ctrlLogger_.finest(name_ + " destroying owned connector");
    // Destroys the owned connector first and the base afterwards. This throws if the decorator was
    // built with a null connector.
    getConnector().destroy();
    ctrlLogger_.finest(name_ + " destroyed");
    super.destroy();
  }


  // ---------------------------------------------------------------------------
  //
  //  Connector() implementation
  //
  // ---------------------------------------------------------------------------
  public String getName() {
    return name_;
  }

  public synchronized void getNetworkInfo(
    StringBuffer local,
    StringBuffer remote,
    StringBuffer clientLocal,
    StringBuffer clientRemote
    ) throws CommException {
    // Only local is refilled from the owned connector. Remote and clientLocal are cleared before
    // the lower call, and clientRemote is left to that call.
    remote.replace(0, remote.length(), "");
    clientLocal.replace(0, clientLocal.length(), "");
    String ownerName;
    if (connector_ != null) {
      getConnector().getNetworkInfo(local, remote, clientLocal, clientRemote);
      ownerName = local.toString();
    } else {
      ownerName = "null";
    }
    // Local is wrapped as "decorator(<lower local>)", or "decorator(null)" with no owned
    // connector.
    local.replace(0, local.length(), new StringBuffer("decorator(").append(ownerName).append(")").toString());
  }

  protected Connection doConnect() throws CommException {
    ctrlLogger_.finest("ConnectorDecorator doConnect(), trying to connect lower " + getConnector().getName() + " and then decorate connection, timeout = " + getConnectTimeout() + " ms...");

    // If connecting the lower connector or decorating it throws, nothing is recorded. A lower
    // connection that was already made is then disconnected again.
    Connection connection = getConnector().connect(getConnectTimeout());
    Connection dConnection = null;
    try {
      dConnection = createDecoratedConnection(connection);
    } finally {
      if (dConnection == null) {
	getConnector().disconnect(connection);
      }
    }

    synchronized(this) {
      // Every decorated connection is paired with its lower one so disconnect can release both.
      decoratedConnections_.add(new Decorated(dConnection, connection));
    }

    return dConnection;
  }

  protected void doDisconnect(Connection conn) throws CommException {
    // we do not have any own doDisconnect
  }

  // We overload Connector::disconnect(Connection)
  public synchronized void disconnect(Connection dConnection) throws CommException {
    ctrlLogger_.finest("ConnectorDecorator overloaded disconnect()");

    for ( Iterator i = decoratedConnections_.iterator(); i.hasNext(); ) {
      Decorated deco = ( Decorated ) i.next();

      // Matches by identity, not equals, because each decorated connection is a distinct object.
      if ( deco.first == dConnection ) {
	Connection decorated = deco.first;
	Connection conn = deco.second;
	String dName = decorated.getName();
	String cName = conn.getName();

	// call base disconnect for decoratedConnection
	super.disconnect(decorated);
	i.remove();

	// destroy lower
	getConnector().disconnect(conn);
	ctrlLogger_.finest("OK, ConnectorDecorator disconnected lower connection (" + cName + ") used by (" + dName + ")");
	return;
      }
    }

    // A connection that was not created by this decorator, or that was already disconnected, ends
    // here.
    CommException e = new CommException(dConnection.getName());
    e.appendInfo("The connection " + dConnection.getName() + " is not administrated by the ConnectorDecorator " + getName() +
	 ". This is definitely an internal error");
    ctrlLogger_.finest("ConnectorDecorator cannot disconnect because unknown connection, throwing " + e);
    throw e;
  }

  // ---------------------------------------------------------------------------
  //
  //  all the additional stuff, e.g.
  //  - getter/setter
  //  - timeouts forwarded to the owned connector
  //
  // ---------------------------------------------------------------------------
  protected Connector getConnector() { return connector_; }

  protected abstract Connection createDecoratedConnection(Connection connection) throws CommException;

  /**
   * All timeouts live in the owned connector. Setting them here changes them for every user of
   * that connector.
   */
  public long getConnectTimeout() throws CommException {
    return getConnector().getConnectTimeout();
  }
  public long getTotalReadTimeout() throws CommException {
    return getConnector().getTotalReadTimeout();
  }
  public long getByteReadTimeout() throws CommException {
    return getConnector().getByteReadTimeout();
  }
  public long getTotalWriteTimeout() throws CommException {
    return getConnector().getTotalWriteTimeout();
  }
  public long getByteWriteTimeout() throws CommException {
    return getConnector().getByteWriteTimeout();
  }
  public void setConnectTimeout(long newConnectTimeout) throws CommException {
    getConnector().setConnectTimeout(newConnectTimeout);
  }
  public void setReadTimeouts(long totalTimeout, long byteTimeout) throws CommException {
    getConnector().setReadTimeouts(totalTimeout, byteTimeout);
  }
  public void setWriteTimeouts(long totalTimeout, long byteTimeout) throws CommException {
    getConnector().setWriteTimeouts(totalTimeout, byteTimeout);
  }

  // ---------------------------------------------------------------------------
  //
  //  data
  //
  // ---------------------------------------------------------------------------
  private Connector connector_;
  /**
   * first is the decorated connection handed out, second is the lower connection it wraps.
   */
  class Decorated {
    Connection first;
    Connection second;
    Decorated(Connection d, Connection c) { first = d; second = c; }
  }
  private Vector decoratedConnections_;
  protected String name_;
}
