/*
 * Sets up log4j on Android from a bean of settings. The setters change fields that already hold
 * defaults; configure() then clears the root logger's appenders, adds a size-rolling file appender
 * and a LogCat appender when each is enabled, sets the root level, and applies every level stored
 * by setLevel. A setting changed after configure() takes effect only on the next call. The nested
 * LogCatAppender formats each event twice, once for the tag and once for the message, and maps the
 * log4j level to an android.util.Log priority.
 */
package com.alnolix.fr.jc3api.log4j;

import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Configures log4j on Android: a rolling file appender (named ROLLING_FILE_APPENDER_NAME) and an
 * appender to LogCat, both on the root logger, plus per-logger levels.
 */
public class LogConfigurator {

	/**
	 * Names given to the two appenders, so they can be found on the root logger by name.
	 */
	public static final String ROLLING_FILE_APPENDER_NAME = "JC3ApiRollingFileAppender";
	public static final String LOGCAT_APPENDER_NAME = "JC3ApiLogCatAppender";

	private Level rootLevel = Level.DEBUG;
	private String filePattern = "%d - [%p::%c::%C] - %m%n";
	private String logCatPattern = "%m%n";
	private String logCatTagPattern = "%c";
	private String fileName = "android-log4j.log";
	/**
	 * Number of rolled backup files kept, passed to setMaxBackupIndex; it is a count, not a size.
	 * With 5, the files fileName.1 to fileName.5 sit beside the current one.
	 */
	private int maxBackupSize = 5;
	/**
	 * Size in bytes at which the file rolls over: 512 * 1024 = 524288 bytes.
	 */
	private long maxFileSize = 512 * 1024;
	private boolean useFileAppender = true;
	private boolean useLogCatAppender = true;
	/**
	 * Logger name mapped to its level; configure() applies these after the root level, and a
	 * second setLevel call for the same name replaces the first.
	 */
	private final Map<String, Level> loggerLevels = new HashMap<String, Level>();

	public LogConfigurator() {
	}

	/**
	 * Applies the configuration: replaces the root logger's appenders and sets the levels.
	 */
	public void configure() throws IOException {
		Logger root = Logger.getRootLogger();
		// Clearing the appenders first keeps a second configure() call from doubling the output,
		// but it also drops any appender added to the root logger elsewhere.
		root.removeAllAppenders();
		if (useFileAppender) {
			// The constructor opens fileName in append mode and throws IOException if it cannot.
			// In that case configure() stops before it adds the LogCat appender or sets any level.
			RollingFileAppender fileAppender = new RollingFileAppender(new PatternLayout(filePattern), fileName);
			fileAppender.setName(ROLLING_FILE_APPENDER_NAME);
			fileAppender.setMaxBackupIndex(maxBackupSize);
			fileAppender.setMaximumFileSize(maxFileSize);
			// Flushing after each event keeps the file current if the process dies, at the cost of
			// one write per event.
			fileAppender.setImmediateFlush(true);
			root.addAppender(fileAppender);
		}
		if (useLogCatAppender) {
			LogCatAppender logCatAppender = new LogCatAppender(new PatternLayout(logCatPattern), new PatternLayout(logCatTagPattern));
			logCatAppender.setName(LOGCAT_APPENDER_NAME);
			root.addAppender(logCatAppender);
		}
		// A level set per logger overrides the root level for that logger and its children;
		// loggers with no entry inherit rootLevel.
		root.setLevel(rootLevel);
		for (Map.Entry<String, Level> entry : loggerLevels.entrySet()) {
			Logger.getLogger(entry.getKey()).setLevel(entry.getValue());
		}
	}

	/**
	 * Level of one logger (and its children), applied by configure().
	 */
	public void setLevel(String loggerName, Level level) {
		loggerLevels.put(loggerName, level);
	}

	public Level getRootLevel() {
		return rootLevel;
	}

	public void setRootLevel(Level level) {
		this.rootLevel = level;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public void setFilePattern(String filePattern) {
		this.filePattern = filePattern;
	}

	public String getLogCatPattern() {
		return logCatPattern;
	}

	public void setLogCatPattern(String logCatPattern) {
		this.logCatPattern = logCatPattern;
	}

	public String getLogCatTagPattern() {
		return logCatTagPattern;
	}

	/**
	 * Pattern of the LogCat tag; a pattern without conversion characters is used as is.
	 */
	public void setLogCatTagPattern(String logCatTagPattern) {
		this.logCatTagPattern = logCatTagPattern;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getMaxBackupSize() {
		return maxBackupSize;
	}

	public void setMaxBackupSize(int maxBackupSize) {
		this.maxBackupSize = maxBackupSize;
	}

	public long getMaxFileSize() {
		return maxFileSize;
	}

	public void setMaxFileSize(long maxFileSize) {
		this.maxFileSize = maxFileSize;
	}

	public boolean isUseFileAppender() {
		return useFileAppender;
	}

	public void setUseFileAppender(boolean useFileAppender) {
		this.useFileAppender = useFileAppender;
	}

	public boolean isUseLogCatAppender() {
		return useLogCatAppender;
	}

	public void setUseLogCatAppender(boolean useLogCatAppender) {
		this.useLogCatAppender = useLogCatAppender;
	}

	/**
	 * Sends log4j events to android.util.Log, at the matching priority.
	 */
	static class LogCatAppender extends AppenderSkeleton {
		/**
		 * Layout used for the LogCat tag; the message uses the inherited layout field, which the
		 * constructor sets.
		 */
		private final PatternLayout tagLayout;

		LogCatAppender(PatternLayout messageLayout, PatternLayout tagLayout) {
			this.layout = messageLayout;
			this.tagLayout = tagLayout;
		}

		@Override
		protected void append(LoggingEvent event) {
			String tag = tagLayout.format(event);
			// Tags longer than 23 characters are cut; a 30-character logger name keeps its first
			// 23 characters.
			if (tag.length() > 23) {
				tag = tag.substring(0, 23);
			}
			String message = layout.format(event);
			// Passing t lets LogCat print the stack trace; t is null for events that carry no
			// throwable.
			Throwable t = event.getThrowableInformation() != null ? event.getThrowableInformation().getThrowable() : null;
			// The checks run from the highest level down, so FATAL also goes to Log.e, and any
			// level below DEBUG, such as TRACE, goes to Log.v.
			int level = event.getLevel().toInt();
			if (level >= Level.ERROR_INT) {
				Log.e(tag, message, t);
			} else if (level >= Level.WARN_INT) {
				Log.w(tag, message, t);
			} else if (level >= Level.INFO_INT) {
				Log.i(tag, message, t);
			} else if (level >= Level.DEBUG_INT) {
				Log.d(tag, message, t);
			} else {
				Log.v(tag, message, t);
			}
		}

		/**
		 * Nothing to release, since this appender keeps no stream of its own.
		 */
		@Override
		public void close() {
		}

		/**
		 * Returning true tells log4j that this appender formats with a layout; the constructor
		 * supplies the layout.
		 */
		@Override
		public boolean requiresLayout() {
			return true;
		}
	}
}
