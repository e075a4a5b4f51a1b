package com.alnolix.fr.jc3api.c3uk;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Connection;
import com.alnolix.fr.jc3api.JC3ApiC3Net;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterfaceNet;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import org.apache.log4j.Logger;

/**
 * Class implementing the JC3ApiInterface interface in net mode (C3Net) (while following the UKAPACS specification)
 * 
 * 
 */
public class JC3ApiInterfaceNetUK extends JC3ApiInterfaceUK
{
	/**
	 * <p>Constructor
	 * 
	 * @param callbacks guest callbacks, within a JC3ApiCallbacks object
	 * @param params configuration parameters
	 * @param logger logger
	 */
	public JC3ApiInterfaceNetUK(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger)
	{
		super(callbacks, params, logger);
		// Starts non-zero so getC3NetError reports a failure until a command has actually been
		// processed.
		c3NetError_ = 1;
	}

	/**
	 * <p>Constructor
	 * 
	 * @param callbacks guest callbacks, within a JC3ApiCallbacks object
	 * @param params configuration parameters
	 */
	public JC3ApiInterfaceNetUK(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params)
	{
		super(callbacks, params);
		// Same initial non-zero error as the logging constructor.
		c3NetError_ = 1;
	}

	/**
	 * Extract internal C3net error
	 * 
	 * @return C3net error code of last operation
	 */
	public int getC3NetError()
	{
		return this.c3NetError_;
	}

	/**
	 * Halts current and running operation
	 * 
	 * @return whether successful or not
	 */
	public boolean halt()
	{
		// The configured connect timeout must be a decimal string; otherwise parseLong throws
		// NumberFormatException out of halt.
		long timeoutConnect = Long.parseLong (params_.getC3NetTimeoutConnect());
		long timeoutTransmit = 10000;	// fixed transmit timeout

		// A separate short-lived connection is opened for the halt, so it does not depend on the
		// one used by the running command.
		JC3ApiC3Net c3Net = new JC3ApiC3Net(null, params_, null, logger_, timeoutConnect, timeoutTransmit);

		return c3Net.halt();
	}

	/**
	 * Returns the interface name.
	 * 
	 * @return interface name.
	 */
	public String getInterfaceName()
	{
		return INTERFACE_NAME;
	}

	/*
	 * ******************************************************************************
	 * ** PROTECTED OBJECTS, FOR INTERNAL USE ONLY                                 **
	 * ******************************************************************************
	 */
	final static String INTERFACE_NAME = "C3NET-UK";

	/*
	 * ******************************************************************************
	 * ** PROTECTED METHODS, FOR INTERNAL USE ONLY                                 **
	 * ******************************************************************************
	 */
	/*
	 * Returns the PclApi interface to use
	 */
	public PclApiInterface getPclApiInterface()
	{
		return JC3ApiUtils.getPclApiInterface(callbacks_, params_, logger_);
	}

	/*
	 * Returns the PclUtils interface to use
	 */
	public PclUtilsInterface getPclUtilsInterface()
	{
		return JC3ApiUtils.getPclUtilsInterface(callbacks_, params_, logger_);
	}

	/*
	 * Returns the C3Net interface to use
	 */
	public C3NetInterface getC3NetInterface()
	{
		return JC3ApiUtils.getC3NetInterface(callbacks_, params_, logger_);
	}

	/**
	 * <p>UK specialised interface. Process a C3-command and returns the associated C3-response
	 * 
	 * @param c3Cmde C3-command to process
	 * @return the associated C3-response
	 */
	public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde)
	{
		final JC3ApiC3Rspn c3Rspn;

		if (params_.isC3ApiExtended() )
		{
			// In extended mode the response is created as the UK extension type, so callers can
			// cast it to JC3ApiC3RspnExtUK for the UK card-type accessors.
			c3Rspn = new JC3ApiC3RspnExtUK();
		}
		else
		{
			c3Rspn = new JC3ApiC3Rspn();
		}

		c3NetError_ = JC3ApiInterfaceNet.c3NetProcessC3Cmde(callbacks_, params_, c3Operation_, c3Cmde, c3Rspn, logger_);

		// Any non-zero status from the network exchange is mapped to a C3 error code and written
		// into the response, so callers always get a response object rather than null.
		if (c3NetError_ != 0)
		{
			/**
			 * Build a C3-response, indicating the error
			 */
			c3Rspn.fillWithInternalError(JC3ApiC3Connection.intStatusToC3AError(c3NetError_));
		}

		return c3Rspn;
	}

	protected int c3NetError_;

}
