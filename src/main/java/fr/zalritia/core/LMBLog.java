/*
 * Static logging helpers in which d, i, w and sql forward to a shared private log only when the
 * matching public flag is set, while e, v and fatal forward unconditionally. exception and
 * logCrashDocLineInfo bypass that path and write an error straight to a log4j Logger named by the
 * tag. dj and gt print only when the given DebugHolder entry reports isMyTablette.
 */
package fr.zalritia.core;

import android.util.Log;

import fr.zalritia.core.holder.DebugHolder;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@Deprecated
public class LMBLog {

    /**
     * 1024*1024*1 is 1,048,576 bytes, one mebibyte.
     */
    public static final int LOG_FILE_MAX_SIZE = 1024*1024*1;
    public static final int LOG_FILE_MAXIMUM_BKP_NUMBER = 30;

    /**
     * These flags are plain static booleans, so they start false, and d, i, w and sql stay silent
     * until other code sets them.
     */
    public static boolean LOG_D;
    public static boolean LOG_I;
    public static boolean LOG_W;

    private static void log(String subTag, String str){
        log(subTag, str, Level.INFO);
    }

    private static void log(String subTag, String str, Level level){

    }

    public static void sql(String str){
        if(LOG_D){
            LMBLog.log("SQL", str);
        }
    }

    public static void d(String t, String str){
        if(LOG_D){
            LMBLog.log(t, str);
        }
    }
    public static void i(String t, String str){
        if(LOG_I){
            LMBLog.log(t, str);
        }
    }
    public static void w(String t, String str){
        if(LOG_W){
            LMBLog.log(t, str, Level.WARN);
        }
    }
    public static void e(String t, String str){
        LMBLog.log(t, str, Level.ERROR);
    }
    public static void e(Class c, String str){
        LMBLog.e(c.getSimpleName(), str);
    }
    public static void v(String t, String str){
        LMBLog.log(t, str, Level.TRACE);
    }
    public static void fatal(String t, String str){
        LMBLog.log(t, str, Level.FATAL);
    }


    /**
     * The tag becomes the throwable's simple class name, for example IllegalStateException. A null
     * throwable fails on getClass with a NullPointerException.
     */
    public static void exception(Throwable throwable) {
        LMBLog.exception(throwable.getClass().getSimpleName(), throwable.getMessage(), throwable);
    }
    public static void exception(String t, String message, Throwable throwable) {
        Logger logger = Logger.getLogger(t);
        logger.error(message, throwable);
    }

    public static void cap(String str){
    }

    public static void dj(String str) {
        if(DebugHolder.DJ.isMyTablette()) System.err.println("mytest : " + str);
    }

    public static void gt(String str){
        if(DebugHolder.GT.isMyTablette()){
            Log.d("Test_Thibaut", str);
        }
    }

    public static void logCrashDocLineInfo(String t, String message) {
        // A null message is replaced by the string "null" before it reaches log4j.
        message = message != null ? message : "null";
        Logger logger = Logger.getLogger(t);
        logger.error(message);
    }
}
