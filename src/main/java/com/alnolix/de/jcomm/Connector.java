package com.alnolix.de.jcomm;

import com.alnolix.de.jlog.InstanceCounter;

import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Logger;

/**
* Connects to a peer.
*/
public abstract class Connector
{
	///////////////////////////////////////////
	// life cycle management
	///////////////////////////////////////////

	/** Object cleanup and destruction method. Called when the object is not needed anymore. Use this instead of finalize() */
	public synchronized void destroy( )
		throws CommException
	{
		// Subclasses must call disconnectAll() themselves; this base method can only warn, not
		// disconnect.
		if (! disconnectAllCalled_ ) connectorLogger_.warning("Internal error: Connector::disconnectAll() was not called, see source.");
		if (! disconnectAllCalled_ ) connectorLogger_.finest("The child class of Connector that implements doDisconnect should call disconnectAll() in the destructor. This cannot be done by the Connector destructor, because the overloaded doDisconnect method could not be called, because this child instance would already be destroyed.");

		try
		{
			// Leftover connections are only reported here; the finally block still records the
			// destruction in the instance counter.
			if (connections_.size() != 0)
				connectorLogger_.warning("Internal error: "+connections_.size()+ " connection(s) were not cleanly closed");
		}
		finally
		{
			ic_.destroyed();
			ctrlLogger_.finest("Connector `"+getName()+"' destroyed ("+getNonDestroyed() + " total)");
		}
	}

	@Override
	protected void finalize()
	{
		ctrlLogger_.finest("Connector finalized");
		ic_.finalised();
	}

	///////////////////////////////////////////
	// operations
	///////////////////////////////////////////

	/** Performs the actual connect operation.
	* @return New Connection instance.
	* @param timeout Maximum wait time for connection opening. Only applies to the connect phase itself, not to the operation of the established connection. See {@link Connection#setReadTimeouts} for this.
	* @exception CommException Communication problem.
	*/
	public Connection connect( long timeout )
		throws CommException
	{
		// adminstrative stuff...
		long origTimeout = getConnectTimeout();
		// The given timeout applies only while doConnect runs; the previous value is restored in
		// the finally block even if doConnect throws.
		setConnectTimeout(timeout);
		Connection con = null;

		try
		{
			con = doConnect();

			synchronized(this)
			{
				// The connection is registered before its timeouts are set, so that disconnect()
				// can find and remove it if setting them fails.
				connections_.add(con); // add before setting the timeouts, so disconnect() can find it if that fails
				connectorLogger_.finest("Connector `"+getName()+"' connect("+timeout+" ms) OK, now having "+connections_.size()+" connection(s) active");
			}
		}
		finally
		{
			setConnectTimeout(origTimeout);
		}

		try
		{
			// A null result from doConnect is only logged; the later getName call on it then
			// throws a NullPointerException.
			if (con != null)
			{
				// set read timeouts according to most recent connect information
				con.setReadTimeouts(getTotalReadTimeout(), getByteReadTimeout());
				con.setWriteTimeouts(getTotalWriteTimeout(), getByteWriteTimeout());
			}
			else
			{
				connectorLogger_.warning("doConnect() returned null - should throw!");
			}
		}
		catch(CommException x)
		{
			connectorLogger_.fine("CommException while setting timeouts " + x);
			// On failure the half-configured connection is disconnected and destroyed before the
			// exception is rethrown, so the caller never receives it.
			disconnect(con);
			throw x;
		}
		catch(RuntimeException x)
		{
			connectorLogger_.fine("RuntimeException while setting timeouts " + x);
			disconnect(con);
			throw x;
		}

		ctrlLogger_.finest("Connector `"+getName()+"' created new connection "+con.getName( ));

		return con;
	}
	
	/** Performs the actual connect operation using preset connection timeout.
	* @return New Connection instance.
	* @exception CommException Communication problem.
	*/
	public Connection connect()
		throws CommException
	{
		return connect(getConnectTimeout());
	}

