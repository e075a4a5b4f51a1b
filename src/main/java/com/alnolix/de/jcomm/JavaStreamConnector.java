package com.alnolix.de.jcomm;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Logger;

/**
 * Implements a connector for java streams.
 * Each connection reads from and writes to the given streams.
 */
public class JavaStreamConnector extends Connector
{
    private InputStream       input_;
    private OutputStream      output_;

    private long             defaultTotalReadTimeout_;
    private long             defaultByteReadTimeout_;
    private long             defaultTotalWriteTimeout_;
    private long             defaultByteWriteTimeout_;

    /**
     *  Creates a JavaStreamConnector with default connection/channel settings.
     *
     * @param is    input stream from UPT (e.g. Serial Device)
     * @param os    output stream to UPT (e.g. Serial Device)
     * @throws CommException in case of an error (e.g. cannot create Connector).
     */
    public JavaStreamConnector(InputStream is, OutputStream os)
    throws  CommException
    {
        // Uses a 6 s link timeout with the same read and write defaults as the
        // JavaStreamConnection default constructor.
        super(6000L);

        // Every connection made by this connector shares these two streams.
        input_    = is;
        output_   = os;
        defaultTotalReadTimeout_ = 60000L;
        defaultByteReadTimeout_ = 6000L;
        defaultTotalWriteTimeout_ = 60000L;
        defaultByteWriteTimeout_ = 6000L;

        Logger.getLogger("com.alnolix.de.jcomm.ctrl")
            .finest("JavaStreamConnector constructed");
    }


    /**
     * Constructor with timeout values.
     * @param is            input stream from UPT (e.g. Serial Device)
     * @param os            output stream to UPT (e.g. Serial Device)
     * @param linkTimeout    timeout passed to the Connector
     * @param totalReadTimeout of synchronous connection reads (in msec).
     * @param byteReadTimeout of synchronous connection reads (in msec).
     * @param totalWriteTimeout of synchronous connection writes (in msec).
     * @param byteWriteTimeout of synchronous connection writes (in msec).
     * @throws CommException in case of an error (e.g. cannot create Connector).
     */
    public JavaStreamConnector(InputStream  is,
                               OutputStream os,
                               long linkTimeout,
                               long totalReadTimeout,
                               long byteReadTimeout,
                               long totalWriteTimeout,
                               long byteWriteTimeout)
    throws  CommException
    {
        super(linkTimeout);
        input_    = is;
        output_   = os;
        defaultTotalReadTimeout_ = totalReadTimeout;
        defaultByteReadTimeout_ = byteReadTimeout;
        defaultTotalWriteTimeout_ = totalWriteTimeout;
        defaultByteWriteTimeout_ = byteWriteTimeout;

        Logger.getLogger("com.alnolix.de.jcomm.ctrl")
            .finest("JavaStreamConnector constructed");
    }


    @Override
    public void destroy()
    throws CommException
    {
        ctrlLogger_.finest("~JavaStreamConnector...");
        // Connections are closed before the base class is torn down.
        disconnectAll();
        ctrlLogger_.finest("JavaStreamConnector destroyed");
        super.destroy();
    }


    //////////////////////////////////////////////////////////////////////
    // Interface methods
    //////////////////////////////////////////////////////////////////////

    /** @see Connector#getNetworkInfo */
    @Override
    public void getNetworkInfo(StringBuffer type,
                               StringBuffer address,
                               StringBuffer port,
                               StringBuffer info)
    throws CommException
    {
        type.replace   (0, type.length (),   "javastream");
        address.replace(0, address.length(), "");
        port.replace   (0, port.length (),   "");
    }


    /** Returns a constant name of the connector.
     *  @return the constant name of the connector. */
    @Override
    public String getName()
    {
        return "JavaStreamConnector";
    }

    //////////////////////////////////////////////////////////////////////
    // Handling of subclasses
    //////////////////////////////////////////////////////////////////////
    /**
     * Create and return a new connection. 
     * @return a new connection
     * @throws CommException in case of an error (i.e. connection could  
     *   not be established). 
     */
    @Override
    protected Connection doConnect() throws CommException
    {
        // Each connect gives a new connection on the same streams, and each one repeats the poll
        // timing measurement.
        return new JavaStreamConnection(input_,
                                        output_,
                                        defaultTotalReadTimeout_,
                                        defaultByteReadTimeout_,
                                        defaultTotalWriteTimeout_,
                                        defaultByteWriteTimeout_);
    }



    /** Hangs up a connection. Nothing to do for java streams.
     *
     * @param c the connection to hang up
     *
     * @exception CommException in case of an error
     */
    @Override
    protected  void doDisconnect(Connection c)
    throws  CommException
    {
        // nothing to do in this overriding method
    }
}
