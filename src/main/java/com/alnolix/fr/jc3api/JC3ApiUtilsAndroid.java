/*
 * Static helpers for running the library on Android: they pick a storage directory, describe the
 * device and its OS build, set up and query a log4j logger, write a default C3 configuration file
 * and copy bundled assets to disk. The getAndroidLogger overloads form a chain. The context-only
 * and params forms pick a level, the level form picks a directory (external storage when mounted,
 * otherwise internal), and the three-argument form does the configuring. Both file-writing helpers
 * leave a target file that already exists untouched, so repeat calls on later starts do not
 * overwrite it.
 */
package com.alnolix.fr.jc3api;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;

import com.alnolix.fr.jc3api.log4j.LogConfigurator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;

public class JC3ApiUtilsAndroid implements JC3ApiConstants {	
	
	/**
	 * Only the MEDIA_MOUNTED state counts as writable; a read-only mount or any other state makes
	 * getAndroidLogger use internal storage instead.
	 */
	public static boolean isExternalStorageWritable() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * getExternalFilesDir can return null when the storage is not available, and that null is
	 * passed on so the caller can react.
	 */
	public static String getExternalHomeDirectory(Context context) {
		File dir = context.getExternalFilesDir(null);
		return dir != null ? dir.getAbsolutePath() : null;
	}
	
	public static String getInternalHomeDirectory(Context context) {
		File dir = context.getFilesDir();
		return dir != null ? dir.getAbsolutePath() : null;
	}
	
	/**
	 * Six labelled entries in a fixed order, which getDeviceInfoStr joins with ", ".
	 */
	public static List<String> getDeviceInfoList() {
		List<String> list = new ArrayList<String>();
		list.add("Brand: " + Build.BRAND);
		list.add("Device: " + Build.DEVICE);
		list.add("Model: " + Build.MODEL);
		list.add("Id: " + Build.ID);
		list.add("Product: " + Build.PRODUCT);
		list.add("CPU_ABI: " + Build.CPU_ABI);
		return list;
	}
	
