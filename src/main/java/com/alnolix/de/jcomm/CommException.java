package com.alnolix.de.jcomm;

import com.alnolix.de.jbase.JBaseException;
import com.alnolix.de.jlog.LogUtil;

import java.util.logging.Logger;

/**
 * This class <code>CommException</code> is the top of the
 * exception hierarchy of the JComm package.
 */
public class CommException extends JBaseException {

    private String connectionName_;

    // ---------------------------------------------------------------------
    //  --- M E T H O D S  ---------------------------------------------
    // ---------------------------------------------------------------------

    /**
     * Constructs a new <CODE>CommException</CODE> with a message
     *
     * @param connectionName The name of the connection that caused problems
     */
    public CommException(String connectionName) {
        // Each construction logs its stack trace at finest level on the "com.alnolix.de.jcomm"
        // logger.
        super();
        connectionName_ = connectionName;
        // The trace is captured in the constructor, so it shows where the exception was created,
        // not where it was thrown.
        String stackTrace = LogUtil.getStackTrace(this);
        String message =
                "CommException(" + connectionName + ") constructed:"
                + LogUtil.getLineSeparator()
                + "    yet incomplete --> " + stackTrace;
        Logger.getLogger("com.alnolix.de.jcomm").finest(message);
    }

    /**
     * Constructs a new <CODE>CommException</CODE> with a message
     *
     * @param rootCause Root cause exception
     * @param connectionName The name of the connection that caused problems
     */
    public CommException(Throwable rootCause, String connectionName) {
        // The root cause is passed to the base class so the chain is kept.
        super(rootCause);
        connectionName_ = connectionName;
        String stackTrace = LogUtil.getStackTrace(this);
        String newline = LogUtil.getLineSeparator();
        String message =
                "CommException(" + connectionName + ") chained:"
                + newline + "    yet incomplete --> "
                + stackTrace;
        Logger.getLogger("com.alnolix.de.jcomm").finest(message);
    }

    /**
     * returns the name of a connection, causing an exception
     *
     * @return the name of the Connection
     */
    public String getConnectionName() {
        return connectionName_;
    }

    /**
     * returns a hint to the classifier of a exception within the jcomm hierarchy
     * @return exception classifier as a string
     */
    protected String getClassHint() {
        return "Communication error";
    }

    /**
     * returns additional info which is special for the actual exception-object,
     * here ": on connection `connection-name'"
     */
    protected String appendSpecialToInfoStream() {
        return new StringBuffer(": on connection `").append(getConnectionName()).append("'").toString();
    }
}
