package com.brilavik.sdk.thermalprinter.util;

/**
 * Utility class of LogCat output.<br>
 *
 */
public class LogCatUtil {
    /**
     * Definition of logging level(Error)
     */
    private static final int LOG_LEVEL_ERROR = 0;
    /**
     * Definition of logging level(Information)
     */
    private static final int LOG_LEVEL_INFO = 2;
    /**
     * Definition of logging level(Debug)
     */
    private static final int LOG_LEVEL_DEBUG = 3;
    /**
     * Definition of constant word(METHOD_KIND_START)
     */
    public static final int METHOD_KIND_START = 0;
    /**
     * Definition of constant word(METHOD_KIND_END)
     */
    public static final int METHOD_KIND_END = 1;
    /**
     * Definition of constant word(METHOD_KIND_MSG)
     */
    public static final int METHOD_KIND_MSG = 2;

    /**
     * Neither this tag nor the two flags below are read by any method in this class.
     */
    private static final String LOG_TAG = "Thermalprinter";
    /**
     * (Enable/Disable) Output of LogCat<BR>
     * false : disable<BR>
     * true : enable
     */
    public static final boolean  LOGCAT_OUTPUT = false;

    /**
     * (Enable/Disable) Output of file<BR>
     * false : disable<BR>
     * true : enable
     */
    public static final boolean  DEBUG_OUTPUT = false;

    private static final String LOG_METHOD_START_MSG = "Start";
    private static final String LOG_METHOD_END_MSG = "End";

    /**
     * Output of logging<BR>
     * for compatible, not to run.
     *
     * @param tag Log tag
     * @param msg Message
     * @param methodKind Method (start/end/other)
     */
    public static void error(String tag, String msg, int methodKind) {
        // Every public overload forwards to output, and its body is empty. Nothing is ever logged,
        // whatever the level, flags or arguments. Callers still pay for building msg.
        output(LOG_LEVEL_ERROR, tag, msg, methodKind, null);
    }

    /**
     * Output of logging<BR>
     * for compatible, not to run.
     *
     * @param tag Log tag
     * @param msg Message
     * @param methodKind Method (start/end/other)
     * @param th Exception information
     */
    public static void error(String tag, String msg, int methodKind, String th) {
        // th is not forwarded; output receives null here.
        output(LOG_LEVEL_ERROR, tag, msg, methodKind, null);
    }

    /**
     * Output of logging<BR>
     *
     * @param tag Log tag
     * @param msg Message
     * @param methodKind Method (start/end/other)
     */
    public static void info(String tag, String msg, int methodKind) {
        output(LOG_LEVEL_INFO, tag, msg, methodKind, null);
    }

    /**
     * Output of logging<BR>
     *
     * @param tag Log tag
     * @param msg Message
     * @param methodKind Method (start/end/other)
     * @param th Exception information
     */
    public static void info(String tag, String msg, int methodKind, String th) {
        // th is not forwarded here either.
        output(LOG_LEVEL_INFO, tag, msg, methodKind, null);
    }

    /**
     * Output of logging<BR>
     * for compatible, not to run.
     *
     * @param tag Log tag
     * @param msg Message
     * @param methodKind Method (start/end/other)
     */
    public static void debug(String tag, String msg, int methodKind) {
        output(LOG_LEVEL_DEBUG, tag, msg, methodKind, null);
    }

    /**
     * Output of logging<BR>
     *
     * @param tag Log tag
     * @param msg Message
     * @param methodKind Method (start/end/other)
     * @param th Exception information
     */
    public static void debug(String tag, String msg, int methodKind, String th) {
        // This is the only overload that passes th on, and output still ignores it.
        output(LOG_LEVEL_DEBUG, tag, msg, methodKind, th);
    }

    /**
     * Type of logging<BR>
     * Output is disabled; nothing is written.
     *
     * @param level Level (info, debug, error)
     * @param tag Log tag
     * @param msg Message
     * @param methodKind Method (start/end/other)
     * @param th Exception information
     */
    private static void output(int level,
                               String tag,
                               String msg,
                               int methodKind,
                               String th) {
    }

}
