/*
 * Runs the C3 connection through a comms plugin instead of a jcomm connector. The constructor
 * creates the plugin at once and keeps the name it returns. createC3Connection wraps the plugin in
 * ConnectionExt, whose establish, read, write and destroy call the plugin's connect, read, write,
 * disconnect and destroy. When the plugin reports that it bypasses the connect and disconnect
 * phases, only establish and destroy change: they skip the plugin connect and disconnect calls and
 * only log.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConcreteConnectionBase;
import com.alnolix.de.jcomm.ConnectTimeoutException;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.ConnectionRefusedException;
import com.alnolix.fr.jc3api.plugin.JC3ApiCommsPlugin;
import com.alnolix.fr.jc3api.plugin.JC3ApiPluginLoggerImpl;

import org.apache.log4j.Logger;

/**
 * C3 connection through a comms plugin, see JC3ApiCommsPlugin
 */
public class JC3ApiC3ConnectionPlugin extends JC3ApiC3Connection
{
	protected static final String COMMS_PLUGIN_NAME = "comms plugin";

	/**
	 * Plugin object shared by this class and its inner ConnectionExt for every call.
	 */
	protected JC3ApiCommsPlugin commsPlugin_    = null;
	protected JC3ApiParams params_              = null;
	protected JC3ApiPluginLoggerImpl pluginLogger_ = null;
	/**
	 * Read from params; when true, reads log extra debug and timing lines.
	 */
	protected boolean commsPluginDebug_         = false;
	protected String commsPluginName_			= null;

    /**
     * commsPlugin_.create runs here, before any connection, with the operation timeout, the plugin
     * argument from params and a logger. The name it returns labels the plugin logger and, in
     * bypass mode, the connection.
     */
    public JC3ApiC3ConnectionPlugin(String connectStr, long connectTo, long operationTo, JC3ApiCommsPlugin commsPlugin, JC3ApiParams params, Logger logger)
    {
        super(connectStr, connectTo, operationTo, logger);

        commsPlugin_ = commsPlugin;
        params_ = params;
        pluginLogger_ = new JC3ApiPluginLoggerImpl(logger);

        Object c3NetCommsPluginArg = params_.getC3NetCommsPluginObject();
        commsPluginDebug_ = params_.isC3NetCommsPluginDebug();
        commsPluginName_ = commsPlugin_.create(operationTo, c3NetCommsPluginArg, pluginLogger_);
        pluginLogger_.setPluginName(COMMS_PLUGIN_NAME + " " + commsPluginName_);
    }

    /**
     * Guards on connection_ rather than connector_, because this class never creates a connector.
     * The read and write timeouts set after establish are the same as in the base class.
     */
    @Override
    public void createC3Connection() throws CommException
    {
        if (connection_ != null)
        {
            return;
        }

        String connName;

        // In bypass mode no connect string is used, so the connection is named after the plugin.
        if (commsPlugin_.bypassConnectAndDisconnectPhases())
        {
            connName = COMMS_PLUGIN_NAME + " " + commsPluginName_;
        }
        else
        {
            connName = connectStr_;
        }

        connection_ = new ConnectionExt(connName);
        connection_.establish();
        connection_.setReadTimeouts(operationTo_, 1000L);
        connection_.setWriteTimeouts(5000L, 1000L);
    }

    /**
     * ConnectionExt.destroy disconnects and destroys the plugin. connection_ is cleared only when
     * destroy returns without an exception.
     */
    public void destroyC3Connection() throws CommException
    {
        if (connection_ == null)
        {
            return;
        }

        connection_.destroy();
        connection_ = null;
    }

    /**
     * Connection whose raw reads and writes go to the outer commsPlugin_. The constructor timeouts
     * (one hour total, one minute per byte, per its own labels) apply only until
     * createC3Connection sets its own.
     */
    class ConnectionExt extends ConcreteConnectionBase
    {
    	private String connectionName_;

		protected ConnectionExt(String connectionName) throws CommException
        {
			super(3600000L /* totalReadTimeout_ */,
				  60000L /* byteReadTimeout_ */,
				  3600000L /* totalWriteTimeout_ */,
				  60000L /* byteWriteTimeout_ */,
				  "com.alnolix.fr.jc3api.io");

	        connectionName_ = connectionName;
        }

		/**
		 * Returns early when already established. A connect result of OK or ALREADY_CONNECTED
		 * continues to super.establish. Refused and timeout results become the matching jcomm
		 * exceptions, and any other result becomes a CommException carrying the result name.
		 */
		@Override
		public void establish() throws CommException
		{
	        if (isEstablished())
	        {
	        	return;
	        }

            if (commsPlugin_.bypassConnectAndDisconnectPhases())
            {
            	pluginLogger_.info("No connection required");
            }
            else
            {
				pluginLogger_.info("Connecting `" + connectStr_ + "' (connect to = " + connectTo_ + " ms) ...");
				JC3ApiCommsPlugin.JC3ApiCommsPluginConnectResult cr = commsPlugin_.connect(connectStr_, connectTo_);

	            pluginLogger_.info("Connect result : " + cr.name());

	            if ((cr != JC3ApiCommsPlugin.JC3ApiCommsPluginConnectResult.CONNECT_OK) &&
	                (cr != JC3ApiCommsPlugin.JC3ApiCommsPluginConnectResult.CONNECT_ERR_ALREADY_CONNECTED))
				{
					switch (cr)
					{
						case CONNECT_ERR_REFUSED_BY_PEER:
							throw new ConnectionRefusedException(getName());

						case CONNECT_ERR_TIMEOUT:
							throw new ConnectTimeoutException(getName());

						default:
							CommException cex = new CommException(getName());
							cex.appendInfo(cr.name());
							throw cex;
					}
				}
            }

			super.establish();
		}

