/*
 * Connects the ANR watchdog to crash handling: it keeps the wrapper given at construction and, on
 * each report, sends the ANRError to that wrapper's replaced handler on the reporting thread.
 */
package fr.zalritia.commons;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import fr.zalritia.core.logger.Log_Dev;

// Logs a detected ANR and hands it to the default uncaught exception handler
class AnrLoggingListener implements ANRWatchDog.ANRListener {

    final AbstractApplication.RoverCashUncaughtExceptionHandler exceptionHandler;

    AnrLoggingListener(AbstractApplication.RoverCashUncaughtExceptionHandler exceptionHandler){
        this.exceptionHandler = exceptionHandler;
    }

    @Override
    public void onAppNotResponding(ANRError error) {
        Log_Dev.general.e(getClass(), "onAppNotResponding", "ANR détectée Temps de freeze : "+error.duration);
        Log_Dev.general.e(getClass(), "onAppNotResponding", error.toString());
        Log_Dev.general.e(getClass(), "onAppNotResponding", "////////////////////////////////////////////////////////////////////////////////////");
        // Calls the replaced handler directly, so the wrapper's fatal log line and the hasBeenStop
        // exit are skipped.
        exceptionHandler.mDefaultUncaughtExceptionHandler.uncaughtException(Thread.currentThread(), error);
    }
}
