package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.InvalidOperationException;
import com.alnolix.de.jlog.LogUtil;
import com.alnolix.de.jutils.ByteBuffer;
import com.alnolix.de.jutils.Timer;

import gnu.io.CommPortIdentifier;
import gnu.io.NoSuchPortException;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.util.Enumeration;
import java.util.logging.Logger;

/**
 * This class is a concrete implementation of the <code>Connection</code> that uses
 * a serial port (COM1, COM2, ...). It basically does nothing else but wrap the
 * <code>gnu.io.SerialPort</code>. Configuration on the serial port is done by a
 * <code>Rs232Parameters</code> container.
 */
public class Rs232Connection
    extends ConcreteConnectionBase
{
    public final boolean ENABLE_RECEIVE_TIMEOUT_PRECISION_LOGGING = false;

    /**
     * Creates a serial port connection.
     *
     * @param portName Name of the serial port to use (for example "COM1" or "/dev/ttyS0").
     *   An emtpy string means that the first serial port of the system is used.
     *
     * @param parameters Rs232 parameters to use with the connection. May be later
     *  replaced by <code>setParameters</code>.
     *
     * @throws CommException Throws a generic <code>CommException</code> if
     *   an instance could  not be created.
     */
    public Rs232Connection(String portName, Rs232Parameters parameters)
        throws CommException
    {
        // Passes four timeouts in ms (one hour, one minute, one hour, one minute) and the name of
        // the I/O logger.
        super(60 * 60 * 1000, 60 * 1000, 60 * 60 * 1000, 60 * 1000,
                "com.alnolix.de.jcomm.io.rs232");

        rs232Logger_ = Logger.getLogger("com.alnolix.de.jcomm.rs232");

        port_ = null;
        portName_ = portName;
        parameters_ = parameters;
        readCache_ = new ByteBuffer();
        timerRxTo_ = null;
        lastRxTo_ = -1;

        readClosedByPeer_ = false;
        writeClosedByPeer_ = false;

        // The empty default keeps the later startsWith checks from failing when the property is
        // missing.
        String osName = System.getProperty("os.name", "" );
        osName = osName.toLowerCase();
        int portId = 0;

        // guess port name based on system
        if( portName_.length() == 0 )
        {
            // On any OS other than Windows or Linux, an empty port name stays empty.
            if( osName.startsWith("windows" ) )
            {
                // Windoze
                portName_ = "COM1";
            }
            else if(osName.startsWith("linux" ) )
            {
                // Linux / unix
                portName_ = "/dev/ttyS0";
            }
        }

        // Cheat a bit if a portName got fixed in COM1 notation (
        // Windoze) but we are actually unix...
        if( portName_.startsWith("com") )
            portName_ = portName_.toUpperCase();

        // "COM0" and names shorter than four characters are left as they are. Only Linux converts;
        // for example, "COM3" becomes "/dev/ttyS2".
        if( portName_.startsWith("COM") &&
                ( portName_.length() >= 4 ) &&
                ( portName_.charAt(3) != '0' ) )
        {
            if( osName.startsWith("linux"))
            {
                // Try to convert to Linux's ttyS notation
                String strPortId = portName_.substring(3,
                        portName_.length()).trim();

                try
                {
                    // Integer.decode also accepts hex ("0x..") and leading-zero octal forms; any
                    // other non-numeric suffix becomes a CommException.
                    portId = Integer.decode(strPortId).intValue();
                }
                catch( NumberFormatException ex )
                {
                    throw new CommException(ex,getName() );
                }

                portName_ = "/dev/ttyS";
                portName_ += Integer.toString( portId - 1 );
            }
        }
    }

    /**
     * Overrides destroy() Closes the port and
     * cancels all timers.
     *
     * @throws CommException - an error occured
     */
    public void destroy()
        throws CommException
    {
        rs232Logger_.finer("Closing Rs232 connection...");

        // The port is closed before the base cleanup runs.
        close();

        super.destroy();
    }

    /**
     * Closes the port
     */
    protected void close()
    {
        if( port_ != null )
        {
            rs232Logger_.finer("Closing Serial port...");
            port_.close();
        }
    }

    /**
     * Sets the timeout for receiving for the conneciton.
     * @param timeoutMs timeout, in milliseconds
     * @throws CommException - Throws an exception if port fails or is not open
     */
    protected void setReceiveTimeout(long timeoutMs)
        throws CommException
    {
        int rxTo = 1;

        // A zero timeout and 0xFFFFFFFF (infinite) both turn the driver timeout off. The caller
        // then handles polling and timing itself.
        if( timeoutMs == 0 )
        {
            port_.disableReceiveTimeout();
            lastRxTo_ = -1;
            rs232Logger_.finest("Zero timeout, disabling receive timeout");
            return;
        }
        else if( timeoutMs == 0xFFFFFFFFL )
        {
            port_.disableReceiveTimeout();
            lastRxTo_ = -1;
            rs232Logger_.finest("Infinite timeout, disabling receive timeout");
            return;
        }
        else
        {
            int to;
            if( timeoutMs > 2147483647 )
            {
                rs232Logger_.warning("Long timeout " + timeoutMs +
                    " truncated to Int timeout " + 2147483647);

                to = 2147483647;
            } else
                to = (int) timeoutMs;

            // The driver timeout is half the requested time minus 100 ms, rounded down to a
            // multiple of 100 with a floor of 100. For example, 1000 gives 400, and 19600 gives
            // 9700.
            if( ( to / 2 ) > 100 )
            {
                rxTo = to / 2;
                rxTo -= 100;
            }

            rxTo = (rxTo/100)*100;

            if( rxTo < 100 )
            {
                rxTo = 100;
            }
        }

        try
        {
            // The port is reconfigured only when the value changes, which saves a driver call on
            // every read.
            if( rxTo != lastRxTo_ )
            {
                lastRxTo_ = rxTo;
                rs232Logger_.finest("Setting serial port receive timeout : "
                        + rxTo + "ms" );
                port_.enableReceiveTimeout(rxTo);

                // Some drivers accept the call without enabling the timeout; this check turns that
                // case into an error.
                if( port_.isReceiveTimeoutEnabled() == false )
                {
                    UnsupportedCommOperationException ex = new
                            UnsupportedCommOperationException("Receive Timeout " +
                            "not enabled after port_.enableReceiveTimeout()!" );
                    throw ex;
                }
            }
        }
        catch( UnsupportedCommOperationException ex )
        {
            rs232Logger_.finest("chaining UnsupportedCommOperationException: " + ex );

            throw new CommException(ex, getName());
        }
    }

    /**
     * Read bytes while guarding a nice set of timeouts.
     *
     * @param dest - the buffer where to write received data into
     * @param size - the maximum size to be read
     *
     * @return the number of bytes actually read
     * @throws CommException - an error occured
     */
    protected int doConcreteRead(byte [] dest, int size)
        throws CommException
    {
        // Check if connection has been closed by peer.
        // read() must not be called again if it returned -1 or
        // an exception will be thrown.
        if( readClosedByPeer_ )
        {
            ConnectionClosedByPeerException exResult =
                    new ConnectionClosedByPeerException(getName());

            exResult.appendInfo("read already closed by peer " +
                "in previous call");

            throw exResult;
        }

        int offs = 0;
        int pending = 0;
        int readed = 0;

        ConnectionTimeoutsAuto timeouts = new ConnectionTimeoutsAuto(
                getTotalReadTimeout(), getByteReadTimeout());

        // Bytes held back from an earlier call, such as the byte received during a passive
        // connect, are delivered first.
        if( ( readed = readCache_.getLength() ) > 0 )
        {
            rs232Logger_.finest("doConcreteRead(" + size + "): " +
                readCache_.getLength() + " cached" );
            pending = readCache_.getLength();

            if( pending > size )
            {
                pending = size;
            }

            // offs is 0 here, so the cached bytes are copied to the start of both arrays.
            System.arraycopy( readCache_.getArray(), offs,
                dest, offs, pending );

            offs += pending;
            size -= pending;

            readCache_.remove(0, pending);

            if( size == 0 )
                return offs;
        }

        do
        {
            readed = 0;

            try
            {
                // With a zero timeout this only polls: it returns what the cache gave, without
                // blocking.
                if( timeouts.isZero() &&
                        port_.getInputStream().available() == 0 )
                {
                    rs232Logger_.finest("Zero timeout, no data available");
                    return offs;
                }

                // Limit maximum timeout
                long maxTimeout = timeouts.getCurrentTimeout();

                // Each blocking read is kept near 20 s; after the halving in setReceiveTimeout
                // this gives a driver timeout of 9700 ms. The loop keeps reading until the overall
                // timeout runs out.
                if( maxTimeout > 20000L )
                {
                    rs232Logger_.finest("limiting long timeout " + maxTimeout +
                        " ms to 2 * 9800 ms");
                    maxTimeout = 19600L;
                }

                // Set timeout for receive. The timeout must be adjusted
                // during runtime as the connection timeouts change
                setReceiveTimeout(maxTimeout);

                // Read up to the number of bytes still missing
                readed = port_.getInputStream().read(dest, offs, size);

                // After -1 the stream must not be read again; the flag makes later calls fail
                // straight away.
                if( readed == -1 )
                {
                    // Closed by peer
                    readClosedByPeer_ = true;
                }
                else if( readed == 0 )
                {
                    if( offs > 0 )
                    {
                        rs232Logger_.finest("Intercharacter timeout (" +
                              getByteReadTimeout() +
                              " ms) while reading, might be Ok. Returning " +
                              offs + " bytes read so far");
                    }
                }
                else
                {
                    offs += readed;
                    size -= readed;

                    if( size > 0 )
                    {
                        rs232Logger_.finest( new StringBuffer()
                            .append("Read only ").append(readed)
                                .append(" byte(s) out of ").append(size + readed)
                                .append(" requested, will try to loop")
                                .toString() );
                    }
                }

                // Update the current timeout: We were reading so for our
                // status, we can say "we got some data!", because the
                // read might not have timed out
                if( readClosedByPeer_ == false && size > 0 )
                {
                    // A read that returned data counts as progress; a zero-byte read lets the
                    // timeouts move toward expiry.
                    timeouts.updateCurrentTimeout( readed > 0 ? true : false );
                }

            }
            catch( IOException ex )
            {
                rs232Logger_.finest("chaining IOException: " + ex );

                throw new CommException(ex, getName());
            }

            // Loop while connection is open, nothing has timed out and
            // we havn't got at least the amount requested
        }
        while( !readClosedByPeer_ &&
            ( timeouts.isTimedout()==false ) && ( size > 0 ) );

        if( readClosedByPeer_ )
        {
            // Bytes already read are returned; the close is reported as an exception only when
            // nothing arrived.
            if( offs <= 0 )
            {
                // there has been nothing readed. Maybe we would have read
                // something if info was not closed by peer.
                ConnectionClosedByPeerException exResult =
                    new ConnectionClosedByPeerException(getName());
                exResult.appendInfo("port_.read() = -1");
                throw exResult;
            }

            rs232Logger_.finest("Connection closed by peer while reading! " +
                "Returning " + offs + " bytes read so far anyway");
        }

        return offs;
    }

    /**
     * Writes data to the Rs232 interface.
     *
     * @param src - the buffer containing the data to write
     * @return the number of bytes actually written
     * @throws CommException - an error occured
     */
    protected int doConcreteWrite(byte [] src)
        throws CommException
    {
        try
        {
            port_.getOutputStream().write(src);
        }
        catch( IOException ex )
        {
            rs232Logger_.finest("chaining IOException: " + ex );

            throw new CommException(ex, getName());
        }
        // The full length is always reported, because the stream write either writes everything or
        // throws.
        return src.length;
    }

    /**
     * Returns the name of the serial port.
     * @return A string suitable for use as a port name (e.g. "COM1")
     */
    public String getName()
    {
        return portName_;
    }

    /**
     * This method sets the parameters for a Rs232Connection object.
     * @param parameters parameter to set
     * @throws CommException - Throws an exception if port fails or is not open
     * given by the class Rs232Connection.
     */
    protected void useParameters(Rs232Parameters parameters)
        throws CommException
    {
        int speed = parameters.getSpeed();

        int dataBits;
        // Any unrecognised data-bit count falls back to 8, stop bits fall back to 1, and parity
        // falls back to 0.
        switch( parameters.getDataBits() )
        {
            case 5:
                dataBits = 5;
                break;

            case 6:
                dataBits = 6;
                break;

            case 7:
                dataBits = 7;
                break;

            default:
                dataBits = 8;
                break;
        }

        int stopBits = 1;
        switch( parameters.getStopBits() )
        {
            case 2:
                stopBits = 2;
                break;
        }

        int parity = 0;
        switch( parameters.getParity() )
        {
            // Parameter parity 1 maps to port value 2 and parity 2 to port value 1; the numbering
            // of the two differs.
            case 1:
                parity = 2;
                break;
            case 2:
                parity = 1;
                break;
        }

        // Flow control 1 is XON/XOFF, 2 is RTS/CTS, and anything else means none; setRts relies on
        // value 2.
        int flowControl = SerialPort.FLOWCONTROL_NONE;
        switch( parameters.getFlowControl() )
        {
            case 1:
                flowControl = SerialPort.FLOWCONTROL_XONXOFF_IN |
                        SerialPort.FLOWCONTROL_XONXOFF_OUT;
                break;

            case 2:
                flowControl = SerialPort.FLOWCONTROL_RTSCTS_IN |
                        SerialPort.FLOWCONTROL_RTSCTS_OUT;
                break;
        }

        try
        {
            port_.setSerialPortParams(speed, dataBits, stopBits, parity);
            port_.setFlowControlMode(flowControl);
        }
        catch( UnsupportedCommOperationException ex )
        {
            rs232Logger_.finest("chaining UnsupportedCommOperationException: " + ex );

            throw new CommException(ex, getName());
        }

        rs232Logger_.finest("Rs232 port (" + getName() + ") configured with " +
              parameters );
    }

    /**
     * This method sets the parameters for a Rs232Connection object and
     * returns the old parameter values.
     *
     * @param parameters new parameters to set in the connection
     * @return previous parameters
     */
    public Rs232Parameters setParameters( Rs232Parameters parameters )
        throws CommException
    {
        // parameters_ is replaced before the port is configured, so a failure leaves the new
        // parameters stored.
        Rs232Parameters old = getParameters();
        parameters_ = parameters;
        if( port_ != null )
            useParameters(parameters_);

        return old;
    }

    /**
     * This method returns the parameters for a Rs232Connection.
     * @return Rs232Parameters object given by the class Rs232Parameters.
     */
    public Rs232Parameters getParameters()
    {
        return parameters_;
    }

    /**
     * This method gets the state of the clear to send signal of the serial port.
     * @return boolean value of the clear to send signal, <code>false</code> if the
     *   port is not open.
     */
    public boolean getCts()
        throws CommException
    {
        if( port_ != null )
        {
            return port_.isCTS();
        }

        return false;
    }

    /**
     * This method sets the data terminal ready signal.
     * @param dtr TRUE for on, FALSE for off.
     */
    public void setDtr( boolean dtr )
        throws CommException
    {
        if( port_ != null )
        {
            port_.setDTR(dtr);
        }
    }

    /**
     * This method sets the request to send signal. It may not be used while
     * RTS/CTS flow control is active.
     * @param rts TRUE for on, FALSE for off.
     */
    public void setRts( boolean rts )
        throws CommException
    {
        // RTS is driven by the port under RTS/CTS flow control, so setting it by hand is refused.
        if( this.getParameters().getFlowControl() == 2 )
        {
            InvalidOperationException ex = new InvalidOperationException();
            ex.appendInfo("You can't set RTS explicitely while using " +
                "RTS/CTS flow control");

            throw new CommException(ex, getName());
        }

        if( port_ != null )
        {
            port_.setRTS(rts);
        }
    }

    /**
     * This method combines various general functions like setting the flow control
     * by means of an input byte stream.
     *
     * The following service is defined for the "rs232" module, as well as some default
     * services from the generic class.
     *
     * <table border="1">
     * <tr><td><b>Service</b></td><td><b>Input</b></td><td><b>Returns</b></td></tr>
     * <tr valign="top"><td>"setDtr"</td><td>Single byte<br></td>
     *   <td>Nothing</td></tr>
     * <tr valign="top"><td>"setRts"</td><td>Single byte<br></td>
     *   <td>Nothing</td></tr>
     * <tr valign="top"><td>"getCts"</td><td>None<br></td>
     *   <td>Byte[ 0x00 = Off ; 0x01 = On ]</td></tr>
     *   </table>
     *
     * @exception CommException Throws a CommException on an error.
     */
    public void handleMessage( String moduleName,
            String messageName,
            ByteBuffer input,
            ByteBuffer output )
            throws CommException
    {
        // The base class handles its own modules first; only "rs232" messages are handled below.
        super.handleMessage(moduleName, messageName, input, output);

        if( moduleName.compareToIgnoreCase("rs232") == 0 )
        {
            rs232Logger_.finest("rs232 handleMessage(\"" + moduleName +
                    "\", \"" + messageName + "\", ...)");

            if( messageName.compareToIgnoreCase("setdtr") == 0 )
            {
                byte [] inData = input.getArray();

                // The input must hold at least one byte. Any positive byte switches the signal on,
                // while zero and bytes 0x80 and above (negative as Java bytes) switch it off.
                if( inData[0] > 0 )
                {
                    setDtr( true );
                }
                else
                {
                    setDtr( false );
                }
            }
            else if( messageName.compareToIgnoreCase("setrts") == 0 )
            {
                byte [] inData = input.getArray();

                if( inData[0] > 0 )
                {
                    setRts( true );
                }
                else
                {
                    setRts( false );
                }
            }
            else if( messageName.compareToIgnoreCase("getcts") == 0 )
            {
                output.clear();

                if( getCts() )
                {
                    output.append(1);
                } else
                {
                    output.append(0);
                }
            }
            else
            {
                CommException excet = new CommException(getName());

                excet.appendInfo("handleMessage(\"" + moduleName + "\", \"" +
                        messageName + "\", ...): command is invalid (not supported)");

                throw excet;
            }
        } // if( module ...
    } // handleMessage()

    /**
     * Gets and returns the network information of the connection.
     *
     * @see ConcreteConnectionBase
     * @param typeEntry type of this connection
     * @param addressEntry local address entry (the port name)
     * @param remoteEntry remote address entry (empty)
     * @param extraInfo additional information
     * @exception CommException an exception is thrown in case of an error
     */
    public void getNetworkInfo(StringBuffer typeEntry,
            StringBuffer addressEntry, StringBuffer remoteEntry,
            StringBuffer extraInfo )
            throws CommException
    {
        typeEntry.replace(0, typeEntry.length(), "rs232");
        addressEntry.replace(0, addressEntry.length(), this.getName());
        remoteEntry.replace(0, remoteEntry.length(), "");
    }

    /**
     * Method doConnect
     *
     * @param connectTimeout timeout for connecting
     * @param isActive if set to true, we are the active part of the connection.
     *
     * @throws com.alnolix.de.jcomm.CommException throws rs232 errors as
     * CommExceptions
     */
    public void doConnect(long connectTimeout, boolean isActive)
        throws CommException
    {
        rs232Logger_.finest("Trying to open Rs232 port (" + getName() +
            ") with " + getParameters() );

        CommPortIdentifier portId = null;

        try
        {
            // An unknown port name is reported together with the serial ports that do exist, to
            // help with setup.
            portId = CommPortIdentifier.getPortIdentifier( getName() );
        }
        catch( NoSuchPortException ex )
        {
            Enumeration ids = CommPortIdentifier.getPortIdentifiers();
            String availableInfo = "";

            while( ids.hasMoreElements() )
            {
                CommPortIdentifier id = (CommPortIdentifier) ids.nextElement();

                if( id.getPortType() == CommPortIdentifier.PORT_SERIAL )
                {
                    if( availableInfo.length() > 0 )
                        availableInfo += ", ";

                    availableInfo += id.getName();
                }
            }

            if( availableInfo.length() == 0 )
            {
                rs232Logger_.warning(
                        "Could not list available COM ports. The javax.comm package is "+
                        "possibly not configured properly?" );
            }
            else
            {
                rs232Logger_.warning( "No such COM port `" + getName() +
                    "'. Available COM ports are: " + availableInfo );
            }

            rs232Logger_.finest("chaining NoSuchPortException: " + ex );

            throw new CommException(ex, getName() );
        }

        try
        {
            // Waits up to 1000 ms for the port owner to release the port.
            port_ = (SerialPort) portId.open("jcomm.rs232", 1000);
        }
        catch( PortInUseException ex )
        {
            rs232Logger_.warning("COM port `" + getName() +
                    "' already in use");

            throw new CommException(ex, getName() );
        }

        rs232Logger_.finest("Ok, Rs232 port (" + getName() + ") opened!");

        useParameters(getParameters());

        // A passive side waits until the peer sends a first byte, and uses that as the sign that
        // the peer is connected.
        if( isActive == false )
        {
            rs232Logger_.finest("Rs232 connection now active. Waiting for " +
                "incoming data for " + connectTimeout + " ms..." );

            byte [] data = new byte[1];

            long byteTimeout = getByteReadTimeout();
            long totTimeout = getTotalReadTimeout();

            int received = 0;

            // For this one-byte wait, the connect timeout is used for both total and per-byte
            // timeout; the finally block restores the previous values.
            setReadTimeouts(connectTimeout, connectTimeout);

            try
            {
                received = doRead( data, 1 );
            }
            finally
            {
                setReadTimeouts(totTimeout, byteTimeout);
            }

            if( received != 1 )
            {
                // Timeout
                rs232Logger_.finest("throwing new ConnectTimeoutException");

                ConnectTimeoutException ex =
                    new ConnectTimeoutException(getName());
                ex.appendInfo("Timeout " + connectTimeout + " ms");
                throw ex;
            }

            rs232Logger_.finest(
                "Ok, bytes available for reading on serial port! (starting " +
                "with 0x" + LogUtil.getByteToHexStr( data[0] ) + " ...)");

            // The byte is cached so that the first doConcreteRead still returns it.
            readCache_.append( data[0] );
        }
    }

    /**
     * Method getPort
     *
     * @return the port
     */
    public SerialPort getPort()
    {
        return( port_ );
    }

    /** The rs232 logger. */
    protected Logger rs232Logger_;

    /** The port_. */
    protected SerialPort port_;

    /** The port_ name_. */
    protected String portName_;

    /** The parameters_. */
    protected Rs232Parameters parameters_;

    /** The read cache_. */
    protected ByteBuffer readCache_;

    /** The timer rx to_. */
    protected Timer timerRxTo_;

    /** The last rx to_. */
    protected int lastRxTo_;

    /**
     * Flag which gets set to <code>true</code> as soon as the peer besides
     * closes the read side. (read returned -1).
     */
    protected boolean readClosedByPeer_;

    /**
     * Flag for the peer closing the write side.
     */
    protected boolean writeClosedByPeer_;
}
