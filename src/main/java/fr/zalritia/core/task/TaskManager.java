/*
 * Runs a queue of ManagedTask objects one at a time on a shared thread pool and reports task
 * start, progress and the final result to one listener. start() takes the first task from the
 * list. Each task, when finished, calls onEndTask, which either stops on the first error or
 * launches the next task. stop() clears the listener and drops the list, so a manager runs its
 * queue only once.
 */
package fr.zalritia.core.task;

import android.os.AsyncTask;

import fr.zalritia.core.ThreadPoolsManager;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {
    private OnProgressListener progressListener;
    private List<ManagedTask> tasks = new ArrayList<>();
    private ManagedTask currentTask;
    private Object error;
    private int count;
    private int max;

    public void setOnProgressListener(OnProgressListener listener) {
        progressListener = listener;
    }

    /**
     * The check uses equals, so the same task instance is queued only once.
     */
    public void addTask(ManagedTask t) {
        if (!tasks.contains(t))
            tasks.add(t);
    }

    public boolean hasError() {
        if (error != null)
            return true;

        // Saves the current task's error the first time it is seen, so the failure is still
        // reported after currentTask changes.
        if (currentTask != null && currentTask.error != null) {
            error = currentTask.error;
        }

        return error != null;
    }

    public Object getError() {
        return error;
    }

    public int getCount() {
        return count;
    }

    public int getMax() {
        return max;
    }

    public void start() {
        if (currentTask != null)
            return;
        // With three tasks, max is 3 and progress reports 1/3, 2/3, then 3/3 before onEnd(true).
        count = 0;
        max = tasks.size();
        nextTask();
    }

    private void stop() {

        if (progressListener != null)
            progressListener.onEnd(!hasError());

        // The listener is cleared after onEnd so a late callback can't report the end twice.
        progressListener = null;

        if (tasks != null) {
            tasks.clear();
            tasks = null;
        }

    }

    /**
     * Reached from the finished task's onPostExecute, which AsyncTask runs on the main thread.
     * Progress is reported only for tasks that succeeded.
     */
    private void onEndTask() {

        if (hasError()) {
            stop();
            return;
        }

        if (progressListener != null)
            progressListener.onProgress(count, max);

        if (tasks == null || tasks.isEmpty()) {
            stop();
            return;
        }

        nextTask();

    }

    private void nextTask() {

        // Incremented before the task starts, so count is the 1-based index of the running task.
        count++;
        currentTask = tasks.remove(0);

        if (progressListener != null)
            progressListener.onStartTask(currentTask);

        currentTask.start(this);
    }


    public interface OnProgressListener {
        void onStartTask(ManagedTask task);

        void onProgress(int count, int max);

        void onEnd(boolean success);
    }


    public static abstract class ManagedTask extends AsyncTask {


        /**
         * Set by setError or by an exception in call(), and read by the manager through hasError.
         */
        public Object error;
        public TaskManager manager;


        protected final void setError(Object e) {
            error = e;
        }

        public final void start(TaskManager tm) {
            manager = tm;

            // An AsyncTask instance can execute only once, so a finished task can't be queued and
            // started again.
            executeOnExecutor(ThreadPoolsManager.SAFE_THREAD_POOL_EXECUTOR);
        }

        @Override
        protected final Object doInBackground(Object[] objects) {
            tryCall();
            return null;
        }

        /**
         * The task is treated as done as soon as call() returns.
         */
        protected void onPostExecute(Object aVoid) {
            manager.onEndTask();
        }


        /**
         * Manage sequential calls
         */
        protected final void tryCall() {
            // If an error was already set before the run, call() is skipped and the manager stops
            // at onEndTask.
            if (error != null) {
                return;
            }
            try {
                call();
            } catch (Exception e) {
                e.printStackTrace();
                setError(e);
            }

        }


        protected abstract void call() throws Exception;

    }


    /**
     * For tasks whose call() only starts asynchronous work. If onEndTask is never invoked after
     * success, the queue stalls and onEnd never fires.
     */
    public static abstract class ManagedAsyncTask extends ManagedTask {


        /**
         * Ends the task here only on error; otherwise the subclass must call onEndTask()
         * once its asynchronous work is done.
         */
        protected final void onPostExecute(Object aVoid) {
            if (error != null)
                manager.onEndTask();
        }

        /**
         * Call this method when end of async call
         */
        protected final void onEndTask() {
            // Call once per successful task, because each call moves the manager on to the next
            // queued task.
            manager.onEndTask();
        }


        protected abstract void call() throws Exception;
    }

}
