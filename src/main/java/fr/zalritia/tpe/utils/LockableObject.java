package fr.zalritia.tpe.utils;

import android.os.Looper;

import fr.zalritia.tpe.utils.logging.Log_Dev;

public class LockableObject extends LockableTask {

    public interface ILocked{
        /**
         * Dans ce run mon objet de lock est utilisable.
         */
        void run(LockableObject lo);
    }

    /**
     * Runs the callback with a fresh lock object, then blocks the calling thread until release is
     * called, and returns the released value.
     */
    public static Object start(ILocked locked){
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if(Utils.isDebug()) {
                throw new RuntimeException("Interdit sur le main thread.");
            }
            Log_Dev.e(LockableObject.class, "start", "Interdit sur le main thread.");
            // On the main thread this returns null without running the callback, unless a debug
            // build throws first.
            return null;
        }
        LockableObject lo = new LockableObject();
        locked.run(lo);
        //Évite une attente dans le cas ou release serait appelé avant le lockAndWait();
        synchronized (lo) {
            if(!lo.finished) {
                // Locked is set only when waiting is needed, so release calls unlock only while a
                // thread may be waiting. Release holds the same lock, so it runs before the check
                // or once the wait has begun.
                lo.locked = true;
                lo.lockAndWait();
            }
        }
        // Null when release was called without an argument.
        return lo.result;
    }

    public Object result;
    private boolean locked = false;
    private boolean finished = false;

    public void release(){
        release(null);
    }

    /**
     * Finished is set before the locked check, so a release during the callback skips the wait
     * entirely.
     */
    public synchronized void release(Object res){
        this.finished = true;
        this.result = res;
        if(this.locked){
            unlock();
        }
    }

}
