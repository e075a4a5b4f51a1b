/*
 * Holds five socket options (active, keepalive, reuseaddr, OOB inline and linger seconds), set by
 * the constructors and setters. applyto copies four of them onto a SocketDescriptor. Active is not
 * applied there; callers read it through getActive, as IpConnector does to create its descriptor.
 * toString lists the settings for the log line written by applyto.
 */
package com.alnolix.de.jcomm;

import java.util.logging.Logger;

/**
Socket options for IP connections: active, keepalive, reuseaddr,
OOB inline and linger time (in seconds, 0 disables lingering).
They are applied to a socket descriptor by applyto().
*/
abstract class IpParameters {

	public IpParameters(boolean active) {
		// Defaults: no keepalive, address reuse on, OOB inline off and linger 0, which means off.
		construct(active, false, true, false, 0);
	}
  
	public IpParameters(boolean active, 
		boolean keepalive,
		boolean reuseaddr) {
			construct(active, keepalive, reuseaddr, false, 0);
		}
  
	public IpParameters(boolean active, 
		boolean keepalive,
		boolean reuseaddr, 
		boolean oob_inline,
		int linger_time) {
			construct(active, keepalive, reuseaddr, oob_inline, linger_time);
		}
  
	/**
	 * Every constructor goes through here, so the logger is set before applyto can log.
	 */
	protected void construct(boolean active, 
		boolean keepalive,
		boolean reuseaddr, 
		boolean oob_inline,
		int linger_time)  {
	
		ipLogger_ = Logger.
			getLogger("com.alnolix.de.jcomm.ip");
		
		active_ = active;
		keepalive_ = keepalive;
		reuseaddr_ = reuseaddr;
		oob_inline_ = oob_inline;
		linger_time_ = linger_time;
	}
  

	// for debugging
	public String toString() {
		// Example: active, no keepalive, reuse, no OOB inline and linger 5 give "`active' `reuse'
		// `linger 5 sec' ". The trailing space keeps applyto's log text apart from "applied to".
		String out = "";
		if (getActive())
			out += "`active' ";
		else
			out += "`passive' ";
			
		if (getKeepAlive())
			out += "`keepalive' ";

		if (getReuseAddr())
			out += "`reuse' ";
		else
			out += "`don't reuse' ";
			
		if (getOOBInline())
			out += "`OOB inline' ";
		
		if (getLingerTime() != 0) {
			out += "`linger ";
			out += getLingerTime();
			out += " sec' ";
		}
			
		return out;
	}

	
	// applyto(Descriptor)
	public void applyto(SocketDescriptor sockfd) 
							throws CommException {
		sockfd.setReuseAddress(reuseaddr_);	
		sockfd.setKeepAlive(keepalive_);
		sockfd.setOOBInline(oob_inline_);
		// Any nonzero value turns lingering on with that time; 0 turns it off and passes 0 as the
		// time.
		if (linger_time_ != 0) {
			sockfd.setSoLinger(true, linger_time_);
		}
		else {
			sockfd.setSoLinger(false, 0);
		}
		
		ipLogger_.finest("IP Parameters "+this+"applied to: "+sockfd);
	}


	// getActive, setActive
	public boolean getActive() {
		return active_;
	}
	
	/**
	 * The setters change only this object; a descriptor that is already configured keeps its
	 * options until applyto is called on it again.
	 */
	public void setActive(boolean active) {
		active_ = active;
	}
	
	//
	//getKeepAlive, setKeepAlive
	public boolean getKeepAlive() {
		return keepalive_;
	}
	
	public void setKeepAlive(boolean keepalive) {
		keepalive_ = keepalive;
	}

	//
	// getReuseAddr, setReuseAddr
	public boolean getReuseAddr() {
		return reuseaddr_;
	}
	
	public void setReuseAddr(boolean reuseaddr) {
		reuseaddr_ = reuseaddr;
	}
	

	//
	// getOOBInline, setOOBInline
	public boolean getOOBInline() {
		return oob_inline_;
	}
	
	public void setOOBInline(boolean oob_inline) {
		oob_inline_ = oob_inline;
	}

	
	//
	// getLingerTime, setLingerTime
	public int getLingerTime() {
		return linger_time_;
	}
	
	public void setLingerTime(int linger_time) {
		linger_time_ = linger_time;
	}
	
	protected Logger ipLogger_;
	
	private boolean active_;
	private boolean reuseaddr_;
	private boolean keepalive_;
	private boolean oob_inline_;
	private int linger_time_;
}
