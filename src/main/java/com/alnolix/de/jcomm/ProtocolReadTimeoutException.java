package com.alnolix.de.jcomm;

/**
 * This exception denotes a timeout when reading from a protocol connection
 */
public class ProtocolReadTimeoutException
    extends ReadTimeoutException
{

    /**
     * Creates a ProtocolReadTimeoutException.
     * @param connName - the name of the connection
     */
    public ProtocolReadTimeoutException(String connName)
    {
        super(connName);
    }

    /**
     * Creates a ProtocolReadTimeoutException and relates it to
     * a cause.
     * @param cause - the reason why the exception was throw
     * @param connName - the name of the connection
     */
    public ProtocolReadTimeoutException(Throwable cause, String connName)
    {
        super(cause, connName);
    }

    /**
     * Method occuredWhen
     *
     * @return a string to insert in the "when"-place of the info
     */
    protected String occuredWhen()
    {
        // Returned as the "when" part of the timeout text, telling protocol reads apart from plain
        // reads.
        return "reading (protocol)";
    }
}
