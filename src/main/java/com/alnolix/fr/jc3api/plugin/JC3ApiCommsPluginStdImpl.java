/*
 * Comms plugin that hands I/O straight to a connection library. create stores the timeout, plugin
 * object and logger. connect builds a Connector from the parameter string, opens and establishes a
 * Connection and sets its timeouts. read and write delegate to that Connection with per-byte
 * timeouts capped by the caller's, and disconnect tears both down. Being connected means
 * connector_ and connection_ are both non-null, and each failure is logged and mapped to the
 * interface's result codes.
 */
package com.alnolix.fr.jc3api.plugin;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectTimeoutException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.ConnectionRefusedException;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;

public class JC3ApiCommsPluginStdImpl implements JC3ApiCommsPlugin
{
    final static protected String COMMS_PLUGIN_STD_NAME = "std";
    protected String getPluginName()
    {
        return COMMS_PLUGIN_STD_NAME;
    }
    protected Connector connector_;
    protected Connection connection_;
    protected long operationTimeout_;
    protected boolean noConnectDisconnect_;
    protected Object pluginObject_;
    protected JC3ApiPluginLogger pluginLogger_;


    /**
     * create
     * Prepare the plugin environment
     */
    public String create(long _operationTimeout, Object _pluginObject, JC3ApiPluginLogger _pluginLogger)
    {
        operationTimeout_ = _operationTimeout;
        pluginObject_ = _pluginObject;
        pluginLogger_ = _pluginLogger;

        // Drops any earlier connector and connection references without disconnecting them, so
        // create leaves the plugin not connected.
        connector_ = null;
        connection_ = null;

        return getPluginName();
    }

    public void destroy()
    {
    }

    public JC3ApiCommsPluginConnectResult connect(String _params, long _connectTimeout)
    {
        // Only when both references are set is the plugin treated as connected; if just one is
        // set, a new connector is created over it.
        if (connector_ != null && connection_ != null)
        {
            return JC3ApiCommsPluginConnectResult.CONNECT_ERR_ALREADY_CONNECTED;
        }

        try
        {
            connector_ = ConnectorCreator.createConnector(_params);

            connection_ = connector_.connect(_connectTimeout);

            connection_.establish();

            // Read timeouts take operationTimeout_ from create plus 1000, and write timeouts are
            // fixed at 5000 and 1000; read and write later cap the byte timeout taken from these.
            connection_.setReadTimeouts(operationTimeout_, 1000);
            connection_.setWriteTimeouts(5000, 1000);
        }
        catch (ConnectTimeoutException e)
        {
            pluginLogger_.error("Connect timeout : " + e);
            // Each failure undoes whatever part of the connect succeeded, so the plugin is left
            // not connected and connect can be retried.
            releaseFailedConnect();
            return JC3ApiCommsPluginConnectResult.CONNECT_ERR_TIMEOUT;
        }
        catch (ConnectionRefusedException e)
        {
            pluginLogger_.error("Connect refused : " + e);
            releaseFailedConnect();
            return JC3ApiCommsPluginConnectResult.CONNECT_ERR_REFUSED_BY_PEER;
        }
        catch (CommException e)
        {
            pluginLogger_.error("Connect error : " + e);
            releaseFailedConnect();
            return JC3ApiCommsPluginConnectResult.CONNECT_ERR_FAILED;
        }

        return JC3ApiCommsPluginConnectResult.CONNECT_OK;
    }

    /**
     * Destroys the connector even if disconnecting the connection throws, logs any library error,
     * and always clears both fields.
     */
    private void releaseFailedConnect()
    {
        try
        {
            try
            {
                if (connection_ != null)
                {
                    connector_.disconnect(connection_);
                }
            }
            finally
            {
                if (connector_ != null)
                {
                    connector_.destroy();
                }
            }
        }
        catch (CommException e)
        {
            pluginLogger_.error("Disconnect error : " + e);
        }
        connection_ = null;
        connector_ = null;
    }

    public JC3ApiCommsPluginDisconnectResult disconnect()
    {
        // Either reference missing counts as not connected.
        if (connector_ == null || connection_ == null)
        {
            return JC3ApiCommsPluginDisconnectResult.DISCONNECT_ERR_NOT_CONNECTED;
        }

        try
        {
            connector_.disconnect(connection_);
            // Each field is cleared right after its own step succeeds, so a failure in destroy
            // leaves connection_ null but connector_ set.
            connection_ = null;

            connector_.destroy();
            connector_ = null;
        }
        catch (CommException e)
        {
            pluginLogger_.error("Disconnect error : " + e);
            return JC3ApiCommsPluginDisconnectResult.DISCONNECT_ERR_FAILED;
        }

        return JC3ApiCommsPluginDisconnectResult.DISCONNECT_OK;
    }

    public int write(byte[] buffer, long operationTimeout)
    {
        int bytesOut;

        try
        {
            long byteWriteTimeout = connection_.getByteWriteTimeout();
            // The per-byte timeout never exceeds the whole operation's: a byte timeout of 1000
            // with operationTimeout 300 becomes 300.
            if (byteWriteTimeout > operationTimeout)
            {
                byteWriteTimeout = operationTimeout;
            }
            bytesOut = connection_.write(buffer, operationTimeout, byteWriteTimeout);
        }
        catch (CommException e)
        {
            pluginLogger_.error("Write error : " + e);
            return WRITE_ERR_FAILED;
        }

        return bytesOut;
    }

    public int read(byte[] buffer, int maxLen, long operationTimeout)
    {
        // Rejects a maxLen beyond the buffer before touching the connection.
        if ( maxLen > buffer.length )
        {
            return READ_ERR_BAD_PARAMS;
        }

        int bytesRead;

        try
        {
            long byteReadTimeout = connection_.getByteReadTimeout();
            if (byteReadTimeout > operationTimeout)
            {
                byteReadTimeout = operationTimeout;
            }
            // The per-byte timeout is capped the same way as in write.
            bytesRead = connection_.read(buffer, maxLen, operationTimeout, byteReadTimeout);
        }
        catch (ConnectionClosedByPeerException e)
        {
            // Closed by peer gets its own code; other library errors become READ_ERR_FAILED.
            pluginLogger_.error("Read error : " + e);
            return READ_ERR_CLOSED_BY_PEER;
        }
        catch (CommException e)
        {
            pluginLogger_.error("Read error : " + e);
            return READ_ERR_FAILED;
        }

        return bytesRead;
    }

    public boolean bypassConnectAndDisconnectPhases()
    {
        // Returns false, so callers run the connect and disconnect phases.
        return false;
    }


}
