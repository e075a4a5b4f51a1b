package com.alnolix.de.jcomm;

/**
 * This exception denotes a timeout when reading from a connection.
 */
public class ReadTimeoutException
    extends TimeoutException
{

    /**
     * Creates a ReadTimeoutException.
     * @param connName - the name of the connection
     */
    public ReadTimeoutException(String connName)
    {
        super(connName);
    }

    /**
     * Creates a ReadTimeoutException and relates it to
     * a cause.
     * @param cause - the reason why the exception was throw
     * @param connName - the name of the connection
     */
    public ReadTimeoutException(Throwable cause, String connName)
    {
        super(cause, connName);
    }

    /**
     * Returns when the timeout occured
     *
     * @return string describing when the timeout occured
     */
    protected String occuredWhen()
    {
        // Subclasses override this to name the kind of read that timed out.
        return "reading";
    }
}
