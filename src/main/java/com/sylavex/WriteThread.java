/*
 * Writes a frame's data to the ByteStream on the calling thread and logs it. run has an empty
 * body, so starting the thread does no work and every write happens synchronously inside
 * sendMessage.
 */
package com.sylavex;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class WriteThread extends Thread {

    private ByteStream stream;

    private Logger logger;

    public WriteThread(ByteStream stream, Logger logger) {
        this.stream = stream;
        this.logger = logger;
    }

    public final void sendMessage(ApduFrame frame) throws IOException {
        stream.write(frame.data);
        if (logger != null && logger.isLoggable(Level.ALL)) {
            logger.info("[TYWriteThread] Message sent : " + HexUtil.toHex(frame.data, frame.getLength()));
            logger.info("[TYWriteThread] Message sent : " + ByteUtils.toReadableString(frame.data));
        }
    }

    @Override
    public final void run() {
    }
}
