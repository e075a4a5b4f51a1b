package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

import java.util.logging.Logger;

/**
 * Decorates a given connection. This is the base class for all decorators of any kind.
 */
public abstract class ConnectionDecorator extends Connection
{
    public void destroy() throws CommException
    {
        super.destroy();
        Logger.getLogger("com.alnolix.de.jcomm.ctrl").finest("ConnectionDecorator destroyed");
    }

    // ****************************************************************************
    // methods === connection-Defaults ===

    /**
     * Lets the decorator handle the message first, then passes it on to the
     * decorated connection.
     * @see #doHandleMessage(String, String, ByteBuffer, ByteBuffer)
     * 
     * @throws CommException
     */
    public void handleMessage(String target, String command,
                              ByteBuffer args, ByteBuffer result)
    throws CommException
    {
    	// The decorator sees the message first; a throw from doHandleMessage stops it from
    	// reaching the decorated connection.
    	this.doHandleMessage(target, command, args, result);
    	
    	this.assertConnection();
        // The same result buffer goes to both layers, so both may append to it.
        this.getConnection().handleMessage(target, command, args, result);
    }

    /**
     * Clears the decorated connection first, then calls {@link #doClear()}.
     * @see Connection#clear()
     * @throws CommException
     */
    public void clear() throws CommException
    {
        assertConnection();
        // The lower layer is drained before doClear(), so doClear() runs on a connection with no
        // pending data.
        getConnection().clear();

        doClear();
    }

    public void getNetworkInfo(StringBuffer theType,
                               StringBuffer theLocalAddr,
                               StringBuffer theRemoteAddr,
                               StringBuffer theExtraInfo) throws CommException
    {
        assertConnection();
        getConnection().getNetworkInfo(theType,
                                       theLocalAddr,
                                       theRemoteAddr,
                                       theExtraInfo);
        // The decorated type text is built but not written back to theType.
        String decTypeInfo = getDecoratorName() + "(" + theType + ")";
        StringBuffer newType = new StringBuffer(decTypeInfo);
    }

    /**
     * The lower layer is established first; if it fails, the info is extended and this level stays
     * not established.
     */
    public void establish() throws CommException
    {
        assertConnection();
        try
        {
            // give it to lower layer:
            getConnection().establish();
        }
        catch (CommException e)
        {
            e.appendInfo("while establishing lower layer for " + getDecoratorName());
            throw e;
        }
        // then this level:
        super.establish();
    }

    public String getDecoratorName()
    {
        return decoratorName_;
    }

    /**
     * Returns the name of the decorated connection.
     */
    public String getConnectionName()
    throws CommException
    {
        assertConnection();
        return getConnection().getName();
    }
    
    /**
     * The name is the decorator name, not the name of the decorated connection; assertConnection()
     * still requires one.
     */
    public String getName () throws CommException
    {
    	assertConnection();
        return getDecoratorName();
    }

    /**
     * Timeouts are kept by the decorated connection, so a temporary override in a decorator's read
     * or write acts on the lower layer.
     */
    public long getTotalReadTimeout()
    throws CommException
    {
        assertConnection();
        return getConnection().getTotalReadTimeout();
    }

    public long getByteReadTimeout()
    throws CommException
    {
        assertConnection();
        return getConnection().getByteReadTimeout();
    }

    public long getTotalWriteTimeout()
    throws CommException
    {
        assertConnection();
        return getConnection().getTotalWriteTimeout();
    }

    public long getByteWriteTimeout()
    throws CommException
    {
        assertConnection();
        return getConnection().getByteWriteTimeout();
    }

    /**
     * Setzt die Lese-Timeouts der dekorierten Verbindung.
     */
    public void setReadTimeouts(long totalTimeout, long byteTimeout)
    throws CommException
    {
        assertConnection();
        getConnection().setReadTimeouts(totalTimeout, byteTimeout);
    }

    /**
     * Setzt die Schreib-Timeouts der dekorierten Verbindung.
     */
    public void setWriteTimeouts(long totalTimeout, long byteTimeout)
    throws CommException
    {
        assertConnection();
        getConnection().setWriteTimeouts(totalTimeout, byteTimeout);
    }

    /**
     * Decorates the given connection.
     */
    protected ConnectionDecorator(Connection conn)
    {
        // conn may be null here; every use goes through assertConnection(), which throws a
        // RuntimeException then.
        connection_ = conn;

        Logger.getLogger("com.alnolix.de.jcomm.ctrl")
                            .finest("ConnectionDecorator constructed");
    }

    // ****************************************************************************
    // methods === Connection-Defaults ===

    protected int doWrite(byte[] buffer)
    throws CommException
    {
        assertConnection();
        // Goes through the public write of the lower layer, which checks that the lower layer is
        // established.
        return getConnection().write(buffer);
    }

    protected int doRead(byte[] destination, int bytesWanted)
    throws CommException
    {
        assertConnection();
        // Goes through the public read of the lower layer with its current timeouts.
        return getConnection().read(destination, bytesWanted);
    }

    // ****************************************************************************
    // methods === new Connection-Funktionen ===

    /**
     * Returns the decorated connection.
     */
    protected Connection getConnection()
    {
        return connection_;
    }

    protected void setConnection(Connection theConnection)
    {
    	connection_ = theConnection;
    }
    
    /**
     * No connection = internal error
     */
    protected void assertConnection()
    {
        if (getConnection() == null)
        {
            throw new RuntimeException ("Internal error: ConnectionDecorator decorating null.");
        }
    }
    
    /**
     * Called by {@link #clear()} after the decorated connection has been cleared.
     */
    protected abstract void doClear() throws CommException;

    /**
     * Called by {@link #handleMessage(String, String, ByteBuffer, ByteBuffer)} before
     * the message is passed on to the decorated connection.
     */
    protected abstract void doHandleMessage(String addressee,
                                            String message,
                                            ByteBuffer arguments,
                                            ByteBuffer result)
    throws CommException;

    // ****************************************************************************
    // methods === for implementation===

    /**
     * Name of the decorator, used as its connection name.
     */
    protected String decoratorName_ = "";

    /**
     * The decorated connection.
     */
    private Connection connection_;
}
