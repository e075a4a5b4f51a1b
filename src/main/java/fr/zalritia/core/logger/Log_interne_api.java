/*
 * Writes developer API traces to the Android console and to files under an external "logs_api_lmb"
 * folder, through one shared instance built on InternalLogger. The overridden hooks make rotation
 * time-based: needNewFolder asks for a new folder on first use or once ten minutes have passed
 * since the last invalidateLogFile call. Each new file starts with a version and application URL
 * header, and entries are not sent to the ELK destination.
 */
package fr.zalritia.core.logger;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import fr.zalritia.core.CommonsCore;
import fr.zalritia.core.internal.RoverCashMessageService;
import fr.zalritia.core.profile.ProfileHolder;
import fr.zalritia.core.storage.AppFileStorage;
import fr.zalritia.core.utils.FileUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Log_interne_api extends InternalLogger{

    private static final String LOG_API_FILE_STORAGE = AppFileStorage.getAppExternalFolderPath() + "/logs_api_lmb";
    private static final String MESSAGE = "message";
    private static final String CLASS = "class_path";

    private static final long limitDuration = 600000;
    public static final String LOG_DEV_INDEX = "rc_logs_dev";

    public static final  Log_interne_api apiLmb = new Log_interne_api();


    public static final int LOG_TIMER_10 = 13;

    /**
     * Wall-clock time of the last invalidateLogFile call; it stays -1 until the first call, which
     * makes needNewFolder return true.
     */
    private long time = -1;

    @Override
    public String getIndex() {
        return LOG_DEV_INDEX;
    }

    @Override
    protected File getRootFile() {
        return new File(LOG_API_FILE_STORAGE);
    }

    @Override
    protected void invalidateLogFile() {
        super.invalidateLogFile();
        // On the first rotation time is still -1, so no message is posted; only later rotations
        // post what=8 with arg1=LOG_TIMER_10.
        if(time > 0) {
            Message notif = Message.obtain(new Handler(Looper.getMainLooper()), 8, LOG_TIMER_10, -1);
            RoverCashMessageService.getInstance().post(notif);
        }
        time = System.currentTimeMillis();
    }

    @Override
    protected void onNewFileCreated() {
        super.onNewFileCreated();
        FileUtils.putContent(logFile, "Version: " + CommonsCore.getRoverCashVersion() + "\n", true);
        FileUtils.putContent(logFile, "Application: " + " " + ProfileHolder.getActive().getAppUrl() + "\n\n", true);
    }

    @Override
    protected boolean needNewFolder(File rootFile, String day) {

        if(time < 0){
            return true;
        }

        // Example: with time=1000, at 601000 the gap equals limitDuration and is not greater, so
        // this is false; at 601001 it is true.
        return System.currentTimeMillis() - time > limitDuration;
    }

    @Override
    protected boolean elkDestination() {
        return false;
    }

    /**
     * The console line shows the class and the function name, but the file entry only receives
     * functionName, which is stored under CLASS. message must be non-null because toString is
     * called on it.
     */
    public void d(Class origin, String functionName, JSONObject message){
        Log.d("", generateConsoleLogTrace(origin, functionName, message.toString()));
        trace(generateFileLogTrace(functionName, message));
    }

    private String generateConsoleLogTrace(final Class classs, final String method, final String msg){
        return classs.getSimpleName() + "." + method + ": " + msg;
    }

    private JSONObject generateFileLogTrace(String classs, JSONObject message){
        JSONObject json = getLogJson();
        try {
            json.put(CLASS, classs);
            json.put(MESSAGE, message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
