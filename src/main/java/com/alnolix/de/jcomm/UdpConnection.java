package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/*
 *  Wrapper class for an UDP Connection State.
 */

class UdpConnection extends IpConnection
{
/***********************************************************************************
    PRIVATE DATA MEMBERS ...
***********************************************************************************/

    /**
     * <p>Address of remote computer associated with this connection.</p>
     */
    private UdpSocketAddr socket_;

    /**
     * <p>Address of local computer associated with this connection.</p>
     */
    private UdpSocketAddr mySocket_;

    /**
     * <p>Assigned Parameters used by this connection.</p>
     */
    private UdpParameters params_;

    /**
     * <p>Whether this UdpConnection is in passive mode.</p>
     * <p>If the UDP connection is in passive mode we do not know the name of the
     * connection object because the peer is not known yet.
     * So we have to remember this and generate a name by using information received at
     * the first packet on this connection.</p>
     *
     * @see #doConnect
     */
    private boolean passive_udp_;


    /**************************************************************************
     * <p>creates an Udp Connection.</p>
     */
    public UdpConnection(UdpSocketAddr socket, UdpSocketAddr mysocket, UdpParameters params)
        throws CommException
    {
        /* in contrast to TCP we have to save the socket address and the parameters */
        socket_ = socket;
        // Both addresses are kept here because the UDP getters below return these fields, not any
        // state held by the base class.
        mySocket_=mysocket;
        params_ = params;

        // The arrow shows direction in the log only: "-->" when this side is active, "<--" when it
        // waits for a peer.
        String sMode = params_.getActive() ? " --> " : " <-- " ;

        Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("UdpConnection constructed for "+mysocket+sMode+socket);
    }


    /**************************************************************************
     * <p>destroys an Udp Connection.</p>
     */
    public void destroy() throws CommException
    {
        Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("UdpConnection destroyed");
        super.destroy();
    }


    /**************************************************************************
     * <p>Handles messages sent to this connection.</p>
     * <p>This doesn't really <i>do</i> anything beyond the inherited handling;
     * the command "udp" is rejected.</p>
     *
     * @param cmd The command message itself.
     * @param arg The (optional) argument of the message.
     * @param inBuffer The input buffer used with this message.
     * @param outBuffer The output buffer used with this message.
     *
     * @see Connection#handleMessage
     * @throws CommException for the unsupported command "udp".
     */
    public void handleMessage(String cmd, String arg, ByteBuffer inBuffer, ByteBuffer outBuffer)
        throws CommException
    {
        /* first call inherited method; it handles some special commands */
        super.handleMessage(cmd, arg, inBuffer, outBuffer);

        /* The "udp" command is not supported for UDP connection */
        if ( cmd.compareToIgnoreCase("udp") == 0 )
        {
            // This throws only after the inherited handling has already run for the same command.
            CommException mE = new CommException(getName());
            mE.appendInfo("handleMessage(\""+cmd+"\", \""+arg+"\", ...): command is invalid (not supported)");
            throw mE;
        }
    }


    /**************************************************************************
     * <p>Connects a UDP connection.</p>
     *
     * @param timeout Timeout for the connecting-phase in ms (0 means `no timeout').
     *
     * @throws CommException
     */
    public void doConnect(SocketDescriptor channel, long timeout) throws CommException
    {
        String activeMode;

        ipLogger_.finest("UDP doConnect() entered: socket = "+getSocket()+", mysocket = "+getMySocket()+", timeout = "+timeout+" ms");

        /* store file socket descriptor (same one as in listener) */
        setMySockFd(channel);

        // Active mode connects the shared descriptor to the configured target so that sends have a
        // fixed destination; passive mode leaves it unconnected.
        if ( getParameters().getActive() )
        {
            /*
             * connecting the UDP connector with parameters "target/port" address and identifier.
             */
             getMySocket().connectto(getMySockFd(),getSocket(),timeout);

            activeMode = "--> ";
            String myName = "UDP:" + getMySocket().getName();
            String connName = myName + " " + activeMode + getSocket().getName();
            setName(connName);
        }
        else
        {
            /*
             * in passive mode the peer is not known until the first packet arrives
             */
            activeMode = "<-- ";
            // The name is a placeholder until doConcreteRead sees the first packet and can ask the
            // descriptor for the sender.
            String myName = "UDP:" + getMySocket().getName();
            String connName = myName + " " + activeMode + "peer not known yet";
            setName(connName);
            // This flag makes every later successful read rebuild the name, not only the first
            // one, because it is never cleared.
            passive_udp_= true;
        }

        ipLogger_.finest("UDP doConnect() got pseudo connection: "+getName());
    }


    /***************************************************************************
     * <p>Override doConcreteRead to update name in passive mode</p>
     * <p>If the UDP connection is in passive mode we do not know the name of the
     * connection object because the peer is not known yet.
     * So we generate a name by using information received at
     * the first packet on this connection.</p>
     *
     * @param buf the data buffer, where to store received bytes.
     * @param length the maximum number of bytes in the buffer to be read.
     *
     * @return number of byes read.
     *
     * @throws CommException there is an exception (e.g connection broken).
     *
     * @see IpConnection#doConcreteRead
     *
     */
    protected int doConcreteRead(byte[] buf, int length) throws CommException
    {

        // The name is refreshed only after bytes have arrived; a read of zero or fewer bytes
        // leaves the placeholder name in place.
        int readbytes = super.doConcreteRead(buf, length);

        if (readbytes > 0 && passive_udp_)
        {
            String activeMode = "<-- ";
            String peerName = "UDP:" + getMySocket().getName();
            // The peer comes from the descriptor's last packet, so in passive mode the name
            // follows whichever sender was read most recently.
            String connName = peerName + " " + activeMode + getMySocket().getPeerSocket(getMySockFd()).getName();

            setName(connName);

            ipLogger_.finest("UDP connection name updated to "+getName());
        }

        return readbytes;
    }


/***********************************************************************************
    PROTECTED METHODS ...
***********************************************************************************/

    /**
     * <p>Unit to access socket assigned.</p>
     */
    protected IpSocketAddr getSocket()
    {
        return socket_;
    }

    /**
     * <p>Unit to access my socket assigned.</p>
     */
    protected IpSocketAddr getMySocket()
    {
        return mySocket_;
    }

    /**
     * <p>Unit to access Parameters assigned.</p>
     */
    protected IpParameters getParameters()
    {
        return params_;
    }
}
