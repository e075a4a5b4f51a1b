/*
 * Default methods give any implementing object a block-until-notified pair on its own monitor, so
 * one unlock wakes one thread parked in lockAndWait; on the main thread no blocking happens.
 */
package fr.zalritia.tpe.utils;

import android.os.Looper;

public interface ILockableTask {
    default void lockAndWait() {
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

    default void unlock() {
        synchronized (this){
            notify();
        }
    }
}
