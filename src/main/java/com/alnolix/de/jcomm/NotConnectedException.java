package com.alnolix.de.jcomm;

/**
 * This exception denotes that a peer is not connected. This could be because it has never
 * connected, has disconnected.
 */
public class NotConnectedException
    extends CommException
{

    /**
     * Creates a NotConnectedException.
     *
     * @param connName - the name of the connection
     */
    public NotConnectedException(String connName)
    {
        super(connName);
    }

    /**
     * Creates a NotConnectedException and relates it to
     * a cause.
     *
     * @param cause - the reason why the exception was throw
     * @param connName - the name of the connection
     */
    public NotConnectedException(Throwable cause, String connName)
    {
        super(cause, connName);
    }

    /**
     * Implementation of the hint
     *
     * @return a hint to the exceptions precise meaning
     */
    protected String getClassHint()
    {
        // Returned as the general hint text for this exception class.
        return "Peer is not connected (anymore)";
    }

    /**
     * Append specialised information to the print stream
     *
     * @return additional information to append to the stream
     * or an empty string.
     */
    protected String appendSpecialToInfoStream()
    {
        // Produces text such as ": `COM1' not connected (anymore)" from the connection name.
        StringBuffer str = new StringBuffer();
        str.append(": `");
        str.append(getConnectionName());
        str.append("' not connected (anymore)");

        return str.toString();
    }

}