	/** Performs the actual disconnect operation.
	* @exception CommException Communication problem.
	*/
	public synchronized void disconnect (Connection connection)
		throws CommException
	{
		// Null is rejected explicitly, so the caller gets a message naming this connector rather
		// than a failure deeper in the method.
		if (connection == null)
		{
			String s = "disconnect(null) called on connector `"+getName()+"'";
			connectorLogger_.finest(s);
			throw new NullPointerException(s);
		}

		String instanceName;
		try
		{
			// A connection that has already been destroyed may fail here; any exception is turned
			// into a CommException.
			instanceName = connection.getName();
		}
		catch(Exception x)
		{
			connectorLogger_.severe("connection.getName() failed in disconnect(), maybe you called disconnect() twice and  connection is already destroyed?");
			throw new CommException(x, "[unknown]");
		}

		ctrlLogger_.finest("Connector `"+getName()+"' being disconnecting connection ("+instanceName+")...");
		Iterator i = connections_.iterator();
		while(i.hasNext())
		{
			// Matched by identity, not equals, so only this exact registered instance is removed.
			if (i.next() == connection)
			{
				// Order matters: transport disconnect first, then destroy the connection, then
				// deregister it. If doDisconnect throws, the connection stays registered.
				doDisconnect(connection);
				connection.destroy();
				i.remove();
				ctrlLogger_.finest("OK, Connector `"+getName()+"' disconnected ("+instanceName+"). "+"Now having "+connections_.size()+" connection(s) active");
				return;
			}
		}

		// Reached when the connection is unknown or was already disconnected; this is reported as
		// an error rather than ignored.
		CommException x = new CommException(instanceName);
		x.appendInfo("The connection ("+instanceName+") is not administrated (or already disconnected) by the connector "+getName()+". This is definitely an internal error");
		ctrlLogger_.finest("Connector cannot disconnect because unknown connection, throwing "+x);
		throw x;
	}

	///////////////////////////////////////////
	// attributes
	///////////////////////////////////////////

	/** Returns communication system dependent information on the line used.
	* @param type Buffer for implementor type name.
	* @param locAddr Buffer for local address on the network (transport layer). For TCP/IP: "203.0.113.10:43523"
	* @param remAddr Buffer for remote address. See locAddr.
	* @param add For additional info, as provided by the implementation.
	* @exception CommException Communication problem.
	*/
	public abstract void getNetworkInfo (StringBuffer type, StringBuffer locAddr, StringBuffer remAddr, StringBuffer add)
		throws CommException;

	/** Returns communication system dependent information on the line used.
	* @param info An instance if NetworkInfo
	* @exception CommException Communication problem.
	* @see getNetworkInfo
	*/
	public void getNetworkInfo (NetworkInfo info)
		throws CommException
	{
		// The buffers start with the current NetworkInfo values, so fields the implementation does
		// not fill keep their previous content.
		StringBuffer type     = new StringBuffer(info.type_);
		StringBuffer locAddr  = new StringBuffer(info.localAddr_);
		StringBuffer remAddr  = new StringBuffer(info.remoteAddr_);
		StringBuffer add      = new StringBuffer(info.extraInfo_);
		try
		{
			getNetworkInfo(type,locAddr,remAddr,add);
		}
		finally
		{
			// Copied back in finally, so values written before an exception are still stored in
			// info.
			info.type_          = type.toString();
			info.localAddr_     = locAddr.toString();
			info.remoteAddr_    = remAddr.toString();
			info.extraInfo_     = add.toString();
		}
	}

	/** Marks the connector as detached from further use. */
	public synchronized void detach()
		throws CommException
	{
		detached_ = true;
	}

	/** May contain name of Connection establishment means, for debugging purposes. */
	public abstract String getName() throws CommException;

	/** Returns the connect timeout. */
	public long getConnectTimeout()
		throws CommException
	{
		return connectTimeout_;
	}

	/** Returns the totalReadTimeout. */
	public long getTotalReadTimeout()
		throws CommException
	{
		return totalReadTimeout_;
	}

	/** Returns the byteReadTimeout. */
	public long getByteReadTimeout()
		throws CommException
	{
		return byteReadTimeout_;
	}

	/** Returns the totalWriteTimeout. */
	public long getTotalWriteTimeout()
		throws CommException
	{
		return totalWriteTimeout_;
	}

	/** Returns the byteWriteTimeout. */
	public long getByteWriteTimeout()
		throws CommException
	{
		return byteWriteTimeout_;
	}

/** Sets the connect timeout.
* @param timeout Timeout value.
*/
	public void setConnectTimeout( long timeout ) throws CommException
	{
		connectTimeout_ = timeout;
	}

