package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidValueException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
* Base class to handle IPv4/IPv6 address/port/protocol info.
* <P>
* The name of a socket address has the form address:port[proto],
* e.g. "INADDR_ANY:ANY[tcp]".
*/
abstract class IpSocketAddr 
{
    protected Logger    ipLogger_  = Logger.getLogger ("com.alnolix.de.jcomm.ip");

    /**
    * Proto value returned by getProtoName(), e.g. "tcp".
    */
    protected String               proto_;

    /**
    * Inet address.
    */
    protected InetAddress       addr_;

    /**
    * Port number.
    */
    protected int               port_;

    /**
    * Name of the socket address, format: address:port[proto].
    * internal. update with updateName()
    */
    private String              name_;

    protected IpSocketAddr      peer_socket_;

    /**
     * see setNumeric()
     */
    protected boolean numericAuto_ = true;
    protected boolean numericPort_ = false;
    protected boolean numericAddr_ = false;

    /**
    * Automagically parse/set proto, address and port.
    * @param addr host name or numeric address, null or "" for any address
    * @param service port number, e.g. "80", null or "" for any port
    * @param proto "udp" or "tcp"
    * @throws InvalidValueException in case of an error.
    */
    protected IpSocketAddr (String addr, String service, String proto)
    throws InvalidValueException
    {
       // The protocol is checked first, so a null or empty protocol fails before any port parsing
       // or host lookup is done.
       IpUpdateServiceProto (proto);

        IpUpdateServicePort (service);

        // The host is resolved after the port, and numericAddr_ set here feeds getAddrName(), so
        // updateName() must come last.
        IpUpdateHostAddress (addr);

        updateName ();

    }  // IpSocketAddr



    public String getProto ()
    {
        return proto_;
    }



    void setProto (String proto)
    {
        proto_ = proto;
    }



    /**
    * @return the protocol of the socket address. e.g. "tcp", "udp", ...
    */
    public  String      getProtoName ()
    {
        return  proto_;
    }    // getProtoName



    public InetAddress getAddr ()
    {
        return addr_;
    }


    void setAddr (InetAddress addr)
    {
        addr_ = addr;
    }


    /**
    * @return the IP address of the socket address
    * or "INADDR_ANY".
    * If  sockAddr.getNumericAddr () is true --> never reverse lookup
    */
    public String getAddrName ()
    {
        // The any address is always shown as "INADDR_ANY", whatever the numeric switch says.
        if (getAddr().isAnyLocalAddress() == false)
        {
            if (numericAddr_ == false)
            {
                // A reverse lookup can block on DNS; setNumeric(true) or a numeric host avoids it.
                String fqn = getAddr().getHostName();   // reverse lookup
                ipLogger_.finest ("Reverse lookup for '"
                                       + getAddr().getHostAddress()
                                       + "' returned '"
                                       + fqn + "'");
                return fqn;
            }
            else
            {
                return  getAddr().getHostAddress();
            }
        }
        else
            return  "INADDR_ANY";
    }  // getAddrName



    int getPort ()
    {
        return  port_;
    }

    
    void setPort (int port)
    {
        port_ = port;
    }

    /**
    * @return the port of the internet socket address or "ANY".
    * ANY is used if the port equals 0.
    */
    public  String getPortName ()
    {
        // Port 0 means no fixed port, e.g. 0 gives "ANY" and 8080 gives "8080".
        return getPort () == 0  ?  "ANY"  :  Integer.toString (getPort ());
    }    // getPortName



    /**
    * @return  a representation of the socket address.
    */
    public String  getName ()
    {
        return  name_;
    }    // getName



    /**
     * Binds the descriptor to this address and port.
     */
    void give_name (SocketDescriptor desc)
    throws  CommException
    {
        // With port 0 the operating system picks the local port at bind time.
        desc.bind(new InetSocketAddress(getAddr(), getPort ()));
    }  // give_name



    /**
     * Connects the descriptor to the peer address. If this address has
     * no port, the local port of the connected descriptor is taken.
     */
    void connectto (SocketDescriptor desc, IpSocketAddr peer, long timeout)
    throws  CommException
    {
        // The connect uses the peer's address and port; this address only supplies the local side.
        desc.connect(new InetSocketAddress(peer.getAddr(), peer.getPort()), 
                                           timeout);

        // A local port of 0 cannot name the connection, so the port the system chose is read back
        // once connected.
        if (getPort () == 0)
        {
            //////////////////////////////////////////////////////////////
            //
            // since this is the client socket we have to use the
            //
            // the ephemeral port assigned by the OS
            //
            //////////////////////////////////////////////////////////////
            setPort (desc.getLocalPort());
            // The name is cached, so it must be rebuilt after the port changes or toString() keeps
            // showing "ANY".
            updateName ();

            ipLogger_.finest ("System assigned ephemeral TCP port '"
                                       + getPortName ()
                                       + "' for this connection");
        }

    }  // connectto

