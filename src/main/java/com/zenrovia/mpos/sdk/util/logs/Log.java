/*
 * Every public method funnels into log with a fixed pair of levels: VERBOSE to FINER, DEBUG to
 * FINE, INFO to INFO, WARN to WARNING and ERROR to SEVERE. Each line is written twice, first to
 * the platform log and then to java.util.logging. The java.util.logging handler levels then decide
 * whether it reaches the file.
 */
package com.zenrovia.mpos.sdk.util.logs;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The SDK's log: each line goes to the platform log and to java.util.logging (logger named by the
 * tag), whose root handlers include the rotating file set up by MposSDK.init.
 */
public final class Log {

    private Log() {
    }

    private static void log(int priority, Level level, String tag, String msg, Throwable tr) {
        // A null message is logged as empty text.
        String text = (msg == null) ? "" : msg;
        // Guarding the platform call keeps the java.util.logging write below running even when
        // android.util.Log throws.
        try {
            if (tr == null) {
                android.util.Log.println(priority, tag, text);
            } else {
                // println takes no Throwable, so the stack trace is appended to the text after a
                // newline.
                android.util.Log.println(priority, tag, text + '\n' + android.util.Log.getStackTraceString(tr));
            }
        } catch (RuntimeException notOnAndroid) {
            // Plain JVM: only java.util.logging.
        }
        // A null tag falls back to the logger name "MPOS", while the platform call above still
        // received the null tag.
        Logger logger = Logger.getLogger(tag == null ? "MPOS" : tag);
        if (tr == null) {
            logger.log(level, text);
        } else {
            // Passing the throwable lets the java.util.logging handlers format the stack trace
            // themselves.
            logger.log(level, text, tr);
        }
    }

    public static void v(String tag, String msg) {
        log(android.util.Log.VERBOSE, Level.FINER, tag, msg, null);
    }

    public static void d(String tag, String msg) {
        log(android.util.Log.DEBUG, Level.FINE, tag, msg, null);
    }

    public static void d(String tag, String msg, Throwable tr) {
        log(android.util.Log.DEBUG, Level.FINE, tag, msg, tr);
    }

    public static void i(String tag, String msg) {
        log(android.util.Log.INFO, Level.INFO, tag, msg, null);
    }

    public static void i(String tag, String msg, Throwable tr) {
        log(android.util.Log.INFO, Level.INFO, tag, msg, tr);
    }

    public static void w(String tag, String msg) {
        log(android.util.Log.WARN, Level.WARNING, tag, msg, null);
    }

    public static void w(String tag, String msg, Throwable tr) {
        log(android.util.Log.WARN, Level.WARNING, tag, msg, tr);
    }

    public static void e(String tag, String msg) {
        log(android.util.Log.ERROR, Level.SEVERE, tag, msg, null);
    }

    public static void e(String tag, String msg, Throwable tr) {
        log(android.util.Log.ERROR, Level.SEVERE, tag, msg, tr);
    }
}
