package com.alnolix.de.jcomm;

/**
 * This exception denotes a timeout when writing to a protocol connection
 */
public class ProtocolWriteTimeoutException
    extends TimeoutException
{

    /**
     * Creates a ProtocolWriteTimeoutException.
     * @param connName - the name of the connection
     */
    public ProtocolWriteTimeoutException(String connName)
    {
        super(connName);
    }

    /**
     * Creates a ProtocolWriteTimeoutException and relates it to
     * a cause.
     * @param cause - the reason why the exception was throw
     * @param connName - the name of the connection
     */
    public ProtocolWriteTimeoutException(Throwable cause, String connName)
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
        // Returned as the "when" part of the timeout text; this class extends TimeoutException
        // directly, not ReadTimeoutException.
        return "writing (protocol)";
    }
}
