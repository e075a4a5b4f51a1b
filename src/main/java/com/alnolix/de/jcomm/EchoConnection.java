package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidOperationException;
import com.alnolix.de.jbase.JBaseException;
import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/**
 * Loopback connection: bytes written are appended to buffer_ and handed back by later reads,
 * oldest first.
 */
public class EchoConnection extends ConcreteConnectionBase {

	public EchoConnection() throws CommException {
		// All four timeouts start at 0xffffffff, the value doConcreteRead treats as infinite.
		super(0xffffffffL, 0xffffffffL, 0xffffffffL, 0xffffffffL,
			      null);
		Logger.getLogger("com.alnolix.de.jcomm.ctrl").
			finest("EchoConnection "+name_+" constructed");
	}

	public void destroy() throws CommException {
		throwIfDeleted();
		Logger.getLogger("com.alnolix.de.jcomm.ctrl").
			finest("EchoConnection destroyed");
		// Set before deleted_ so the name no longer looks live, and before super.destroy() because
		// getName() throws once deleted_ is true.
		name_ = "echo(DELETED)";
		deleted_=true;
		super.destroy();
	}

	//setName()
	protected void setName(String name) {
		name_ = name;
	}

	public void establish() throws CommException {
		throwIfDeleted();
		
		// A second establish only logs here; whatever the base class does with it still applies.
		if (isEstablished()) {
			echoLogger_.finer("(EchoConnection already established)");
		}
		
		super.establish();

		name_ = "echo(established)";
	}
	
	/**
	 Supports the command "isempty" of the group "echo": appends 255 to
	 the output if buffered bytes are waiting to be read, otherwise 0.
	 */
	public void handleMessage(String group, String command, 
				ByteBuffer input, ByteBuffer output)
						throws CommException {
		throwIfDeleted();
		// The base class sees every message first; only the group "echo" is handled below, other
		// groups fall through silently.
		super.handleMessage(group, command, input, output);

		// Group and command are matched ignoring case.
		if (group.equalsIgnoreCase("echo")) {
			if (command.equalsIgnoreCase("isempty")) {
				if (buffer_.length > 0)
					output.append(255);
				else
					output.append(0);
			} else {
				CommException e = new CommException(getName());
				e.appendInfo("handleMessage(\"" + group + "\", \"" + 
				  command + "\", ...): command is invalid (not supported)");
				throw e;
			}
		}
	}

	public String getName() throws CommException {
		throwIfDeleted();
		return name_;
	}

	public void getNetworkInfo (StringBuffer type, 
			  StringBuffer localAddress, 
			  StringBuffer remoteAddress, 
			  StringBuffer port)
	       throws CommException {
		throwIfDeleted();
		// The port buffer is left untouched.
		type.replace(0, type.length(), "echo");
		localAddress.replace(0, localAddress.length(), "");
		remoteAddress.replace(0, remoteAddress.length(), "");
	}

	protected synchronized int doConcreteWrite(byte[] buffer)
						throws CommException {
		throwIfDeleted();		
		// Builds a new array of old plus new length, so buffer_ is replaced rather than grown in
		// place. Example: 3 buffered and 2 written give a 5 byte array.
		byte []now = new byte[buffer.length+buffer_.length];
		
		//collect *all* bytes of the buffer that we're asked to 
		//write straight into our buffer_ now
		System.arraycopy(buffer_, 0, now, 0, buffer_.length);
		System.arraycopy(buffer, 0, now, buffer_.length, buffer.length);		
		
		buffer_ = now;
		echoLogger_.finest("written = "+buffer.length+", now I have = "+buffer_.length);
		
		// Always reports the whole buffer as written; an empty buffer returns 0.
		return buffer.length;
	}

	/**
	 * Returns at most buflen bytes. With fewer buffered, returns them all: after sleeping for the byte
	 * or total timeout, or at once if the total timeout is infinite. With none buffered and an
	 * infinite total timeout, never returns.
	 */
	protected int doConcreteRead (byte[] buffer, int buflen)
						throws CommException {
		throwIfDeleted();		
		int all_bytes_read;
		
		long ttot, tbyt;
				
		// we don't want to keep this monitor while we call 'sleep'!
		
		// make a scope to keep the monitor during copying of the buffer!
		synchronized(this) {
			ttot = getTotalReadTimeout();
			tbyt = getByteReadTimeout();
			
			echoLogger_.finest("requested = "+buflen+", I have = "+buffer_.length);
		
			// this is the case that we are able to read all requested bytes
			if (buflen <= buffer_.length) {
				System.arraycopy(buffer_, 0, buffer, 0, buflen);
								
				// now, remove the read bytes from buffer
				int newlen = buffer_.length-buflen;
				byte [] now = new byte[newlen];
	
				System.arraycopy(buffer_, buflen, now, 0, newlen);
					
				// and change the length of the buffer
				buffer_ = now;
				
				return buflen;
			}
		
			// otherwise fill the buffer and return the smaller number
			all_bytes_read = buffer_.length;
			System.arraycopy(buffer_, 0, buffer, 0, buffer_.length);
			
			buffer_ = new byte[0];
			
		}	
		
			// see if we should block and wait for the timeout
			if (all_bytes_read > 0 && 
					tbyt != 0 && tbyt != 0xffffffffL && tbyt <= ttot)
			{
				try {
					// now block for (a small) byte timeout
					java.lang.Thread.sleep(tbyt);
				}
				catch(InterruptedException e)
				{
				}
		
			}
			// bytes already taken from buffer_ are returned at once rather than held by an endless wait
			else if (all_bytes_read == 0 || ttot != 0xffffffffL)
			{
				// check for "infinite" here!
				if (ttot == 0xffffffffL)
				{
					echoLogger_.severe("EchoConnection::read() will never return");
	
					while(true) {
						try {
							java.lang.Thread.sleep(2000L);
						}
						catch(InterruptedException e) {
							
						}
					}	// end while(true)
	
				}
				else
				{
					// now block for (a possibly large) total timeout
					try {
						java.lang.Thread.sleep(ttot);
					}
					catch(InterruptedException e) {
					}
				} 
			}

		// May be 0 when nothing was buffered, after the total timeout has elapsed.
		return all_bytes_read;
	}
	
	protected void throwIfDeleted() {

		if (deleted_) {
			echoLogger_.fine("EchoConnection already deleted!");

			JBaseException e =
				new InvalidOperationException();
			e.appendInfo("EchoConnection already deleted!");
			// Wrapped in an unchecked exception, so every public method can call this without
			// declaring it.
			throw new RuntimeException(e);		
		}
	}
	
	private boolean deleted_ = false;

	protected Logger echoLogger_ = 
		Logger.getLogger("com.alnolix.de.jcomm.echo");
	
	private String name_ = "echo(new)";
	
	/**
	 * Never null; starts empty and is only replaced by new arrays.
	 */
	byte [] buffer_ = new byte[0];
}
