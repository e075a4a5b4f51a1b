/*
 * Keeps FTP connection settings in static fields, with port 21 by default. getError reports the
 * error of a static TaskManager, and null while none is set. UploadTask is an abstract managed
 * task that only adds a public description.
 */
package fr.zalritia.core.sending;

import android.content.Context;

import fr.zalritia.core.task.TaskManager;

import java.io.File;

import org.apache.commons.net.ftp.FTPClient;

public class LMBSendFTP {

    private static final String TAG = "LMBSendConfig";

    public static String host;
    public static int port = 21;
    public static String username;
    public static String password;
    public static String folder;


    private static class Holder {
        public FTPClient ftpClient;
        public File file;
    }

    private static TaskManager taskManager;

    public static void upload(Context context, String path, TaskManager.OnProgressListener onProgressListener) {
    }

    public static Object getError() {
        return taskManager != null ? taskManager.getError() : null;
    }

    /**
     * Abstract subclass of TaskManager.ManagedTask that adds nothing but the public description
     * passed to its constructor.
     */
    public static abstract class UploadTask  extends TaskManager.ManagedTask {

        public String description;

        public UploadTask(String description) {
            this.description = description;
        }
    }
}
