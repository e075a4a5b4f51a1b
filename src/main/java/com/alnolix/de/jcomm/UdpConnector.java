package com.alnolix.de.jcomm;

import java.util.logging.Logger;

/**
 * <p>Provides support for UDP connections.</p>
 */
class UdpConnector extends IpConnector
{
  /***********************************************************************************
    PRIVATE DATA MEMBERS ...
  ***********************************************************************************/

  /**
   * <p>address of remote computer associated with this connector.</p>
   */
  protected UdpSocketAddr socket_;

    /**
     * <p>Address of local computer associated with this connector.</p>
     */
    protected UdpSocketAddr mysocket_;

  /**
   * <p>parameters for connections created by this connector.</p>
   */
  protected UdpParameters params_;

  /**
   * <p>the connector's name.</p>
   */
  protected String name_;


    /**************************************************************************
     * <p>Sole constructor.</p>
     *
     * @param socket specified network socket to be connected to.
     * @param mysocket local network socket.
     * @param params parameters given for this complex connector.
     *
     * @throws CommException
     */
    public UdpConnector(UdpSocketAddr socket, UdpSocketAddr mysocket, UdpParameters params) throws CommException
    {
      /* first call inherited constructor */
      super(socket, mysocket, params);

      /* save socket addresses ... */
      this.socket_ = socket;
        // These fields are kept in their UDP types so that doConnect can hand UdpSocketAddr and
        // UdpParameters to UdpConnection without casts.
        this.mysocket_=mysocket;

      /* ...and remember parameters used */
      this.params_ = params;

      /* well, that's it */
      name_ = "UdpConnector";

        Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("UdpConnector constructed");
    }

  /**
   * <p>overridden to disconnect all connections and to allow proper cleanup.</p>
   *
   * @throws CommException
   */
  public void destroy() throws CommException
  {
    ctrlLogger_.finest("~UdpConnector...");

    connectorLogger_.finer("shutting down UdpConnector.");

    // A failure to disconnect is logged and swallowed, so that super.destroy() below still runs.
    try
    {
      disconnectAll();
    }
    catch (CommException e)
    {
      connectorLogger_.fine("Exception on disconnectAll in destructor: " + e);
    }

    connectorLogger_.finest("UdpConnector DESTROY.");

    ctrlLogger_.finest("UdpConnector destroyed");

    super.destroy();
  }

    /**************************************************************************
     * <p>creates a UdpConnection and connects it.</p>
     *
     * @return The connection established (if any).
     *
     * @throws CommException if connection failed.
     */
    protected Connection doConnect() throws CommException
    {
      /* Allocate connection by creating a UdpConnection ... */
      connectorLogger_.finest("UdpConnector::doConnect(), " + "timeout = " + getConnectTimeout() + " ms");

      connectorLogger_.finest("Creating UdpConnection...");
      // Every connection is made over the master descriptor, so all UdpConnections of this
      // connector share one socket.
      UdpConnection connection = new UdpConnection(getUdpSocket(),getMyUdpSocket(),getUdpParameters());
  
      try
      {
        connection.doConnect(getMasterSockFd(), getConnectTimeout());
      }
      catch (CommException e)
      {
        /* destroy the connection on failure */
        connection.destroy();
        // The connection is destroyed first, so a failed connect leaves nothing open, and then the
        // original exception is rethrown.
        throw e;
      }

      return connection;
    }

    /**
     * This is left empty because the connections share the master descriptor, and closing it here
     * would affect the others.
     */
    protected void doDisconnect(Connection connection) throws CommException{}

  /**
   * <p>Unit to access connectors name.</p>
   */
  public String getName() { return name_; }

    /**
     * <p>Unit to access connectors ipparameters.</p>
     */
    public IpParameters getIpParameters() { return params_; }

  /**
   * <p>Unit to access connectors parameters.</p>
   */
  public UdpParameters getUdpParameters() { return params_; }

    /**
   * <p>Unit to access socket assigned.</p>
   */
  public IpSocketAddr getSocket() { return socket_; }

    /**
     * <p>Unit to access socket assigned.</p>
     */
    public UdpSocketAddr getUdpSocket() { return socket_; }

    /**
     * <p>Unit to access socket assigned to my Udp.</p>
     */
    public IpSocketAddr getMySocket()
    {
        return mysocket_;
    }

    /**
     * <p>Unit to access socket assigned to my Udp.</p>
     */
    public UdpSocketAddr getMyUdpSocket()
    {
        return mysocket_;
    }

}
