package com.alnolix.fr.jc3api;

import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;

/**
 * Polls the callbacks for key presses and forwards them to the C3 through FrameBuilder until it is
 * interrupted.
 */
public class JC3ApiGetKeyThread extends Thread implements JC3ApiConstants {

    /**
     * Interface for frame sending back
     */
    public interface FrameBuilder {

        /**
         * Callback thread uses to transmit key press to C3
         *
         * @param key virtual key code use by C3
         */
        public void sendKeyToC3(int key);
    };

    protected Logger logger_;

    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;

    protected FrameBuilder frameBuilder_;

    protected ReentrantLock callbacksLock_;

    /**
     * Stays 0 until run starts. interrupt compares it to tell a self-interrupt apart.
     */
    protected long threadId_;

    public JC3ApiGetKeyThread(JC3ApiInterface.JC3ApiCallbacks callbacks, ReentrantLock callbacksLock, FrameBuilder frameBuilder, Logger logger) {

        callbacks_ = callbacks;
        callbacksLock_ = callbacksLock;
        frameBuilder_ = frameBuilder;
        logger_ = logger;

        // Not yet started
        threadId_ = 0;

    }

    @Override
    public void run() {

        // Nothing to do without a valid callback
        if (callbacks_ == null) {
            return;
        }

        threadId_ = Thread.currentThread().getId();

        logger_.debug("Get key thread is up and running !");

        // The lock is held while keyAvailable, getKey and sendKeyToC3 run, and it is released on
        // each of the three branches below.
        while (!isInterrupted()) {

            // Instead of synchronized inside each callbacks_ we only use one mutex
            if (callbacksLock_ != null) {
                callbacksLock_.lock();
            }
            // Checked again under the lock, because interrupt() sets the flag while holding the
            // same lock.
            if (!isInterrupted()) {
                boolean keyAvailable = false;
                boolean callbacksDone = false;
                try {
                    // Is there a valid key available ?
                    keyAvailable = callbacks_.keyAvailable();
                    if (keyAvailable) {
                        // We have one. Let's process
                        final int key = callbacks_.getKey();
                        // Send key back to the C3
                        frameBuilder_.sendKeyToC3(key);
                    }
                    callbacksDone = true;
                } finally {
                    // Release the lock if a callback threw
                    if (!callbacksDone && callbacksLock_ != null) {
                        callbacksLock_.unlock();
                    }
                }
                if (keyAvailable) {
                    if (callbacksLock_ != null) {
                        callbacksLock_.unlock();
                    }
                    // And loop immediately
                } else {
                    // We don't have any valid key, wait for a while
                    if (callbacksLock_ != null) {
                        callbacksLock_.unlock();
                    }
                    try {
                        // Polls every 100 ms when no key is waiting. An interrupt during the sleep
                        // sets the flag again so the loop ends.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // Re-assert interrupted state
                        Thread.currentThread().interrupt();
                    }
                }
            } else {
                if (callbacksLock_ != null) {
                    callbacksLock_.unlock();
                }
                break;
            }
        }

        logger_.debug("Get key thread is now ended");

    }

    // Override thread interrupt call to block current thread until thread has been stopped
    @Override
    public void interrupt() {

        // Check we are not interrupting ourself
        if (threadId_ == Thread.currentThread().getId()) {
            // The thread cannot join itself, so a self-interrupt only sets the flag.
            super.interrupt();
            return;
        }

        // Take the lock so the thread is not inside a callback when interrupted
        if (callbacksLock_ != null) {
            // Holding the lock means the interrupt cannot land while a callback is running.
            callbacksLock_.lock();
        }
        logger_.debug("Interrupting get key thread...");
        super.interrupt();

        if (callbacksLock_ != null) {
            callbacksLock_.unlock();
        }

        try {
            logger_.debug("Thread interrupted, waiting for it to end now...");
            // Blocks the caller until run returns. The lock must not be held here, or run could
            // not finish.
            this.join();
            logger_.debug("Ok, get key thread has ended");
        } catch (InterruptedException e) {
            // Should not happen
            logger_.warn("Interrupted while waiting for get key thread");
        }
    }
}
