/*
 * Measures elapsed milliseconds from one shared static start time and logs each lap through the
 * developer logger, starting the timer on the first lap if needed.
 */
package fr.zalritia.core.utils;

import fr.zalritia.core.logger.Log_Dev;

public class DebugTimer {

    /**
     * Null until the first start or lap call.
     */
    public static Long time;

    public static void start() {
        time = System.currentTimeMillis();
    }

    public static void lap() {
        lap("");
    }

    public static void lap(String message) {
        if(time==null) {
            start();
        }
        Log_Dev.general.e(DebugTimer.class, "lap", "Temps des logs : " + (System.currentTimeMillis() - time) + " ---------- " + message, false);
    }

    public static void stop(String message) {
        lap(message);
        stop();
    }

    public static void stop() {
        time=0L;
    }



}
