/*
 * Adapts a log4j Logger to the plugin logger interface, prefixing each message with the plugin
 * name in brackets once one is set.
 */
package com.alnolix.fr.jc3api.plugin;

import org.apache.log4j.Logger;

public class JC3ApiPluginLoggerImpl implements JC3ApiPluginLogger
{
    protected String pluginName_;

    protected Logger logger_;

    public JC3ApiPluginLoggerImpl(Logger parent)
    {
        logger_ = parent;
    }

    public void setPluginName(String name)
    {
        pluginName_ = name;
    }

    protected String getLogHeader()
    {
        // With the name "nio", error("x") logs "[nio] x"; before setPluginName is called, or after
        // it is given null, messages pass through without a prefix.
        if (pluginName_ != null)
        {
            return String.format("[%s] ", pluginName_);
        }
        return "";
    }

    protected String buildMessage(String data)
    {
        return getLogHeader() + data;
    }

    public void debug(String data)
    {
        logger_.debug(buildMessage(data));
    }

    public void info(String data)
    {
        logger_.info(buildMessage(data));
    }

    public void warn(String data)
    {
        logger_.warn(buildMessage(data));
    }

    public void error(String data)
    {
        logger_.error(buildMessage(data));
    }


}
