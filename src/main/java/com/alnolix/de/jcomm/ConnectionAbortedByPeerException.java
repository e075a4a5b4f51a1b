package com.alnolix.de.jcomm;

/** 
 * Thrown when the connection was aborted by the peer.
 */
public class ConnectionAbortedByPeerException extends CommException
{
    /**
     * Package-private constructor: only code in this package creates this exception.
     */
    ConnectionAbortedByPeerException(String info)
    {
        super(info);
    }
}
