package com.alnolix.de.jcomm;

/**
 * Decorator for simple modem protocol package layer.<br>
 * 
 * Note that this implementation is not available to public use!
 */
abstract class SimpleModemProtocolConnection extends ConnectionDecorator {
  /**
   * Passes null as the decorated connection, so instances wrap nothing.
   */
  SimpleModemProtocolConnection() throws CommException {
    super(null);
  }
}
