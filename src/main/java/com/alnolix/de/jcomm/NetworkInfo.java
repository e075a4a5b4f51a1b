package com.alnolix.de.jcomm;

/**
 * This class holds network information for a <code>Connection</code>.
 */
public class NetworkInfo
{

    /**
     * Empty constructor.
     */
    public NetworkInfo()
    {
        // Every field starts as an empty string, so the getters never return null.
        type_ = "";
        localAddr_ = "";
        remoteAddr_ = "";
        extraInfo_ = "";
    }

    /**
     * Constructor.
     * @param type The type of the network connection
     * @param localAddress The local address (string representation)
     * @param remoteAddress Te remote address (string representation)
     * @param extraInfo Extra / additional information
     */
    public NetworkInfo(String type, String localAddress, String remoteAddress,
            String extraInfo )
    {
        type_ = "";
        localAddr_ = "";
        remoteAddr_ = "";
        extraInfo_ = "";

        // A null argument keeps the empty-string default, so a null passed in reads back as "".
        if( type != null )
            type_ = type;
        if( localAddress != null )
            localAddr_ = localAddress;
        if( remoteAddress != null )
            remoteAddr_ = remoteAddress;
        if( extraInfo != null )
            extraInfo_ = extraInfo;
    }

    /**
     * Gets the type of the network connection.
     * @return The type of the connection (for example "tcp")
     */
    public String getType()
    {
        return type_;
    }

    /**
     * Gets the local address (string representation).
     * @return The local address (for example "0.0.0.0")
     */
    public String getLocalAddress()
    {
        return localAddr_;
    }

    /**
     * Gets the remote address (string representation).
     * @return The remote address (for example "127.0.0.1")
     */
    public String getRemoteAddress()
    {
        return remoteAddr_;
    }

    /**
     * Gets extra / additional network information.
     * @return A string with additional / extra network information
     */
    public String getExtraInfo()
    {
        return extraInfo_;
    }

    /** The type. */
    String type_;

    /** The local address. */
    String localAddr_;

    /** The remote address. */
    String remoteAddr_;

    /** The extra information. */
    String extraInfo_;
}
