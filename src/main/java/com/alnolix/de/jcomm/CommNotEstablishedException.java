package com.alnolix.de.jcomm;

/**
 * <code>CommNotEstablishedException</code> is thrown, when
 * {@link Connection#establish() Connection.establish} has not been called
 * and someone tries to communicate via this connection.
 */
public class CommNotEstablishedException extends CommException {

    /**
     * Constructs a new <CODE>CommNotEstablishedException</CODE> with a message
     *
     * @param connectionName The name of the connection that caused problems
     */
    public CommNotEstablishedException(String connectionName) {
        super(connectionName);
    }

    /**
     * Constructs a new <CODE>CommNotEstablishedException</CODE> with a message
     *
     * @param rootCause Root cause exception
     * @param connectionName The name of the connection that caused problems
     */
    public CommNotEstablishedException(Throwable rootCause, String connectionName) {
        super(rootCause, connectionName);
    }

    /**
     * The hint says the connection was used before establish, often a program bug.
     */
    protected String getClassHint() {
        return "Communication was not established (often a program bug)";
    }

    /**
     * The message tells the caller to call connection.establish() before using the connection.
     */
    protected String appendSpecialToInfoStream() {
        return new StringBuffer(": on connection `").append(getConnectionName())
                .append("': Connection not established (call connection.establish() first)")
                .toString();
    }
}
