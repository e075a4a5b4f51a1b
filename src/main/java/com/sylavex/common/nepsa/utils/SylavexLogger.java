/*
 * Forwards log messages to an optional delegate JDK Logger and, while enabled, also copies each
 * message with a timestamp into one of two in-memory text buffers, one drained by getLogs and one
 * by getNepSALogs. Every switch of a buffer flag or of the delegate calls refreshLevel, which sets
 * the level of the shared sylavexLogger instance: ALL while either buffer is on, otherwise the
 * delegate's level, or OFF with no delegate. The level methods test this instance's level, then
 * call the delegate and appendLog. appendTimestamped is synchronized on the class because the time
 * cache and calendar it uses are static.
 */
package com.sylavex.common.nepsa.utils;

import java.util.Calendar;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SylavexLogger extends Logger {

	/**
	 * Receives messages while logsBufferActivated is set; getLogs returns and empties it, and
	 * appendLog empties it once it grows past 500000 chars.
	 */
	private static final StringBuilder fullLogForPOS = new StringBuilder();
	private static final StringBuilder fullLogForNepSA = new StringBuilder();

	/**
	 * Both flags feed refreshLevel, so they are changed only through methods that call it
	 * afterwards.
	 */
	private static boolean logsBufferActivated = false;
	private static boolean nepSALogsActivated = false;

	/**
	 * Delegate for every level method; when null, messages reach only the buffers, and always uses
	 * alwaysLogger instead.
	 */
	private static Logger logger;
	/**
	 * Created lazily on the first always call made while no delegate is set.
	 */
	private static Logger alwaysLogger;

	/**
	 * The instance whose level refreshLevel keeps in step with the flags and the delegate.
	 */
	public static final SylavexLogger sylavexLogger = new SylavexLogger();

	public SylavexLogger() {
		// A null name gives an anonymous logger, and a null resource bundle name leaves messages
		// untranslated.
		super(null, null);
	}

	public static void enableBuffer() {
		logsBufferActivated = true;
		// Raising the level to ALL here lets messages of every level reach appendLog, whatever the
		// delegate's level.
		refreshLevel();
	}

	private static void disableBuffer() {
		logsBufferActivated = false;
		refreshLevel();
	}

	private static void appendLog(String log) {
		if (logsBufferActivated) {
			// The buffer is emptied whole rather than trimmed, so unread text is lost once it
			// passes 500000 chars, and the next entry starts an empty buffer.
			if (fullLogForPOS.length() > 500000) {
				fullLogForPOS.setLength(0);
			}
			appendTimestamped(fullLogForPOS, log);
		}
		if (nepSALogsActivated) {
			if (fullLogForNepSA.length() > 500000) {
				fullLogForNepSA.setLength(0);
			}
			appendTimestamped(fullLogForNepSA, log);
		}
	}

	/**
	 * The time of the last entry, already split into fields; messages logged within the same
	 * millisecond reuse these fields instead of querying the calendar again.
	 */
	private static long lastTimeMillis = 0;
	private static int lastYear, lastMonth, lastDay, lastHour, lastMinute, lastSeconde, lastMillisecondes;

	private static final Calendar masterCalendar = Calendar.getInstance();
	/**
	 * A private clone, so only appendTimestamped changes this calendar's time, and it does so
	 * under the class lock.
	 */
	private static final Calendar myGlobalCalendar = (Calendar) masterCalendar.clone();
	static {
		myGlobalCalendar.setTimeInMillis(System.currentTimeMillis());
	}

	/**
	 * Writes CR LF, then "[yyyy/MM/dd HH:mm:ss.SSS]", then the message with no space in between;
	 * for example hour 9, minute 5, second 4 and millisecond 42 give "09:05:04.042".
	 */
	private static synchronized void appendTimestamped(StringBuilder sb, String log) {
		final long timeMillis = System.currentTimeMillis();
		if (lastTimeMillis != timeMillis) {
			Calendar calendar = myGlobalCalendar;
			calendar.setTimeInMillis(timeMillis);

			lastTimeMillis = timeMillis;

			lastYear = calendar.get(Calendar.YEAR);
			// Calendar.MONTH counts from zero, so one is added to print months as 01 to 12.
			lastMonth = calendar.get(Calendar.MONTH) + 1;
			lastDay = calendar.get(Calendar.DAY_OF_MONTH);
			lastHour = calendar.get(Calendar.HOUR_OF_DAY);
			lastMinute = calendar.get(Calendar.MINUTE);
			lastSeconde = calendar.get(Calendar.SECOND);
			lastMillisecondes = calendar.get(Calendar.MILLISECOND);
		}

		// Heure.
		int year = lastYear;
		int month = lastMonth;
		int day = lastDay;
		int hour = lastHour;
		int minute = lastMinute;
		int seconde = lastSeconde;
		int millisecondes = lastMillisecondes;

		// The line break comes before each entry, so a buffer starts with CR LF and never ends
		// with one.
		sb.append('\r').append('\n');

		sb.append('[');
		sb.append(year);
		sb.append('/');
		if (month < 10)
			sb.append('0');
		sb.append(month);
		sb.append('/');
		if (day < 10)
			sb.append('0');
		sb.append(day);

		sb.append(' ');
		if (hour < 10)
			sb.append('0');
		sb.append(hour);
		sb.append(':');
		if (minute < 10)
			sb.append('0');
		sb.append(minute);
		sb.append(':');
		if (seconde < 10)
			sb.append('0');
		sb.append(seconde);
		// Millisecondes.
		sb.append('.');
		// Pads milliseconds to three digits: 7 becomes "007" and 42 becomes "042".
		if (millisecondes < 100) {
			sb.append('0');
			if (millisecondes < 10)
				sb.append('0');
		}
		sb.append(millisecondes);

		sb.append(']');
		// Log.
		sb.append(log);
	}

	/**
	 * A SylavexLogger passed in is never used as the delegate, since forwarding to itself would
	 * loop. A named JDK logger takes its place and copies its level.
	 */
	public static void setLogger(Logger newLogger) {
		if (newLogger instanceof SylavexLogger) {
			// Si on a un SylavexLogger, pour ne pas avoir de boucle :
			logger = Logger.getLogger("logger");
			logger.setLevel(newLogger.getLevel());
		} else
			logger = newLogger;
		// When no buffer is active, this makes the level follow the new delegate's level.
		refreshLevel();
	}

	/**
	 * Length of the NepSA text returned by the last getNepSALogs; discardReadNepSALogs deletes
	 * exactly that many leading chars, so entries appended after the read survive.
	 */
	private static int newLogsIndex = 0;
	public static String getNepSALogs() {
		String nepSALogs = fullLogForNepSA.toString();
		newLogsIndex = nepSALogs.length();
		return nepSALogs;
	}

	public static void discardReadNepSALogs() {
		// If the buffer has since become shorter than the length that was read, for example
		// because appendLog emptied it, nothing is deleted.
		if (newLogsIndex <= fullLogForNepSA.length())
			fullLogForNepSA.delete(0, newLogsIndex);
		// Reset so that a second discard with no read in between deletes nothing.
		newLogsIndex = 0;
	}

	public static void enableNepSALogs() {
		nepSALogsActivated = true;
		refreshLevel();
	}

	public static void disableNepSALogs() {
		nepSALogsActivated = false;
		refreshLevel();
	}

	public static boolean isNepSALogsActivated() {
		return nepSALogsActivated;
	}

	private static Logger getDelegateLogger() {
		return logger;
	}

	public static String getLogs() {
		String log = fullLogForPOS.toString();
		fullLogForPOS.setLength(0);
		return log;
	}

	private static Calendar currentCalendar() {
		Calendar calendar = (Calendar) masterCalendar.clone();
		calendar.setTimeInMillis(System.currentTimeMillis());
		return calendar;
	}

	private static void refreshLevel() {
		// Either buffer needs every message, so ALL wins over the delegate's level.
		if (logsBufferActivated || nepSALogsActivated) {
			sylavexLogger.setLevel(Level.ALL);
		} else {
			if (logger != null)
				sylavexLogger.setLevel(logger.getLevel());
			else
				sylavexLogger.setLevel(Level.OFF);
		}
	}

	/**
	 * Bypasses the level check and logs at SEVERE. With a delegate the message is also buffered;
	 * without one it goes to the JDK logger named "logger" and not into the buffers, and
	 * refreshLevel then sets the level back to what the flags require.
	 */
	public void always(String msg) {
		if (logger != null) {
			logger.severe(msg);
			appendLog(msg);
		} else {
			sylavexLogger.setLevel(Level.ALL);
			if (alwaysLogger == null)
				alwaysLogger = Logger.getLogger("logger");
			if (alwaysLogger != null)
				alwaysLogger.severe(msg);
			refreshLevel();
		}
	}

	@Override
	public void fine(String msg) {
		// The same pattern is used by each level method. With level ALL set for the buffers, the
		// delegate still filters the message by its own level, but appendLog stores it anyway.
		if (isLoggable(Level.FINE)) {
			if (logger != null)
				logger.fine(msg);
			appendLog(msg);
		}
	}

	@Override
	public void finer(String msg) {
		if (isLoggable(Level.FINER)) {
			if (logger != null)
				logger.finer(msg);
			appendLog(msg);
		}
	}

	@Override
	public void finest(String msg) {
		if (isLoggable(Level.FINEST)) {
			if (logger != null)
				logger.finest(msg);
			appendLog(msg);
		}
	}

	@Override
	public void info(String msg) {
		if (isLoggable(Level.INFO)) {
			if (logger != null)
				logger.info(msg);
			appendLog(msg);
		}
	}

	@Override
	public void severe(String msg) {
		if (isLoggable(Level.SEVERE)) {
			if (logger != null)
				logger.severe(msg);
			appendLog(msg);
		}
	}

	@Override
	public void warning(String msg) {
		if (isLoggable(Level.WARNING)) {
			if (logger != null)
				logger.warning(msg);
			appendLog(msg);
		}
	}
}
