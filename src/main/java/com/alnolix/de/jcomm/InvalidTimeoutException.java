/*
 * Exception that keeps the total and byte timeout values of a rejected combination next to the
 * connection name handed to CommException. Both constructors store the two values and log them at
 * FINER level. appendSpecialToInfoStream turns them into a readable text and tags three reserved
 * values with their symbolic names.
 */
package com.alnolix.de.jcomm;

import java.util.logging.Logger;

/**
 * Thrown when the combination of total and byte timeout is invalid.
 */
public class InvalidTimeoutException extends CommException {
	
	public InvalidTimeoutException(String conname, 
			long totalTimeout, long byteTimeout) {
		super(conname);
		
		totalTimeout_ = totalTimeout;
		byteTimeout_ = byteTimeout;
		Logger.
			getLogger("com.alnolix.de.jcomm").finer( 
			"InvalidTimeoutException("
			+ conname + ", totalTimeout = "
			+ totalTimeout_ 
			+ ", byteTimeout = " + byteTimeout_ + ")");
	}

	public InvalidTimeoutException(Throwable cause, String conname, 
			long totalTimeout, long byteTimeout) {
		super(cause, conname);
		
		totalTimeout_ = totalTimeout;
		byteTimeout_ = byteTimeout;
		Logger.
			getLogger("com.alnolix.de.jcomm").finer( 
			"InvalidTimeoutException("
			+ conname + ", totalTimeout = "
			+ totalTimeout_ 
			+ ", byteTimeout = " + byteTimeout_ + ")");
	}
	
	public long getTotalTimeout() {
		return totalTimeout_;
	}
	
	public long getByteTimeout() {
		return byteTimeout_;
	}

	protected String getClassHint() {
		return "The combination of the timeout values is invalid";
	}
			
	protected String appendSpecialToInfoStream() {
		String ret = ""; 
		
		// Example: connection "x", totalTimeout 4294967295 and byteTimeout 500 give ": in
		// connection `x': Invalid timeout combination: totalTimeout =
		// 4294967295(INFINITE_MILLISECS), byteTimeout = 500".
		ret += ": " 
			+ "in connection `" 
			+ this.getConnectionName() + "': "
			+ "Invalid timeout combination: "
			+ "totalTimeout = " + totalTimeout_;
		
		// The three reserved values are distinct, so each timeout gets at most one tag, and any
		// other value is printed without a tag.
		if (totalTimeout_ == 4294967293L) {
			ret += "(MAX_MILLISECS)";
		}
		
		if (totalTimeout_ == 4294967295L) {
			ret += "(INFINITE_MILLISECS)";
		}
		
		if (totalTimeout_ == 4294967294L) {
			ret += "(DEFAULT_MILLISECS)";
		}
		
		
		ret += ", byteTimeout = " + byteTimeout_;
		
		if (byteTimeout_ == 4294967293L) {
			ret += "(MAX_MILLISECS)";
		}
		
		if (byteTimeout_ == 4294967295L) {
			ret += "(INFINITE_MILLISECS)";
		}
		
		if (byteTimeout_ == 4294967294L) {
			ret += "(DEFAULT_MILLISECS)";
		}
		
		
		return ret; 
	}
	private long totalTimeout_;
	private long byteTimeout_;	
}
