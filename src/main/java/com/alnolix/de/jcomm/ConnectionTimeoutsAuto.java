package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.UnreachableCodeException;
import com.alnolix.de.jutils.Timer;

/**
 * Uniformly manages the various timeouts of a connection, including intercharacter mode handling.
 * <p>
 * This class is similar to <code>{@link com.alnolix.de.jcomm.ConnectionTimeouts}</code>, but keeps track of the
 * elapsed time itself and reduces the remaining total timeout whenever the current timeout is updated.
 * </p>
 */
public class ConnectionTimeoutsAuto extends ConnectionTimeouts {
	
	/**
	 * Constructor for ConnectionTimeoutsAuto, using the same relative read and write timeout.
	 * <p>
	 * The timeout is a relative timeout that must be updated manually (using <code>updateCurrentTimeout</code>).
	 * </p>
	 * @param timeout
	 *            The timeout value for read and write operations, in milliseconds.
	 * @param byteTimeout
	 *            The byte timeout value for read and write operations, in milliseconds.
	*/
	public ConnectionTimeoutsAuto(long timeout, long byteTimeout) throws CommException {
		// The timeout snapshot and start time are taken only after the superclass has set the
		// current timeout, so initTimeout must follow super().
		super(timeout,byteTimeout);
		initTimeout();
	}

	/**
	 * Constructor for ConnectionTimeoutsAuto, using different relative read and write timeout.
	 * <p>
	 * The timeouts are relative timeouts that must be updated manually (using <code>updateCurrentTimeout</code>).
	 * </p>
	 * @param readTimeout (Relative) Timeout value for read operations, in milliseconds
	 * @param readByteTimeout (Relative) Interbyte timeout value for read operations, in milliseconds
	 * @param writeTimeout (Relative) Timeout value for write operations, in milliseconds
	 * @param writeByteTimeout (Relative) Interbyte timeout value for write operations, in milliseconds
	*/
	public ConnectionTimeoutsAuto(long readTimeout, long readByteTimeout, long writeTimeout, long writeByteTimeout) throws CommException {
		super(readTimeout, readByteTimeout, writeTimeout, writeByteTimeout);
		initTimeout();
	}
	
	/**
	 * Resets the clock: the remaining time is measured from here against the current timeout at
	 * this moment, and any running intercharacter timer is dropped.
	 */
	protected void initTimeout() {
		timeout_ = getCurrentTimeout();
		startTime_ = System.currentTimeMillis();
		icTimer_ = null;
	}

	protected long getElapsedTime() {
		return System.currentTimeMillis()-startTime_;
	}

	/*
	 * While the intercharacter timer is running, its remaining time is the current timeout.
	 */
	@Override
	public long getCurrentTimeout() {
		boolean intercharacter = isIntercharacter();
		// The intercharacter flag and the presence of icTimer_ must always agree; a mismatch is
		// treated as a programming error and thrown unchecked.
		if (intercharacter != (icTimer_ != null) ) {
			UnreachableCodeException uce = new UnreachableCodeException("invariant violated");
			uce.appendInfo("redundant ic flags DIFFER (icByGetter(" + intercharacter + ") != icByTimer(" + (icTimer_ != null));
			if (icTimer_ != null) uce.appendInfo( " - timer is " + (icTimer_ != null) + ", expired=" + icTimer_.isExpired() );
			throw new RuntimeException(uce);
		}
		if ( icTimer_==null)
			return super.getCurrentTimeout();
		else {
			getLogger().finest("Using intercharacter timer");
			// While intercharacter mode is on, the timer's remaining time replaces the stored
			// current timeout.
			return icTimer_.getTimeRemaining();
		}
	}
	
	@Override
	public boolean isTimedout() {
		// An expired intercharacter timer counts as a timeout even if the total timeout has time
		// left.
		if (icTimer_!=null && icTimer_.isExpired()) {
			return true; // intercharacter timer expired, that's one possibility
		}
		return super.isTimedout();
	}
	
	protected long getRemainingTime() {
		// Clamped at zero so an overrun never passes a negative value to reduceLeftTotalTimeoutTo;
		// with a 5000 ms timeout and 6200 ms elapsed this gives 0, not -1200.
		long timeout = timeout_-getElapsedTime();
		return (timeout<0 ? 0 : timeout); 
	}
	
	public void updateCurrentTimeout() {
		updateCurrentTimeout(true);
	}
	
	public void updateCurrentTimeout(boolean startIntercharacter) {
		// With an infinite timeout there is no elapsed time to deduct, so only intercharacter mode
		// is switched on.
		if (isInfinite() && startIntercharacter) {
			setIntercharacter();
			if (icTimer_==null) {
				icTimer_ = new Timer("InterCharacter Timer", super.getCurrentTimeout());
			} else {
				icTimer_.restart(super.getCurrentTimeout());
			}
		} else {
			boolean wasIntercharacter = isIntercharacter();

			// reduce the total timeout to the time still left
			reduceLeftTotalTimeoutTo(getRemainingTime());
			
			// Switches intercharacter mode back off only if it was off before this call, leaving
			// an already active mode untouched.
			if (!startIntercharacter && !wasIntercharacter) {
				getLogger().finest("Undo setIntercharacter...");
				setIntercharacterHack(false);
			} else if (startIntercharacter) {
				if (icTimer_==null) {
					// The timer runs for the current timeout as computed by the superclass after
					// the reduction, not for the timer's own remaining time.
					icTimer_ = new Timer("InterCharacter Timer", super.getCurrentTimeout());
				} else {
					icTimer_.restart(super.getCurrentTimeout()); 
				}
			}
		}
	}

	protected Timer icTimer_ = null;
	private long startTime_;
	private long timeout_;
}
