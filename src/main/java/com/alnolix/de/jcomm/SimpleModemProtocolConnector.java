package com.alnolix.de.jcomm;

/**
 * Connector for simple modem protocol package layer.<br>
 * 
 * Note that this implementation is not available to public use!
 */
class SimpleModemProtocolConnector extends PadConnectorBase {
  /**
   * Has no body; only the base constructor runs.
   */
  SimpleModemProtocolConnector() throws CommException {
  }
}
