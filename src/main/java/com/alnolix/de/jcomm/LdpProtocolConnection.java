package com.alnolix.de.jcomm;

/**
 * This class implements a connection using the LDP protocol.
 * <br /><br />
 * The class basically does nothing else the providing another implementation of
 * the generic STX protocol. The LDP protocol is a modified STX protocol modified
 * for large data packets.
 *
 * @see com.alnolix.de.jcomm.StxProtocolConnection
 * @see com.alnolix.de.jcomm.StxProtocolParameters
 */
public class LdpProtocolConnection
    extends StxProtocolConnection
{

    /**
     * Create a new LDP protocol connection around an existing connection.
     *
     * @param connection Connection to use for transport to physical peer.
     * @param active Set this to <code>true</code> to use synchronisation mode 0,
     *   or <code>false</code> to use synchronisation mode 1.
     * @throws CommException Throws an exception when the connection could not be created.
     */
    public LdpProtocolConnection(Connection connection, boolean active)
            throws CommException
    {
        // true maps to sync mode 0, false to sync mode 1; both use protocol variant 1.
        this(connection,
                active ? 0 : 1,
                1);
    }

    /**
     * Create a new LDP protocol connection around an existing connection.
     * @param connection Connection to use for transport to physical peer
     * @param syncMode Synchronisation mode for the connection (0 or 1).
     * @param variant Protocol variant.
     * @throws CommException Throws an exception when the connection could not be created.
     */
    public LdpProtocolConnection(Connection connection, int syncMode, int variant)
            throws CommException
    {
        // The LDP variant differs from plain STX only in these fixed parameter values; syncMode
        // and variant pass through unchanged from the caller.
        super(connection, new StxProtocolParameters(syncMode,
                0, true, 3, 110, true, variant));

        // The name is built after super() returns because it reads the parameters and connection
        // name that the base constructor set up.
        decoratorName_ = "LdpProtocolConnection(";
        decoratorName_ += super.getParameters().getName();
        decoratorName_ += ", ";
        decoratorName_ += super.getConnectionName();
        decoratorName_ += ")";
    }

    /**
     * Protected method to establish the timeouts for the STX protocol.
     *
     * @exception com.alnolix.de.jcomm.CommException - an error occured
     */
    protected void configureEstablishTimeouts()
        throws CommException
    {
        // Any sync mode other than 0 or 1 leaves the read timeouts as they were.
        if( super.getParameters().getSyncMode() == 0 )
        {
            setReadTimeouts(200, 200);
        }
        else if( super.getParameters().getSyncMode() == 1 )
        {
            setReadTimeouts(300, 300);
        }
    }

    /**
     * Protected method to establish the timeouts for the ACKWAIT stage of the STX protocol.
     *
     * @exception com.alnolix.de.jcomm.CommException - an error occured
     */
    protected void configureAckwaitTimeouts()
        throws CommException
    {
        // Total read timeout 10000 ms and per-byte timeout 1000 ms while waiting for an
        // acknowledge.
        setReadTimeouts(10000, 1000);
    }

}
