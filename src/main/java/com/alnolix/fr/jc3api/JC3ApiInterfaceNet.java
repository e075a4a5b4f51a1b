/*
 * Sends C3 commands to a C3NET service, building a new JC3ApiC3Net for each call with timeouts
 * read from numeric strings in JC3ApiParams. doProcessC3Cmde picks a plain or extended response
 * object and hands it to the static c3NetProcessC3Cmde. It then stores the integer status in
 * c3NetError_ and, when that status is nonzero, fills the response with an internal error. The
 * static method uses the download timeout for the six download operations and retries only when
 * the status is 8 on a link that is not RS232. The PCL, PCL utils and C3NET accessors delegate to
 * JC3ApiUtils, passing the callbacks, params and logger held by the superclass.
 */
package com.alnolix.fr.jc3api;

import com.alnolix.fr.jc3api.c3net.C3NetInterface;
import com.alnolix.fr.jc3api.pclapi.PclApiInterface;
import com.alnolix.fr.jc3api.pclutils.PclUtilsInterface;

import org.apache.log4j.Logger;

/**
 * JC3ApiInterfaceNet.
 */
public class JC3ApiInterfaceNet extends JC3ApiInterface2 {

    /**
     * error obtained with c3net.
     */
    protected int c3NetError_;

    /**
     * Constructor JC3ApiInterfaceNet.
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param logger Logger
     */
    public JC3ApiInterfaceNet(final JC3ApiCallbacks callbacks,
                              final JC3ApiParams params,
                              final Logger logger) {
        super(callbacks, params, logger);
        // c3NetError_ starts at the nonzero value 1, so getC3NetError reports a failure until
        // doProcessC3Cmde has run once and overwritten it.
        c3NetError_ = 1;
    }

    /**
     * Constructor JC3ApiInterfaceNet.
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     */
    public JC3ApiInterfaceNet(final JC3ApiCallbacks callbacks,
                              final JC3ApiParams params) {
        super(callbacks, params);
        // Same starting value as the other constructor, so both creation paths behave alike before
        // the first command.
        c3NetError_ = 1;
    }

    /**
     * getC3NetError.
     * @return c3NetError
     */
    public int getC3NetError() {
        // Holds the status of the most recent doProcessC3Cmde call: 0 on success, otherwise the
        // C3NET status, or 1 if no command has run.
        return c3NetError_;
    }

    /**
     * Halt driver.
     * @return ok
     */
    public boolean halt() {
        long timeout;

        // The connect timeout is kept as a string; Long.parseLong throws NumberFormatException
        // when it is missing or not a number.
        timeout = Long.parseLong(params_.getC3NetTimeoutConnect());
        // halt uses a throwaway JC3ApiC3Net with no callbacks and no operation, built with the
        // connect timeout and a fixed 10000L as its last argument.
        JC3ApiC3Net c3NetNative = new JC3ApiC3Net(null,
                                                  params_,
                                                  null,
                                                  logger_,
                                                  timeout,
                                                  10000L);
        return c3NetNative.halt();
    }

    /**
     * getInterfaceName.
     * @return "C3NET"
     */
    public String getInterfaceName() {
        return "C3NET";
    }

    /**
     * getPclApiInterface.
     * @return PclApiInterface
     */
    public PclApiInterface getPclApiInterface() {
        return JC3ApiUtils.getPclApiInterface(callbacks_, params_, logger_);
    }

    /**
     * getPclUtilsInterface.
     * @return PclUtilsInterface
     */
    public PclUtilsInterface getPclUtilsInterface() {
        return JC3ApiUtils.getPclUtilsInterface(callbacks_, params_, logger_);
    }

    /**
     * getC3NetInterface.
     * @return C3NetInterface
     */
     public C3NetInterface getC3NetInterface() {
        return JC3ApiUtils.getC3NetInterface(callbacks_, params_, logger_);
     }

