/*
 * Declares one callback that turns a command buffer into a response buffer.
 */
package com.alnolix.de.jcomm;

import com.alnolix.de.jutils.ByteBuffer;

public interface CommandHandler {

    ByteBuffer handleCommand(ByteBuffer command) throws Exception;
}
