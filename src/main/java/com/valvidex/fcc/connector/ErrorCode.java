/*
 * Failure categories carried by ConnectorException; SerialManager raises CommunicationError and
 * InvalidLicence.
 */
package com.valvidex.fcc.connector;

public enum  ErrorCode {
    SoapClientInitializationError, ListenerInitializationError, CommunicationError, InvalidLicence
}
