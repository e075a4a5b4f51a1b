package com.norvatec.mpos.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Converts between Calendar and ISO 8601 strings with a colon in the offset.
 */
public final class ISO8601 {

	/**
	 * Returns new ISO8601 formated string from Calendar
	 * @param cal
	 * @return
	 */
	public static String fromCalendar(final Calendar cal) {
		Date date = cal.getTime();
		String formatted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
				.format(date);
		// SimpleDateFormat's Z gives "+0100"; splitting at index 22 turns
		// "2020-01-02T03:04:05+0100" into "...+01:00".
		return formatted.substring(0, 22) + ":" + formatted.substring(22);
	}

	/**
	 * Builds new ISO8601 date/time format based on current time
	 * @return
	 */
	public static String now() {
		return fromCalendar(GregorianCalendar.getInstance());
	}

	/**
	 * Returns parsed calendar based on default format
	 * @param iso8601string
	 * @return
	 */
	public static Calendar toCalendar(final String iso8601string) {
		return toCalendar(iso8601string,"yyyy-MM-dd'T'HH:mm:ssZ");
	}
  
  /**
   * Returns parsed calendar based on custom format, return null if not model
   * @param iso8601string
   * @param model
   * @return
   */
  public static Calendar toCalendar(final String iso8601string, String model) {
    // Null input or an unparsable string yields null rather than an exception.
    if(iso8601string == null)
      return null;
    Calendar calendar = null;
    try
    {
      calendar = GregorianCalendar.getInstance();
      // A trailing "Z" becomes "+00:00" so the offset parses as a numeric zone.
      String s = iso8601string.replace("Z", "+00:00");
      // When the pattern expects milliseconds and the input has none, ".000" is inserted before
      // the trailing "+" or "-" offset.
      if(model.contains(".") && !s.contains("."))
        s = s.replaceFirst("([+-][0-9:]+)$", ".000$1");
      calendar.setTime(new SimpleDateFormat(model).parse(s));
    }
    catch (IndexOutOfBoundsException | ParseException e)
    {
      return null;
    }
    return calendar;
  }

	/**
	 * Returns timestamp in milliseconds from ISO8601 String date format, return null if not model
	 * @param iso8601string
	 * @return
	 */
	public static Long stringToTimeStamp(final String iso8601string) {
		// The default pattern here requires milliseconds, unlike toCalendar(String).
		return stringToTimeStamp(iso8601string,"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	
	}
  /**
   * Returns timestamp in milliseconds from String custom format, return null if not model
   * @param iso8601string
   * @param model
   * @return
   */
  public static Long stringToTimeStamp(final String iso8601string, String model) {
    Calendar c = toCalendar(iso8601string,model);
    return c == null ? null : c.getTime().getTime();
  
  }
}
