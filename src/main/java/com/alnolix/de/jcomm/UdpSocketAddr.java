package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;

/**
 * <p>representation of internet address:port pair.</p>
 **/
@SuppressWarnings("UnusedDeclaration")
class UdpSocketAddr extends IpSocketAddr
{
  /**
   * <p>constructor sets address ports desired.</p>
   *
   * @param host The host specified as host name or IP number string.
   * @param port The service specified by number or name.
   *
   * @throws InvalidValueException if there is an error in initialisation.
   */
  public UdpSocketAddr(String host, String port) throws InvalidValueException
  {
    super(host,port,"udp");
  }

    public UdpSocketAddr() throws InvalidValueException
    {
        super(null,null,"udp");
    }

  /**************************************************************************
    create_descriptor ...
  **************************************************************************/
  @Override
  public SocketDescriptor create_descriptor( boolean my_address ) throws CommException
  {
    // The my_address argument is ignored; both the local and the remote side get a datagram
    // descriptor.
    return new SocketDescriptorDatagram();
  };

    /**
     * UDP has no accept step, so callers of this method get null.
     */
    @Override
    protected SocketDescriptor getConnection(SocketDescriptor channel) throws CommException
    {
        // not supported for UDP
        return null;
    }

    @Override
    protected IpSocketAddr getPeerSocket(SocketDescriptor channel) throws CommException
    {
        try
        {
            // The port is turned back into a string because the constructor takes port as a
            // service name or number.
            return new UdpSocketAddr(channel.getInetAddress().getHostAddress(),Integer.toString(channel.getPort()));
        } catch (InvalidValueException e) {
            e.appendInfo("Failed to build UDP Peer Socket Address");
            // The InvalidValueException is wrapped with this address's name so that it reaches
            // callers as a CommException.
            throw new CommException(e,this.getName());
        }
    }
};
