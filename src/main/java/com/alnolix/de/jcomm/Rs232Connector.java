package com.alnolix.de.jcomm;

/**
 * Connector creating <code>Rs232Connection</code>s on a serial port.
 */
class Rs232Connector
    extends Connector
{

    /**
     * Creates a connector for the given serial port.
     *
     * @param name name of the serial port
     * @param params Rs232 parameters for the connections
     * @param active if set to true, we are the active part of the connection
     */
    protected Rs232Connector(String name, Rs232Parameters params,
            boolean active)
        throws CommException
    {
        // 0xFFFFFFFF is the value treated as an infinite timeout elsewhere in this package.
        super(0xFFFFFFFFL);

        parameters_ = params;
        portName_ = name;
        active_ = active;
    }

    /**
     * Overrides destroy().
     */
    public void destroy()
        throws CommException
    {
        disconnectAll();

        super.destroy();
    }

    /**
     * Method getNetworkInfo
     *
     * @param typeEntry type of this connection
     * @param addressEntry local address entry (the port name)
     * @param remoteEntry remote address entry
     * @param extraInfo additional information
     */
    public void getNetworkInfo(StringBuffer typeEntry,
            StringBuffer addressEntry,
            StringBuffer remoteEntry,
            StringBuffer extraInfo)
            throws CommException
    {
        typeEntry.replace(0, typeEntry.length(), "rs232");
        addressEntry.replace(0, addressEntry.length(), portName_);
        // A serial line has no remote address, so "ANY" is reported.
        remoteEntry.replace(0, remoteEntry.length(), "ANY");
    }

    /**
     * Method doConnect
     *
     * @return the connected serial connection
     */
    protected Connection doConnect()
        throws CommException
    {
        Rs232Connection con = new Rs232Connection( portName_,
            parameters_ );

        try
        {
            con.doConnect(getConnectTimeout(), active_);
        }
        catch( CommException ex )
        {
            // The half-opened connection is destroyed so the serial port is released before the
            // error is passed on.
            con.destroy();

            throw ex;
        }

        return con;
    }

    /**
     * Method getName
     *
     * @return the port name
     */
    public String getName()
    {
        return portName_;
    }

    /**
     * Method doDisconnect
     *
     * @param conn the connection to disconnect
     */
    protected void doDisconnect(Connection conn)
        throws CommException
    {
        // nothing to do: We do not have to free anything we allocated
        // (e.g. ISDN switch lines)
    }

    /** The serial port parameters. */
    protected Rs232Parameters parameters_;

    /** The serial port name. */
    protected String portName_;

    /** Whether we are the active part of the connection. */
    protected boolean active_;
}
