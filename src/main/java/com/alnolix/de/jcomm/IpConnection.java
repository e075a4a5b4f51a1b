package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/**
Base class of the connections that read and write through an IP
socket descriptor.
*/
abstract class IpConnection extends ConcreteConnectionBase {

	protected IpConnection()
		throws CommException {
			
		// Timeouts in milliseconds: one hour total, one minute per byte, for reading and writing
		// alike.
		super(3600000, 60000, 3600000, 60000, "com.alnolix.de.jcomm.io.ip");
	}
	
	// getNetworkInfo
	// Return network information regarding this connection.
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
	
		// The protocol name is taken from the remote address, not the local one.
		String st = getSocket().getProtoName();
		
		//
		// now for localAddress
		//
		String localaddr = getMySocket().getAddrName();
		String localport = getMySocket().getPortName();

		String localstr = localaddr + ":" + localport;

		//
		// and now for remoteAddress
		//
		String remoteaddr = getSocket().getAddrName();
		String remoteport = getSocket().getPortName();

		String remotestr = remoteaddr + ":" + remoteport;

		//
		// set resulting strings now
		//
		type.replace(0, type.length(), st);
		localAddress.replace(0, localAddress.length(), localstr);
		remoteAddress.replace(0, remoteAddress.length(), remotestr);
	}




	/**
	 * Errors from shutdown or close are only logged, so super.destroy() always runs.
	 */
	public void destroy() throws CommException {
		ipLogger_.finer("IpConnection destroy...");
		
		// must check whether shutdown has happened before
		// we call close()
		
		try {
			// Shutdown is attempted only while established; close always follows.
			if (isEstablished()) {
				shutdown();
			}
		}
		catch(CommException e) {
			// silently continue anyway
			ipLogger_.finer("Exception while shutting down socket: " + e);
		}

		try {
			// now, close the socket
			close();
		}
		catch(CommException e) {
			// silently continue anyway
			ipLogger_.finer("Exception while closing socket: " + e);
		}

		Logger.
			getLogger("com.alnolix.de.jcomm.ctrl").
			finest("IpConnection destroyed");

		super.destroy();
	}

	//handleMessage()
	public void handleMessage(String group, String command, 
				ByteBuffer input, ByteBuffer output)
						throws CommException
	{
		// The base class handles the message first; the group "ip" has no commands, so any command
		// in it throws.
		super.handleMessage(group, command, input, output);

		//
		if (group.compareToIgnoreCase("ip") == 0) {
			// group has been recognized: no commands known by this
			CommException e = new CommException(getName());
			e.appendInfo("handleMessage(\"" + group + "\", \"" + 
			  command + "\", ...): command is invalid (not supported)");
			throw e;
		}
	}


	//
	// those are the *two* methods that work on the field mysockfd_
	//

	// shutdown 
	// shutdown() the own descriptor if it is not null.
	protected void shutdown() throws CommException {
		shutdown(getMySockFd());
	}

	// shutdown the specified descriptor if it is not null
	protected void   shutdown(SocketDescriptor sockfd) throws CommException
	{
		// A null descriptor is ignored, so closing before a socket was set is harmless.
		if (sockfd != null) {
			sockfd.shutdown();
		}
	}

	// close the own descriptor
	protected void close() throws CommException {
		close(getMySockFd());
	}


	// close 
	// close() the specified descriptor if it is not null.
	protected void   close(SocketDescriptor sockfd) throws CommException
	{
		if (sockfd != null) {
			sockfd.close();
		}
	}
	
	//
	// set name_
	protected void setName(String name) {
		name_ = name;
	}
	
	protected SocketDescriptor getMySockFd() {
		return mysockfd_;
	}
	
	protected void setMySockFd(SocketDescriptor mysockfd) {
		mysockfd_ = mysockfd;
	}

	public String getName() {
		return name_;
	}

	protected void setNumeric(boolean num) {
		setNumeric(num, num);
	}

	protected void setNumeric() {
		setNumeric(true, true);
	}

	/**
	 * Applies the same numeric flags to both the remote and local address objects so their names
	 * print alike.
	 */
	protected void setNumeric(boolean numaddr, boolean numserv) {
		getSocket().setNumeric(numaddr, numserv);
		getMySocket().setNumeric(numaddr, numserv);
	}

	protected int doConcreteWrite(byte[] buffer) throws CommException
	{
		int retval;

		SocketDescriptor mysockfd = getMySockFd();
		// Requires a descriptor set by setMySockFd; the return value is whatever the descriptor
		// reports as written.
		retval = mysockfd.write(buffer, 0, buffer.length, 
			getTotalWriteTimeout(), getByteWriteTimeout());
					
		return retval;
	}

	protected int doConcreteRead(byte [] buffer, int buflen) throws CommException
	{
		int retval;

		SocketDescriptor mysockfd = getMySockFd();
		retval = mysockfd.read(buffer, 0, buflen,
			getTotalReadTimeout(), getByteReadTimeout());
		return retval;
	}
	
	/**
		Returns the IP parameters of this connection.
	*/
	protected abstract IpParameters getParameters();
	
	protected abstract IpSocketAddr getSocket();

	/**
		Returns the address of the local endpoint.
	*/
	protected abstract IpSocketAddr getMySocket();
	
	protected Logger ipLogger_ = 
		Logger.
			getLogger("com.alnolix.de.jcomm.ip");
					
	protected SocketDescriptor mysockfd_ = null;

	private String name_ = "IpConnection";
}
