/*
 * Polling alternative to monitor waits: lockAndWait sleeps in steps until unlock sets a flag, so
 * an unlock made before the wait begins is not lost.
 */
package fr.zalritia.tpe.utils;

import android.os.Looper;

public class LockableTask2 {

    private static int DEFAULT_SLEEP = 200;

    protected int nextSleep = DEFAULT_SLEEP;

    private boolean finished = false;

    public LockableTask2() {
    }

    public void lockAndWait() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(Utils.isDebug()) {
                throw new RuntimeException("Interdit sur le main thread.");
            }
            return;
        }
        // The loop also continues while a custom sleep is pending: after sleep(1000) then unlock,
        // one more 1000 ms pause runs before exit. revertToDefault is read before sleeping, so a
        // value set during that sleep survives one extra turn.
        while (!finished || nextSleep != DEFAULT_SLEEP) {
            boolean revertToDefault = nextSleep == DEFAULT_SLEEP;
            Utils.sleep(nextSleep);
            if (!revertToDefault) {
                nextSleep = DEFAULT_SLEEP ;
            }
        }
    }

    public void sleep(int duree) {
        this.nextSleep = duree;
    }

    public void unlock() {
        finished = true;
    }
}
