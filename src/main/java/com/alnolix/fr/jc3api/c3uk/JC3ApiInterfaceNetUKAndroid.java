package com.alnolix.fr.jc3api.c3uk;

import android.content.Context;

import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterfaceNetAndroid;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;
import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.c3net.C3NetUKInterfaceAndroid;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Class implementing the JC3ApiInterface interface in net mode (C3Net) for Android systems
 * 
 * 
 */
public class JC3ApiInterfaceNetUKAndroid extends JC3ApiInterfaceNetUK
{

	/**
	 * <p>Constructor for the net mode (C3Net), for Android systems
	 * 
	 * @param callbacks guest callbacks, within a JC3ApiCallbacks object
	 * @param params configuration parameters
	 * @param logger logger
	 * @param context context to use
	 */
	public JC3ApiInterfaceNetUKAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, Context context)
	{
		super(callbacks, params, logger);
		context_ = context;
	}

	/**
	 * <p>Constructor for the net mode (C3Net), for Android systems. The internal logger is set up from the configuration parameters.
	 * 
	 * @param callbacks guest callbacks, within a JC3ApiCallbacks object
	 * @param params configuration parameters
	 * @param context context to use.
	 * @throws IOException if the logger cannot be set up
	 */
	public JC3ApiInterfaceNetUKAndroid(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Context context) throws IOException
	{
		// The logger is built from the context before delegating, so a logger setup failure throws
		// IOException before any field is assigned.
		this (callbacks, params, JC3ApiUtilsAndroid.getAndroidLogger(context, params), context);
	}

	/*
	 * ******************************************************************************
	 * ** PROTECTED METHODS, FOR INTERNAL USE ONLY                                 **
	 * ******************************************************************************
	 */
	/**
	 * Returns the PclApi interface to use, for Android
	 */
	public PclApiInterface getPclApiInterface()
	{
		return JC3ApiInterfaceNetAndroid.getPclApiInterface(callbacks_, params_, logger_, context_);
	}

	/**
	 * Returns the PclUtils interface to use, for Android
	 */
	public PclUtilsInterface getPclUtilsInterface()
	{
		return JC3ApiInterfaceNetAndroid.getPclUtilsInterface(callbacks_, params_, logger_, context_);
	}

	/**
	 * Returns the UK C3Net interface to use, for Android
	 */
	public C3NetInterface getC3NetInterface()
	{
		// Unlike the other two getters, this returns a new UK-specific Android C3Net interface on
		// every call instead of going through the shared Android helper.
		return new C3NetUKInterfaceAndroid(callbacks_, params_, logger_, context_);
	}

	/**
	 * Set only in the logging constructor, which both constructors reach; the Android getters pass
	 * it on as given.
	 */
	protected Context context_;

}