		/**
		 * Disconnect results OK and NOT_CONNECTED are accepted. Any other result throws before
		 * commsPlugin_.destroy and super.destroy run.
		 */
		@Override
		public void destroy() throws CommException
		{
            if (commsPlugin_.bypassConnectAndDisconnectPhases())
            {
	            pluginLogger_.info("No disconnection required");
            }
            else
            {
				pluginLogger_.info("Disconnecting `" + connectStr_ + "' ...");
	            JC3ApiCommsPlugin.JC3ApiCommsPluginDisconnectResult dr = commsPlugin_.disconnect();

		        pluginLogger_.info("Disconnect result : " + dr.name());

		        if ((dr != JC3ApiCommsPlugin.JC3ApiCommsPluginDisconnectResult.DISCONNECT_OK) &&
		            (dr != JC3ApiCommsPlugin.JC3ApiCommsPluginDisconnectResult.DISCONNECT_ERR_NOT_CONNECTED))
		        {
		        	CommException cex_ = new CommException(getName());
	                cex_.appendInfo(dr.name());

		        	throw cex_;
		        }
            }

			commsPlugin_.destroy();
			super.destroy();
		}

		/**
		 * Passes the current total read timeout to the plugin. A return of 0 is treated as a
		 * timeout and returned, not thrown, and a short read is logged as a warning.
		 */
		@Override
		protected int doConcreteRead(byte[] dataBuffer, int dataLength) throws CommException
		{
	        // Measure transfer time
	        long startTicks = JC3ApiUtils.GetTick();

	        int len = commsPlugin_.read(dataBuffer, dataLength, getTotalReadTimeout());

	        if (len < 0)
	        {
	        	CommException cex_ = null;

	        	// -2: peer disconnected
	        	if (len == -2)
	        	{
	        		cex_ = new ConnectionClosedByPeerException(getName());
	        	}
	        	else
	        	{
	        		cex_ = new CommException(getName());
	        	}

                cex_.appendInfo(commsPluginName_ + " error " + len + " while reading");

	        	throw cex_;
	        }

	        long duration = (JC3ApiUtils.GetTick() - startTicks);

	        // Warns when the read took more than 1.2 times the timeout. Example: with a 1000 ms
	        // timeout, the warning starts above 1200 ms. It is logged only with plugin debug on.
	        if (duration > Math.round(getTotalReadTimeout() * 1.2))
	        {
	            if (commsPluginDebug_)
	            {
	                pluginLogger_.warn("Spent too much time reading ! (" + duration + " ms > " + getTotalReadTimeout() + " ms)");
	            }
	        }

	        if (len == 0)
	        {
	        	if (commsPluginDebug_)
	        	{
	        		pluginLogger_.debug("No bytes read (timeout)");
	        	}
	        }
	        else if (len < dataLength)
	        {
	        	pluginLogger_.warn("Read only " + len + "/" + dataLength + " bytes");
	        }
	        else
	        {
                if (commsPluginDebug_)
                {
                    pluginLogger_.debug("Read " + len + " bytes");
                }
	        }

			return len;
		}

		/**
		 * Writes through the plugin within the total write timeout. Negative results map as in
		 * doConcreteRead: -2 means closed by peer, and any other negative value is a
		 * CommException. Nonnegative counts are returned as is.
		 */
		protected int doConcreteWrite(byte[] dataToWrite) throws CommException
		{
	        pluginLogger_.debug("Writing " + dataToWrite.length + " bytes (to = " + getTotalWriteTimeout() + " ms) ...");
	        int len = commsPlugin_.write(dataToWrite, getTotalWriteTimeout());

	        if (len < 0)
	        {
	        	CommException cex_ = null;

	        	// -2: peer disconnected
	        	if (len == -2)
	        	{
	        		cex_ = new ConnectionClosedByPeerException(getName());
	        	}
	        	else
	        	{
	        		cex_ = new CommException(getName());
	        	}

                cex_.appendInfo(commsPluginName_ + " error " + len + " while writing");

	        	throw cex_;
	        }

	        pluginLogger_.debug("Wrote " + len + " bytes");

	        return len;
		}

		@Override
		public String getName() throws CommException
		{
			return connectionName_;
		}

		/**
		 * Leaves all four buffers as they are, since the plugin gives no network details.
		 */
		@Override
		public void getNetworkInfo(StringBuffer localIP, StringBuffer localPort,
										 StringBuffer remoteIP, StringBuffer remotePort) throws CommException
		{
		}
    }
}
