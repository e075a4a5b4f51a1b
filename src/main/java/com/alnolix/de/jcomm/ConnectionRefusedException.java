package com.alnolix.de.jcomm;

/**
 * Indicates, that a {@link Connection} could not be established and the reason is
 * "Connection refused".
 */
public class ConnectionRefusedException extends CommException {

    /**
     * @see CommException#CommException(Throwable, String)
     */
    public ConnectionRefusedException(Throwable causingException, String what) {
        super(causingException, what);
    }

    /**
     * @see CommException#CommException(String)
     */
    public ConnectionRefusedException(String what) {
        super(what);
    }

    /**
     * Returns a hint string describing this exception's purpose in class, e.g.
     * &quot;aborted&quot;
     */
    protected String getClassHint() {
        return "The connection was refused by the peer";
    }

    /**
     * Returns special information for this exception, including the connection name.
     * @see CommException#appendSpecialToInfoStream()
     */
    protected String appendSpecialToInfoStream() {
        return ": Connection `" + getConnectionName() + "' refused.";
    }

}