	/** Sets the total and byte read timeouts.
	* @param totalTimeout Total timeouts allowed, from one message to the next, in milliseconds.
	* @param byteTimeout Timeout until next byte must be delivered, in milliseconds.
	* @exception CommException Communication problem.
	*/
	public void setReadTimeouts( long totalTimeout, long byteTimeout )
		throws CommException
	{
		totalReadTimeout_ = totalTimeout;
		byteReadTimeout_ = byteTimeout;	}

	public void setWriteTimeouts( long totalTimeout, long byteTimeout )
		throws CommException
	{
		totalWriteTimeout_ = totalTimeout;
		byteWriteTimeout_ = byteTimeout;
	}

	// Constructor
	protected Connector( long connectTimeout )
		throws CommException
	{
		// 0xFFFFFFFEL is DEFAULT_MILLISECS
		if (connectTimeout == 0xFFFFFFFEL) throw new InvalidTimeoutException("Connector(DEFAULT_MILLISECS)", connectTimeout, connectTimeout);
		// The connect timeout must be explicit, but the read and write timeouts start at the
		// default marker 0xFFFFFFFEL.
		connectTimeout_ = connectTimeout;
		totalReadTimeout_= 0xFFFFFFFEL;
		byteReadTimeout_ = 0xFFFFFFFEL;
		totalWriteTimeout_= 0xFFFFFFFEL;
		byteWriteTimeout_ = 0xFFFFFFFEL;
		detached_ = false;
		disconnectAllCalled_ = false;
		connections_ = new Vector();
		connectorLogger_ = Logger.getLogger("com.alnolix.de.jcomm.connector");
		ctrlLogger_ = Logger.getLogger("com.alnolix.de.jcomm.ctrl");
		ctrlLogger_.finest("Connector constructed ("+getNonDestroyed()+" total)");
		// Every constructed instance must be matched by destroy(), which calls ic_.destroyed(),
		// for the counter to balance.
		ic_.constructed();
	}

	/** check if class is detached */
	protected synchronized boolean isDetached()
		throws CommException
	{
		return detached_;
	}

	/** Performs the actual connect operation. */
	protected abstract Connection doConnect()
		throws CommException;

	/** Performs the actual disconnect operation. */
	protected abstract void doDisconnect( Connection connection )
		throws CommException;

	/** disconnect all open connections */
	protected synchronized void disconnectAll()
		throws CommException
	{
	ctrlLogger_.finest("Connector::disconnectAll()");
	if (disconnectAllCalled_) connectorLogger_.warning("Connector::disconnectAll() was already called before!");
		// The flag is set first, so destroy() does not warn even if an individual disconnect fails
		// below.
		disconnectAllCalled_ = true;
		if (connections_.size()>0) connectorLogger_.info("The connector `"+getName()+"' has "+connections_.size() + " connection(s) in disconnectAll(). Please call connector->disconnect(connection) for all connections. I will try to clean up.");
		for(java.util.Iterator i=connections_.iterator(); i.hasNext();)
		{
			Connection conn = (Connection) i.next();
			if (conn != null)
			{
				try
				{
					// A CommException from one connection is logged and skipped so the remaining
					// connections are still cleaned up; the entry is removed either way.
					doDisconnect(conn);
					conn.destroy();
				}
				catch(CommException x)
				{
					connectorLogger_.warning("CommException in doDisconnect called by disconnectAll()" + x);
					connectorLogger_.warning("CommException: will be ignored!");
				}
			}
			i.remove();
		}
		ctrlLogger_.finest("Connector::disconnectAll() OK");
	}

	public static String getInstanceInfo() { return ic_.getInfoString(); }
	public static int getNonDestroyed() { return ic_.getNonDestroyed(); }
	public static int getNonFinalised() { return ic_.getNonFinalised(); }
	private static InstanceCounter ic_ = new InstanceCounter("Connector");

	///////////////////////////////////////////
	// Members
	///////////////////////////////////////////
	long connectTimeout_;
	long totalReadTimeout_;
	long byteReadTimeout_;
	long totalWriteTimeout_;
	long byteWriteTimeout_;
	boolean detached_;
	boolean disconnectAllCalled_;
	protected Logger connectorLogger_;
	protected Logger ctrlLogger_;
	Vector connections_; // of connection instances
}