	public static String getDeviceInfoStr() {
		List<String> list = getDeviceInfoList();
		StringBuilder builder = new StringBuilder();
		for (String str : list) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(str);
		}
		return builder.toString();
	}
	
	/**
	 * Three labelled entries from Build.VERSION, which getFirmwareInfoStr joins the same way.
	 */
	public static List<String> getFirmwareInfoList() {
		List<String> list = new ArrayList<String>();
		list.add("SDK: " + Build.VERSION.SDK);
		list.add("Release: " + Build.VERSION.RELEASE);
		list.add("Incremental: " + Build.VERSION.INCREMENTAL);
		return list;
	}
	
	public static String getFirmwareInfoStr() {
		List<String> list = getFirmwareInfoList();
		StringBuilder builder = new StringBuilder();
		for (String str : list) {
			if (builder.length() > 0) {
				builder.append(", ");
			}
			builder.append(str);
		}
		return builder.toString();
	}
	
	/**
	 * Delegates to JC3ApiUtils.updateLog4jLevel and returns its result unchanged.
	 */
	public static boolean updateAndroidLoggerLevel(String logLevel, Logger logger) {
		return JC3ApiUtils.updateLog4jLevel(logLevel, logger);
	}
	
	/**
	 * Reads the directory from the root logger's rolling file appender, found by the name
	 * LogConfigurator defines; e.g. "dir" + FS + "jc3api.log" gives "dir". Returns null when there
	 * is no such appender, when it is of another type, when it has no file, or when the file name
	 * holds no FS separator.
	 */
	public static String getAndroidLoggerHomeDir(Logger logger) {
		Appender appender = Logger.getRootLogger().getAppender(LogConfigurator.ROLLING_FILE_APPENDER_NAME);
		if (appender != null && appender instanceof RollingFileAppender) {
			String fileName = ((RollingFileAppender)appender).getFile();
			if (fileName != null) {
				int idx = fileName.lastIndexOf(FS);
				if (idx != -1) {
					return fileName.substring(0, idx);
				}
			}
		}
		return null;
	}
	
	/**
	 * Sets the root level from the argument, writes to jc3api.log inside dirName, tags logcat
	 * output with the library version, and holds org.apache loggers at ERROR so the library's own
	 * messages stay quiet. The first line logged records the file and the root level that took
	 * effect.
	 */
	public static Logger getAndroidLogger(Context context, Level levelLog, String dirName) throws IOException {
		LogConfigurator logConfigurator = new LogConfigurator();
		logConfigurator.setRootLevel(levelLog);
		logConfigurator.setFileName(dirName + FS + "jc3api.log");
		logConfigurator.setFilePattern("[%d{dd/MM/yyyy HH:mm:ss.SSS}] %-5p [%-9t] - %m%n");
		logConfigurator.setLogCatPattern("%m%n");
		logConfigurator.setLogCatTagPattern("JC3Api_" + JC3ApiVersionAndroid.getVersion());
		logConfigurator.setLevel("org.apache", Level.ERROR);
		logConfigurator.configure();
		Logger logger = Logger.getLogger(JC3ApiUtilsAndroid.class);
		logger.info("Android logger initialized (" + logConfigurator.getFileName() + ") - Root Logger level is set to " + logConfigurator.getRootLevel().toString());
		return logger;
	}
	
	/**
	 * If the chosen directory call returns null, this throws instead of building a log path from
	 * null.
	 */
	public static Logger getAndroidLogger(Context context, Level levelLog) throws IOException {
		String dirStr;
		if (JC3ApiUtilsAndroid.isExternalStorageWritable()) {
			dirStr = JC3ApiUtilsAndroid.getExternalHomeDirectory(context);
		} else {
			dirStr = JC3ApiUtilsAndroid.getInternalHomeDirectory(context);
		}
		if (dirStr == null) {
			throw new IOException("Unable to initialize logger, no directory available!");
		}
		return getAndroidLogger(context, levelLog, dirStr);
	}
	
	public static Logger getAndroidLogger(Context context, JC3ApiParams params) throws IOException {
		// Level.toLevel falls back to INFO when the configured string is null or not a known level
		// name, e.g. "DEBUG" gives DEBUG but "verbose" gives INFO.
		return getAndroidLogger(context, Level.toLevel(params.getLog4jLevel(), Level.INFO));
	}
	
	public static Logger getAndroidLogger(Context context) throws IOException {
		return getAndroidLogger(context, Level.INFO);
	}
	
	/**
	 * Writes a built-in default configuration only when the file that JC3ApiUtils.getC3ConfigFile
	 * resolves does not exist yet; an existing file counts as success and is left as is. Each
	 * known type has its own fixed list of KEY=value lines with "#" section headers, and the
	 * result of a write is whatever JC3ApiUtils.saveC3Config returns.
	 */
	public static boolean createAndroidDefaultC3Config(String configFile, String c3Type, Logger logger) {
		File fileC3Config = JC3ApiUtils.getC3ConfigFile(configFile);
		if (fileC3Config.exists()) {
			return true;
		}
		List<String> configParamsList = new ArrayList<String>();
		// The type is matched exactly and case-sensitively, and it must not be null, because
		// equals is called on it.
		if (c3Type.equals("c3driver")) {
			configParamsList.add("# Communication parameters");
			configParamsList.add("AXIS_COM=socket 203.0.113.10 9710");
			configParamsList.add("SSL_MODE=1");
			configParamsList.add("TYPE_LINK_IP=0");
			configParamsList.add("AXIS_OFF=0");
			configParamsList.add("TIME_OUT_IP=7");
			configParamsList.add("TIME_OUT_CNX=20");
			configParamsList.add("TCP_COM=socket localhost 9599");
			configParamsList.add("TPE_SSL_MODE=1");
			configParamsList.add("TPE_TIMEOUT_CONNECT=7");
			configParamsList.add("TIMEOUT_P9_INTER_FRAME=5000");
			configParamsList.add("# Download parameters");
			configParamsList.add("TELIUM_TELECH_DIR=package.zip");
			configParamsList.add("CHGT_CAL_AXIS=1");
			configParamsList.add("# Card parameters");
			configParamsList.add("CARTES=ADM EMV SSC AME AMS");
			configParamsList.add("8208=ADM 0 q # 0001");
			configParamsList.add("0193=EMV T E # 0107");
			configParamsList.add("0196=EMV T E # 0107");
			configParamsList.add("0195=SSC J Z # 0107");
			configParamsList.add("0197=SSC J Z # 0107");
			configParamsList.add("0293=AME 6 2 # 0107");
			configParamsList.add("0295=AMS ) ) # 0107");
			configParamsList.add("1113=JCE D 9 # 0107");
			configParamsList.add("0581=CPA c c # 0407");
			configParamsList.add("0498=VAS H H # 0367");
			configParamsList.add("CARTE_TEST=1");
			configParamsList.add("CHECK_INSERT=0");
			configParamsList.add("WAIT_REMOVE_CARD=1");
			configParamsList.add("TIMEOUT_CARTE=60");
			configParamsList.add("MODE_PAIEMENT=10");
			configParamsList.add("# Printing parameters");
			configParamsList.add("LPR_COM=receipt");
			configParamsList.add("LPR_LINE=1");
			configParamsList.add("PRINTER_MODE=0");
			configParamsList.add("TICKET_COMM=0");
			configParamsList.add("TICKET_TNA=1");
			configParamsList.add("TICKET_TNA_OFF=1");
			configParamsList.add("# Idle message parameters");
			configParamsList.add("REPOS_1=   C3Driver");
			configParamsList.add("REPOS_2=   ACMEPAY");
			configParamsList.add("# Callback parameters");
			configParamsList.add("AUTOMATE=0");
			configParamsList.add("DISPLAY_MODE=0");
			configParamsList.add("ICL_MODE=2");
			configParamsList.add("P9_DISPLAY_DELAY=1");
			configParamsList.add("SECURE_OP_BY_MERCHANT_CARD=1");
			configParamsList.add("CALLBACK_PRINT_SUPPORT=1");
			configParamsList.add("CALLBACK_GET_SALES_CONFIRM=0");
			configParamsList.add("EXTENDED_C3API_SUPPORT=1");
			configParamsList.add("CODE_LANGUE=fr");
			configParamsList.add("# Logging parameters");
			configParamsList.add("TRACE=5");
			configParamsList.add("TRACE_PURGE=10");
			configParamsList.add("TRACE_CRYPT=1");
		} else if (c3Type.equals("c3i-uk")) {
			configParamsList.add("# Communication parameters");
			configParamsList.add("AXIS_COM=socket 203.0.113.10 9751");
			configParamsList.add("SSL_MODE=1");
			configParamsList.add("TIME_OUT_IP=7");
			configParamsList.add("TIME_OUT_CNX=20");
			configParamsList.add("AXIS_OFF=3");
			configParamsList.add("OFF_FILE=5");
			configParamsList.add("L10_COM=socket localhost 1087");
			configParamsList.add("RAM_PROTOCOL=ETHERNET");
			configParamsList.add("LENT_INIT=5");
			configParamsList.add("# Download parameters");
			configParamsList.add("NOM_FIC_TELE=APP_LIST.c3apps FILE_LIST.c3files");
			configParamsList.add("# Card parameters");
			configParamsList.add("CARTES=ADM CLS");
			configParamsList.add("MODE_PAIEMENT=10");
			configParamsList.add("CHECK_INSERT=0");
			configParamsList.add("LECTEUR_CB=RPM");
			configParamsList.add("OFF_BNC_TYPE=B0");
			configParamsList.add("PIN_CODE=1");
			configParamsList.add("NOM_PORTEUR=0");
			configParamsList.add("# Printing parameters");
			configParamsList.add("LPR_COM=receipt");
			configParamsList.add("LPR_LINE=1");
			configParamsList.add("PRINTER_MODE=0");
			configParamsList.add("TICKET_COMM=0");
			configParamsList.add("TICKET_TNA=1");
			configParamsList.add("# Idle message parameters");
			configParamsList.add("REPOS_1=    C3I UK");
			configParamsList.add("REPOS_2=   ACMEPAY");
			configParamsList.add("IDLE_BACKLIGHT=1");
			configParamsList.add("SCREENSAVER=0");
			configParamsList.add("PED_POWER=0");
			configParamsList.add("# Callback parameters");
			configParamsList.add("AUTOMATE=0");
			configParamsList.add("CODE_LANGUE=en");
			configParamsList.add("POSDISPLAY_MODE=2");
			configParamsList.add("EXTENDED_CALLBACK=1");
			configParamsList.add("# Logging parameters");
			configParamsList.add("TRACE_L1000=1");
			configParamsList.add("C3_LOG_LEVEL=6");
			configParamsList.add("C3_LOG_SWITCH=1");
			configParamsList.add("C3_LOG_FILELIMIT=5242880");
			configParamsList.add("C3NET_TRACE=1");
		} else {
			// Any other type writes nothing; the warning is skipped when no logger is given.
			if (logger != null) {
				logger.warn("C3 Type `" + c3Type + "' unknown (cannot create default c3config)");
			}
			return false;
		}
		return JC3ApiUtils.saveC3Config(configFile, configParamsList, logger);
	}
	
	/**
	 * Copies one asset from the top level of the app's assets into dstDirName, creating the
	 * directory if needed. A null argument, an asset missing from the top-level listing or a
	 * target file that already exists makes it return without copying. Directory and copy failures
	 * are thrown as IOException.
	 */
	public static void copyAsset(Context context, Logger logger, String assetName, String dstDirName) throws IOException {
		if (context == null || logger == null || assetName == null || dstDirName == null) {
			return;
		}
		AssetManager assetManager = context.getAssets();
		// Check asset exist
		String[] assets = assetManager.list("");
		// list("") covers only the top level, so an asset inside a subfolder is reported as
		// missing.
		if (assets == null || !Arrays.asList(assets).contains(assetName)) {
			logger.warn("Android asset `" + assetName + "' does not exist ! Cannot copy");
			return;
		}
	    // Check destination directory
	    File dstDir = new File(dstDirName);
		if (!dstDir.exists()) {
			// mkdirs also creates missing parent directories; if it fails, the method throws
			// rather than writing into a directory that does not exist.
			if (!dstDir.mkdirs()) {
				throw new IOException("Failed to create destination directory " + dstDirName);
			}
			logger.info("Dir " + dstDirName + " created !");
		} else if (!dstDir.isDirectory()) {
			throw new IOException(dstDirName + " is not a directory, cannot copy asset");
		}
		// Check destination asset
		File dstFile = new File(dstDir, assetName);
		// A file already present is kept even if its content differs from the asset.
		if (dstFile.exists()) {
			return;
		}
	    // Copy asset
		InputStream in = null;
		OutputStream out = null;
		try {
			in = assetManager.open(assetName);
			out = new FileOutputStream(dstFile);
			byte[] buffer = new byte[4096];
			int read;
			// Copies in 4096-byte chunks, writing only the bytes each read returned, until the
			// stream reports no more data.
			while ((read = in.read(buffer)) > 0) {
				out.write(buffer, 0, read);
			}
			logger.info("Android asset `" + assetName + "' copied to dir " + dstDirName);
		} finally {
			// Each stream is closed only if it was opened, and the closes run even when opening or
			// copying throws.
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
		}
	}
}
