/*
 * Base for IP connectors that own one master socket descriptor. The constructor creates it from
 * the local address and parameters, names it, applies the socket options and caches the protocol
 * and address strings that getNetworkInfo copies out later. destroy closes the master descriptor
 * and logs a failure instead of throwing it, so the base Connector destroy still runs. Subclasses
 * supply connect and disconnect and the addresses and parameters.
 */
package com.alnolix.de.jcomm;

import java.util.logging.Logger;

public abstract class IpConnector extends Connector {

	// constructor
	public IpConnector(IpSocketAddr socketname,
			IpSocketAddr myname,
			IpParameters localParms)
						throws CommException
	{
		super(0xffffffffL);
		
		// The descriptor must exist before give_name and applyto act on it, and getActive's value
		// is handed to create_descriptor to choose what kind of descriptor it creates.
		setMasterSockFd(myname.create_descriptor(localParms.getActive()));
		myname.give_name(getMasterSockFd());
		localParms.applyto(getMasterSockFd());

		// The strings are computed once, in the form "address:port", so getNetworkInfo reports the
		// addresses as they were given at construction.
		typeInfo_ = socketname.getProtoName();

		String localport = myname.getPortName();
		localAddressInfo_ = myname.getAddrName() 
			+ ":" + localport;

		String remoteport = socketname.getPortName();
		remoteAddressInfo_ = socketname.getAddrName() + ":" +
			remoteport;
		Logger.getLogger("com.alnolix.de.jcomm.ctrl").
			finest("IpConnector constructed, local:" 
			+ localAddressInfo_ + " remote:" + 
			remoteAddressInfo_);
	}


	public void destroy() throws CommException {
		try {
			connectorLogger_.finest("Destroying IpConnector...");

			// A failing close is logged as a warning and not rethrown, so super.destroy() below
			// always runs.
			close();
		}
		catch(CommException e) {
			connectorLogger_.warning("Exception while closing master socket: " + e);
		}
		
		Logger.getLogger("com.alnolix.de.jcomm.ctrl").
			finest("IpConnector destroyed");

		super.destroy();
	}
		

	// getNetworkInfo
	// Return network information regarding this connector.
	/**
	 * \param type Returning decription of the connection
	 * \param localAddress The address of the local endpoint,
	 * 				e. g. "127.0.0.1:1234"
	 * \param remoteAddress The address of the remote endpoint,
	 * 				e. g. "192.168.0.10:80"
	 * \param port Not used
	 */
	public void getNetworkInfo (StringBuffer type, 
			  StringBuffer localAddress, 
			  StringBuffer remoteAddress, 
			  StringBuffer port)
	       throws CommException {

		// The port buffer is left unchanged, and the three cached strings are copied over the
		// whole content of the other buffers.
		type.replace(0, type.length(), typeInfo_);
		localAddress.replace(0, localAddress.length(), 
					localAddressInfo_);
		remoteAddress.replace(0, remoteAddress.length(), 
					remoteAddressInfo_);	
	}

	protected void close() throws CommException
	{
		close(getMasterSockFd());
	}


	protected void   close(SocketDescriptor mastersockfd) throws CommException
	{
		// A null descriptor is skipped without error.
		if (mastersockfd != null) {
			connectorLogger_.finest("closing down socket " + mastersockfd + "...");
			mastersockfd.close();
		}
	}
	
	public String getName() {
		return name_;
	}
		
	protected SocketDescriptor getMasterSockFd() {
		return mastersockfd_;
	}
	
	protected void setMasterSockFd(SocketDescriptor mastersockfd) {
		mastersockfd_ = mastersockfd;
	}
	
	
	protected abstract Connection doConnect()
						throws CommException;

	protected abstract void doDisconnect(Connection conn)
						throws CommException;

	/**
		Returns the IP parameters of this connector.
	*/
	protected abstract IpParameters getIpParameters();

	protected abstract IpSocketAddr getMySocket();
	protected abstract IpSocketAddr getSocket();
		
	protected String name_ = "IpConnector";
	
	/**
	 * Set in the constructor and closed by destroy through close().
	 */
	protected SocketDescriptor mastersockfd_ = null;
	
	protected String typeInfo_;

	protected String localAddressInfo_;

	protected String remoteAddressInfo_;
}
