/*
 * Runs a task once after a delay given in seconds. Each request restarts the countdown, so only
 * the latest task fires when calls come faster than the delay.
 */
package fr.zalritia.core.utils;

import java.util.Timer;
import java.util.TimerTask;

public class TimerHandler {

    private static final long DEFAULT_TIME_SECOND = 10L;

    private Timer timer;
    private long delayTime;

    public TimerHandler(long delayTime){
        this.timer = new Timer();
        this.delayTime = delayTime;
    }

    public TimerHandler() {
        this(DEFAULT_TIME_SECOND);
    }

    /**
     * A cancelled Timer rejects schedule, hence the new one. With the 10 s default, calls at t=0
     * and t=4 run only the second task, at t=14.
     */
    public void execute(final Runnable runnable) {
        timer.purge();
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends this Timer's thread once it has fired.
                timer.cancel();
                runnable.run();
            }
        }, delayTime * 1000);
    }
}
