package com.alnolix.de.jcomm;

import java.util.logging.Logger;

/**
 * Utility class holding connection timeout intervals.
 */
public class ConnectionTimeouts {
	
    /**
     * Passed to {@link #setTimeout(long, long)} to select the default timeout.
     * @see #setTimeout(long, long)
     * @see #getTotalTimeout()
     * @see #getByteTimeout()
     */
    public static final long DEFAULT_MILLISECS = 0xfffffffeL;
    
    /**
     * Indicates an infinite timeout value.
     * @see #setTimeout(long, long)
     * @see #isInfinite()
     * @see #getTotalTimeout()
     * @see #getByteTimeout()
     */
    public static final long INFINITE_MILLISECS = 0xffffffffL;
    
    /**
     * Indicates the &quot;maximum normal&quot; timeout value. This is <code>(2^32) - 3</code>.
     * @see #setTimeout(long, long)
     * @see #getTotalTimeout()
     * @see #getByteTimeout()
     */
    public static final long MAX_MILLISECS = 0xfffffffdL;
    
    /**
     * The user-set, default total timeout setting in milliseconds.
     */
    private long defaultTotalTimeout_;

    /**
     * The user-set, default byte timeout setting in milliseconds.
     */
    private long defaultByteTimeout_;

    /**
     * The total timeout for read and write operations. A value of 0 means immediate
     * timeout (poll).
     * @see #resetLeftTotalTimeout()
     * @see #getCurrentTimeout()
     * @see #getTotalTimeout()
     */
    private long totalTimeout_;

    /**
     * The timeout between single bytes for read operations. A value of 0 means immediate
     * timeout (poll).
     * @see #getByteTimeout()
     */
    private long byteTimeout_;

    /**
     * The remaining/left total timeout for operations. This is the value reduced by
     * {@link #reduceLeftTotalTimeoutBy(long)} and {@link #reduceLeftTotalTimeoutTo(long)}
     * [thus, <code>&lt;= totalTimeout_</code>].
     * @see #reduceLeftTotalTimeoutBy(long)
     * @see #resetLeftTotalTimeout()
     */
    private long leftTotalTimeout_;

    /**
     * Set after the left total timeout was reduced, cleared by
     * {@link #resetLeftTotalTimeout()}. While set, getCurrentTimeout may return the byte
     * timeout instead of the left total timeout.
     */
    private boolean intercharacter_;

    /**
     * Constucts a new ConnectionTimeouts object with the total (connection) and byte
     * timeout (intercharacter) values set. Both values are also kept as the defaults.
     * @param totalTimeout the timeout for read and write operations in milliseconds (0 -
     *        MAX_MILLISECS, or INFINITE_MILLISECS)
     * @param byteTimeout the timeout between single bytes for read operations in
     *        milliseconds (0 - MAX_MILLISECS, or INFINITE_MILLISECS)
     * @exception CommException if the parameters are invalid (e.g.
     *            <code>totalTimeout &lt; byteTimeout</code>)
     * @see #setTimeout
     */
    public ConnectionTimeouts(long totalTimeout, long byteTimeout) throws CommException {
        this.defaultTotalTimeout_ = totalTimeout;
        this.defaultByteTimeout_ = byteTimeout;
        this.totalTimeout_ = totalTimeout;
        this.byteTimeout_ = byteTimeout;
        this.leftTotalTimeout_ = totalTimeout;
        setIntercharacter(false);
        checkTimeouts(totalTimeout, byteTimeout);
        if (!areValidTimeouts(defaultTotalTimeout_, defaultByteTimeout_)) {
            getLogger().finest(
                    "invalid Timeouts in construction (1) " + defaultTotalTimeout_ + ", "
                            + byteTimeout);
            defaultTotalTimeout_ = INFINITE_MILLISECS;
            defaultByteTimeout_ = INFINITE_MILLISECS;
            this.totalTimeout_ = INFINITE_MILLISECS;
            this.byteTimeout_ = INFINITE_MILLISECS;
        }
        resetLeftTotalTimeout();
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
    }