    /**
     * create socket descriptor for this (local) socket address.
     *
     * @param blocking
     *         if true then the descriptor is in blocking mode
     *
     * @return the descriptor
     *
     * @throws CommException in case of an error
     */
    public abstract SocketDescriptor create_descriptor(boolean blocking)
    throws  CommException;

    protected abstract  SocketDescriptor  getConnection(SocketDescriptor pDevDesc)
    throws  CommException;

    protected abstract  IpSocketAddr      getPeerSocket(SocketDescriptor sockDesc)
    throws  CommException;

    /**
     * Decide if the hosts address and service port of this socket address
     * are to be output in FQDN/name form or as dotted decimal IP address.
     * <BR>WARNING: Depending on the DNS settings in your system
     * the source for such a reverse lookup might be the
     * local hosts file.
     * @param enableNumericAddressN turns numeric address and port on/off
     */
    public void setNumeric (boolean enableNumericAddressN)
    {
        // One flag sets both the address and the port switch to the same value.
        setNumeric (enableNumericAddressN, enableNumericAddressN);

    }    // setNumeric

    /**
     * Turns numeric address and port on, see other setNumeric.
     */
    public void setNumeric ()
    {
        setNumeric (true);
    }    // setNumeric



    /**
     * Sets numeric address and numeric port separately and turns
     * the automatic setting off.
     * @param enableNumericAddrN  true turns numeric address on
     * @param enableNumericPortN  true turns numeric port on
     */
    public void setNumeric (boolean enableNumericAddrN, boolean enableNumericPortN)
    {
        // After an explicit setting, IpUpdateHostAddress() no longer changes numericAddr_ on its
        // own.
        numericAuto_ = false;
        numericAddr_ = enableNumericAddrN;
        numericPort_ = enableNumericPortN;
    }    // setNumeric



    /**
     * If this socket address is the "ANY address" and the other one is not,
     * the address is output numerically. If this port is 0 and the other
     * port is set and numeric, the port is output numerically.
     */
    public void takeNumericAuto (IpSocketAddr other)
    {
       // Only the other address's switches are read; its numericAuto_ is not taken over.
       boolean tcpNumAddress = other.getNumericAddr ();
       boolean tcpNumPort    = other.getNumericPort ();

        // Both branches set numericAddr_ to true, so any local any address facing a specific other
        // address becomes numeric; the branches differ only in the log text.
        if (( getAddr ().isAnyLocalAddress () )
        &&  ( ! other.getAddr ().isAnyLocalAddress () )
        &&  ( tcpNumAddress ))
        {
            if (ipLogger_.isLoggable (Level.FINEST))
            {
                ipLogger_.finest ("numeric address "
                                         + toString ()
                                         + " because "
                                         + other);
            }
            // numericPort_ is not touched here, and nothing in this method switches numericAddr_
            // back to false.
            numericAddr_ = true;
        }
        else
        if (   (getAddr ().isAnyLocalAddress ())
            && (! other.getAddr ().isAnyLocalAddress ())
           )
        {
            if (ipLogger_.isLoggable (Level.FINEST))
            {
                ipLogger_.finest ("numeric address "
                                         + toString ()
                                         + " because ANY "
                                         + other);
            }
            numericAddr_ = true;
        }
        // The port switch is taken over only when this port is unset, the other is set and the
        // other is numeric.
        if (
                ( getPort () == 0 )
            &&  ( other.getPort () != 0 )
            &&  ( tcpNumPort )
           )
        {
            if (ipLogger_.isLoggable (Level.FINEST))
            {
                ipLogger_.finest ("numeric port "
                                         + toString ()
                                         + " because "
                                         + other);
            }
            numericPort_ = true;
        }
    }    // takeNumericAuto



    /**
     * @return  value of the numeric-switch of the address.
     * @see #setNumeric(boolean, boolean)
     */
    public boolean getNumericAddr ()
    {
        return  numericAddr_;
    }    // getNumericAddr



