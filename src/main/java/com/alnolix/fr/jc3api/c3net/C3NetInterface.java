/*
 * Drives starting, stopping and restarting C3NET through three hooks that subclasses supply:
 * doC3NetStart, doC3NetStarted and doC3NetStop. c3NetStart returns early when already running,
 * calls the start hook, then polls the started hook until it reports true or a 5 s timer runs out.
 * c3NetStop calls the stop hook unconditionally. Both show configured POS messages before acting
 * and on failure, throw C3NetException on failure, and sleep a caller-given delay afterwards,
 * while c3NetRestart chains stop then start.
 */
package com.alnolix.fr.jc3api.c3net;

import com.alnolix.de.jutils.Timer;
import com.alnolix.fr.jc3api.JC3ApiConstants;
import com.alnolix.fr.jc3api.JC3ApiInterface;
import com.alnolix.fr.jc3api.JC3ApiInterfaceNet;
import com.alnolix.fr.jc3api.JC3ApiParams;
import com.alnolix.fr.jc3api.JC3ApiUtils;

import org.apache.log4j.Logger;

public abstract class C3NetInterface implements JC3ApiConstants {

    /**
     * Delays in milliseconds applied after each step, used only by c3NetRestart.
     */
    protected static final long C3NET_START_DELAY = 1500;
    protected static final long C3NET_STOP_DELAY = 1500;

    protected JC3ApiInterface.JC3ApiCallbacks callbacks_;
    protected JC3ApiParams params_;
    protected Logger logger_;

    public C3NetInterface(JC3ApiInterface.JC3ApiCallbacks callbacks, JC3ApiParams params, Logger logger) {
        callbacks_ = callbacks;
        params_ = params;
        logger_ = logger;
    }

    protected abstract boolean doC3NetStart();

    protected abstract boolean doC3NetStarted();

    protected abstract boolean doC3NetStop();

    /**
     * waitAfterMs is slept after a successful start; zero or a negative value skips the sleep.
     */
    public void c3NetStart(long waitAfterMs) throws C3NetException {

        if (c3NetStarted()) {
            return;
        }

        JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getC3NetStartBeforePosDisplay(), false);

        // A 5000 ms budget covers the start hook and the polling below; the same figure is used to
        // compute the elapsed time in the log.
        Timer timer = new Timer("C3NET Timer", 5000L);

        logger_.info("Starting C3NET ...");
        if (!doC3NetStart()) {
            JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getC3NetStartBeforePosDisplayErr(), true);
            throw new C3NetException("C3NET START failed");
        }

        logger_.info("Waiting for C3NET to complete starting for " + timer.getTimeRemaining() + " ms ...");
        boolean started;
        // Polls every 200 ms; an interrupted sleep only shortens that poll.
        do {
            started = c3NetStarted();
            if (!started) {
                try {
                    Thread.sleep(200L);
                } catch (InterruptedException e) {
                    // Ignore interruption
                }
            }
        } while(!started && !timer.isExpired());

        // Started can only be false here if the timer expired, so this means the hook never
        // reported running within the budget.
        if (!started && timer.isExpired()) {
            JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getC3NetStartBeforePosDisplayErr(), true);
            throw new C3NetException("Failed to start C3NET");
        }

        // Elapsed time is the budget minus the time remaining, e.g. 3800 ms remaining logs "took
        // 1200 ms".
        logger_.info("C3NET started (took " + (5000L - timer.getTimeRemaining()) + " ms, now waiting " + waitAfterMs + " ms)");

        if (waitAfterMs > 0) {
           try {
               Thread.sleep(waitAfterMs);
           } catch (InterruptedException e) {
               // Ignore interruption
           }
        }
    }

    public boolean c3NetStarted() throws C3NetException {
        boolean c3NetStarted = doC3NetStarted();
        logger_.debug("C3NET started status : " + c3NetStarted);
        return c3NetStarted;
    }

    /**
     * Sends a halt request through a separate network interface built from a fresh parameter set
     * that carries only the address and comms plugin, with no callbacks; subclasses call it from
     * their stop hooks and return its result.
     */
    protected boolean c3NetHalt() {
        JC3ApiParams params = new JC3ApiParams();
        params.setC3NetAddress(params_.getC3NetAddress());
        params.setC3NetCommsPlugin(params_.getC3NetCommsPlugin());
        JC3ApiInterfaceNet netIf = new JC3ApiInterfaceNet(null, params, logger_);
        boolean halted = netIf.halt();
        logger_.info("C3NET halt request " + (halted ? "successful" : "failed"));
        return halted;
    }

    /**
     * There is no early return here as in c3NetStart, so the stop hook is called even when nothing
     * is running.
     */
    public void c3NetStop(long waitAfterMs) throws C3NetException {

        JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getC3NetStopAfterPosDisplay(), false);

        logger_.info("Stopping C3NET ...");

        if (!doC3NetStop()) {
            JC3ApiUtils.displayInfoOnPos(callbacks_, params_.getC3NetStopAfterPosDisplayErr(), true);
            throw new C3NetException("C3NET STOP failed");
        }
        logger_.info("C3NET stopped ! (now waiting " + waitAfterMs + " ms)");

        if (waitAfterMs > 0) {
            try {
                Thread.sleep(waitAfterMs);
            } catch (InterruptedException e) {
                // Ignore interruption
            }
        }
    }

    public void c3NetRestart() throws C3NetException {
        logger_.info("Restarting C3NET process...");
        c3NetStop(C3NET_STOP_DELAY);
        c3NetStart(C3NET_START_DELAY);
        logger_.info("C3NET process restarted");
    }
}
