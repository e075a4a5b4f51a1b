// Stand-in for pl.brightinventions.slf4android.FileLogHandlerConfiguration of slf4android (published on JitPack only,
// not on any reachable registry). A java.util.logging handler that writes rotating log files through
// java.util.logging.FileHandler, opened on the first record with the pattern, size limit and file count set.
package pl.brightinventions.slf4android;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.SimpleFormatter;

public class FileLogHandlerConfiguration extends Handler {
    private String fullFilePathPattern;
    private int logFileSizeLimitInBytes = 1024 * 1024;
    private int rotateFilesCountLimit = 1;
    private FileHandler fileHandler;

    FileLogHandlerConfiguration(Context context) {
        File dir = context.getFilesDir();
        fullFilePathPattern = new File(dir, context.getPackageName() + ".%g.%u.log").getPath();
    }

    public synchronized FileLogHandlerConfiguration setFullFilePathPattern(String pattern) {
        closeFileHandler();
        fullFilePathPattern = pattern;
        return this;
    }

    public synchronized FileLogHandlerConfiguration setLogFileSizeLimitInBytes(int limit) {
        closeFileHandler();
        logFileSizeLimitInBytes = limit;
        return this;
    }

    public synchronized FileLogHandlerConfiguration setRotateFilesCountLimit(int count) {
        closeFileHandler();
        rotateFilesCountLimit = count;
        return this;
    }

    @Override
    public synchronized void publish(LogRecord record) {
        if (!isLoggable(record)) {
            return;
        }
        if (fileHandler == null) {
            try {
                fileHandler = new FileHandler(fullFilePathPattern, logFileSizeLimitInBytes, rotateFilesCountLimit, true);
                fileHandler.setFormatter(new SimpleFormatter());
            } catch (IOException e) {
                reportError("cannot open log file " + fullFilePathPattern, e, 0);
                return;
            }
        }
        fileHandler.publish(record);
    }

    @Override
    public synchronized void flush() {
        if (fileHandler != null) {
            fileHandler.flush();
        }
    }

    @Override
    public synchronized void close() {
        closeFileHandler();
    }

    private void closeFileHandler() {
        if (fileHandler != null) {
            fileHandler.close();
            fileHandler = null;
        }
    }
}