    /**
     * C3 process with c3net.
     * @param callbacks JC3ApiCallbacks
     * @param params JC3ApiParams
     * @param c3Operation C3Operations
     * @param c3Cmde JC3ApiC3Cmde
     * @param c3Rspn JC3ApiC3Rspn
     * @param logger Logger
     * @return result
     */
    public static int c3NetProcessC3Cmde(final JC3ApiCallbacks callbacks,
                                         final JC3ApiParams params,
                                         final JC3ApiConstants.C3Operations c3Operation,
                                         final JC3ApiC3Cmde c3Cmde,
                                         final JC3ApiC3Rspn c3Rspn,
                                         final Logger logger) {
        // Each call builds its own JC3ApiC3Net, so calls share no connection state; the returned
        // status is 0 on success, and any other value is logged and passed back.
        JC3ApiC3Net c3NetNative;
        long        timeoutConnect;
        long        timeoutBegin;
        long        timeout;
        int         retriesBegin;
        int         i;
        int         result;

        timeoutConnect = Long.parseLong(params.getC3NetTimeoutConnect());
        timeoutBegin   = Long.parseLong(params.getC3NetTimeoutBegin());

        // Only these six operations get the download timeout; with JC3ApiParamsBuilder defaults
        // that is 600000 instead of the ordinary 180000.
        if ((c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_TMS_DOWNLOAD) ||
            (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_AXIS_DOWNLOAD) ||
            (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_LOCAL_DOWNLOAD) ||
            (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_AXIS_FILE_DOWNLOAD) ||
            (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_TMSA_LOCAL_DOWNLOAD) ||
            (c3Operation == JC3ApiConstants.C3Operations.C3_OPERATION_TMSA_REMOTE_DOWNLOAD)) {
            timeout = Long.parseLong(params.getC3NetTimeoutDownload());
        } else {
            timeout = Long.parseLong(params.getC3NetTimeout());
        }

        // Built once, before the loop, so every retry reuses the same instance and its timeouts.
        c3NetNative = new JC3ApiC3Net(callbacks,
                                      params,
                                      c3Operation,
                                      logger,
                                      timeoutConnect,
                                      timeoutBegin,
                                      timeout);
        // retriesBegin counts extra attempts, so the loop runs at most retriesBegin + 1 times; for
        // example, with 2 and status 8 every time, attempts run at i = 0, 1 and 2, with warnings
        // "1/2" and "2/2" between them.
        retriesBegin = Integer.parseInt(params.getC3NetRetriesBegin());

        // The starting value 1 is what gets returned if retriesBegin is negative and the loop body
        // never runs.
        result = 1;
        for (i = 0; i <= retriesBegin; i++) {
            result = c3NetNative.process(c3Cmde, c3Rspn);

            /*
             * retry only when the session was rejected (status 8) and the link is not RS232
             */
            if ((params.isC3NetRs232()) || (result != 8)) {
                break;
            }

            // Leaves after the last permitted attempt, so no retry warning or pause follows an
            // attempt that will not be repeated.
            if (i >= retriesBegin) {
                 break;
            }

            try {
                logger.warn("C3NET rejected the session, retry (" + (i + 1) + "/" + retriesBegin + ") ...");
                // Fixed 500 ms pause between attempts; an interrupt only ends the pause early, and
                // the next attempt still runs.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                /* ignored */
            }
        }

        // Every nonzero status is logged once, after the retries, with its text form from
        // JC3ApiC3Connection.
        if (result != 0) {
            logger.warn("C3NET returned error " + result + " `" + JC3ApiC3Connection.intStatusToStr(result) + "'");
        }

        return result;
    }

    /**
     * C3 process with c3net.
     * @param c3Cmde JC3ApiC3Cmde
     * @return c3Rspn JC3ApiC3Rspn
     */
    public JC3ApiC3Rspn doProcessC3Cmde(final JC3ApiC3Cmde c3Cmde) {
        JC3ApiC3Rspn   c3Rspn;
        int            result;

        // The response class follows isC3ApiExtended: JC3ApiC3RspnExt when extended, plain
        // JC3ApiC3Rspn otherwise.
        if (!params_.isC3ApiExtended()) {
            c3Rspn = new JC3ApiC3Rspn();
        } else {
            c3Rspn = new JC3ApiC3RspnExt();
        }

        // c3Operation_ is the operation held by the superclass; it selects the timeout inside the
        // static method.
        result = JC3ApiInterfaceNet.c3NetProcessC3Cmde(callbacks_,
                                                       params_,
                                                       c3Operation_,
                                                       c3Cmde,
                                                       c3Rspn,
                                                       logger_);
        // Recorded before the success test, so getC3NetError reflects this call whether it
        // succeeded or not.
        c3NetError_ = result;
        if (result == 0) {
            return c3Rspn;
        }

        // On failure the same response object is returned, filled with an error mapped from the
        // C3NET status, so this method never returns null.
        c3Rspn.fillWithInternalError(JC3ApiC3Connection.intStatusToC3AError(result));
        return c3Rspn;
    }

}
