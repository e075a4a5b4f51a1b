/*
 * Timer task that hands the elapsed partial-frame delay back to ReadThread.onTimeout.
 */
package com.sylavex;

import java.util.TimerTask;

final class ReadTimeoutTask extends TimerTask {

    private ReadThread readThread;

    ReadTimeoutTask(ReadThread readThread) {
        this.readThread = readThread;
    }

    @Override
    public final void run() {
        readThread.onTimeout();
    }
}
