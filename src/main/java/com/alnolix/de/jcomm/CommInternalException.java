/*
 * Exception for internal failures of the communication subsystem; both constructors pass their
 * arguments straight to CommException, and only the class hint and the connection-specific info
 * text differ.
 */
package com.alnolix.de.jcomm;

public class CommInternalException extends CommException {

    public CommInternalException(String connectionName) {
        super(connectionName);
    }

    public CommInternalException(Throwable rootCause, String connectionName) {
        super(rootCause, connectionName);
    }

    protected String getClassHint() {
        return "Internal error in the communication subsystem";
    }

    /**
     * The info text names the failing connection, e.g. ": internal error in connection `name'".
     */
    protected String appendSpecialToInfoStream() {
        return new StringBuffer(": internal error in connection `")
                .append(getConnectionName()).append("'")
                .toString();
    }
}
