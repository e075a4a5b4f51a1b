/*
 * Base for loggers that append JSON traces as lines to a log.txt file and rotate that file when it
 * would grow past LOG_FILE_MAX_SIZE. trace hands each JSONObject to an AsyncTask on a dedicated
 * executor. The task holds the static lock, obtains the cached file through getLogFile, prefixes a
 * bulk index line when elkDestination is true, and rotates by renaming to a timestamped name and
 * pruning old files before appending. Subclasses supply getIndex and may override getRootFile,
 * needNewFolder, elkDestination and onNewFileCreated.
 */
package fr.zalritia.core.logger;

import android.os.AsyncTask;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.ThreadPoolsManager;
import fr.zalritia.core.config.MappingManager;
import fr.zalritia.core.config.variable.instance.RoverCashVariableInstance;
import fr.zalritia.core.display.LMBDateFormatters;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class InternalLogger {

    protected static final String LOG_FILE_NAME = "log";
    /**
     * Shared with LogSendingProcess, which scans, renames and compresses files in this same
     * folder.
     */
    protected static final String PARENT_FOLDER = AppFileStorage.getLogDir();

    /**
     * Static, so writes from every logger and the rename of the current file in
     * LogSendingProcess.fileSelection are serialized; without it a send could rename log.txt in
     * the middle of an append.
     */
    static final Object lock = new Object();

    static final String LOG_TYPES_LEVEL = "log_types_levels";
    static final String DEFAULT_LEVEL = "default_level";
    static final int LOG_FILE_NB_DAYS_DURATION = 30;

    public abstract String getIndex();

    protected String getDate() {
        return LMBDateFormatters.getFormatterForRequest().format(new Date());
    }

    protected File getRootFile() {
        return new File(PARENT_FOLDER);
    }

    public static void clearAllLogs() {
        FileUtils.removeFolderAndContent(PARENT_FOLDER);
    }

    /**
     * Compared in needNewFolder against the current file length plus the pending trace, before the
     * append.
     */
    public static final int LOG_FILE_MAX_SIZE = 2076672;//2mo

    private static final String DATE_TIMESTAMP = "datetime";
    private static final String ID_TERMINAL = "id_terminal";
    private static final String APP_VERSION = "app_version";
    private static final String DATE = "date";

    /**
     * After a rotation, if the folder holds more entries than this, one file, the oldest, is
     * deleted.
     */
    private static final int MAX_NB_FILES = 60;

    private static final ThreadPoolExecutor LOG_WRITTER_EXECUTOR = new ThreadPoolsManager.RCThreadPoolExecutor(
            "LOG_WRITTER_EXECUTOR",
            1,
            10,
            1000
    );

    protected File logFile = null;

    protected synchronized void trace(JSONObject trace) {
        new AsyncTaskTrace(this, trace).executeOnExecutor(LOG_WRITTER_EXECUTOR);
    }

    /**
     * onNewFileCreated runs each time the cache is refilled, including when log.txt already
     * existed on disk. This method synchronizes on the logger instance, while doInBackground uses
     * the static lock.
     */
    protected synchronized File getLogFile() {
        if (logFile == null) {
            File parentFile = getRootFile();
            if (!parentFile.exists()) {
                parentFile = FileUtils.createDir(parentFile);
            }
            logFile = new File(parentFile, LOG_FILE_NAME + ".txt");
            if (!logFile.exists()) {
                logFile = FileUtils.createFile(logFile.getPath(), false);
            }
            onNewFileCreated();
        }
        return logFile;
    }

    protected void onNewFileCreated() {
    }

    /**
     * Needed after a rotation so that the next getLogFile checks the disk again, recreates log.txt
     * and fires onNewFileCreated.
     */
    protected void invalidateLogFile() {
        logFile = null;
    }

    private static class AsyncTaskTrace extends AsyncTask<Void, Void, Void> {

        private InternalLogger internalLogger;
        private JSONObject object;

        AsyncTaskTrace(InternalLogger internalLogger, JSONObject object) {
            this.internalLogger = internalLogger;
            this.object = object;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            synchronized (lock) {
                File logFile = internalLogger.getLogFile();
                String trace = "";
                // Produces the bulk pair layout: an action line such as
                // {"index":{"_index":"<prefix><index>","_type":"_doc"}} followed by the trace
                // line.
                if (internalLogger.elkDestination()) {
                    trace = internalLogger.logIndex() + "\n";
                }
                trace += object;

                if (internalLogger.needNewFolder(logFile, trace)) {

                    // Clearing the cache before the rename means getLogFile at the end of this
                    // branch creates a fresh log.txt for the trace that triggered the rotation.
                    internalLogger.invalidateLogFile();

                    //On renomme le fichier
                    Date now = Calendar.getInstance().getTime();
                    String name = "log_" + LMBDateFormatters.getFullDateForFileNameFormatter().format(now) + ".txt";
                    logFile.renameTo(new File(internalLogger.getRootFile(), name));
                    Log_Interne.log.d(getClass(), "manageFiles", "Création du fichier de logs " + name);

                    //On vérifie si il n'y a pas trop de fichiers
                    File[] files = getLogFiles(internalLogger.getRootFile());
                    // The listing is taken after the rename and before log.txt is recreated, and
                    // it counts everything in the root, including a temp file left by
                    // LogSendingProcess.
                    if (files.length > MAX_NB_FILES) {
                        removeFile(files);
                    }
                    logFile = internalLogger.getLogFile();

                }

                // Each call appends one line, or two lines when the index line is present, always
                // ending with a newline.
                FileUtils.putContent(logFile, trace + "\n", true);
                return null;
            }
        }

        private void removeFile(File[] logFiles) {
            //on cherche le fichier le plus vieux
            File older = logFiles[0];
            // Compares only the first MAX_NB_FILES entries of the listing by last-modified time.
            // The delete result is only logged.
            for (int i=1; i<MAX_NB_FILES; i++) {
                if (logFiles[i].lastModified() < older.lastModified()) {
                    older = logFiles[i];
                }
            }
            boolean rm = older.delete();
            Log_Interne.log.d(getClass(), "removeFile", older.getName() + " removed : " + rm);
        }
    }

    /**
     * On JSONException, returns whatever was filled before the failure.
     */
    private JSONObject logIndex() {
        JSONObject index = new JSONObject();
        JSONObject log = new JSONObject();
        try {
            log.put("_index", ELK_Datas.getInstance().getPrefix() + getIndex());
            log.put("_type", "_doc");
            index.put("index", log);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Fields common to every trace. A JSONException is logged and the partly filled object is
     * still returned.
     */
    static JSONObject getLogJson() {
        JSONObject log = new JSONObject();
        try {
            log.put(APP_VERSION, CommonsCore.getRoverCashVersion());
            log.put(ID_TERMINAL, MappingManager.getInstance().getVariableValue(RoverCashVariableInstance.ID_TERMINAL));
            Date now = Calendar.getInstance().getTime();
            log.put(DATE, LMBDateFormatters.getDateTimeFormatterForLogDisplay().format(now));
            log.put(DATE_TIMESTAMP, LMBDateFormatters.getDateTimeFormatterForLog().format(now));
        } catch (JSONException e) {
            Log_Interne.log.d(InternalLogger.class, "getLogJson", e.getMessage());
        }
        return log;
    }

    /**
     * Example: a 2,076,000-byte file plus a 700-character trace gives 2,076,700 > 2,076,672, so
     * the file rotates first. The content is measured in chars, not bytes.
     */
    protected boolean needNewFolder(File parent, String content) {
        return (parent.length() + content.length()) > LOG_FILE_MAX_SIZE;
    }

    /**
     * File.listFiles returns null when root is missing or is not a directory.
     */
    static File[] getLogFiles(File root) {
        return root.listFiles();
    }

    /**
     * Subclasses that return false write bare JSON lines without the bulk action line.
     */
    protected boolean elkDestination() {
        return true;
    }

}