    /**
     * This constructor is mainly intended for internal use. The arguments are stored
     * and checked.
     * @param defaultTotalTimeout the default total timeout
     * @param defaultByteTimeout the default byte timeout
     * @param totalTimeout the timeout for read and write operations in milliseconds
     * @param byteTimeout the timeout between single bytes for read operations in
     *        milliseconds
     * @exception CommException if the timeouts are invalid
     * @see #setTimeout
     */
    public ConnectionTimeouts(long defaultTotalTimeout, long defaultByteTimeout,
            long totalTimeout, long byteTimeout) throws CommException {
        this.defaultTotalTimeout_ = defaultTotalTimeout;
        this.defaultByteTimeout_ = defaultByteTimeout;
        this.totalTimeout_ = totalTimeout;
        this.byteTimeout_ = byteTimeout;
        checkTimeouts(defaultTotalTimeout_, defaultByteTimeout_);
        if (!areValidTimeouts(defaultTotalTimeout_, defaultByteTimeout_)) {
            getLogger().finest(
                    "invalid Timeouts in construction (2) " + defaultTotalTimeout_ + ", "
                            + defaultByteTimeout);
            defaultTotalTimeout_ = INFINITE_MILLISECS;
            defaultByteTimeout_ = INFINITE_MILLISECS;
        }
        checkTimeouts(totalTimeout_, byteTimeout_);
        if (!areValidTimeouts(totalTimeout_, byteTimeout_)) {
            getLogger().finest(
                    "invalid Timeouts in construction (3) " + totalTimeout_ + ", "
                            + byteTimeout_);
            totalTimeout_ = defaultTotalTimeout_;
            byteTimeout_ = defaultByteTimeout_;
        }
        resetLeftTotalTimeout();
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
    }

    /**
     * Sets the timeout to the given parameter values. <code>DEFAULT_MILLISECS</code>
     * selects the corresponding default value.
     * @param totalTimeout the timeout for read and write operations in milliseconds
     * @param byteTimeout the timeout between single bytes for read operations in
     *        milliseconds
     * @exception CommException if the parameters are invalid (e.g.
     *            <code>totalTimeout &lt; byteTimeout</code>)
     * @see ConnectionTimeouts#DEFAULT_MILLISECS
     */
    public void setTimeout(long totalTimeout, long byteTimeout) throws CommException {
        if (totalTimeout == DEFAULT_MILLISECS) {
            totalTimeout = defaultTotalTimeout_;
        }
        if (byteTimeout == DEFAULT_MILLISECS) {
            byteTimeout = defaultByteTimeout_;
        }
        checkTimeouts(totalTimeout, byteTimeout);
        this.totalTimeout_ = totalTimeout;
        this.byteTimeout_ = byteTimeout;
        resetLeftTotalTimeout();
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
    }

    /**
     * Returns a summarizing String including the current total- and byte timeout, the
     * (last set) default values and special information on the timeout values.
     * @see #getTotalTimeout()
     * @see #getByteTimeout()
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append("ConnectionTimeouts (Total, Byte): ");

        sb.append("set (");
        appendTimeoutInfo(sb, getTotalTimeout());
        sb.append(", ");
        appendTimeoutInfo(sb, getByteTimeout());
        sb.append("); ");

        sb.append("default (");
        appendTimeoutInfo(sb, getDefaultTotalTimeout());
        sb.append(", ");
        appendTimeoutInfo(sb, getDefaultByteTimeout());
        sb.append("); ");

        sb.append("left total (");
        appendTimeoutInfo(sb, getLeftTotalTimeout());
        sb.append(")");

        if (isIntercharacter()) {
            sb.append("(intercharacter)");
        } else {
            sb.append("(non-intercharacter)");
        }

        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);

        return sb.toString();
    }

    /**
     * Appends some info on the timeout value argument to the given StringBuffer.
     * @param timeout will be used to output the symbolic constants, if applicable
     */
    protected void appendTimeoutInfo(StringBuffer sb, long timeout) {
        sb.append(timeout);
        if (timeout == MAX_MILLISECS) {
            sb.append("(MAX_MILLISECS)");
        }
        if (timeout == INFINITE_MILLISECS) {
            sb.append("(INFINITE_MILLISECS)");
        }
        if (timeout == DEFAULT_MILLISECS) {
            sb.append("(DEFAULT_MILLISECS)");
        }
    }

