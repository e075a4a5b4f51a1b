/*
 * Holds one static logger. getDefaultLogger creates an Android logger on demand when none is set,
 * so passing null to setDefaultLogger brings back that default.
 */
package com.brivetor.device.logger;

public class LoggerFactory
{
    public static Logger defaultLogger;
    public static Logger getDefaultLogger()
    {
        if(defaultLogger == null)
        {
            defaultLogger = new AndroidLogger("EloAnalytics");
        }

        return defaultLogger;
    }

    public static void setDefaultLogger(Logger logger)
    {
        defaultLogger = logger;
    }
}
