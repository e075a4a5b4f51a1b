package com.alnolix.de.jutils;

import java.util.logging.Logger;

/**
 * Small utility class to force garbage collection in java.
 * <br>
 * Memory information before and after the collection is sent to the given logger.
 */
public class GcTool
{
	/**
	 * Invoke the Java garbage collection to remove unused objects.
	 * @param hint A hint for debugging and readability of the code.
	 * @param log The logger to use.
	 */
	public synchronized static void doGc(String hint, Logger log)
	{
		log.finest(getGcInfo("before "+hint));
		// gc() is only a request; the JVM may skip it or finish later.
		Runtime.getRuntime().gc();
		
		// give the collector a short moment before measuring again
		try { Thread.sleep(50); } catch(InterruptedException ie) { }
		
		log.finest(getGcInfo(" after "+hint));
	}
	
	/**
	 * Tell java how much memory is used.
	 * @return A string describing how much memory is free and how much is used.
	 * @param hint A hint for easy debugging and readability of the code.
	 */
	public static String getGcInfo(String hint)
	{
		float free=Runtime.getRuntime().freeMemory();
		float total=Runtime.getRuntime().totalMemory();
		// Divided by 1000, not 1024, so the "kB" values are decimal kilobytes.
		float used=total-free;
		
		String retval;
		
		if(hint!=null && hint.length()>0)
			retval="GC_INFO: Used memory "+used/1000+"kB, free "+free/1000+"kB, total "+total/1000+"kB ("+hint+")";
		else
			retval="used "+used/1000+"kB, free "+free/1000+"kB, total "+total/1000+"kB";

		return retval;
	}
}