    /**
     * Returns true, if both timeouts are INFINITE, or if the total timeout is INFINITE
     * and this is not an intercharacter state; false otherwise.
     * @return if the timeout is set to INFINITE
     * @see #setTimeout
     * @see ConnectionTimeouts#INFINITE_MILLISECS
     */
    public boolean isInfinite() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        return ((totalTimeout_ == INFINITE_MILLISECS && byteTimeout_ == INFINITE_MILLISECS) || (!isIntercharacter() && totalTimeout_ == INFINITE_MILLISECS));
    }

    /**
     * Returns true, if total timeout and byte timeout are currently zero.
     * @return if the total and byte timeout is exactly zero.
     */
    public boolean isZero() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        return (totalTimeout_ == 0 && byteTimeout_ == 0);
    }

    /**
     * Returns true, if no timeout value is left.
     * @return if no timeout is left for read and write operations
     */
    public boolean isTimedout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        return (leftTotalTimeout_ == 0);
    }

    /**
     * Returns the currently reamining timeout. In the intercharacter state this is the
     * byte timeout, if it is finite and not larger than the left total timeout;
     * otherwise the left total timeout.
     * @return the remaining timeout without considering the time spent. A positive value
     *         means wait up to the given timeout, 0 means nonblocking poll.
     * @see #reduceLeftTotalTimeoutBy(long)
     * @see #reduceLeftTotalTimeoutTo(long)
     */
    public long getCurrentTimeout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        long timeout = leftTotalTimeout_;
        if (isIntercharacter() && timeout >= byteTimeout_ && byteTimeout_ != INFINITE_MILLISECS) {
            timeout = byteTimeout_;
        }
        return timeout;
    }

    /**
     * Call this to reset the left total timeout to the total timeout settings. This is
     * appropriate to call before a new read or write operation.
     */
    public void resetLeftTotalTimeout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        leftTotalTimeout_ = totalTimeout_;
        setIntercharacter(false);
    }

    /**
     * Call this to reduce the timeout left by the given time.
     * @param timeSpent the time spent waiting in milliseconds
     * @see #reduceLeftTotalTimeoutTo(long)
     */
    public void reduceLeftTotalTimeoutBy(long timeSpent) {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        if (leftTotalTimeout_ == INFINITE_MILLISECS) {
            return;
        }
        Assert(timeSpent <= MAX_MILLISECS);
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        if (leftTotalTimeout_ >= timeSpent) {
            leftTotalTimeout_ -= timeSpent;
        } else {
            if (timeSpent - leftTotalTimeout_ > 10) {
                getLogger().info(
                        "elapsedTime > leftTotalTimeout_ " + timeSpent + " > "
                                + leftTotalTimeout_ + ", more than 10ms: "
                                + (timeSpent - leftTotalTimeout_));
            } else {
                getLogger().finest(
                        "elapsedTime > leftTotalTimeout_ " + timeSpent + " > "
                                + leftTotalTimeout_);
            }
            leftTotalTimeout_ = 0;
        }
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        setIntercharacter();
    }

    /**
     * Reduces the timeout left to the given parameter value, if that is not larger than
     * the current left timeout.
     * @param timeRemaining the time (in millisecs) left to wait, i.e. where to reduce the
     *        left total timeout to
     * @see #reduceLeftTotalTimeoutBy(long)
     */
    public void reduceLeftTotalTimeoutTo(long timeRemaining) {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        if (leftTotalTimeout_ == INFINITE_MILLISECS) {
            return;
        }
        Assert(timeRemaining <= MAX_MILLISECS);
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        if (timeRemaining <= leftTotalTimeout_) {
            leftTotalTimeout_ = timeRemaining;
        } else {
            if (timeRemaining - leftTotalTimeout_ > 10) {
                getLogger().info(
                        "timeRemaining > leftTotalTimeout_ " + timeRemaining + " > "
                                + leftTotalTimeout_ + ", more than 10ms: "
                                + (timeRemaining - leftTotalTimeout_));
            } else {
                getLogger().info(
                        "timeRemaining > leftTotalTimeout_ " + timeRemaining + " > "
                                + leftTotalTimeout_);
            }
        }
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);
        setIntercharacter();
    }

    /**
     * @return the total timeout in milliseconds
     * @see #setTimeout(long, long)
     */
    public long getTotalTimeout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        return totalTimeout_;
    }

    /**
     * @return the byte timeout in milliseconds
     * @see #setTimeout(long, long)
     */
    public long getByteTimeout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        return byteTimeout_;
    }

    /**
     * @return the initial, user-set default value for the total timeout in milliseconds
     * @see #setTimeout(long, long)
     */
    public long getDefaultTotalTimeout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        return defaultTotalTimeout_;
    }

    /**
     * @return the initial, user-set default value for the byte timeout in milliseconds
     * @see #setTimeout(long, long)
     */
    public long getDefaultByteTimeout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        return defaultByteTimeout_;
    }

    /**
     * @return the remaining total timeout in milliseconds
     * @see #setTimeout(long, long)
     */
    private long getLeftTotalTimeout() {
        Assert(areValidTimeouts(totalTimeout_, byteTimeout_));
        Assert(byteTimeout_ != DEFAULT_MILLISECS);
        Assert(totalTimeout_ != DEFAULT_MILLISECS);
        Assert(leftTotalTimeout_ != DEFAULT_MILLISECS);

        return leftTotalTimeout_;
    }

    /**
     * Checks the given timeouts, if they are valid. If this returns, they are valid.
     * @param totalTimeout the timeout for read and write operations in milliseconds
     * @param byteTimeout the timeout between single bytes for read operations in
     *        milliseconds
     * @exception InvalidTimeoutException if the parameters are invalid (e.g.
     *            <code>totalTimeout &lt; byteTimeout</code>)
     * @see #areValidTimeouts(long, long)
     */
    private void checkTimeouts(long totalTimeout, long byteTimeout) throws CommException {
        if (!areValidTimeouts(totalTimeout, byteTimeout)) {
            throw new InvalidTimeoutException("ConnectionTimeouts", totalTimeout,
                    byteTimeout);
        }
    }

    /**
     * Checks the given timeouts, if they are valid and returns accordingly. Valid are
     * both zero, or both in 1 to <code>MAX_MILLISECS</code> with
     * <code>byteTimeout &lt;= totalTimeout</code>, or either or both
     * <code>INFINITE_MILLISECS</code> with the other in 1 to <code>MAX_MILLISECS</code>.
     * Other special values fail the internal assertion.
     * @param totalTimeout the timeout for read and write operations in milliseconds
     * @param byteTimeout the timeout between single bytes for read operations in
     *        milliseconds
     */
    private boolean areValidTimeouts(long totalTimeout, long byteTimeout) {
        if (totalTimeout < 0 || byteTimeout < 0) {
            getLogger().finest(
                    "negative timeout value, probably a bug: totalTimeout = "
                            + totalTimeout + ", byteTimeout = " + byteTimeout);
            return false;
        } else if (totalTimeout == 0 && byteTimeout == 0) {
            return true;
        } else if (totalTimeout == 0 && byteTimeout != 0) {
            return false;
        } else if (totalTimeout != 0 && byteTimeout == 0) {
            return false;
        }

        Assert(totalTimeout != 0);
        Assert(byteTimeout != 0);

        // from now on, all values are >= 1
        Assert(totalTimeout >= 1 && byteTimeout >= 1);

        if (totalTimeout <= MAX_MILLISECS && byteTimeout > totalTimeout && byteTimeout <= MAX_MILLISECS) {
            return false; // totalTimeout < byteTimeout --> FAIL
        } else if (totalTimeout <= MAX_MILLISECS && byteTimeout <= totalTimeout && byteTimeout <= MAX_MILLISECS) {
            return true; // totalTimeout >= byteTimeout, this is OK
        } else if (totalTimeout <= MAX_MILLISECS && byteTimeout == INFINITE_MILLISECS) {
            return true; // totalTimeout, INFINITE_MILLISECS OK
        } else if (totalTimeout == INFINITE_MILLISECS && byteTimeout <= MAX_MILLISECS) {
            return true;
        } else if (totalTimeout == INFINITE_MILLISECS && byteTimeout == INFINITE_MILLISECS) {
            return true;
        } else {
            // the special values indicate a bug...
            getLogger().finest(
                    "unreach: " + "totalTimeout: " + totalTimeout + ", byteTimeout: "
                            + byteTimeout);
            Assert(false);
            return false;
        }
    }

    /**
     * Call this setter, if we are currently in an intercharacter state.
     */
    protected void setIntercharacter() {
        setIntercharacter(true);
    }

    /**
     * Sets the intercharacter state directly. Not to be used generally.
     * @param recall am intercharacter recall is being made or no?
     * @see #setIntercharacter(boolean)
     */
    protected void setIntercharacterHack(boolean recall) {
        intercharacter_ = recall;
    }

    /**
     * Internal (safe) setter for the intercharacter state.
     * @param recall if intercharacter state
     * @see #setIntercharacterHack(boolean)
     */
    private void setIntercharacter(boolean recall) {
        intercharacter_ = recall;
    }

    /**
     * Returns if we are currently in an intercharacter state.
     * @return if intercharacter
     */
    protected boolean isIntercharacter() {
        return intercharacter_;
    }

    /**
     * @return the logger used
     */
    protected Logger getLogger() {
        return Logger.getLogger("com.alnolix.de.jcomm.conn-timeouts");
    }

    /**
     * Asserts a Condition. If the condition is false, a RuntimeException is thrown. Unlike
     * Java's assert keyword, this check is always active.
     * @param aCondition the Condition which should be true
     * @throws RuntimeException Assertion failed
     */
    public static void Assert(boolean aCondition) {
        if (!aCondition) {
            throw new RuntimeException("Assertion failed.");
        }
    }
}