    /** @see #setNumeric(boolean, boolean) */
    public boolean getNumericPort ()
    {
        return  numericPort_;
    }    // getNumericPort



    /**
    * Resolves the host address. null or "" gives the any address.
    * Unless set explicitly, the numeric switch of the address is set
    * depending on whether a numeric address was provided.
    */
    protected void  IpUpdateHostAddress (String host)
    throws InvalidValueException
    {
        try
        {
            // A null or empty host selects the any address instead of a lookup.
            if (host != null  &&  host.length() != 0 )
            {
                setAddr (InetAddress.getByName(host));

                //////////////////////////////////////////////////////////
                //
                // this mechanism "automagically" sets the numeric switch
                // to true or false, when not set explicitly
                //
                //////////////////////////////////////////////////////////
                if (getAddr().getHostAddress().compareTo(host) == 0)
                {
                    ipLogger_.finest (  "Provided address '"
                                             + host
                                             + "' is numeric, "
                                             + "no lookup was performed");
                    // An explicit setNumeric() call wins over this automatic choice.
                    if (numericAuto_)
                        numericAddr_ = true;
                }
                else
                {
                    ipLogger_.finest (  "Provided address '"
                                             + host
                                             + "' not numeric, "
                                             + "lookup was performed");
                    if (numericAuto_)
                        numericAddr_ = false;
                }
                //
                /////////////////////////////////////////////////////////
            }
            else  // address is null or ""
            {
                // Four zero bytes give the IPv4 any address 0.0.0.0.
                byte[]  anyIP = new byte[4];

                anyIP[0] = 0;
                anyIP[1] = 0;
                anyIP[2] = 0;
                anyIP[3] = 0;

                setAddr(InetAddress.getByAddress(anyIP));

                // The check guards that the built address really is the any address before it is
                // used.
                if (getAddr().isAnyLocalAddress())
                {
                    // host is reused only for the log line below.
                    host = "INADDR_ANY";
                }
                else
                {
                    throw new InvalidValueException(
                                    "InetAddress.getByAddress(any)",
                                    getAddr().toString());
                }
            }
        }  
        catch (UnknownHostException ex)
        {
            // The unknown host text is kept in the exception so the caller can report it.
            InvalidValueException hx = new InvalidValueException(
                                                        ex,
                                                        "InetAddress.getByName(addr)",
                                                        host);

            hx.appendInfo("Host `"
                          + host
                          + "' not known");

            throw (hx);
        }
        ipLogger_.finest ("Resolved InetAddress '"
                               + host
                               + "' to '"
                               + getAddr().toString()
                               + "'");

    }  // IpUpdateHostAddress

    /** Parses the port number.
    * Will reset port to 0 if null or "" is passed.
    */
    protected void  IpUpdateServicePort (String service)
    throws InvalidValueException
    {
        if (service != null  &&  service.length() != 0)
        {
            try
            {
                // Non-numeric services such as "http" are not looked up and fail here.
                setPort (Integer.parseInt(service));
            }
            catch (NumberFormatException ex)
            {
                throw new InvalidValueException ("Integer.parseInt(service)",
                                                       service);
            }
            // The range check runs after parsing, so e.g. "70000" parses but is refused, and a
            // refused value has already been stored in port_.
            if (getPort () < 0  ||  getPort () > 65535)
            {
                throw new InvalidValueException (
                                    "Parameter error (port < 0 || port > 65535)",
                                    service);
            }
        }
        else
        {
            // Null or empty gives port 0, shown as "ANY" and left for the system to assign.
            setPort (0);
        }
        ipLogger_.finest ("Resolved Port to '"
                               + getPortName ()
                               + "'");

    }  // IpUpdateServicePort



    protected void  IpUpdateServiceProto (String proto)
    throws InvalidValueException
    {   
        // refuse a missing protocol
        if (proto == null  ||  proto.length() == 0)
        {
            throw new  InvalidValueException ("Parameter error (proto)",
                                              "null/empty");
        }
        proto_ = proto;

    }  // IpUpdateServiceProto



    protected  void updateName ()
    {
        name_ = getAddrName();  
        name_ += ":";
        name_ += getPortName ();
        name_ += "[";
        name_ += getProtoName();
        name_ += "]";
    }    // updateName



    @Override
    public String toString ()
    {
        // Returns the cached name, which is only current after updateName().
        return  getName ();
    }



}  // IpSocketAddr
