package com.alnolix.fr.jc3api.c3uk;

import android.content.Context;

import com.alnolix.fr.jc3api.JC3ApiC3Cmde;
import com.alnolix.fr.jc3api.JC3ApiC3Rspn;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterfaceSimAndroid;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtilsAndroid;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Class implementing the JC3ApiInterface interface in simulated mode (Sim), at the C3API level, for Android systems (while following the UKAPACS specification)
 * 
 * 
 */
public class JC3ApiInterfaceSimUKAndroid extends JC3ApiInterfaceSimUK
{
	/**
	 * <p>Constructor in simulation mode, for Android systems.
	 * 
	 * @param homeDir home directory to use
	 * @param callbacks guest callbacks, within a JC3ApiCallbacks object
	 * @param params configuration parameters
	 * @param logger logger
	 * @param context context to use
	 */
	public JC3ApiInterfaceSimUKAndroid(String homeDir, JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger, Context context)
	{
		super (callbacks, params, logger);
		// Kept for overrideScenario, which is handed it on every command; a null value is passed
		// through unchanged.
		this.homeDir_ = homeDir;
		this.context_ = context;
	}

	/**
	 * <p>Constructor in simulation mode, for Android systems. The internal logger is set up from the configuration parameters.
	 * 
	 * @param homeDir home directory to use
	 * @param callbacks guest callbacks, within a JC3ApiCallbacks object
	 * @param params configuration parameters
	 * @param context context to use.
	 * @throws IOException if the logger cannot be set up
	 */
	public JC3ApiInterfaceSimUKAndroid(String homeDir, JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Context context) throws IOException
	{
		// The Android logger is created first, so an IOException from it aborts construction.
		this (homeDir, callbacks, params, JC3ApiUtilsAndroid.getAndroidLogger(context, params), context);
	}

	/**
	 * Processes a C3-command and returns the associated C3-response
	 * 
	 * @param c3Cmde C3-command to process
	 * @return the associated C3-response
	 */
	public JC3ApiC3Rspn doProcessC3Cmde(JC3ApiC3Cmde c3Cmde)
	{
		/**
		 * Override the scenario, to take into account the home-directory, for Android
		 */
		JC3ApiInterfaceSimAndroid.overrideScenario (c3Operation_, c3Cmde, homeDir_);

		return super.doProcessC3Cmde(c3Cmde);
	}

	/**
	 * Generates the terminal components file, for Android
	 */
	public boolean processC3GetTerminalComponents(String terminalName, String applicativeComponentFilename)
	{
		// terminalName is not used; only the file name, logger and context reach the generator.
		return JC3ApiInterfaceSimAndroid.generateTerminalComponentsFile(applicativeComponentFilename, logger_, context_);
	}
	/*
	 * ******************************************************************************
	 * ** PROTECTED OBJECTS, FOR INTERNAL USE ONLY                                 **
	 * ******************************************************************************
	 */
	protected String homeDir_;

	/**
	 * Context to use
	 */
	protected Context context_;

}
