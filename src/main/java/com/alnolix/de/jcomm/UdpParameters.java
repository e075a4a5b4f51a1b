package com.alnolix.de.jcomm;

/**
 * <p>additional parameters for udp connections.</p>
 **/
@SuppressWarnings("UnusedDeclaration")
class UdpParameters extends IpParameters
{
  /**
   * <p>default constructor with all defaults initialized.</p>
   */
  public UdpParameters(boolean active)
  {
    /* call base class constructor */
    super(active,false,true,false,0);
  };


  /*************************************************************************
   * <p>applies the parameters to the given socket descriptor.</p>
   *
   * @param channel the socket descriptor.
      *
      * @throws CommException
   */
  public void applyto(SocketDescriptor channel) throws CommException
  {
    /* call base class function first */
    super.applyto(channel);
  };

};
