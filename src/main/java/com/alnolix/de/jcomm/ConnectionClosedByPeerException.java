package com.alnolix.de.jcomm;

/**
 * Die Verbindung wurde durch den Peer beendet.
 */
public class ConnectionClosedByPeerException extends CommException
{
    /**
     * @param info Zusatzangaben
     */
    public ConnectionClosedByPeerException(String info)
    {
        super(info);
    }

    /**
     * @param cause die verursachende (Unter)exception
     * @param info Zusatzangaben
     */
    public ConnectionClosedByPeerException(Throwable cause, String info)
    {
        super(cause, info);
    }

    /**
     * The text names the connection closed by the peer, as given by getConnectionName().
     */
    protected String appendSpecialToInfoStream()
    {
        return new StringBuffer()
                    .append(": Connection `")
                    .append(getConnectionName())
                    .append("' closed by peer")
               .toString();
    }
}
