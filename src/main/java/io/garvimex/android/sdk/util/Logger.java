package io.garvimex.android.sdk.util;

import android.util.Log;

/**
 * Custom lightweight logger that allow to deactivate the log by level
 */
public final class Logger {
	/**
	 * Log level that need to be used to log data inside the SDK
	 */
	public enum Level {
		/**
		 * Verbose Level
		 */
		VERBOSE(Log.VERBOSE) {
			@Override
			final void log(String tag, String message, Throwable throwable) {
				Log.v(tag, message, throwable);
			}
		},

		/**
		 * Debug Level
		 */
		DEBUG(Log.DEBUG) {
			@Override
			final void log(String tag, String message, Throwable throwable) {
				Log.d(tag, message, throwable);
			}
		},

		/**
		 * Information Level
		 */
		INFO(Log.INFO) {
			@Override
			final void log(String tag, String message, Throwable throwable) {
				Log.i(tag, message, throwable);
			}
		},

		/**
		 * Warning level
		 */
		WARNING(Log.WARN) {
			@Override
			final void log(String tag, String message, Throwable throwable) {
				Log.w(tag, message, throwable);
			}
		},

		/**
		 * Error level
		 */
		ERROR(Log.ERROR) {
			@Override
			final void log(String tag, String message, Throwable throwable) {
				Log.e(tag, message, throwable);
			}
		},

		/**
		 * What a Terrible Failure Level
		 */
		WTF(Log.ASSERT) {
			@Override
			final void log(String tag, String message, Throwable throwable) {
				Log.wtf(tag, message, throwable);
			}
		};

		/**
		 * The order of the log for the minimum filter
		 */
		private final int order;

		/**
		 * Constructor of Level
		 *
		 * @param order The order of the log use for the filter
		 */
		Level(int order) {
			// The order is the Android Log priority constant, so filtering follows the platform's
			// ordering, from VERBOSE lowest to ASSERT highest.
			this.order = order;
		}

		/**
		 * Abstract Log. Each value of Level need to implement the log function.
		 *
		 * @param tag       The tag of the log
		 * @param message   The message of the log
		 * @param throwable The exception or throwable to notify with the message
		 */
		abstract void log(String tag, String message, Throwable throwable);

		/**
		 * Check if the given level is equals or less important
		 *
		 * @param level The given level. If null will return true
		 * @return False if current level and given level doesn't meet the minimum requirement
		 */
		public boolean isEnable(Level level) {
			// A level passes when its Android priority is at least the given minimum, so with a
			// minimum of WARNING, WARNING, ERROR and WTF are enabled and INFO is not. A null
			// minimum enables every level.
			return level == null || order >= level.order;
		}
	}

	/**
	 * Interface to get the logs from the SDK or to redirect them to a dedicated service.
	 */
	public interface ExternalLogger {

		/**
		 * Log function
		 *
		 * @param level     Level of the log
		 * @param tag       Tag of the log
		 * @param message   Message of the log
		 * @param throwable Exception to log with the message or the stack trace
		 */
		void log(Level level, String tag, String message, Throwable throwable);
	}

	/**
	 * The default minimum is ERROR, so only ERROR and WTF are emitted until the minimum is
	 * lowered.
	 */
	private static Level minLevel = Level.ERROR;
	private static ExternalLogger externalLogger = null;
	private static boolean printAndroidLog = true;

	/**
	 * Set the minimum log level that will be log
	 *
	 * @param minLevel The new minimum log level
	 */
	public static void setMinimumLogLevel(Level minLevel) {
		// Passing null here makes every level enabled, because isEnable treats a null minimum as
		// no filter.
		Logger.minLevel = minLevel;
	}

	/**
	 * Set if the logs are also printed to the Android log
	 */
	public static void setAndroidLog(boolean printAndroidLog) {
		Logger.printAndroidLog = printAndroidLog;
	}

	/**
	 * Set the ExternalLogger of the SDK to output the Logs from it
	 *
	 * @param logger The ExternalLogger to use for the SDK logs
	 */
	public static void setExternalLogger(ExternalLogger logger) {
		// A null logger disables external forwarding.
		externalLogger = logger;
	}

	/**
	 * Internal log that call the local log and the external log
	 *
	 * @param level     The log level
	 * @param tag       The tag of the log
	 * @param message   The message of the log
	 * @param throwable The throwable to log with the message or the stack trace to log
	 */
	private static void log(Level level, String tag, String message, Throwable throwable) {
		// Only the minimum level gates output. The Android log switch and the external logger are
		// applied independently after it, so turning off the Android log still forwards to the
		// external logger.
		if (level.isEnable(minLevel)) {
			if (printAndroidLog) {
				level.log(tag, message, throwable);
			}
			// The static field is copied to a local first so the null check and the call see the
			// same logger even if it is replaced concurrently.
			ExternalLogger logger = externalLogger;
			if (logger != null) {
				logger.log(level, tag, message, throwable);
			}
		}
	}

	/**
	 * @see Logger#log
	 */
	public static void v(String tag, String message) {
		log(Level.VERBOSE, tag, message, null);
	}

	/**
	 * @see Logger#log
	 */
	public static void v(String tag, String message, Throwable throwable) {
		log(Level.VERBOSE, tag, message, throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void d(String tag, String message) {
		log(Level.DEBUG, tag, message, null);
	}

	/**
	 * @see Logger#log
	 */
	public static void d(String tag, String message, Throwable throwable) {
		log(Level.DEBUG, tag, message, throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void i(String tag, String message) {
		log(Level.INFO, tag, message, null);
	}

	/**
	 * @see Logger#log
	 */
	public static void i(String tag, String message, Throwable throwable) {
		log(Level.INFO, tag, message, throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void w(String tag, String message) {
		log(Level.WARNING, tag, message, null);
	}

	/**
	 * @see Logger#log
	 */
	public static void w(String tag, String message, Throwable throwable) {
		log(Level.WARNING, tag, message, throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void w(String tag, Throwable throwable) {
		// The throwable-only overloads log an empty message instead of null.
		log(Level.WARNING, tag, "", throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void e(String tag, String message) {
		log(Level.ERROR, tag, message, null);
	}

	/**
	 * @see Logger#log
	 */
	public static void e(String tag, String message, Throwable throwable) {
		log(Level.ERROR, tag, message, throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void e(String tag, Throwable throwable) {
		log(Level.ERROR, tag, "", throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void wtf(String tag, String message) {
		log(Level.WTF, tag, message, null);
	}

	/**
	 * @see Logger#log
	 */
	public static void wtf(String tag, String message, Throwable throwable) {
		log(Level.WTF, tag, message, throwable);
	}

	/**
	 * @see Logger#log
	 */
	public static void wtf(String tag, Throwable throwable) {
		log(Level.WTF, tag, "", throwable);
	}
}
