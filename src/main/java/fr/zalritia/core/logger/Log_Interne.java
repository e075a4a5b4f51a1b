/*
 * Writes debug messages unconditionally to the Android log. Through the inherited trace method it
 * also writes JSON records to log.txt in a logs_interne folder under the app's internal storage
 * path. There is a single instance, log, and its records carry only the method name and the
 * message.
 */
package fr.zalritia.core.logger;

import android.util.Log;

import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;

import org.apache.log4j.Level;
import org.json.JSONException;
import org.json.JSONObject;

public class Log_Interne extends InternalLogger {

    private static final String LEVEL = "level";
    private static final String TYPE = "log_type";
    private static final String CLASS = "class_path";
    private static final String MESSAGE = "message";
    /**
     * Computed when the class is initialised, so the storage path must be available by then.
     */
    public static final String LOG_INTERNE_FILE_STORAGE = AppFileStorage.getAppInternalFolderPath()+"/logs_interne";

    public static final Log_Interne log                       = new Log_Interne(LogType.LOG);


    /******     Type de logs     ******/

    public enum LogType {
        LOG;

        @Override
        public String toString(){
            return LOG_LM + "_" + this.name();
        }

    }


    public static final String LOG_DEV_INDEX = "rc_logs_dev";
    private static final String LOG_LM = "LM_LOG";
    private final LogType logType;

    private Log_Interne(LogType type){
        this.logType = type;
    }

    @Override
    public String getIndex() {
        // Same index string as Log_Dev.
        return LOG_DEV_INDEX;
    }

    public String getLogTypeName(){
        return logType.name();
    }


    /******     File Manipulation     ******/

    @Override
    protected File getRootFile() {
        return new File(LOG_INTERNE_FILE_STORAGE);
    }

    @Override
    protected synchronized File getLogFile() {
        // Built once and cached in the inherited logFile field, creating the folder and file if
        // missing; synchronized so concurrent first calls build it only once.
        if(logFile == null){
            File dir = new File(LOG_INTERNE_FILE_STORAGE);
            if(!dir.exists()){
                dir = FileUtils.createDir(dir);
            }

            logFile = new File(dir, "log.txt");
            logFile = !logFile.exists() ? FileUtils.createFile(logFile.getPath(),false) : logFile;
        }
        return logFile;
    }


    /******     DEBUG     ******/


    public void d(Class source, String methodName, String message) {
        // No priority gate: every call reaches both the Android log and the file.
        Log.d(logType.toString(), generateConsoleLogTrace(source, methodName, message));
        trace(generateFileLogTrace(Level.DEBUG, source, methodName, message));
    }


    /******     METHODES COMMUNES     ******/


    private String generateConsoleLogTrace(Class source, String method, String message) {
        String name = source.getSimpleName();

        return name + "." + method + ": " + message;
    }

    private JSONObject generateFileLogTrace(Level level, Class source, String methodName, String message) {
        JSONObject logLM = getLogJson();
        try {
            // Only method name and message are set; level and source are not written, so
            // class_path holds the bare method name.
            logLM.put(CLASS, methodName);
            logLM.put(MESSAGE, message);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return logLM;
    }
}
