/*
 * Subclasses EchoConnector; the constructor discards its connector argument and stores no field.
 */
package com.alnolix.de.jcomm;

class ReconnectingConnector
    extends EchoConnector
{

    ReconnectingConnector(Connector connector)
        throws CommException
    {
    }
}
