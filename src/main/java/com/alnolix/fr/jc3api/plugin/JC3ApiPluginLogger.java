/*
 * Four-level log sink the comms plugins use to report errors and data dumps.
 */
package com.alnolix.fr.jc3api.plugin;

public interface JC3ApiPluginLogger
{
    void debug(String data);
    void info(String data);
    void warn(String data);
    void error(String data);

}
