/*
 * Extends EchoConnector with a package-private constructor that adds no initialisation of its own.
 */
package com.alnolix.de.jcomm;

/**
 * Connector base whose configuration setters have no effect.
 */
class PadConnectorBase
    extends EchoConnector
{

    PadConnectorBase()
        throws CommException
    {
    }

    /**
     * No fields exist here, so any value, negative, zero or null, is dropped.
     */
    void setDelayBase(int delayBase)
    {
    }

    void setDialTimeout(int dialTimeout)
    {
    }

    void setDtrDropTime(int dtrDropTime)
    {
    }

    void setHangupString(String hangupString)
    {
    }

    void setResetString(String resetString)
    {
    }
}
