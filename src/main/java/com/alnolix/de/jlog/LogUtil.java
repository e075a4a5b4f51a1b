package com.alnolix.de.jlog;

import com.alnolix.de.jbase.JBaseException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtil
{
  private final static String LINE_SEPARATOR = System.getProperty("line.separator");


  /**
   * <p>
   * Gets the platform-dependent line separator. Usually this is <code>\\n</code> on UNIX platforms
   * and <code>\\r\\n</code> on Windows platforms.</p>
   * @return  the line separator string of the OS running the JVM.
   */
  public static String getLineSeparator()
  {
    return LINE_SEPARATOR;
  }
  
  /**
   * <p>Report the progress about given task.</p>
   * @param logger that shall be used.
   * @param task description.
   * @param msg progress message.
   */
  public static void progress(Logger logger, String task, String msg)
  {
    logger.info("(progress for " + task + "): " + msg);
  }


  /**
   * <p>logs the byte array by using a hexdump format.</p>
   *
   * @param logger to use
   * @param level debug-level
   * @param source_class source class
   * @param source_method source method
   * @param data to send.
   * @param offset (offset from where to begin)
   * @param length (length to send. this is used to support sending partials of the array)
   */
  public static void logp (Logger logger,
                           Level level,
                           String  source_class,
                           String  source_method,
                           byte [] data,
                           int     offset,
                           int length)
  {
    // A null array logs a note in place of a dump, so the dump code never sees null data.
    logger.logp(level, source_class, source_method,
                (data == null) ?
                "data is null!" :
                getDumpString(data, offset,length));
  }

  /**
   * <p>
   * logs the given <code>data</code>, or the given <code>message</code> with a null note if there is no data.
   * </p>
   * 
   * @param logger
   *          logger which logs.
   * @param level
   *          log level.
   * @param sourceClass
   *          source class name.
   * @param sourceMethod
   *          source method name.
   * @param message
   *          a message description.
   * @param data
   *          the data bytes
   */
  public static void logp (Logger logger,
                           Level level,
                           String  sourceClass,
                           String  sourceMethod,
                           String  message,
                           byte [] data)
  {
      if (data != null)
      {
        logp(logger, level, sourceClass, sourceMethod, data, 0, data.length);
      }
      else
      {
        // With data null, this overload logs "data is null!" and drops the message.
        logp(logger, level, sourceClass, sourceMethod, message, data, 0, 0);
      }

  }


  /**
   * <p>
   * logs the given <code>message</code> followed by the <code>data</code>.
   * </p>
   *
   * @param logger
   *          logger which logs.
   * @param level
   *          log level.
   * @param sourceClass
   *          source class name.
   * @param sourceMethod
   *          source method name.
   * @param message
   *          a message description.
   * @param data
   *          the data bytes
   * @param offset
   *          data offset in data array.
   * @param length
   *          data length in data array.
   */
  public static void logp (Logger logger,
                           Level level,
                           String  sourceClass,
                           String  sourceMethod,
                           String  message,
                           byte [] data,
                           int     offset,
                           int     length)
  {
    logger.logp(level, sourceClass, sourceMethod,
                (data == null) ?
                "data is null!" :
                message + ": " + getDumpString(data, offset, length));
  }
 

    /**
   * <p>
   * Logs a throwable with a customized level
   * </p>
   *
   * @param logger
   *          logger which logs.
   * @param sourceClass
   *          source class name.
   * @param sourceMethod
   *          source method name.
   * @param ex
   *          throwable data.
   */

  public static void throwing(Logger logger, String sourceClass,
                              String sourceMethod, Throwable ex)
  {

      /* fallback to category 'com.alnolix.de.jlog.LogUtil', if no logger is given */
      if(logger == null)
      {
          // Logger.getLogger does not return null, so the null branch below acts only as a guard.
          logger = Logger.getLogger("com.alnolix.de.jlog.LogUtil");
      }

      /* if there is still no logger, print traceback to System.out only */
      if(logger == null)
      {
        ex.printStackTrace();
        System.out.println("Error! Called LogUtil with logger==null!");
        return;
      }

      // Both branches log the same way except for the level of the stack trace: FINEST for
      // JBaseException and FINE for anything else.
      if (ex instanceof JBaseException) /* means normal process error */
      {
          logger.logp(Level.WARNING, sourceClass, sourceMethod, ex.toString());
          logger.logp(Level.FINEST, sourceClass, sourceMethod, getStackTrace(ex));
          logger.throwing(sourceClass, sourceMethod, ex);
      }
      else /* means unexpected error */
      {
          logger.logp(Level.WARNING, sourceClass, sourceMethod, ex.toString());
          logger.logp(Level.FINE, sourceClass, sourceMethod, getStackTrace(ex));
          logger.throwing(sourceClass, sourceMethod, ex);
      }
  }

  /**
   * <p>
   *
   * Gets the full stack trace of certain throwable.
   * </p>
   * @param ex
   *          throwable to get stack trace from.
   *
   * @return full stack trace of <code>ex</code>.
   */
  public static String getStackTrace(Throwable ex)
  {
    StringWriter sw = new StringWriter();
    PrintWriter out = new PrintWriter(sw);
    ex.printStackTrace(out);
    return sw.toString();
  }


  /**
   * <p>Gets the dump string of the data.
   * Use the highest performing method of this class for formating the bytes.</p>
   *
   *
   * @param data
   *          data bytes
   *
   * @return the dump string.
   *
   */
  private static String getDumpString(byte data[], int offset, int length)
  {
    // Dumps here are one unbroken hex string; getBinaryToHexDump is the multi-line form.
    return getBinaryToHexStr (data, offset, length);
  }


  /**
   * <p>
   * Formats the binary data to a printable (hexadecimal) format string.
   * </p>
   *
   * @param data
   *          the binary data
   *
   * @return formatted string representation of the binary data.
   *
   */
  public static String getBinaryToHexStr (byte[] data)
  {
    // A null data array throws NullPointerException here, before any range check.
    return getBinaryToHexStr (data, 0, data.length);
  }


  /**
   * <p>
   * Formats the binary data to a printable (hexadecimal) format string.
   * </p>
   *
   * @param data
   *          the binary data
   * @param offset
   *          use only data from this specified offset (within data array) and further.
   * @param length
   *          use only this specified amount of data
   *
   * @return formatted string representation of the binary data.
   *
   */
  public static String getBinaryToHexStr (byte[] data, int offset, int length)
  {
      String msg = null;

      char buf[] = getBinaryToHex (data, offset, length);
      // A null buffer means isLenOk rejected the range; the string "null" is returned in its
      // place.
      if (buf == null)
      {
          msg = "null";
      }
      else
      {
          msg = new String (buf);
      }
      return msg;
  }

  /**
   * <p>Generate a hex dump string for the given byte-array.</p>
   *
   * @param   data      Data to dump.
   * @param   offset    Offset for data to start.
   * @param   len       Amount of data to dump.
   * @return  Dump of given data.
   */
  public static String getBinaryToHexDump (final byte[] data, int offset, int len)
  {
    final int bytesPerLine = 16;                     //  means 16 bytes per line
    final int numBytesShift = (bytesPerLine / 2);    //  means: 8 bytes after a colon

    // This limit matches the 4-hex-digit offset column, which can show at most 0xffff.
    if (len > 65535)
    {
      return "dump skipped, buffer too big: " + len;
    }

    // data consistency ...

    if (! isLenOk(data, offset, len))
    {
      return "dump skipped, wrong buffer parameters";
    }

    StringBuffer sbDump = new StringBuffer();

    StringBuffer sbLine = new StringBuffer();

    // The index i is 1-based, so i % 16 == 0 marks the last byte of a line, and i - 1 is the
    // offset of the byte.
    for (int i = 1; i <= len; i++)
    {

        int lAddr = i - 1;

        int value = data[offset + i - 1] & 0xFF;

      if (i - 1 == 0)
      {
        // A leading line break makes the dump start on its own line after any log prefix.
        sbDump.append(LINE_SEPARATOR);
      }

      // on start of a new line add the 2-byte offset ...

      if (((i - 1) % bytesPerLine) == 0)
      {
        sbDump.append("[");
        // The offset is printed as two bytes, high byte first; for example, offset 20 prints as
        // "[0014]".
        sbDump.append(getByteToHexStr(lAddr >> 8).toLowerCase());
        sbDump.append(getByteToHexStr(lAddr).toLowerCase());
        sbDump.append("] ");

        sbLine.setLength(0);
        sbLine.append("[");
      }

      // half line size exceeded ...

      if (((i - 1) % bytesPerLine) == numBytesShift)
      {
        sbDump.append(": ");
        sbLine.append(" ");
      }

      // add hex string ...

      sbDump.append(getByteToHexStr(value));
      sbDump.append(" ");

      // add char string ...


        if ((value > 32) && (value < 127) && (value != 91) && (value != 93))
        {
          sbLine.append(Character.toString((char) value));
        }
        else
        {
          sbLine.append(".");
        }


      // fill up unfinished line with empty bytes ...

      int fillUp = (i % bytesPerLine);

      // account byte addressing shift ...

      if (i == len)
      {
        // The last line is padded so that its text column lines up. For example, with 5 bytes:
        // fillUp = 5, and 11 blanks are added, with the extra gap before the 8th blank from the
        // end.
        int bytesToFill = bytesPerLine - fillUp;

        if (fillUp != 0)
        {
          for (int j = 0; j < bytesToFill; j++)
          {
            if (bytesToFill - j == numBytesShift)
            {
              sbDump.append("  ");
              sbLine.append(" ");
            }

            sbDump.append("   ");
            sbLine.append(" ");
          }
        }
      }

      // finish a line ...

      if ((i % bytesPerLine) == 0 || (i == len))
      {
        sbDump.append(" ");
        sbLine.append("]");

        sbDump.append(sbLine);

        // No separator follows the last line, so the dump does not end with an empty line.
        if (i != len)
            sbDump.append(LINE_SEPARATOR);
      }
    }

    return sbDump.toString();
  }

  /**
   * <p>
   * Formats the binary data to a printable (hexadecimal) format string.
   * </p>
   *
   * @param data
   *          the binary data
   *
   * @return formatted string representation of the binary data.
   *
   */
  public static String getBinaryToHexStr (ByteBuffer data)
  {
      String msg = null;
      byte[] dib = null;
      // Only the bytes between position and limit are dumped.
      int length = data.limit () - data.position ();
      dib = new byte[length];
      int position = data.position ();
      data.get (dib);
      ((Buffer) data).position (position);
      char buf[] = getBinaryToHex (dib, 0, length);
      if (buf == null)
      {
          msg = "null";
      }
      else
      {
          msg = new String (buf);
      }

      return msg;
  }

    /**
     * <p>get a string representation of the 4-figure hex code for
     * the lower 16 bits of the given int value, e.g. the value 10 is shown as
     * 000A</p>
     * @param value
     * @return string representation of 4-digit hexcode
     */
    public static String getIntToHexStr (int value)
    {
        String hexstr = "";

        // Only the low 16 bits are shown; for example, 0x12345 gives "2345".
        hexstr += LogUtil.getByteToHexStr((int) (value >> 8) & 0xFF);

        hexstr += LogUtil.getByteToHexStr((int) (value) & 0xFF);

        return (hexstr);
    }


    /**
     * <p>get a string representation of the 2-figure hex code for
     * the given byte value, i.e. the values 10,11,12,,,15 are shown as
     * 0A,0B,...,0F</p>
     * @param i
     * @return string representation of 2-digit hexcode
     */
    public static String getByteToHexStr(int i)
    {
        return getByteToHexStr((byte) i);
    }

    public static String getByteToHexStr(byte b)
    {
        char[] buffer = new char[2];

        // High Nibble first:
        buffer[0] = getNibbleToHex((b & 0XF0) >> 4);

        // Low Nibble second:
        buffer[1] = getNibbleToHex((b & 0X0F));

        return new String(buffer);
    }

    public static char[] getBinaryToHex(byte[] data, int offset, int len)
    {
        char[] buffer = null;

        if (! isLenOk(data, offset, len))
        {
           buffer = null;
        }
        else
        {
            // Each byte becomes two uppercase hex characters, with no separators.
            buffer = new char[2 * len];

            int index = 0;

            for (int i = 0; i < len; i++)
            {
               byte b0 = data[i + offset];

               // High Nibble first:
               buffer[index++] = getNibbleToHex((b0 & 0XF0) >> 4);
               // Low Nibble second:
               buffer[index++] = getNibbleToHex(b0 & 0X0F);
            }
        }

        return buffer;
    }

  /**
   * <p>Extracts the tag.</p>
   * <p>see CVS documentation about tags and tag handling during check-out and update.</p>
   *
   * @param tag
   * @return extracted tag.
   */
  public static String extractRelease(String tag)
  {
    try
    {
      // tag Name is: "$Name: TagName $"

      final String tagPrefix = "$Name: ";
      final String tagSuffix = " $";

      // check the tag prefix ...

      int prefixLen = tagPrefix.length();

      if ((tag.length() < prefixLen) ||
          (!(tag.substring(0, prefixLen).equals(tagPrefix))))
      {
        return "experimental/non-CVS(1)";
      }

      // check the tag suffix ...

      int suffixLen = tagSuffix.length();

      String suffix = tag.substring(tag.length() - suffixLen);

      if ((suffix.length() < suffixLen) ||
          (!(suffix.equals(tagSuffix))))
      {
        return "experimental/non-CVS(2)";
      }

      // as an addition, check for tag name length ...

      // a tag name contains at least 1 character

      final int minTagNameLen = 1;

      int tagNameLen = tag.length() - (prefixLen + suffixLen);

      if (tagNameLen < minTagNameLen)
      {
        return "experimental";
      }

      // extract the tag ...

      String release = tag.substring(prefixLen, tag.length() - suffixLen);

      return release;
    }
    catch (StringIndexOutOfBoundsException e)
    {
      return new StringBuffer().append("experimental:").
                                append(tag.length()).
                                append("\'").
                                append(tag).
                                append("\'").
                                toString();
    }
  } // extractRelease ()


    /**
     * <p>Check the length values to be in the valid range to guarantee that
     * the copy is within the buffer.</p>
     * @param data
     * @param offset
     * @param len
     * @return true if all length values are ok.
     */
    private static final boolean isLenOk(byte[] data, int offset, int len)
    {
      // A negative len passes this check, and new char[2*len] then throws
      // NegativeArraySizeException. offset + len can also overflow int.
      return (data != null) && (offset >= 0 ) && (offset + len <= data.length);
    }


  /**
   * <p>Convert a nibble to an (upper case) hex character</p>
   *
   * @param ba bits to convert.
   * @return   the hex character.
   */
  public static final char getNibbleToHex(int ba)
  {
    int i = (int)'0' + ba;
    // This is valid only for 0 to 15: values above 9 are shifted into 'A' to 'F'.
    i = (ba > 0x9) ? (i + (int)('A' - '0' - 10)) : i;

    return (char)i;
  }

}// of public class LogUtil
