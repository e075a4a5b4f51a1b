package com.alnolix.de.jlog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * <p>Formats a logrecord in the way, that every record shows the log level, the time, the thread id and the source.</p>
 * 
 * <pre>
 * Example:
 * 
 * ! 13:35:04.537 [10] com.example.SomeClass someMethod
 * Transfer Error!
 * </pre>
 * 
 * <p>
 * Usage: - The log-level is shown by using a character denoting it. Details in this can be taken from method {@link OneLineFormatter#getLevelToChar(Level)}.
 * - The thread id is shown between []. - Following the thread id, the classname (that is the sourceclassname, or if not available, the loggername) and the
 * sourcemethodname is shown. - The message follows on the next line and is always terminated with a line separator.
 * </p>
 *
 */
public class ThreadFormatter extends Formatter
{

    /**
     * <p>Constant for String denoting the platform-dependent line separator.</p>
     */
    private final static String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * <p>static constant for simple date format. This is needed here, because of the special format for milliseconds.</p>
     */
    private static SimpleDateFormat SDF = new SimpleDateFormat("HH:mm:ss.SSS");


    /*
     * @see java.util.logging.Formatter#format(java.util.logging.LogRecord)
     */

  @Override
  public synchronized String format(LogRecord record)
  {
    StringBuffer sb = new StringBuffer();

    // Level

    sb.append(OneLineFormatter.getLevelToChar(record.getLevel()));
    sb.append(" ");

    // Date

    Date date = new Date(record.getMillis());

    // SimpleDateFormat is not thread-safe; locking on this shared static instance guards it.
    synchronized (SDF)
    {
      sb.append(SDF.format(date));
    }

    // Thread

    sb.append(" [");
    sb.append(record.getThreadID());
    sb.append("] ");

    // Source Class/Method

    String className = record.getSourceClassName();

    if (className == null)
    {
      className = record.getLoggerName();
    }

    // The full class name is printed here, unlike OneLineFormatter, which cuts it to the simple
    // name.
    sb.append(className);

    if (record.getSourceMethodName() != null)
    {
        sb.append(" ");
        sb.append(record.getSourceMethodName());
    }

    sb.append(LINE_SEPARATOR);

    // Message

    sb.append(formatMessage(record));
    sb.append(LINE_SEPARATOR);

    // End

    return sb.toString();
  }
}
