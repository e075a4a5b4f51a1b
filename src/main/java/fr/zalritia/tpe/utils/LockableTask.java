/*
 * Lets a worker thread park on this object's monitor until unlock notifies it; on the main thread
 * lockAndWait never blocks, throwing when Utils.isDebug() is true and returning at once otherwise.
 */
package fr.zalritia.tpe.utils;

import android.os.Looper;

public class LockableTask {

    protected void lockAndWait() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(Utils.isDebug()) {
                throw new RuntimeException("Interdit sur le main thread.");
            }
            return;
        }
        try {
            synchronized (this) {
                wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    protected void unlock() {
        synchronized (this){
            notify();
        }
    }
}
