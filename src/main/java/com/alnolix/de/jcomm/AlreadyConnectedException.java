package com.alnolix.de.jcomm;

/**
 * <code>AlreadyConnectedException</code> is thrown if someone tries to connect to an opposite site
 * and the peer is already connected.
 */
public class AlreadyConnectedException extends CommException {

    /**
     * Constructs a new <CODE>AlreadyConnectedException</CODE> with a message
     *
     * @param connectionName The name of the connection that caused problems
     */
    public AlreadyConnectedException(String connectionName) {
        super(connectionName);
    }

    /**
     * Constructs a new <CODE>AlreadyConnectedException</CODE> with a message
     *
     * @param rootCause Root cause exception
     * @param connectionName The name of the connection that caused problems
     */
    public AlreadyConnectedException(Throwable rootCause, String connectionName) {
        super(rootCause, connectionName);
    }

    /**
     * Overrides the CommException hint so the message classifies this as an already connected
     * peer.
     */
    protected String getClassHint() {
        return "Peer is already connected.";
    }

    /**
     * Yields ": `name' already connected", replacing the ": on connection `name'" text of
     * CommException.
     */
    protected String appendSpecialToInfoStream() {
        return new StringBuffer(": `").append(getConnectionName()).append("' already connected")
                .toString();
    }
}
