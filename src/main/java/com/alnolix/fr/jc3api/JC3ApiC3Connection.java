/*
 * Opens and closes one connection to a C3 peer through a connector built from a connect string,
 * and converts communication exceptions into small integer status codes. createC3Connection and
 * destroyC3Connection share connector_ and connection_, and must be called in that order. The
 * three static methods form a chain: exception to status code, then status code to text or to a C3
 * agent error. Codes 1 to 7 come from exceptions; code 8 is only ever passed in by callers.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.de.jcomm.CommException;
import com.alnolix.de.jcomm.ConnectTimeoutException;
import com.alnolix.de.jcomm.Connection;
import com.alnolix.de.jcomm.ConnectionAbortedByPeerException;
import com.alnolix.de.jcomm.ConnectionClosedByPeerException;
import com.alnolix.de.jcomm.ConnectionRefusedException;
import com.alnolix.de.jcomm.Connector;
import com.alnolix.de.jcomm.ConnectorCreator;
import com.alnolix.de.jcomm.ReadTimeoutException;
import com.alnolix.de.jcomm.WriteTimeoutException;

import org.apache.log4j.Logger;

/**
 * C3 connection
 */
public class JC3ApiC3Connection implements JC3ApiConstants
{
	/**
	 * Connect string given to ConnectorCreator; it also names the connection in log lines.
	 */
	protected String connectStr_ = null;
	/**
	 * Connect timeout in milliseconds, passed as is to Connector.connect.
	 */
	protected long connectTo_ = 0;
	/**
	 * Operation timeout in milliseconds, used as the first argument of setReadTimeouts once
	 * connected.
	 */
	protected long operationTo_ = 0;
    protected Logger logger_ = null;
    /**
     * A non-null connector_ means a connection was started; both create and destroy test this
     * field.
     */
    protected Connector connector_ = null;
    protected Connection connection_ = null;

    public JC3ApiC3Connection(String connectStr, long connectTo, long operationTo, Logger logger)
    {
        connectStr_ = connectStr;
        connectTo_ = connectTo;
        operationTo_ = operationTo;
        logger_ = logger;
        connector_ = null;
        connection_ = null;
    }

    public Connection getConnection()
    {
        return connection_;
    }

    /**
     * Creates the connector, connects within connectTo_, establishes the link, then sets read
     * timeouts (operationTo_, 1000 ms) and write timeouts (5000 ms, 1000 ms). Any CommException
     * from these steps goes to the caller.
     */
    public void createC3Connection() throws CommException
    {
        // While a connector exists, a second call returns without connecting again.
        if (connector_ != null)
        {
            return;
        }

        logger_.info("Creating connection `" + connectStr_ + "' (connect to = " + connectTo_ + " ms, operation to = " + operationTo_ + " ms) ...");
        connector_ = ConnectorCreator.createConnector(connectStr_);
        connection_ = connector_.connect(connectTo_);
        connection_.establish();
        connection_.setReadTimeouts(operationTo_, 1000L);
        connection_.setWriteTimeouts(5000L, 1000L);

        logger_.info("Ok, connection `" + connection_.getName() + "' established !");
    }

    /**
     * Disconnects the connection through the connector that made it before destroying that
     * connector. Reversing the steps would leave the connection without its connector. With no
     * connector it does nothing.
     */
    public void destroyC3Connection() throws CommException
    {
        if (connector_ == null)
        {
            return;
        }

        if (connection_ != null)
        {
            logger_.info("Disconnecting connection `" + connection_.getName() + "' ...");
            connector_.disconnect(connection_);
            connection_ = null;
            logger_.info("Ok, connection disconnected !");
        }

    	connector_.destroy();
    	connector_ = null;
    }

	/**
	 * The first matching instanceof test wins. Any other exception, including a plain
	 * CommException, gives 1. For example, a ReadTimeoutException gives 4.
	 */
	public static int exceptionToIntStatus(Exception e)
	{
        if (e instanceof ConnectTimeoutException)
        {
        	return 2;
        }
        else if (e instanceof ConnectionRefusedException)
        {
        	return 3;
        }
        else if (e instanceof ReadTimeoutException)
        {
        	return 4;
        }
        else if (e instanceof WriteTimeoutException)
        {
        	return 5;
        }
        else if (e instanceof ConnectionClosedByPeerException)
        {
        	return 6;
        }
        else if (e instanceof ConnectionAbortedByPeerException)
        {
        	return 7;
        }

        return 1;
	}

	/**
	 * Gives the text for codes 1 to 8; any other value, such as 0 or 9, gives "error unknown ?".
	 */
	public static String intStatusToStr(int nStatus)
	{
		if (nStatus == 1)
		{
			return "error";
        }
		else if (nStatus == 2)
		{
			return "connection timeout";
        }
		else if (nStatus == 3)
		{
			return "connection refused";
        }
		else if (nStatus == 4)
		{
			return "read timeout";
        }
		else if (nStatus == 5)
		{
			return "write timeout";
        }
		else if (nStatus == 6)
		{
			return "connection closed by peer";
        }
		else if (nStatus == 7)
		{
			return "connection aborted by peer";
        }
		else if (nStatus == 8)
		{
			return "connection accepted but not confirmed";
        }

		return "error unknown ?";
	}

	/**
	 * Codes 6 and 7 both map to the same "session closed by peer" error. Any code outside 1 to 8
	 * gives null, so callers must handle a null result.
	 */
	public static C3AgentErrors intStatusToC3AError(int nStatus)
	{
		if (nStatus == 1)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_PROTOCOL_ERROR;
        }
		else if (nStatus == 2)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_CONNECT_TIMEOUT;
        }
		else if (nStatus == 3)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_CONNECT_REFUSED;
        }
		else if (nStatus == 4)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_READ_TIMEOUT;
        }
		else if (nStatus == 5)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_WRITE_TIMEOUT;
        }
		else if (nStatus == 6)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_SESSION_CLOSED_BY_PEER;
        }
		else if (nStatus == 7)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_SESSION_CLOSED_BY_PEER;
        }
		else if (nStatus == 8)
		{
			return C3AgentErrors.C3_AGENT_ERROR_C3NET_SESSION_NOT_CONFIRMED;
        }

		return null;
	}
}
