/*
 * Formats each log record as one line: level character, timestamp, sequence number, short source
 * class and method, then the message with line breaks folded and cut to 100 characters. The date,
 * MessageFormat and argument array are fields reused on every call, which is why format is
 * synchronized. When ILOG_CONSOLE_COLOR is non-empty, each line is wrapped in ANSI colour codes
 * chosen by level.
 */
package com.alnolix.de.jlog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;

public class OneLineFormatter extends Formatter
{
  Date date = new Date();
  private MessageFormat formatter = new MessageFormat ("{0,date,HH:mm:ss dd/MMM/yy}");

  /**
   * Read once when the formatter is created, so changing the property later does not affect an
   * existing formatter.
   */
  boolean fmtColor_ = (System.getProperty("ILOG_CONSOLE_COLOR")!=null) && System.getProperty("ILOG_CONSOLE_COLOR").length() > 0;

  private Object[] args = new Object[1];

  @Override
  public synchronized String format(LogRecord record) {
    StringBuffer sb = new StringBuffer();

    String fmtPre = "";

    if(fmtColor_)
    {
        // FINE and below are blue; CONFIG, INFO and PROGRESS (850, below WARNING's 900) are green;
        // WARNING and above are red.
        if(record.getLevel().intValue() <= Level.FINE.intValue())
          fmtPre = "\u001b[34m"; // blue
        else if(record.getLevel().intValue() < Level.WARNING.intValue())
          fmtPre = "\u001b[32m"; // green
        else
          fmtPre = "\u001b[31m"; // red

        sb.append(fmtPre);
    }

    // Level

    sb.append(getLevelToChar(record.getLevel()));
    sb.append(' ');

    // Date

    date.setTime (record.getMillis ());
    args[0] = date;

    StringBuffer text = new StringBuffer();

    formatter.format (args, text, null);
    sb.append(text.toString ());

    // Sequence

    sb.append(' ');
    sb.append(record.getSequenceNumber ());

    sb.append (" (");

    // Source Class/Method

    String className = record.getSourceClassName ();

    if (className == null)
    {
      className = record.getLoggerName();
    }

    // Keeps only the simple name, so "a.b.Foo" gives "Foo"; a name without a dot gives lastIndexOf
    // -1, so the whole name is kept.
    sb.append(className.substring (className.lastIndexOf ('.') + 1));

    if (record.getSourceMethodName () != null)
    {
      sb.append(" ");
      sb.append(record.getSourceMethodName ());
    }

    sb.append ("): ");

    // Message

    String msg = compressString (formatMessage(record));

    // Length is checked after compression, so a 150-character message becomes its first 100
    // characters plus " [...]".
    sb.append ((msg.length () > 100) ? (msg.substring (0,100) + " [...]") : msg);

    if(fmtColor_)
    {
        fmtPre="\u001b[00m"; // stop coloring
        sb.append(fmtPre);
    }

    // End

    sb.append("\n");
    return sb.toString();
  }


  public static char getLevelToChar(Level level)
  {
    // Levels are compared by identity, so only these exact constants map; any other Level object,
    // even one with an equal value, gets '*'.
    char levelc =
      (level == Level.SEVERE) ? '!'    : /* error   */
      (level == Level.WARNING) ? '?'   : /* hint    */
      (level == CustomLevel.PROGRESS) ? '%': /* progress*/
      (level == Level.INFO) ? ' '      : /* info    */
      (level == Level.CONFIG) ? '.'    : /* debug   */
      (level == Level.FINE) ?
      '1': /* fine    */
      (level == Level.FINER) ?
      '2': /* finer   */
      (level == Level.FINEST) ?
      '3': /* finest  */
      '*'; /* other   */
    return levelc;
  }

  /**
   * <p>Comprises a string into a one-line output string. This means that newline chars will be removed.</p>
   *
   * @param longString formatted string.
   * @return short-converted string (without newlines).
   */
  private String compressString(String longString)
  {
    // A null message yields "null", and an empty string yields no lines and is returned unchanged.
    // Lines are trimmed and joined with " / ", so "a\n  b" becomes "a / b".
    String compStr = "null";

    if (longString != null)
    {
      compStr = longString;
      BufferedReader reader = new BufferedReader (new StringReader (longString));
      StringBuffer combine = new StringBuffer ();
      String line = null;
      boolean first = true;

      while (null != (line = readLine (reader)))
      {
        line = line.replace ('\n', ' ');
        line = line.replace ('\r', ' ');
        line = line.trim ();

        if (first)
        {
          first = false;
        }
        else
        {
          combine.append (" / "); // add separator for multiline logs
        }

        combine.append (line);
        compStr = combine.toString ();
      }
    }

    return compStr;
  }

  private String readLine (BufferedReader reader)
  {
    String line = null;

    try
    {
      // An IOException leaves line null, which ends the reading loop in compressString.
      line = reader.readLine ();
    }

    catch (IOException e)
    {
    }

    return line;
  }
}
